/*
 * Command that looks up a Recording for the metadata file given at construction by delegating to
 * the receiver's getRecording and returning whatever it yields.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.otx.command.AbstractCommand;

public class CFRRecordingGetRecordingCommand extends AbstractCommand<CFRRecordingCommandReceiver,
        Recording, RuntimeException> {

    /**
     * Set once in the constructor; each execute passes this same file to the receiver.
     */
    private RecordingMetaVehicleFile recordingMetaVehicleFile;

    public CFRRecordingGetRecordingCommand(RecordingMetaVehicleFile recordingMetaVehicleFile){
        this.recordingMetaVehicleFile = recordingMetaVehicleFile;
    }

    @Override
    public Recording execute(CFRRecordingCommandReceiver recordingDataCommandReceiver) {
        return recordingDataCommandReceiver.getRecording(recordingMetaVehicleFile);
    }
}
