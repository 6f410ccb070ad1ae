package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer;

import java.io.File;

/**
 * A finished recording file, read from its start each time a stream over it is made.
 */
public class ReadableFileBuffer {

    private final File file;

    public ReadableFileBuffer(final File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
