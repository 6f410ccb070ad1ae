package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;

/**
 * An ECU's periodic data stayed quiet longer than the allowed time.
 */
public class RapidDataStopEventImpl extends BaseDaqEvent implements RapidDataStopEvent {

    private final long ecuAddress;
    private final long timeoutMillisec;

    /**
     * A stop with no sample seen before it: it carries no timestamp (0).
     */
    public RapidDataStopEventImpl(final long ecuAddress, final long timeoutMillisec) {
        this(ecuAddress, timeoutMillisec, 0L);
    }

    /**
     * @param estimatedTimestamp when, in device microseconds, the data is estimated to have stopped
     */
    public RapidDataStopEventImpl(final long ecuAddress, final long timeoutMillisec, final long estimatedTimestamp) {
        super(EventType.RAPID_DATA_STOP, estimatedTimestamp);
        this.ecuAddress = ecuAddress;
        this.timeoutMillisec = timeoutMillisec;
    }

    @Override
    public long getECUAddress() {
        return ecuAddress;
    }

    /**
     * @return the quiet time that was exceeded, in milliseconds
     */
    public long getTimeoutMillisec() {
        return timeoutMillisec;
    }
}
