/*
 * Command that resumes acquisition by delegating to the receiver's resume and returning its
 * boolean result.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public class AcquisitionControlResumeCommand extends AcquisitionControlCommand {

    public AcquisitionControlResumeCommand() {

    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        return acquisitionControlCommandReceiver.resume();
    }
}
