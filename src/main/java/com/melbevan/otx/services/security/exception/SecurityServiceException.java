package com.melbevan.otx.services.security.exception;

/**
 * No key could be had for a module's seed.
 */
public class SecurityServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityServiceException(String message) {
        super(message);
    }

    public SecurityServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
