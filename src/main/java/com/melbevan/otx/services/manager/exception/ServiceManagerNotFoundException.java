package com.melbevan.otx.services.manager.exception;

/**
 * Thrown when the service manager has not been started.
 */
public class ServiceManagerNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceManagerNotFoundException(String message) {
        super(message);
    }
}
