package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

/**
 * The condition a trigger watches for, judged on each event.
 */
public interface Condition {

    /**
     * What an event says about the condition.
     */
    enum Result {
        /** the condition holds */
        FIRE,
        /** the condition does not hold */
        NO_FIRE,
        /** the event says nothing about the condition */
        IGNORED
    }

    Result evaluate(DaqEvent event);
}
