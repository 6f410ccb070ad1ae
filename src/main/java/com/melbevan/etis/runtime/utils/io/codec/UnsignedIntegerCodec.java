/*
 * Reads and writes big-endian unsigned integers of up to eight bytes. Decoding consumes the
 * buffer's remaining bytes. Encoding fills all remaining bytes and pads high positions with zeros.
 */
package com.melbevan.etis.runtime.utils.io.codec;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;

import java.nio.ByteBuffer;

/**
 * Codes one big-endian unsigned integer of up to eight bytes.
 */
public class UnsignedIntegerCodec extends AbstractCodec<Long> {

    public static final UnsignedIntegerCodec SINGLETON = new UnsignedIntegerCodec();

    @Override
    public Long decode(final ByteBuffer byteBuffer) throws DataDecodingException {
        // More than eight bytes cannot fit in a long; an empty buffer decodes to 0.
        if (byteBuffer.remaining() > Long.BYTES) {
            throw new DataDecodingException("Too many bytes for an integer: " + byteBuffer.remaining());
        }
        long value = 0;
        while (byteBuffer.hasRemaining()) {
            // Masking with 0xFF stops sign extension: bytes 0x01 0xFF give 0x1FF, which is 511.
            value = (value << 8) | (byteBuffer.get() & 0xFF);
        }
        return value;
    }

    /**
     * Writes the low bytes of the value into the remaining bytes, most significant first.
     */
    @Override
    public void encode(final Long value, final ByteBuffer byteBuffer) throws DataEncodingException {
        final int size = byteBuffer.remaining();
        if (size < getMinimumByteSize(value)) {
            throw new DataEncodingException(value + " does not fit in " + size + " bytes");
        }
        for (int i = size - 1; i >= 0; i--) {
            // Positions from the eighth byte up get zero, because Java masks a long's shift count
            // to six bits and would otherwise repeat the low bytes.
            byteBuffer.put(i < Long.BYTES ? (byte) (value >>> (8 * i)) : 0);
        }
    }

    @Override
    public int getMinimumByteSize(final Long value) throws DataEncodingException {
        // For example, 300 has 9 significant bits, so (9 + 7) / 8 = 2 bytes; zero still takes one
        // byte, and a negative value takes all eight.
        return Math.max(1, (Long.SIZE - Long.numberOfLeadingZeros(value) + 7) / 8);
    }
}
