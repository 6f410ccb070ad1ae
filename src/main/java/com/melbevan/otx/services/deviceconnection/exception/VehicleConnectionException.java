package com.melbevan.otx.services.deviceconnection.exception;

/**
 * No vehicle connection could be made or used through the connected VCI.
 */
public class VehicleConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public VehicleConnectionException(String message) {
        super(message);
    }

    public VehicleConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
