/*
 * Command that reads the status stored for an application, passing its clear flag to
 * ApplicationStatusService.getStoredApplicationStatus.
 */
package com.melbevan.otx.services.appstatus.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.service.application.model.ApplicationStatus;

/**
 * Gets, and optionally clears, the stored status of an application.
 */
public class GetStoredApplicationStatus extends AbstractCommand<ApplicationStatusService, ApplicationStatus, RuntimeException> {

    private final Application application;
    /**
     * With DefaultApplicationStatusService, true removes the entry keyed by the application's
     * procUid, so a second read returns null; false leaves the entry for later reads.
     */
    private final boolean clear;

    public GetStoredApplicationStatus(Application application, boolean clear) {
        this.application = application;
        this.clear = clear;
    }

    @Override
    public ApplicationStatus execute(ApplicationStatusService receiver) {
        return receiver.getStoredApplicationStatus(application, clear);
    }
}
