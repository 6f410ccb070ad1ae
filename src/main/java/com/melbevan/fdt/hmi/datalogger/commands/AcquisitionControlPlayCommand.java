/*
 * Command that starts acquisition by delegating to the receiver's play and returning its boolean
 * result.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public class AcquisitionControlPlayCommand extends AcquisitionControlCommand {

    public AcquisitionControlPlayCommand() {

    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        return acquisitionControlCommandReceiver.play();
    }
}
