package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;

/**
 * updateData is called on the worker thread, not the UI thread. onCommsDataBufferCleared runs on
 * the thread calling resume().
 */
public interface PBDataBufferReaderWorkerListener {

	/**
	 * Updates the data in the graph with the data buffer.
	 *
	 * @param hmiData
	 *            the most recently updated data
	 */
	void updateData(PBCylinderData hmiData);

	/**
	 * Notifies that the comms data buffer was cleared and allows for any
	 * post-clearing action to be performed.
	 */
	void onCommsDataBufferCleared();
}
