/*
 * Passes one application to the download receiver's getApplicationInfo and returns its result
 * unchanged; the command declares only RuntimeException, so callers need no checked-exception
 * handling.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationInfo;

/**
 * What the toolbox shows about an application.
 */
public class GetApplicationInfo extends AbstractCommand<ApplicationDownloadService, ApplicationInfo, RuntimeException> {

    private final Application application;

    public GetApplicationInfo(Application application) {
        this.application = application;
    }

    @Override
    public ApplicationInfo execute(ApplicationDownloadService receiver) throws RuntimeException {
        // The application given at construction is passed on as it is, even when null.
        return receiver.getApplicationInfo(application);
    }
}
