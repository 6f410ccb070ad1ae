package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * A module did not answer a diagnostic request.
 */
public class NoResponseException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public NoResponseException(final String message) {
        super(message);
    }
}
