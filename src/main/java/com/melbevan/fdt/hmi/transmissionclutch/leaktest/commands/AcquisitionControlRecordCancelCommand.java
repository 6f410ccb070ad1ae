package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AcquisitionControlRecordCancelCommand class to  cancel the existing recording
 */
public class AcquisitionControlRecordCancelCommand extends AcquisitionControlCommand {

    private static final Logger LOG = LoggerFactory
            .getLogger(AcquisitionControlRecordCancelCommand.class);

    /**
     * The constructor always replaces this value, even with null, so the empty default is never
     * used.
     */
    private String recordingName = "";

    /**
     * AcquisitionControlRecordCancelCommand class constructor to cancel
     * the current existing recording
     * @param recordingName recording to removed
     */
    public AcquisitionControlRecordCancelCommand(String recordingName) {

        this.recordingName = recordingName;
    }

    /**
     * Passes the stored name to cancelTriggeredRecording and returns the receiver's result
     * unchanged.
     */
    @Override
    public Boolean execute(
            AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {

        LOG.trace("Transmission clutch : Executing command AcquisitionControlRecordCancelCommand...");
        //Call cancel recording command and return the result
        return acquisitionControlCommandReceiver
                .cancelTriggeredRecording(recordingName);
    }
}
