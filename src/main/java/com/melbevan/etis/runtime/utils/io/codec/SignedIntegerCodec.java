package com.melbevan.etis.runtime.utils.io.codec;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;

import java.nio.ByteBuffer;

/**
 * Codes one big-endian two's complement integer of up to eight bytes; the top bit of the first
 * byte is the sign.
 */
public class SignedIntegerCodec extends AbstractCodec<Long> {

    public static final SignedIntegerCodec SINGLETON = new SignedIntegerCodec();

    @Override
    public Long decode(final ByteBuffer byteBuffer) throws DataDecodingException {
        final int size = byteBuffer.remaining();
        final long unsigned = UnsignedIntegerCodec.SINGLETON.decode(byteBuffer);
        if (size == 0 || size == Long.BYTES) {
            return unsigned;
        }
        final int unusedBits = Long.SIZE - size * Byte.SIZE;
        return (unsigned << unusedBits) >> unusedBits;
    }

    /**
     * Writes the value sign-extended into the remaining bytes, most significant first.
     */
    @Override
    public void encode(final Long value, final ByteBuffer byteBuffer) throws DataEncodingException {
        final int size = byteBuffer.remaining();
        if (size < getMinimumByteSize(value)) {
            throw new DataEncodingException(value + " does not fit in " + size + " bytes");
        }
        for (int i = size - 1; i >= 0; i--) {
            byteBuffer.put((byte) (value >> Math.min(8 * i, Long.SIZE - 1)));
        }
    }

    @Override
    public int getMinimumByteSize(final Long value) throws DataEncodingException {
        // the bits of the magnitude plus one sign bit
        final long magnitude = value < 0 ? ~value : value;
        return (Long.SIZE - Long.numberOfLeadingZeros(magnitude) + 1 + 7) / 8;
    }
}
