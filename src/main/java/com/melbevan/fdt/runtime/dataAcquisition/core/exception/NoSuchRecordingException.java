package com.melbevan.fdt.runtime.dataAcquisition.core.exception;

/**
 * The session holds no recording of that name.
 */
public class NoSuchRecordingException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchRecordingException(String message) {
        super(message);
    }
}
