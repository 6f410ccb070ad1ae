package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * One periodic message of an ECU: the record of a started DID and when the device received it.
 */
public class PeriodicDataResponse {

    private final Did did;
    private final ByteCollection data;
    private final long timestamp;

    public PeriodicDataResponse(final Did did, final ByteCollection data, final long timestamp) {
        this.did = did;
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * @return the DID whose record this message carries
     */
    public Did getDid() {
        return did;
    }

    /**
     * @return the record bytes, without the periodic identifier
     */
    public ByteCollection getData() {
        return data;
    }

    /**
     * @return the device receive time in microseconds
     */
    public long getTimestamp() {
        return timestamp;
    }
}
