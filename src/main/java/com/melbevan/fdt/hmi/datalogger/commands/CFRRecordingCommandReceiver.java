package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;

/**
 * Supplies a Recording for a given RecordingMetaVehicleFile.
 */
public interface CFRRecordingCommandReceiver {
    Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile);

    /**
     * @return the folder the recordings are stored in
     */
    String getRecordingDirectory();
}
