package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.otx.command.AbstractCommand;

/**
 * A command to register the provided {@link LoadPlaybackListener} register over
 * a receiver's {@link LoadPlaybackService}
 */
public class RegisterPlaybackChangeListener extends AbstractCommand<LoadPlaybackService, Void, RuntimeException> {

	/**
	 * Every execution adds the listener again. With DefaultLoadPlaybackService, registering twice
	 * means two calls per broadcast.
	 */
	private final LoadPlaybackListener loadPlaybackListener;

	public RegisterPlaybackChangeListener(LoadPlaybackListener loadPlaybackListener) {
		this.loadPlaybackListener = loadPlaybackListener;
	}

	@Override
	public Void execute(LoadPlaybackService receiver) {
		receiver.registerLoadPlaybackListener(loadPlaybackListener);
		return null;
	}
}
