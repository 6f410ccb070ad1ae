/*
 * Command that cancels a triggered recording, identified by name, by passing that name to the
 * receiver and returning its boolean result.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcquisitionControlRecordCancelCommand extends AcquisitionControlCommand{

    private static final Logger LOG = LoggerFactory.getLogger(AcquisitionControlRecordCancelCommand.class);
    /**
     * Name sent to cancelTriggeredRecording; the constructor always overwrites the empty default,
     * so a null argument reaches the receiver as null.
     */
    private String recordingName = "";

    public AcquisitionControlRecordCancelCommand(String recordingName) {
        this.recordingName = recordingName;
    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        LOG.trace("Datalogger : Executing command AcquisitionControlRecordCancelCommand...");
        return acquisitionControlCommandReceiver.cancelTriggeredRecording(recordingName);
    }
}
