/*
 * Command that starts or finishes a recording, chosen by a flag fixed at construction; the
 * recording name is used only when finishing.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

public class AcquisitionControlRecordCommand extends AcquisitionControlCommand {

    private LiveDisplayConfiguration liveDisplayConfiguration;
    private boolean isRecordingComplete = false;
    private String recordingName = "";

    public AcquisitionControlRecordCommand(LiveDisplayConfiguration liveDisplayConfiguration, String recordingName, boolean isRecordingComplete) {
        this.liveDisplayConfiguration = liveDisplayConfiguration;
        this.isRecordingComplete = isRecordingComplete;
        this.recordingName = recordingName;
    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        // Stays true on the finish branch, since stopRecord returns void; only the start branch
        // takes its value from record.
        boolean succeeded = true;
        if (isRecordingComplete) {
            acquisitionControlCommandReceiver.stopRecord(liveDisplayConfiguration, recordingName);
        } else {
            succeeded = acquisitionControlCommandReceiver.record(liveDisplayConfiguration);
        }
        return succeeded;
    }
}
