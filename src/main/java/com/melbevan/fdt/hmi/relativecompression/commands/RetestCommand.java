/*
 * Command that triggers a retest by calling retest on its receiver; it holds no state and returns
 * null.
 */
package com.melbevan.fdt.hmi.relativecompression.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(RetestCommandReceiver restestCommandReceiver) {
        restestCommandReceiver.retest();
        return null;
    }
}
