package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The value of one PID as stored in a freeze frame.
 */
public class FreezeFrameValue {

    private final ByteCollection encodedValue;

    public FreezeFrameValue(final ByteCollection encodedValue) {
        this.encodedValue = encodedValue;
    }

    public ByteCollection getEncodedValue() {
        return encodedValue;
    }
}
