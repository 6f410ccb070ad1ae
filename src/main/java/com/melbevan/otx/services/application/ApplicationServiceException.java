package com.melbevan.otx.services.application;

/**
 * Thrown when the application service cannot do what was asked of it.
 */
public class ApplicationServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationServiceException(String message) {
        super(message);
    }

    public ApplicationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
