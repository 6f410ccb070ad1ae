/*
 * Command that sends an application's status, with an optional comment, through
 * ApplicationStatusService.submitApplicationStatus; unlike the store and get commands, it declares
 * the checked ApplicationStatusServiceException.
 */
package com.melbevan.otx.services.appstatus.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.service.application.model.ApplicationStatus;

/**
 * Submits the status of an application.
 */
public class SubmitApplicationStatus
        extends AbstractCommand<ApplicationStatusService, Void, ApplicationStatusServiceException> {

    private final Application application;
    private final ApplicationStatus status;
    private final String comment;

    /**
     * Submits with a null comment, which DefaultApplicationStatusService still puts in the body
     * under the comment key.
     */
    public SubmitApplicationStatus(Application application, ApplicationStatus status) {
        this(application, status, null);
    }

    public SubmitApplicationStatus(Application application, ApplicationStatus status, String comment) {
        this.application = application;
        this.status = status;
        this.comment = comment;
    }

    @Override
    public Void execute(ApplicationStatusService receiver) throws ApplicationStatusServiceException {
        // With DefaultApplicationStatusService, this posts to /application-status and rethrows an
        // IOException as ApplicationStatusServiceException.
        receiver.submitApplicationStatus(application, status, comment);
        return null;
    }
}
