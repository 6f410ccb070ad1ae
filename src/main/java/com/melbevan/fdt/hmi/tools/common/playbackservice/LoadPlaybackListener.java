package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

/**
 * Provides a this interface that fire an indication of current playback to
 * initiate required loadacton.
 */

public interface LoadPlaybackListener {

	/**
	 * Provide this method with a playback manger to load playback once
	 * triggered by other command.
	 * 
	 * @param playbackFileManagerEvent
	 */
	public void broadcastLoadPlayback(PlaybackFileManagerEvent playbackFileManagerEvent);
}
