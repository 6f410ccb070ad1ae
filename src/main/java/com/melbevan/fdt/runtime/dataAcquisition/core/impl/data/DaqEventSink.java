package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

import java.io.IOException;

/**
 * Receives the events a {@link DaqEventPublisher} publishes.
 */
public interface DaqEventSink {

    void onDaqEvent(DaqEvent event) throws IOException;
}
