/*
 * Queues events in arrival order for a reader, with onDaqEvent as the producer side. Every public
 * method locks the stream, so only one thread at a time changes the deque and the overflow flag. A
 * drop sets the flag; the next read of either kind throws once and clears it, and clear also
 * resets it.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventSink;

/**
 * A stream of the events handed to it, holding at most its capacity of unread events (0 for no
 * limit); when more arrive the oldest are dropped and the next read reports the overflow.
 */
public class EventQueueStream implements Stream<DaqEvent>, DaqEventSink {

    private final Deque<DaqEvent> events = new ArrayDeque<>();
    private final int capacity;
    private boolean overflowed;

    public EventQueueStream(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Capacity 0, so recorded events are never dropped.
     */
    public EventQueueStream(final Collection<DaqEvent> recorded) {
        this(0);
        events.addAll(recorded);
    }

    @Override
    public synchronized void onDaqEvent(final DaqEvent event) {
        // With capacity 3 and three events queued, a fourth removes the oldest first, so the queue
        // holds the newest three.
        if (capacity > 0 && events.size() == capacity) {
            events.removeFirst();
            overflowed = true;
        }
        events.addLast(event);
    }

    @Override
    public synchronized int getAvailable() {
        return events.size();
    }

    @Override
    public synchronized DaqEvent read() throws BufferOverflowException {
        // Throws before taking anything, so the queued events wait for the next read; an empty
        // queue gives null.
        checkOverflow();
        return events.pollFirst();
    }

    @Override
    public synchronized int read(final DaqEvent[] buffer, final int off, final int len) throws BufferOverflowException {
        checkOverflow();
        int count = 0;
        while (count < len && !events.isEmpty()) {
            buffer[off + count++] = events.pollFirst();
        }
        return count;
    }

    @Override
    public synchronized void clear() {
        events.clear();
        overflowed = false;
    }

    private void checkOverflow() throws BufferOverflowException {
        if (overflowed) {
            overflowed = false;
            throw new BufferOverflowException("Events were dropped: more than " + capacity + " unread");
        }
    }
}
