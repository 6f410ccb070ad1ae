/*
 * Checked exception for a recording that has already stopped, as LiveRecording's stop and cancel
 * declare; it carries only a message.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.exception;

/**
 * The recording has already stopped.
 */
public class RecordingStoppedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RecordingStoppedException(String message) {
        super(message);
    }
}
