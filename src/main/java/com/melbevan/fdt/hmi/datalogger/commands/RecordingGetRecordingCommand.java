/*
 * Looks up the Recording for one recording meta file by delegating to a RecordingCommandReceiver.
 * The meta file is fixed at construction and the receiver's result is returned unchanged.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.otx.command.AbstractCommand;

/**
 * RecordingGetRecordingCommand gets a recording for a recording meta file.
 */
public class RecordingGetRecordingCommand extends AbstractCommand<RecordingCommandReceiver, Recording, RuntimeException> {
    private RecordingMetaVehicleFile recordingMetaVehicleFile;

    public RecordingGetRecordingCommand(RecordingMetaVehicleFile recordingMetaVehicleFile) {
        this.recordingMetaVehicleFile = recordingMetaVehicleFile;
    }
    @Override
    public Recording execute(RecordingCommandReceiver recordingDataCommandReceiver) {
        // The receiver alone decides what comes back when no recording matches, since this command
        // adds no check.
        return recordingDataCommandReceiver.getRecording(recordingMetaVehicleFile);
    }
}
