package com.melbevan.otx.services.application;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * Thrown when an application cannot start because the PATS login failed.
 */
public class PATSLoginException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public PATSLoginException(String message) {
        super(message);
    }

    public PATSLoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
