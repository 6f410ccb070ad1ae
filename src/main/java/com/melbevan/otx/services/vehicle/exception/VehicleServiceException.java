package com.melbevan.otx.services.vehicle.exception;

/**
 * The vehicle service could not give or change the vehicle data.
 */
public class VehicleServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VehicleServiceException(String message) {
        super(message);
    }

    public VehicleServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
