package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * Thrown when a diagnostic service fails: the ECU refused or did not answer, or its description
 * does not allow the request.
 */
public class DiagnosticServerException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    public DiagnosticServerException(final String message) {
        super(message);
    }

    public DiagnosticServerException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public DiagnosticServerException(final Throwable cause) {
        super(cause);
    }
}
