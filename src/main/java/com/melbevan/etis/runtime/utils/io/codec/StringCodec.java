package com.melbevan.etis.runtime.utils.io.codec;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Codes text in one character set; encoded text shorter than its field is padded with zero bytes.
 */
public class StringCodec extends AbstractCodec<String> {

    private final CharsetDecoder decoder;
    private final CharsetEncoder encoder;

    public StringCodec(final Charset charset) {
        decoder = charset.newDecoder();
        encoder = charset.newEncoder();
    }

    @Override
    public synchronized String decode(final ByteBuffer byteBuffer) throws DataDecodingException {
        try {
            final String text = decoder.decode(byteBuffer).toString();
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == '\u0000') {
                end--;
            }
            return text.substring(0, end);
        } catch (final CharacterCodingException e) {
            throw new DataDecodingException("Unable to decode text", e);
        }
    }

    @Override
    public void encode(final String value, final ByteBuffer byteBuffer) throws DataEncodingException {
        final ByteBuffer encoded = toBytes(value);
        if (encoded.remaining() > byteBuffer.remaining()) {
            throw new DataEncodingException("'" + value + "' does not fit in " + byteBuffer.remaining() + " bytes");
        }
        byteBuffer.put(encoded);
        while (byteBuffer.hasRemaining()) {
            byteBuffer.put((byte) 0);
        }
    }

    @Override
    public int getMinimumByteSize(final String value) throws DataEncodingException {
        return toBytes(value).remaining();
    }

    private synchronized ByteBuffer toBytes(final String value) throws DataEncodingException {
        try {
            return encoder.encode(CharBuffer.wrap(value));
        } catch (final CharacterCodingException e) {
            throw new DataEncodingException("Unable to encode '" + value + "'", e);
        }
    }
}
