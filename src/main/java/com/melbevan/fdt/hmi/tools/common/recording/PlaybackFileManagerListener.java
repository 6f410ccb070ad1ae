package com.melbevan.fdt.hmi.tools.common.recording;

/**
 * PlaybackFileManagerEvent invokes each callback asynchronously on the display thread, once per
 * listener in list order.
 */
public interface PlaybackFileManagerListener {

	/**
	 * This is fired with the selected tools change PlaybackFileManager SelectedTableData
	 */
	void playbackFileListChange(PlaybackFileManagerEvent playbackFileManagerEvent);

	/**
	 * This is fired with the selected Measurement Data Parser Dispose
	 */
	void disposeMeasurementDataParser(PlaybackFileManagerEvent playbackFileManagerEvent);

	/**
	 * This is fired on close recover popup button
	 *
	 * @param playbackFileManagerEvent
	 */
	void closeRecoverPopup(PlaybackFileManagerEvent playbackFileManagerEvent);

}
