package com.melbevan.etis.runtime.apps.otx.utils.types.core;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;

import java.io.IOException;

/**
 * The OTX stream value: a comms event stream that procedures and screens share through a
 * {@link StreamVariable}; every call goes to the wrapped stream.
 *
 * @param <T> the event type
 */
public class StreamWrapper<T extends DaqEvent> implements Stream<T> {

    private final Stream<T> stream;

    public StreamWrapper(Stream<T> stream) {
        this.stream = stream;
    }

    @Override
    public int getAvailable() {
        return stream.getAvailable();
    }

    @Override
    public T read() throws BufferOverflowException, IOException {
        return stream.read();
    }

    @Override
    public int read(DaqEvent[] buffer, int off, int len) throws BufferOverflowException, IOException {
        return stream.read(buffer, off, len);
    }

    @Override
    public void clear() {
        stream.clear();
    }
}
