package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer.ReadableFileBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.RecordingFile;

import java.io.IOException;
import java.util.List;

/**
 * Makes the events of a recording file buffer back from the bytes {@link BaseDaqEvent#write} gave.
 */
public enum EventFactory {
    SINGLETON;

    /**
     * @param lookup the configuration the events were recorded with, telling the signals of each
     *            recorded DID; null when they are not known
     * @return the events in the buffer, oldest first
     */
    public List<DaqEvent> read(final ReadableFileBuffer buffer, final DidLookup lookup) throws IOException {
        return RecordingFile.read(buffer.getFile(), lookup);
    }
}
