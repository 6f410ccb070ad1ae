/*
 * A command that removes the listener given at construction from the receiving
 * LoadPlaybackService, returning no value.
 */
package com.melbevan.fdt.hmi.tools.common.playbackservice;

import com.melbevan.otx.command.AbstractCommand;

public class DeregisterPlaybackChangeListener extends AbstractCommand<LoadPlaybackService, Void, RuntimeException> {

    private final LoadPlaybackListener loadPlaybackListener;

    public DeregisterPlaybackChangeListener(LoadPlaybackListener loadPlaybackListener) {
        this.loadPlaybackListener = loadPlaybackListener;
    }

    @Override
    public Void execute(LoadPlaybackService receiver) {
        receiver.deregisterLoadPlaybackListener(loadPlaybackListener);
        return null;
    }
}
