/*
 * Command that loads the recording for a given recording file through its receiver and returns the
 * Recording the receiver produces.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;
import com.melbevan.otx.command.AbstractCommand;

public class RecordingGetRecordingCommand extends AbstractCommand<RecordingCommandReceiver, Recording, RuntimeException> {

    /**
     * Set once by the constructor and passed unchanged to the receiver on each execute.
     */
    private RecordingMetaVehicleFile recordingMetaVehicleFile;

    /**
     * Constructor
     *
     * @param recordingMetaVehicleFile file corresponding to the recording
     *
     */
    public RecordingGetRecordingCommand(RecordingMetaVehicleFile recordingMetaVehicleFile) {
        this.recordingMetaVehicleFile = recordingMetaVehicleFile;
    }

    @Override
    public Recording execute(RecordingCommandReceiver recordingDataCommandReceiver) {
        // Returns whatever the receiver returns, without checking it.
        return recordingDataCommandReceiver.getRecording(recordingMetaVehicleFile);
    }
}
