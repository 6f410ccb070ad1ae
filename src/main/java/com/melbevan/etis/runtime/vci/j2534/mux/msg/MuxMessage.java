package com.melbevan.etis.runtime.vci.j2534.mux.msg;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * One message as the pass-thru device received it: the sender's address and the message bytes.
 */
public class MuxMessage {

    private final long address;
    private final ByteCollection data;

    public MuxMessage(final long address, final ByteCollection data) {
        this.address = address;
        this.data = data;
    }

    public long getAddress() {
        return address;
    }

    public ByteCollection getData() {
        return data;
    }
}
