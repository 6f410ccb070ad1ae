package com.melbevan.otx.services.notifier;

/**
 * Thrown by the notifier when a listener cannot be registered or a value cannot be read.
 */
public class NotifierException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotifierException(String message) {
        super(message);
    }

    public NotifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
