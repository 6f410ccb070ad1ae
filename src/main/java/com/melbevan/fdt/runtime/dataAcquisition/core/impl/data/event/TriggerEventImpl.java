/*
 * Records a trigger's change from an old state to a new state. The timestamp is either supplied by
 * the caller or taken from the current monotonic time.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerState;

/**
 * A trigger changed from one state to another.
 */
public class TriggerEventImpl extends BaseDaqEvent implements TriggerEvent {

    private final int triggerId;
    private final TriggerState oldState;
    private final TriggerState newState;

    /**
     * The timestamp is stored as given; the other events in this package use microseconds derived
     * from System.nanoTime.
     */
    public TriggerEventImpl(final int triggerId, final TriggerState oldState, final TriggerState newState, final long timestamp) {
        super(EventType.TRIGGER_STATUS, timestamp);
        this.triggerId = triggerId;
        this.oldState = oldState;
        this.newState = newState;
    }

    /**
     * A change made now rather than caused by an event.
     */
    public TriggerEventImpl(final int triggerId, final TriggerState oldState, final TriggerState newState) {
        // now() divides System.nanoTime by 1000, so this timestamp shares the microsecond base of
        // the other events.
        this(triggerId, oldState, newState, now());
    }

    @Override
    public int getTriggerId() {
        return triggerId;
    }

    @Override
    public TriggerState getOldState() {
        return oldState;
    }

    @Override
    public TriggerState getNewState() {
        return newState;
    }

    @Override
    public String toString() {
        // States print through their own toString. For example, trigger 3 with states printing as
        // A and B gives "TriggerEvent[3: A -> B]".
        return "TriggerEvent[" + triggerId + ": " + oldState + " -> " + newState + "]";
    }
}
