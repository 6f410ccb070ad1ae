/*
 * Command that makes its receiver process signals; the boolean returned by processSignal is
 * discarded, and execute always returns null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * ProcessSignalTransmissionClutchCommand Command implementation for ProcessSignalTransmissionClutchCommandReceiver
 *
 */
public class ProcessSignalTransmissionClutchCommand extends
AbstractCommand<ProcessSignalTransmissionClutchCommandReceiver, Void, RuntimeException> {

    /**
     * Exceptions from the receiver propagate unchanged to the caller.
     */
    @Override
    public Void execute(ProcessSignalTransmissionClutchCommandReceiver receiver) throws RuntimeException {
        receiver.processSignal();
        return null;
    }

}
