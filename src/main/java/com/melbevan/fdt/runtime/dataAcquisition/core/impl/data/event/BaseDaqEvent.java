package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.RecordingFile;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.util.ByteBufferDataOutput;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Base of the runtime's events: a type and a timestamp in microseconds.
 */
public abstract class BaseDaqEvent implements DaqEvent {

    private final EventType type;
    private final long timestamp;

    protected BaseDaqEvent(final EventType type, final long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * @return the current monotonic time in microseconds (System.nanoTime()), the time base of the
     *         samples, for events that no device time-stamped
     */
    protected static long now() {
        return System.nanoTime() / 1000L;
    }

    /**
     * Writes the event as the recording file holds it; events the recording file does not keep
     * write nothing.
     */
    public void write(final ByteBufferDataOutput output) throws IOException {
        final StringWriter line = new StringWriter();
        RecordingFile.write(this, line);
        output.write(line.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public EventType getType() {
        return type;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
