package com.melbevan.etis.runtime.services.vehicle.comms.core.exception;

/**
 * The requested device type or connection type is not one the vehicle communication layer knows.
 */
public class UnknownDeviceTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownDeviceTypeException(String message) {
        super(message);
    }
}
