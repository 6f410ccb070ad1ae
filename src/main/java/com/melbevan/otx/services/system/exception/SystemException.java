/*
 * Exception for failed system requests, built from a message with or without its underlying cause;
 * serialVersionUID 1 fixes its serialized form.
 */
package com.melbevan.otx.services.system.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * Failure of a system information request.
 */
public class SystemException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
