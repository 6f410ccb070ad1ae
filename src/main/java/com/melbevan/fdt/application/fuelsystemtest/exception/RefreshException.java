package com.melbevan.fdt.application.fuelsystemtest.exception;

/**
 * Thrown when the vehicle stops answering during a test and the display has been refreshed, so the
 * data reader stops.
 */
public class RefreshException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RefreshException(final String message) {
        super(message);
    }
}
