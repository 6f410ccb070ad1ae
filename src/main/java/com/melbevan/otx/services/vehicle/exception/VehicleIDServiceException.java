/*
 * Checked exception for a failed vehicle identification, built from a message and, with the second
 * constructor, the cause behind it.
 */
package com.melbevan.otx.services.vehicle.exception;

/**
 * Vehicle identification failed.
 */
public class VehicleIDServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public VehicleIDServiceException(String message) {
        super(message);
    }

    public VehicleIDServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
