/*
 * Command that hands an application and a status to
 * ApplicationStatusService.storeApplicationStatus and returns null, as its Void result type needs.
 */
package com.melbevan.otx.services.appstatus.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.service.application.model.ApplicationStatus;

/**
 * Stores the status of an application.
 */
public class StoreApplicationStatus extends AbstractCommand<ApplicationStatusService, Void, RuntimeException> {

    private final Application application;
    private final ApplicationStatus status;

    public StoreApplicationStatus(Application application, ApplicationStatus status) {
        this.application = application;
        this.status = status;
    }

    @Override
    public Void execute(ApplicationStatusService receiver) {
        // DefaultApplicationStatusService keys the entry by procUid, so storing again for the same
        // procUid replaces the earlier status.
        receiver.storeApplicationStatus(application, status);
        return null;
    }
}
