package com.melbevan.fdt.comms.exceptions;

/**
 * Indicates a communications transaction wasn't able to communicate with an ECU at all.
 *
 */
public class NoResponseException extends FdtCommsException {

    private static final long serialVersionUID = 1L;

    /**
     * Built from a cause, the message becomes the cause's toString.
     */
    public NoResponseException(Exception e) {
        super(e);
    }

    public NoResponseException(String message) {
        super(message);
    }
}
