/*
 * Checked exception for a failed asynchronous comms operation; its four constructors pass message
 * and cause straight to Exception, and it sits outside the FdtCommsException hierarchy.
 */
package com.melbevan.fdt.comms.exceptions;

/**
 * Exception indicating an asynchronous comms operation failed.
 *
 */
public class AsyncTransactionException extends Exception {

    private static final long serialVersionUID = 1L;

    public AsyncTransactionException(String message) {
        super(message);
    }

    public AsyncTransactionException() {
        super();
    }

    public AsyncTransactionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AsyncTransactionException(Throwable cause) {
        super(cause);
    }

}
