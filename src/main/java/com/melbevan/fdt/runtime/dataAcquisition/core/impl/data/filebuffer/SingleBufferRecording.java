/*
 * Plays back a recording kept in one file buffer. Each call to createStreamView has the event
 * factory read the buffer anew with the DID lookup, and the events go into a fresh queue stream.
 * Closing only sets a flag; the file remains until delete removes it.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.EventFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;

import java.io.IOException;
import java.nio.file.Files;

/**
 * A recording held in one file buffer, whose events the factory reads back with the signals the
 * DID lookup tells.
 */
public class SingleBufferRecording implements Recording {

    private final String name;
    private final EventFactory factory;
    private final ReadableFileBuffer buffer;
    private final DidLookup lookup;
    /**
     * Set by close and read only by isClosed.
     */
    private boolean closed;

    public SingleBufferRecording(final String name, final EventFactory factory, final ReadableFileBuffer buffer,
                                 final DidLookup lookup) {
        this.name = name;
        this.factory = factory;
        this.buffer = buffer;
        this.lookup = lookup;
    }

    @Override
    public Stream<DaqEvent> createStreamView() throws IOException {
        // Each view gets its own list of events, so two streams of one recording do not share a
        // read position.
        return new EventQueueStream(factory.read(buffer, lookup));
    }

    /** The file stays for later playback; nothing is held open. */
    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void delete() throws IOException {
        // Does nothing when the file is already gone, and leaves the closed flag as it is.
        Files.deleteIfExists(buffer.getFile().toPath());
    }
}
