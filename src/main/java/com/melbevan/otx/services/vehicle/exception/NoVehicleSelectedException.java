package com.melbevan.otx.services.vehicle.exception;

/**
 * A vehicle service was asked for the selected vehicle while none is selected.
 */
public class NoVehicleSelectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoVehicleSelectedException(String message) {
        super(message);
    }

    public NoVehicleSelectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
