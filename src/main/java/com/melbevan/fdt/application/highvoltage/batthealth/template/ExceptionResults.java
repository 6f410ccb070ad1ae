package com.melbevan.fdt.application.highvoltage.batthealth.template;

/**
 * This is an exception for this test application.
 */
public class ExceptionResults extends Exception {

    /** Serial Version UID for the class. */
    private static final long serialVersionUID = 1L;
    
    /**
     * This is a generic constructor for this class.
     * 
     * @param message
     *            string message to this exception.
     * @param cause stores the reason behind the exception.
     * @param enableSuppression is boolean value to enable the supression. 
     * @param writableStackTrace is boolean value to write on stack trace.
     */
    public ExceptionResults(String message, Throwable cause
    		, boolean enableSuppression, boolean writableStackTrace) {
        // With enableSuppression false, added suppressed exceptions are dropped. With
        // writableStackTrace false, no stack trace is filled in.
        super(message,cause,enableSuppression,writableStackTrace);

    }
}
