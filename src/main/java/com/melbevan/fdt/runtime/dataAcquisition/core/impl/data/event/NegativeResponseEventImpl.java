/*
 * Records an ECU's negative response to an acquisition request, with the response code and the
 * ECU's address, stamped at construction.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;

/**
 * An ECU refused an acquisition request, now.
 */
public class NegativeResponseEventImpl extends BaseDaqEvent implements NegativeResponseEvent {

    private final int negativeResponseCode;
    private final long address;

    public NegativeResponseEventImpl(final int negativeResponseCode, final long address) {
        super(EventType.NEGATIVE_RESPONSE, now());
        this.negativeResponseCode = negativeResponseCode;
        this.address = address;
    }

    @Override
    public long getAddress() {
        return address;
    }

    @Override
    public byte getNegativeResponseCode() {
        // The stored int is narrowed to its low 8 bits. For example, 0x78 stays 0x78, 0x178 also
        // becomes 0x78, and 0xFF reads back as -1 because byte is signed.
        return (byte) negativeResponseCode;
    }
}
