package com.melbevan.otx.services.vehicle.exception;

/**
 * A vehicle file could not be stored, listed or found.
 */
public class VehicleFileServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public VehicleFileServiceException(String message) {
        super(message);
    }

    public VehicleFileServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
