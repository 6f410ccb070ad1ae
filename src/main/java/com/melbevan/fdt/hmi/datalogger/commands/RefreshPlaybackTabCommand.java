/*
 * Stateless command that calls refreshPlaybackTab on its receiver and returns null; it declares
 * only RuntimeException, so callers need no checked handling.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to refresh the Playback app
 */
public class RefreshPlaybackTabCommand extends AbstractCommand<RefreshPlaybackTabCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(RefreshPlaybackTabCommandReceiver refreshPlaybackTabCommandReceiver) {
        refreshPlaybackTabCommandReceiver.refreshPlaybackTab();
        return null;
    }
}
