package com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * What every response holds besides its decoded data: whether it is positive, and the bytes it
 * was decoded from, and the address of the ECU that sent it.
 */
public class ResponseData {

    private final boolean positive;
    private final ByteCollection rawData;
    private final long address;

    public ResponseData(final boolean positive, final ByteCollection rawData) {
        this(positive, rawData, 0);
    }

    public ResponseData(final boolean positive, final ByteCollection rawData, final long address) {
        this.positive = positive;
        this.rawData = rawData;
        this.address = address;
    }

    public boolean isPositive() {
        return positive;
    }

    public ByteCollection getRawData() {
        return rawData;
    }

    public long getAddress() {
        return address;
    }
}
