/*
 * Adapts a StringCodec to AbstractCodec<String>, forwarding encode and size queries and caching
 * the last decoded string.
 */
package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.utils.io.codec.AbstractCodec;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class StringCodecWrapper extends AbstractCodec<String> {

    public StringCodecWrapper() {
    }

    /**
     * Starts the cache as an empty string, whereas the default constructor leaves both the cache
     * and the codec null.
     */
    public StringCodecWrapper(StringCodec stringCodec) {
        this.stringCodec = stringCodec;
        this.stringValue = "";
    }

    public static final String ASCII = "US-ASCII";
    @JsonIgnore
    private StringCodec stringCodec;

    private String stringValue;

    @Override
    public String decode(ByteBuffer byteBuffer) throws DataDecodingException {
        // Without a codec no bytes are read and the cached value is returned, which is null for a
        // default-constructed wrapper.
        if(null != stringCodec){
            this.stringValue = stringCodec.decode(byteBuffer);
            return this.stringValue;
        } else return this.stringValue;
    }

    @Override
    public void encode(String s, ByteBuffer byteBuffer) throws DataEncodingException {
        // Needs a codec: on a default-constructed wrapper stringCodec is null, so this throws
        // NullPointerException.
        stringCodec.encode(s, byteBuffer);
    }

    @Override
    public int getMinimumByteSize(String s) throws DataEncodingException {
        return stringCodec.getMinimumByteSize(s);
    }

    public Class<String> getTargetClass() {
        return String.class;
    }


    public StringCodec getStringCodec() {
        return stringCodec;
    }


}
