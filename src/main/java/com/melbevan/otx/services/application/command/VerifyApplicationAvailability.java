/*
 * A command that asks the download service whether one application is already downloaded and
 * returns that answer as its Boolean result.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Whether an application is downloaded.
 */
public class VerifyApplicationAvailability extends AbstractCommand<ApplicationDownloadService, Boolean, RuntimeException> {

    private final Application application;

    public VerifyApplicationAvailability(Application application) {
        this.application = application;
    }

    @Override
    public Boolean execute(ApplicationDownloadService receiver) throws RuntimeException {
        // The service returns a primitive boolean that is autoboxed, so the result is never null.
        return receiver.verifyApplicationAvailability(application);
    }
}
