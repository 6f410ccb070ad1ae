package com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;

/**
 * A positive response holding the decoded value of each key, in the order of the response.
 */
public class KeyedDataResponseImpl<K, V> extends ResponseData implements KeyedDataResponse<K, V> {

    /** Names the keys of a response. */
    public interface KeyProvider<K> {
        List<K> getKeys();
    }

    /** Gives the value of a key, decoding it from the response's bytes. */
    public interface ValueProvider<K, V> {
        V getValue(K key, ByteCollection rawData) throws NoSuchDataException;
    }

    private final Map<K, V> data = new LinkedHashMap<>();

    public KeyedDataResponseImpl(final long address, final Map<K, V> data, final ByteCollection rawData) {
        super(true, rawData, address);
        this.data.putAll(data);
    }

    /**
     * A response whose keys come from the key provider and whose values the value provider
     * decodes from the response's bytes; a key the provider has no value for holds none.
     *
     * @param address  the address of the ECU that sent the response
     * @param rawData  the response's bytes
     * @param keyCodec the codec of the keys in the response's bytes
     */
    public KeyedDataResponseImpl(final boolean positive, final long address, final ByteCollection rawData,
            final Codec<?> keyCodec, final KeyProvider<K> keys, final ValueProvider<K, V> values) {
        super(positive, rawData, address);
        for (K key : keys.getKeys()) {
            try {
                data.put(key, values.getValue(key, getRawData()));
            } catch (NoSuchDataException e) {
                // the key stays without a value: isDataAvailable answers false
            }
        }
    }

    @Override
    public Set<K> getDataKeys() {
        return data.keySet();
    }

    @Override
    public V getData(final K key) throws NoSuchDataException {
        if (!data.containsKey(key)) {
            throw new NoSuchDataException("No data for " + key);
        }
        return data.get(key);
    }

    @Override
    public boolean isDataAvailable(final K key) {
        return data.containsKey(key);
    }
}
