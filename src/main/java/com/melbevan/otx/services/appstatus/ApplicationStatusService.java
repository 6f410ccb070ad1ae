package com.melbevan.otx.services.appstatus;

import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.service.application.model.ApplicationStatus;

/**
 * Application status service: the receiver of the application status commands.
 */
public interface ApplicationStatusService {

    /**
     * Sends the status of the application to the status web service.
     *
     * @param comment the user's comment, or null
     */
    void submitApplicationStatus(Application application, ApplicationStatus status, String comment)
            throws ApplicationStatusServiceException;

    /**
     * Keeps the status of the application until it is read with clearing.
     */
    void storeApplicationStatus(Application application, ApplicationStatus status);

    /**
     * @param clear true to forget the stored status after it is read
     * @return the stored status, or null when none is stored
     */
    ApplicationStatus getStoredApplicationStatus(Application application, boolean clear);
}
