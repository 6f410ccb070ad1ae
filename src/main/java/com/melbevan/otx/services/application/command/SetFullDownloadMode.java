/*
 * A command that carries an on/off flag and, when executed, passes it to the download service's
 * full download mode setting.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;

/**
 * Turns the full download mode on or off.
 */
public class SetFullDownloadMode extends AbstractCommand<ApplicationDownloadService, Void, RuntimeException> {

    /**
     * True turns full download mode on and false turns it off; it is fixed when the command is
     * built.
     */
    private final boolean fullDownloadMode;

    public SetFullDownloadMode(boolean fullDownloadMode) {
        this.fullDownloadMode = fullDownloadMode;
    }

    @Override
    public Void execute(ApplicationDownloadService receiver) throws RuntimeException {
        receiver.setFullDownloadMode(fullDownloadMode);
        return null;
    }
}
