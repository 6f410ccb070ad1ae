/*
 * Command that either starts or ends a recording on an acquisition receiver, depending on the
 * completion flag given at construction.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

/**
 * AcquisitionControlRecordCommand class for starting and stopping the
 * recording.
 *
 */
public class AcquisitionControlRecordCommand extends AcquisitionControlCommand {

    private LiveDisplayConfiguration liveDisplayConfiguration;
    private boolean isRecordingComplete = false;
    /**
     * Used only when ending a recording.
     */
    private String recordingName = "";
    /**
     * The Constructor
     * @param liveDisplayConfiguration LiveDisplayConfiguration object
     */
    public AcquisitionControlRecordCommand(LiveDisplayConfiguration liveDisplayConfiguration,String recordingName, boolean isRecordingComplete) {
        this.liveDisplayConfiguration = liveDisplayConfiguration;
        this.isRecordingComplete = isRecordingComplete;
        this.recordingName = recordingName;
    }
    
    @Override
    public Boolean execute(
            AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {

        // Defaults to true, because the stop branch has no result from the receiver to report.
        boolean flag = true;
        // When complete, stopRecord is called with the configuration and name, and the result
        // stays true because stopRecord returns nothing; otherwise the receiver's record result is
        // returned and the name is unused.
        if (isRecordingComplete) {
            acquisitionControlCommandReceiver.stopRecord(liveDisplayConfiguration, recordingName);
        } else {
            flag = acquisitionControlCommandReceiver
                    .record(liveDisplayConfiguration);
        }
        return flag;
    }
}
