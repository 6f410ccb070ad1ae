/*
 * Command that stops acquisition by delegating to the receiver's stop and returning its boolean
 * result.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public class AcquisitionControlStopCommand extends AcquisitionControlCommand {

    public AcquisitionControlStopCommand() {

    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        return acquisitionControlCommandReceiver.stop();
    }
}
