/*
 * Command that asks its receiver to hook up data signals; the boolean from hookUpData is dropped,
 * and execute always returns null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * TransmissionClutchCircuitCommand Command implementation for TransmissionClutchCircuitCommandReceiver
 *
 */
public class TransmissionClutchCircuitCommand extends
        AbstractCommand<TransmissionClutchCircuitCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(TransmissionClutchCircuitCommandReceiver receiver)
            throws RuntimeException {
        receiver.hookUpData();
        return null;
    }

}
