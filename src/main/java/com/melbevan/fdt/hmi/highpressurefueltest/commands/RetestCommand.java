/*
 * Command with no fields; on execute it calls retest on the given receiver and returns null.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(RetestCommandReceiver restestCommandReceiver) {

        restestCommandReceiver.retest();

        return null;
    }
}
