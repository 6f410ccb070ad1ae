/*
 * Command that carries a recording file descriptor and returns the Recording that the receiver
 * produces for it. It uses only getRecording, not the receiver's directory method.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;
import com.melbevan.otx.command.AbstractCommand;

public class RecordingGetRecordingCommand extends AbstractCommand<RecordingCommandReceiver, Recording, RuntimeException> {
	
	/**
	 * Set once in the constructor and passed unchanged to the receiver on each execute.
	 */
	private RecordingMetaVehicleFile recordingMetaVehicleFile;
	public RecordingGetRecordingCommand(RecordingMetaVehicleFile recordingMetaVehicleFile){
		this.recordingMetaVehicleFile = recordingMetaVehicleFile;
	}
	
	@Override
	public Recording execute(RecordingCommandReceiver recordingDataCommandReceiver) {
		return recordingDataCommandReceiver.getRecording(this.recordingMetaVehicleFile);
	}

}
