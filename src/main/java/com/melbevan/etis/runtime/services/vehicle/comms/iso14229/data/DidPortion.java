package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;

/**
 * A run of bytes of a source DID that a dynamically defined DID copies: its 1-based position in
 * the source record and its length in bytes.
 */
public class DidPortion {

    private final Did did;
    private final int position;
    private final int size;

    public DidPortion(final Did did, final int position, final int size) {
        this.did = did;
        this.position = position;
        this.size = size;
    }

    public Did getDid() {
        return did;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }
}
