package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each published event to every registered sink, in the publishing thread and in the order
 * the sinks were added.
 */
public class DaqEventPublisher {

    private final List<DaqEventSink> sinks = new CopyOnWriteArrayList<>();

    public void addSink(final DaqEventSink sink) {
        sinks.add(sink);
    }

    public void publish(final DaqEvent event) throws IOException {
        for (DaqEventSink sink : sinks) {
            sink.onDaqEvent(event);
        }
    }
}
