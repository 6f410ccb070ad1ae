package com.melbevan.etis.runtime.utils.io.codec;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.nio.ByteBuffer;

/**
 * Base of the codecs: byte collections and arrays are coded through buffers over their bytes.
 *
 * @param <T> value type
 */
public abstract class AbstractCodec<T> implements Codec<T> {

    @Override
    public T decode(final ByteCollection bytes) throws DataDecodingException {
        return decode(bytes.toByteBuffer());
    }

    /**
     * Decodes a value from all the given bytes.
     */
    public T decodeRaw(final byte[] raw) throws DataDecodingException {
        return decode(ByteBuffer.wrap(raw));
    }

    @Override
    public ByteCollection encode(final T value) throws DataEncodingException {
        return encode(value, getMinimumByteSize(value));
    }

    @Override
    public ByteCollection encode(final T value, final int byteSize) throws DataEncodingException {
        final ByteBuffer buffer = ByteBuffer.allocate(byteSize);
        encode(value, buffer);
        return ByteCollection.createWrap(buffer.array());
    }
}
