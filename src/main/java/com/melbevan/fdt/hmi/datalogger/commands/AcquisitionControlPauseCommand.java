/*
 * Command that pauses acquisition by delegating to the receiver's pause and returning its boolean
 * result.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public class AcquisitionControlPauseCommand extends AcquisitionControlCommand {

    public AcquisitionControlPauseCommand() {

    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        return acquisitionControlCommandReceiver.pause();
    }
}
