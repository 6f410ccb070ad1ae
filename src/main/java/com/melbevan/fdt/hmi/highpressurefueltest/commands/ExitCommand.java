/*
 * Carries no data; executing it calls the receiver's exitTest and returns null as its Void result.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ExitCommand extends AbstractCommand<ExitCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ExitCommandReceiver exitCommandReceiver) {

        exitCommandReceiver.exitTest();

        return null;
    }
}
