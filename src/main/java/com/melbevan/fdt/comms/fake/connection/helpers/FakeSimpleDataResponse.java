/*
 * Wraps one value and a success flag as a simple response. getData returns the value as given and
 * never throws, although it declares DataDecodingException.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;

public class FakeSimpleDataResponse<T> extends ResponseData implements SimpleDataResponse<T> {
    private final T data;

    public FakeSimpleDataResponse(boolean success, T data) {
        super(success, null);
        this.data = data;
    }

    @Override
    public T getData() throws DataDecodingException {
        return data;
    }

}
