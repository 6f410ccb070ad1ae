package com.melbevan.fdt.hmi.tools.commands;

import com.melbevan.otx.services.user.ArchiveRecordingInfo;

/**
 * 
 * Interfaces for reacting to the archive recordings command
 *
 */
public interface ArchivingReceiver {

	/**
	 * Called with the recording info that is to be archived.
	 */
	void archiveRecordings(ArchiveRecordingInfo recordingInfo);
	
}
