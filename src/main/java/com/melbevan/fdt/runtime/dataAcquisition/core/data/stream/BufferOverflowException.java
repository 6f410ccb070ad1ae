package com.melbevan.fdt.runtime.dataAcquisition.core.data.stream;

/**
 * Events of a {@link Stream} were overwritten before they were read.
 */
public class BufferOverflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public BufferOverflowException(String message) {
        super(message);
    }
}
