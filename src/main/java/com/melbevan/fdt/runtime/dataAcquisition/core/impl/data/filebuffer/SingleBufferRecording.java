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
 * A recording held in one file buffer, whose events the factory reads back. The samples read back
 * give their records by DID number, so the DID lookup is not consulted.
 */
public class SingleBufferRecording implements Recording {

    private final String name;
    private final EventFactory factory;
    private final ReadableFileBuffer buffer;
    private boolean closed;

    public SingleBufferRecording(final String name, final EventFactory factory, final ReadableFileBuffer buffer,
                                 final DidLookup lookup) {
        this.name = name;
        this.factory = factory;
        this.buffer = buffer;
    }

    @Override
    public Stream<DaqEvent> createStreamView() throws IOException {
        return new EventQueueStream(factory.read(buffer));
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
        Files.deleteIfExists(buffer.getFile().toPath());
    }
}
