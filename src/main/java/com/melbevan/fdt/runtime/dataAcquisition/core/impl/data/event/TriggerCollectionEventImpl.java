/*
 * Reports that a trigger was added to or removed from a session. It keeps the trigger's id, the
 * kind of change and the monotonic time of construction.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

/**
 * A trigger was added to or removed from a session, now.
 */
public class TriggerCollectionEventImpl extends BaseDaqEvent implements TriggerCollectionEvent {

    private final int triggerId;
    private final TriggerCollectionEventType eventType;

    public TriggerCollectionEventImpl(final Trigger trigger, final TriggerCollectionEventType eventType) {
        super(EventType.TRIGGER_COLLECTION_CHANGE, now());
        // Only the id is read, once, so the event does not hold on to the trigger; a null trigger
        // throws NullPointerException here.
        this.triggerId = trigger.getID();
        this.eventType = eventType;
    }

    @Override
    public TriggerCollectionEventType getEventType() {
        return eventType;
    }

    @Override
    public int getTriggerId() {
        return triggerId;
    }
}
