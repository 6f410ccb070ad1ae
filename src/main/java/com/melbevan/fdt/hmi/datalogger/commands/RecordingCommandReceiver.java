package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;

/**
 * Recording Command Receiver component interface
 */
public interface RecordingCommandReceiver {
    /**
     * Returns the recording for the given meta file; the command returns it unchanged.
     */
    Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile);

    /**
     * @return the folder the recordings are stored in
     */
    String getRecordingDirectory();
}
