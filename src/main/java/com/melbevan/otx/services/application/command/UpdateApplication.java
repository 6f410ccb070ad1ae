/*
 * A command that takes one application and, when executed, has the download service fetch it
 * again, letting any ApplicationServiceException reach the caller.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Downloads an application again.
 */
public class UpdateApplication extends AbstractCommand<ApplicationDownloadService, Void, ApplicationServiceException> {

    /**
     * The application to download again, fixed for every run of this command.
     */
    private final Application application;

    public UpdateApplication(Application application) {
        this.application = application;
    }

    @Override
    public Void execute(ApplicationDownloadService receiver) throws ApplicationServiceException {
        receiver.updateApplication(application);
        return null;
    }
}
