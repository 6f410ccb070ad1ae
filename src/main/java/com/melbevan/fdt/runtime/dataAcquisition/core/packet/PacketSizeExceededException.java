package com.melbevan.fdt.runtime.dataAcquisition.core.packet;

/**
 * The signals of a packet do not fit into one packet of the module.
 */
public class PacketSizeExceededException extends Exception {

    private static final long serialVersionUID = 1L;

    public PacketSizeExceededException(final String message) {
        super(message);
    }
}
