package com.melbevan.otx.services.rest.client.fdsp.exception;

/**
 * The connected vehicle data could not be had or was refused.
 */
public class CVServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public CVServiceException(String message) {
        super(message);
    }

    public CVServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
