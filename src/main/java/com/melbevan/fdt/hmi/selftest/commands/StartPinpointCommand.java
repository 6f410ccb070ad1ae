/*
 * Stateless command whose execute only calls the receiver's startPinpointProcess and returns null,
 * as its Void type requires.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class StartPinpointCommand extends AbstractCommand<StartPinpointCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(StartPinpointCommandReceiver receiver) {
        receiver.startPinpointProcess();
        return null;

    }
}
