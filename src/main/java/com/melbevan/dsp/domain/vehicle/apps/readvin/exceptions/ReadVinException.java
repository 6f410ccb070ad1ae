package com.melbevan.dsp.domain.vehicle.apps.readvin.exceptions;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * The VIN could not be read from the vehicle.
 */
public class ReadVinException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public ReadVinException(String message, Throwable cause) {
        super(message, cause);
    }
}
