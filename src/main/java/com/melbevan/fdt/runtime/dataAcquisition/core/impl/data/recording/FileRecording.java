package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording;

import java.io.File;
import java.io.IOException;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.stream.EventQueueStream;

/**
 * A finished recording file.
 */
public class FileRecording implements Recording {

    private final File file;

    public FileRecording(final File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public Stream<DaqEvent> createStreamView() throws IOException {
        return new EventQueueStream(RecordingFile.read(file));
    }

    @Override
    public void close() {
        // The file stays for later playback; nothing is held open.
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
