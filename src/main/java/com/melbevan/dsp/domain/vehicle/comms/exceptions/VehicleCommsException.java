package com.melbevan.dsp.domain.vehicle.comms.exceptions;

/**
 * A diagnostic request could not be sent or was not answered as expected.
 */
public class VehicleCommsException extends Exception {

    private static final long serialVersionUID = 1L;

    public VehicleCommsException(String message) {
        super(message);
    }

    public VehicleCommsException(Throwable cause) {
        super(cause);
    }

    public VehicleCommsException(String message, Throwable cause) {
        super(message, cause);
    }
}
