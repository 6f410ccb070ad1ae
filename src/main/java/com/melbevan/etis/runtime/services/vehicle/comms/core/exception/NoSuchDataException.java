package com.melbevan.etis.runtime.services.vehicle.comms.core.exception;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;

/**
 * A response holds no value for the key that was asked for.
 */
public class NoSuchDataException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public NoSuchDataException(final String message) {
        super(message);
    }
}
