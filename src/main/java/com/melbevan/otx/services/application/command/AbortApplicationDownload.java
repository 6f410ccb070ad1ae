/*
 * Carries one application to the download receiver's abortApplicationDownload; the command
 * declares only RuntimeException, so any failure that reaches the caller is unchecked.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Aborts the download of an application.
 */
public class AbortApplicationDownload extends AbstractCommand<ApplicationDownloadService, Void, RuntimeException> {

    private final Application application;

    public AbortApplicationDownload(Application application) {
        this.application = application;
    }

    @Override
    public Void execute(ApplicationDownloadService receiver) throws RuntimeException {
        receiver.abortApplicationDownload(application);
        // The command yields nothing; only the receiver's effect on the download matters.
        return null;
    }
}
