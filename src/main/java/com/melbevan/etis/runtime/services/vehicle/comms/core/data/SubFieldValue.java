package com.melbevan.etis.runtime.services.vehicle.comms.core.data;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The value of one sub-field of a response, as encoded by the module and decoded to a type.
 */
public interface SubFieldValue {

    /** @return the sub-field's bytes as the module encoded them */
    ByteCollection getEncodedValue();

    /**
     * @return the value decoded to the given type
     * @throws DataDecodingException when the bytes can't be decoded to that type
     */
    <T> T getDecodedValue(Class<T> type) throws DataDecodingException;

    /**
     * Sets the value to encode, for a value built to be sent to a module.
     *
     * @throws UnsupportedOperationException for a value read from a module's response
     */
    default void setDecodedValue(long value) {
        throw new UnsupportedOperationException("A sub-field value read from a module can't be changed");
    }
}
