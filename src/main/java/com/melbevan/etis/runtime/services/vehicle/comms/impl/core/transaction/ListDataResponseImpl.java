/*
 * Holds already decoded values beside the raw bytes and sender address that ResponseData keeps.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction;

import java.util.ArrayList;
import java.util.List;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * A positive response of one ECU carrying a list of values.
 */
public class ListDataResponseImpl<T> extends ResponseData implements ListDataResponse<T> {

    private final List<T> data;

    public ListDataResponseImpl(final long address, final List<T> data, final ByteCollection rawData) {
        super(true, rawData, address);
        // Copies the caller's list, so later changes to it do not show here; getData returns this
        // copy itself, not a further copy.
        this.data = new ArrayList<>(data);
    }

    @Override
    public List<T> getData() {
        return data;
    }
}
