package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

/**
 * A trigger changed state: it was armed, disarmed, or fired.
 */
public interface TriggerEvent extends DaqEvent {

    int getTriggerId();

    TriggerState getOldState();

    TriggerState getNewState();
}
