package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * Something that happened during data acquisition: a sample, an error, a trigger change.
 */
public interface DaqEvent {

    EventType getType();

    /**
     * @return when it happened, in microseconds
     */
    long getTimestamp();
}
