/*
 * A stateless command that returns the download receiver's isFullDownloadMode answer, boxed to fit
 * the command's Boolean result type, with no checked exception declared.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;

/**
 * Whether every application of the vehicle is downloaded.
 */
public class IsFullDownloadMode extends AbstractCommand<ApplicationDownloadService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(ApplicationDownloadService receiver) throws RuntimeException {
        return receiver.isFullDownloadMode();
    }
}
