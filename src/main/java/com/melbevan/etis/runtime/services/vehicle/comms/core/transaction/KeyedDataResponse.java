package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.util.Set;

/**
 * A positive response that carries one value for each of the keys it was asked for, such as the
 * values of the DIDs a read asked for.
 */
public interface KeyedDataResponse<K, V> extends Response {

    /** @return the keys the response holds values for */
    Set<K> getDataKeys();

    /** @return whether the response holds a value for the key */
    boolean isDataAvailable(K key);

    /**
     * @return the value of the key
     * @throws NoSuchDataException when the response holds no value for it
     */
    V getData(K key) throws NoSuchDataException;

    /** @return whether the ECU answered positively */
    boolean isPositive();

    /** @return the address of the ECU that answered */
    long getAddress();

    /** @return the response's bytes as received */
    ByteCollection getRawData();

    /**
     * @return the value of the key whose text is the given name, such as "didValue.00" for the
     *         OBD support bitmap 0x00; null when the response holds none
     */
    default V get(String name) {
        for (final K key : getDataKeys()) {
            if (name.equals(String.valueOf(key))) {
                try {
                    return getData(key);
                } catch (NoSuchDataException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
