package com.melbevan.fdt.comms.exceptions;

/**
 * Indicates the generated packet was larger than what the comms channel allows.
 * 
 *
 */
public class PacketSizeExceededException extends FdtCommsException {

    private static final long serialVersionUID = 1L;

    /**
     * Exception constructor.
     *
     * @param cause
     *            Exception indicating the cause.
     */
    public PacketSizeExceededException(Exception cause) {
        // Only a cause is accepted; the message becomes the cause's toString, or null for a null
        // cause.
        super(cause);
    }

}
