package com.melbevan.fdt.runtime.dataAcquisition.core.data.recording;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Events captured to a recording file, read back through stream views.
 */
public interface Recording extends Closeable {

    /**
     * @return a new stream over the recorded events from the first one
     */
    Stream<DaqEvent> createStreamView() throws IOException;

    /**
     * Releases the recording file.
     */
    @Override
    void close() throws IOException;

    /** @return the recording's name, its file's name */
    String getName();

    /** @return whether the recording was closed */
    boolean isClosed();

    /** Deletes the recording file. */
    void delete() throws IOException;
}
