package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

/**
 * Provides a load playback sevice that provide a manger to leet other tool to
 * load archived playback
 */

public interface LoadPlaybackService {

	/**
	 * Register a loadPlaybackListener.
	 * 
	 * @param loadPlaybackListener
	 */
	void registerLoadPlaybackListener(LoadPlaybackListener loadPlaybackListener);

	/**
	 * Deregister a loadPlaybackListener.
	 *
	 * @param loadPlaybackListener
	 */
	void deregisterLoadPlaybackListener(LoadPlaybackListener loadPlaybackListener);

	/**
	 * Provide method to fire an indication to listener.
	 * 
	 * @param playbackFileManagerEvent
	 */
	void broadcastLoadPlayback(PlaybackFileManagerEvent playbackFileManagerEvent);

}
