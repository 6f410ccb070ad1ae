package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

/**
 * A trigger was added to or removed from a session.
 */
public interface TriggerCollectionEvent extends DaqEvent {

    TriggerCollectionEventType getEventType();

    int getTriggerId();
}
