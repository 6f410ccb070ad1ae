/*
 * Checked base exception extended by the negative-response, no-response and packet-size
 * exceptions, so one catch of this type covers all three; its constructors only forward message
 * and cause to Exception.
 */
package com.melbevan.fdt.comms.exceptions;

/**
 * Base class for all FdtComms exceptions.
 *
 */
public class FdtCommsException extends Exception {

    private static final long serialVersionUID = 1L;

    public FdtCommsException() {
    }

    public FdtCommsException(String message) {
        super(message);
    }

    public FdtCommsException(String message, Throwable cause) {
        super(message, cause);
    }

    public FdtCommsException(Throwable cause) {
        super(cause);
    }

}
