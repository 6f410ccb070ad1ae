/*
 * Checked exception of the complex tool API. Its constructors mirror Exception's, and
 * DefaultNodeInfoService uses the message-and-cause form to wrap connection and MDX failures.
 */
package com.melbevan.otx.api.complextool.exceptions;

/**
 * Thrown when a complex tool step fails.
 */
public class ComplexToolException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComplexToolException() {
        super();
    }

    public ComplexToolException(String message) {
        super(message);
    }

    public ComplexToolException(Throwable cause) {
        super(cause);
    }

    public ComplexToolException(String message, Throwable cause) {
        super(message, cause);
    }
}
