package com.melbevan.etis.runtime.utils.io.codec;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.nio.ByteBuffer;

/**
 * Converts values of one type to and from the raw bytes of diagnostic messages.
 *
 * @param <T> value type
 */
public interface Codec<T> {

    /**
     * Decodes a value from the remaining bytes of the buffer, consuming them.
     */
    T decode(ByteBuffer byteBuffer) throws DataDecodingException;

    /**
     * Decodes a value from all bytes of the collection.
     */
    T decode(ByteCollection bytes) throws DataDecodingException;

    /**
     * Encodes the value into the remaining bytes of the buffer, filling them.
     */
    void encode(T value, ByteBuffer byteBuffer) throws DataEncodingException;

    /**
     * @return the fewest bytes that hold the encoded value
     */
    int getMinimumByteSize(T value) throws DataEncodingException;

    /**
     * @return the value encoded in its {@link #getMinimumByteSize(Object) minimum size}
     */
    ByteCollection encode(T value) throws DataEncodingException;

    /**
     * @return the value encoded in the given number of bytes
     */
    ByteCollection encode(T value, int byteSize) throws DataEncodingException;
}
