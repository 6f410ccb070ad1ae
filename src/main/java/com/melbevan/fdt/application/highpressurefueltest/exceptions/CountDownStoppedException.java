package com.melbevan.fdt.application.highpressurefueltest.exceptions;

/**
 * Exception to stop HPFT test.
 */
public class CountDownStoppedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * CountDownStoppedException constructor.
     */
    public CountDownStoppedException() {
        // Default message for when the user stops the countdown.
        super("Count Down Stopped by user..");
    }

    /**
     * CountDownStoppedException constructor.
     * @param msg      The exception message
     */
    public CountDownStoppedException(String msg) {
        super(msg);
    }
}
