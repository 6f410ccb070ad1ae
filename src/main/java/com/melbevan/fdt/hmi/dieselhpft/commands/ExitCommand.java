/*
 * Stateless command whose execute forwards to the receiver's exitTest and returns null for its
 * Void result.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * A command to exit the test.
 */
public class ExitCommand extends AbstractCommand<ExitCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ExitCommandReceiver exitCommandReceiver) {

        exitCommandReceiver.exitTest();
        return null;
    }
}
