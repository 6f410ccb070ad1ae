package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * A module answered a diagnostic request negatively, with the response code.
 */
public class NegativeResponseException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public NegativeResponseException(final int responseCode, final String message) {
        super(String.format("%s (NRC %02X)", message, responseCode));
    }
}
