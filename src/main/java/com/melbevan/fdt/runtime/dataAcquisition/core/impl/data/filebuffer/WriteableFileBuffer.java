package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * A recording file being written: each event as the bytes its {@code write} gave, one after the
 * other, which makes the recording file format the runtime reads back
 * ({@link com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.RecordingFile}).
 */
public class WriteableFileBuffer {

    private final File file;
    private final FileChannel channel;
    private int size;

    /**
     * Creates the file, replacing one that is there.
     */
    public WriteableFileBuffer(final File file) throws IOException {
        this.file = file;
        this.channel = new FileOutputStream(file).getChannel();
    }

    /**
     * Appends the remaining bytes of the event; its time and type travel inside them.
     */
    public void write(final long timestamp, final EventType type, final ByteBuffer message) throws IOException {
        while (message.hasRemaining()) {
            size += channel.write(message);
        }
    }

    /**
     * Appends everything written to the source so far.
     *
     * @return the number of bytes appended
     */
    public long writeAll(final WriteableFileBuffer source) throws IOException {
        final byte[] bytes = Files.readAllBytes(source.file.toPath());
        write(0L, null, ByteBuffer.wrap(bytes));
        return bytes.length;
    }

    /** @return the number of bytes written */
    public int size() {
        return size;
    }

    public void close() throws IOException {
        channel.close();
    }
}
