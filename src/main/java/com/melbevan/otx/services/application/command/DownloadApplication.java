/*
 * Holds an application and an optional listener and passes both to the download receiver's
 * downloadApplication when executed; failures arrive as the unchecked ApplicationServiceException,
 * of which ApplicationDownloadAbortedException and NetworkTestRequiredException are subclasses.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.download.ApplicationDownloadListener;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Downloads an application into the resource cache.
 */
public class DownloadApplication extends AbstractCommand<ApplicationDownloadService, Void, ApplicationServiceException> {

    private final Application application;
    private final ApplicationDownloadListener listener;

    public DownloadApplication(Application application) {
        // Downloads without a listener, so the receiver is handed null for it and the caller
        // learns the outcome only from a normal return or a thrown exception.
        this(application, null);
    }

    public DownloadApplication(Application application, ApplicationDownloadListener listener) {
        this.application = application;
        this.listener = listener;
    }

    @Override
    public Void execute(ApplicationDownloadService receiver) throws ApplicationServiceException {
        receiver.downloadApplication(application, listener);
        return null;
    }
}
