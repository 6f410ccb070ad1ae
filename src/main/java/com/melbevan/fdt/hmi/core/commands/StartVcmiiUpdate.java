/*
 * Starts an update of the VCMII with the serial number given at construction by calling the
 * operation's startUpdate once per execute; it returns null.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to Start VCMII update
 */
public class StartVcmiiUpdate extends AbstractCommand<VcmiiUpdateOperation, Void, RuntimeException> {

    private final String targetSerialNumber;

    /**
     * Creates a new StartVcmiiUpdate command
     */
    public StartVcmiiUpdate(String targetSerialNumber) {
        this.targetSerialNumber = targetSerialNumber;
    }

    @Override
    public Void execute(final VcmiiUpdateOperation operation) {
        operation.startUpdate(targetSerialNumber);
        return null;
    }

}
