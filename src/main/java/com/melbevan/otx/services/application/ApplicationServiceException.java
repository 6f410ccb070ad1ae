package com.melbevan.otx.services.application;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * Thrown when the application service cannot do what was asked of it. Unchecked: the host
 * rethrows it from browser functions and downloader steps that declare no exceptions.
 */
public class ApplicationServiceException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public ApplicationServiceException(String message) {
        super(message);
    }

    public ApplicationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
