package com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;

/**
 * A positive response whose value was decoded when it was received.
 *
 * @param <T> the type of the value
 */
public class SimpleDataResponseImpl<T> implements SimpleDataResponse<T> {

    private final T data;

    public SimpleDataResponseImpl(final T data) {
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }
}
