package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.util;

import java.nio.ByteBuffer;

/**
 * Writes an event's bytes into a buffer, from its current position.
 */
public class ByteBufferDataOutput {

    private final ByteBuffer buffer;

    public ByteBufferDataOutput(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * @throws java.nio.BufferOverflowException when the bytes do not fit
     */
    public void write(final byte[] bytes) {
        buffer.put(bytes);
    }
}
