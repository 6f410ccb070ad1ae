package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;

public interface RecordingCommandReceiver {
	/**
	 * Builds a Recording from the given file; RecordingGetRecordingCommand returns it unchanged.
	 */
	public Recording getRecording(RecordingMetaVehicleFile recording);

	/** @return the folder the recordings are saved in */
	public String getRecordingDirectory();
}
