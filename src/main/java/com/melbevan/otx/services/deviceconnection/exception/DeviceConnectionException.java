package com.melbevan.otx.services.deviceconnection.exception;

/**
 * The VCI or measurement device could not be connected or used.
 */
public class DeviceConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceConnectionException(String message) {
        super(message);
    }

    public DeviceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
