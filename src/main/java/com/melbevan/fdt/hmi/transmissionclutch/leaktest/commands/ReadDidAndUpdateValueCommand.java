/*
 * Command that asks its receiver to read DIDs and update the stored values, returning null because
 * the command's result type is Void.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * ReadDidAndUpdateValueCommand Command implementation for ReadDidAndUpdateValueCommandReceiver
 *
 */
public class ReadDidAndUpdateValueCommand extends
        AbstractCommand<ReadDidAndUpdateValueCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ReadDidAndUpdateValueCommandReceiver receiver)
            throws RuntimeException {
        receiver.readDidAndUpdateValues();
        return null;
    }

}
