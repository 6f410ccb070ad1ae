package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;

/**
 * Called on the reader thread: updateData for each frame, and onCommsDataBufferCleared on each
 * resume.
 */
public interface MMDataBufferReaderWorkerListener {

	/**
	 * Update Data
	 * 
	 * @param mmCylinderData MMCylinderData to be updated
	 */
	public void updateData(MMCylinderData mmCylinderData);
	
	/**
	 * On Comms Data Buffer Cleared 
	 */
	public void onCommsDataBufferCleared();

}
