/*
 * Marks the start or stop of a named recording, stamped with the monotonic time at construction.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;

/**
 * A recording of the session, by its name, started or stopped now.
 */
public class RecordingEventImpl extends BaseDaqEvent implements RecordingEvent {

    private final String name;
    /**
     * A single flag holds both states, so isStarted and isStopped always return opposite values.
     */
    private final boolean started;

    public RecordingEventImpl(final String name, final boolean started) {
        super(EventType.RECORDING, now());
        this.name = name;
        this.started = started;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStopped() {
        return !started;
    }

    @Override
    public String toString() {
        // For example, a recording named run1 that started prints as "RecordingEvent[run1
        // started]".
        return "RecordingEvent[" + name + (started ? " started]" : " stopped]");
    }
}
