package com.melbevan.fdt.runtime.dataAcquisition.core.data.stream;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

import java.io.IOException;

/**
 * A readable queue of the events of an acquisition or of a recording, oldest first.
 *
 * @param <T> the event type
 */
public interface Stream<T extends DaqEvent> {

    /**
     * @return how many events can be read now without waiting
     */
    int getAvailable();

    /**
     * @return the oldest unread event
     * @throws BufferOverflowException when events were lost since the last read
     */
    T read() throws BufferOverflowException, IOException;

    /**
     * Reads up to len events into the buffer from offset off.
     *
     * @return the number of events read
     */
    int read(DaqEvent[] buffer, int off, int len) throws BufferOverflowException, IOException;

    /**
     * Drops every unread event.
     */
    void clear();
}
