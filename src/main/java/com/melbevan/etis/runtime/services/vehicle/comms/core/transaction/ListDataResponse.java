package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import java.util.List;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * A positive response carrying a list of decoded values, such as the DTCs of one module.
 *
 * @param <T> the type of the values
 */
public interface ListDataResponse<T> extends Response {

    /** @return the values, in response order */
    List<T> getData();

    /** @return the bytes of the response the values were decoded from */
    ByteCollection getRawData();

    /** @return the address of the ECU that answered */
    long getAddress();
}
