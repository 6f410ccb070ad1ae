package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.RecordingEventImpl;

/**
 * A recording a session is writing: each sample is appended to the file until it is stopped, closed,
 * cancelled, reaches its maximum size in bytes, or its end time passes; then a stopped
 * RecordingEvent of its name is published to the session's events.
 */
public class LiveRecordingImpl extends FileRecording implements LiveRecording, com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventSink {

    private final Writer out;
    private final Long maxSize;
    private final long endMillis;
    private final String name;
    private final DaqEventPublisher events;
    private long written;
    private boolean live = true;

    public LiveRecordingImpl(final File file, final Long maxSize, final long endMillis, final String name,
            final DaqEventPublisher events) throws IOException {
        super(file);
        this.out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
        this.maxSize = maxSize;
        this.endMillis = endMillis;
        this.name = name;
        this.events = events;
    }

    @Override
    public synchronized void onDaqEvent(final DaqEvent event) throws IOException {
        if (!live) {
            return;
        }
        final java.io.StringWriter line = new java.io.StringWriter();
        RecordingFile.write(event, line);
        out.write(line.toString());
        written += line.getBuffer().length();
        if ((maxSize != null && written >= maxSize) || (endMillis > 0 && System.currentTimeMillis() >= endMillis)) {
            end();
        }
    }

    @Override
    public synchronized boolean isLive() {
        return live;
    }

    @Override
    public synchronized Recording stop() throws RecordingStoppedException, IOException {
        if (!live) {
            throw new RecordingStoppedException("Recording " + getFile().getName() + " has already stopped");
        }
        end();
        return new FileRecording(getFile());
    }

    @Override
    public synchronized void cancel() throws RecordingStoppedException, NoSuchRecordingException, IOException {
        stop();
        if (!getFile().delete()) {
            throw new NoSuchRecordingException("Recording " + getFile().getName() + " could not be deleted");
        }
    }

    /** Ends the recording first when it is still live, so its samples reach the file and the file is released. */
    @Override
    public synchronized void close() throws IOException {
        if (live) {
            end();
        }
        super.close();
    }

    private void end() throws IOException {
        live = false;
        out.close();
        events.publish(new RecordingEventImpl(name, false));
    }
}
