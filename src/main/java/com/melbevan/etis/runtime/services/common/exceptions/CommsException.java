package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * A signal's definition does not fit the communication with its module.
 */
public class CommsException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public CommsException(final String message) {
        super(message);
    }
}
