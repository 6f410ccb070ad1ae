/*
 * Wraps a caller-supplied map as a keyed data response, answering lookups straight from that map.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;

import java.util.Map;
import java.util.Set;

public class FakeKeyedDataResponse<K, V> extends ResponseData implements KeyedDataResponse<K, V> {
    /**
     * Stored as given, not copied, so later changes by the caller show through this response.
     */
    private final Map<K, V> keyedData;

    public FakeKeyedDataResponse(boolean success, Map<K, V> keyedData) {
        super(success, null);
        this.keyedData = keyedData;
    }

    @Override
    public V getData(K key) throws NoSuchDataException {
        // A key mapped to null is treated the same as an absent key, so both throw
        // NoSuchDataException.
        if (keyedData.get(key) == null) {
            throw new NoSuchDataException("No data available for key=" + key);
        } else {
            return keyedData.get(key);
        }
    }

    @Override
    public Set<K> getDataKeys() {
        // Returns the map's own key-set view rather than a snapshot.
        return keyedData.keySet();
    }

    @Override
    public boolean isDataAvailable(K key) {
        // Unlike getData, this returns true for a key that is present with a null value.
        return keyedData.containsKey(key);
    }

}
