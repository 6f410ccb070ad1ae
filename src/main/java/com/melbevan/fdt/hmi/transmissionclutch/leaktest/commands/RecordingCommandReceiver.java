package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;

/**
 * Receiver for RecordingGetRecordingCommand, which passes its file straight to getRecording.
 */
public interface RecordingCommandReceiver {
    /**
     * Retrieves the data from a file from HD and returns it for presentation in model
     *
     * @param recordingMetaVehicleFile file corresponding to the recording
     * @return Recording object containing content
     */
    Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile);
}
