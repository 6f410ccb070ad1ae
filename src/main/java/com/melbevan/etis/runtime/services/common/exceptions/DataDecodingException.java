package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * Thrown when the bytes of a response cannot be decoded into a value.
 */
public class DataDecodingException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public DataDecodingException(final String message) {
        super(message);
    }

    public DataDecodingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
