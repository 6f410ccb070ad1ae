package com.melbevan.otx.services.vehicle.exception;

/**
 * The vehicle needs an FD-CAN capable VCI, and the connected one is not.
 */
public class FDCANRequiredException extends Exception {

    private static final long serialVersionUID = 1L;

    public FDCANRequiredException(String message) {
        super(message);
    }

    public FDCANRequiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
