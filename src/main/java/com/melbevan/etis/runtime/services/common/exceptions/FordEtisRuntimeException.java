package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * Base of the checked exceptions thrown by the runtime's vehicle communication services.
 */
public class FordEtisRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public FordEtisRuntimeException(final String message) {
        super(message);
    }

    public FordEtisRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public FordEtisRuntimeException(final Throwable cause) {
        super(cause);
    }
}
