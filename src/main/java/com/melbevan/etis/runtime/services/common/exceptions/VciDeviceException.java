package com.melbevan.etis.runtime.services.common.exceptions;

/**
 * Thrown when the vehicle communication interface fails to send or receive a message.
 */
public class VciDeviceException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    public VciDeviceException(final String message) {
        super(message);
    }

    public VciDeviceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
