package com.melbevan.otx.services.deviceconnection.exception;

/**
 * The vehicle battery voltage is missing or below the minimum for vehicle communication.
 */
public class BatteryVoltageException extends VehicleConnectionException {

    private static final long serialVersionUID = 1L;

    public BatteryVoltageException(String message) {
        super(message);
    }

    public BatteryVoltageException(String message, Throwable cause) {
        super(message, cause);
    }
}
