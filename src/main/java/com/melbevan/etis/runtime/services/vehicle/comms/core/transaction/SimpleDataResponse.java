package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;

/**
 * A positive response carrying a single decoded value.
 *
 * @param <T> the type of the value
 */
public interface SimpleDataResponse<T> extends Response {

    /**
     * @return the value the response carries
     */
    T getData() throws DataDecodingException;
}
