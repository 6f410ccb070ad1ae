package com.melbevan.otx.services.application;

/**
 * Thrown when an application can only be had once the vehicle's network test has run.
 */
public class NetworkTestRequiredException extends ApplicationServiceException {

    private static final long serialVersionUID = 1L;

    public NetworkTestRequiredException(String message) {
        super(message);
    }
}
