/*
 * A stateless command that starts the download service's download of the current vehicle's
 * favourite applications and passes on any ApplicationServiceException.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;

/**
 * Downloads the current vehicle's favourite applications.
 */
public class StartDownloadingFavoriteApplications extends AbstractCommand<ApplicationDownloadService, Void, ApplicationServiceException> {

    @Override
    public Void execute(ApplicationDownloadService receiver) throws ApplicationServiceException {
        receiver.startDownloadingFavoriteApplications();
        // Returns null once the service call returns, since the result type is Void.
        return null;
    }
}
