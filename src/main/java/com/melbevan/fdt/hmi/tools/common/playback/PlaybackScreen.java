/*
 * Playback screen contract that joins the file-manager and recording-retrieval listeners and adds
 * a create method.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerListener;

public interface PlaybackScreen extends PlaybackFileManagerListener,
		RecordingRetrievalListener {
	void create();
}
