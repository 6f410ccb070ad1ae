package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * Thrown when a value cannot be encoded into the bytes of a request.
 */
public class DataEncodingException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    public DataEncodingException(final String message) {
        super(message);
    }

    public DataEncodingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
