package com.melbevan.otx.services.application;

/**
 * Thrown when a running application could not be aborted.
 */
public class AbortFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbortFailedException(String message) {
        super(message);
    }

    public AbortFailedException(Throwable cause) {
        super(cause);
    }

    public AbortFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
