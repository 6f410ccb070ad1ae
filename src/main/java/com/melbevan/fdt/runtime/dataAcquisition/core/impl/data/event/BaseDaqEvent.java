package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;

/**
 * Base of the runtime's events: a type and a timestamp in microseconds.
 */
public abstract class BaseDaqEvent implements DaqEvent {

    private final EventType type;
    private final long timestamp;

    protected BaseDaqEvent(final EventType type, final long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * @return the current time in microseconds, for events that no device time-stamped
     */
    protected static long now() {
        return System.currentTimeMillis() * 1000L;
    }

    @Override
    public EventType getType() {
        return type;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
