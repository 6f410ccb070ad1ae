package com.melbevan.otx.services.exception;

/**
 * Thrown when the global settings cannot be read or saved.
 */
public class GlobalSettingsServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public GlobalSettingsServiceException(String message) {
        super(message);
    }

    public GlobalSettingsServiceException(Throwable cause) {
        super(cause);
    }

    public GlobalSettingsServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
