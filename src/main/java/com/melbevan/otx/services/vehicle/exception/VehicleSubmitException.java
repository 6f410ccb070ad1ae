package com.melbevan.otx.services.vehicle.exception;

/**
 * The vehicle model a tool changed could not be submitted.
 */
public class VehicleSubmitException extends Exception {

    private static final long serialVersionUID = 1L;

    public VehicleSubmitException(String message) {
        super(message);
    }

    public VehicleSubmitException(String message, Throwable cause) {
        super(message, cause);
    }
}
