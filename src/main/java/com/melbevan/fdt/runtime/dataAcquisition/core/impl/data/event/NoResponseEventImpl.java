/*
 * An event saying the ECU at the given address did not answer, stamped with the monotonic time at
 * construction.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;

/**
 * An ECU did not answer an acquisition request, now.
 */
public class NoResponseEventImpl extends BaseDaqEvent implements NoResponseEvent {

    private final long address;
    /**
     * The raw message text is held as given, with no check, so a null is stored as null.
     */
    private final String rawMessage;

    public NoResponseEventImpl(final long address, final String rawMessage) {
        super(EventType.NO_RESPONSE, now());
        this.address = address;
        this.rawMessage = rawMessage;
    }

    @Override
    public long getAddress() {
        return address;
    }

    @Override
    public String getRawMessage() {
        return rawMessage;
    }
}
