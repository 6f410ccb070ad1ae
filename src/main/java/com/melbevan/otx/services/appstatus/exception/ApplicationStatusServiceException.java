/*
 * Checked exception for a failed status submission; DefaultApplicationStatusService throws it with
 * the IOException as cause, and SubmitApplicationStatus declares it.
 */
package com.melbevan.otx.services.appstatus.exception;

/**
 * Thrown when an application status cannot be submitted.
 */
public class ApplicationStatusServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationStatusServiceException(String message) {
        super(message);
    }

    public ApplicationStatusServiceException(Throwable cause) {
        super(cause);
    }

    public ApplicationStatusServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
