package com.melbevan.fdrs.comms.rnd.resource.api;

/**
 * Thrown when a diagnostic database resource cannot be read.
 */
public class ResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceException(final String message) {
        super(message);
    }

    public ResourceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
