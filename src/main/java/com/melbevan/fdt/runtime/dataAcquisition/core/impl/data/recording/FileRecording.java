/*
 * Plays back a finished recording file. Each stream view reads the whole file again through
 * RecordingFile.read and hands the events to a queue stream. The lookup, when given, lets the
 * comms samples that are read report their signals.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording;

import java.io.File;
import java.io.IOException;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;

/**
 * A finished recording file.
 */
public class FileRecording implements Recording {

    private final File file;
    private final DidLookup lookup;
    private boolean closed;

    public FileRecording(final File file) {
        // Without a lookup, the comms samples that are read report no signals, though their
        // records can still be found by DID number.
        this(file, null);
    }

    /**
     * @param lookup the configuration the recording was made with, which tells the signals its
     *            samples carry
     */
    public FileRecording(final File file, final DidLookup lookup) {
        this.file = file;
        this.lookup = lookup;
    }

    public File getFile() {
        return file;
    }

    @Override
    public Stream<DaqEvent> createStreamView() throws IOException {
        return new EventQueueStream(RecordingFile.read(file, lookup));
    }

    /** The file stays for later playback; nothing is held open. */
    @Override
    public void close() throws IOException {
        // Only flags the recording; streams can still be made, and the file is kept.
        closed = true;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void delete() throws IOException {
        // Leaves the closed flag unchanged, and succeeds when the file no longer exists.
        java.nio.file.Files.deleteIfExists(file.toPath());
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
