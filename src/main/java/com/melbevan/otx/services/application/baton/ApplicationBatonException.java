package com.melbevan.otx.services.application.baton;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * Thrown when the application baton cannot be acquired or released.
 */
public class ApplicationBatonException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public ApplicationBatonException(String message) {
        super(message);
    }
}
