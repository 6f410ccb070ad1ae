/*
 * A command that carries one playback file event and, when executed, asks the receiving
 * LoadPlaybackService to broadcast it to its listeners.
 */
package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.command.AbstractCommand;

public class NotifyLoadPlaybackEvent extends AbstractCommand<LoadPlaybackService, Void, RuntimeException> {

	private PlaybackFileManagerEvent playbackFileManagerEvent;

	public NotifyLoadPlaybackEvent(PlaybackFileManagerEvent playbackFileManagerEvent) {
		this.playbackFileManagerEvent = playbackFileManagerEvent;
	}

	@Override
	public Void execute(LoadPlaybackService receiver) {
		receiver.broadcastLoadPlayback(playbackFileManagerEvent);
		return null;
	}
}
