package com.melbevan.otx.services.manager.exception;

/**
 * Thrown when no implementation of a requested service is registered.
 */
public class ServiceNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceNotAvailableException(String message) {
        super(message);
    }
}
