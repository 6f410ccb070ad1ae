package com.melbevan.otx.command.exception;

/**
 * Thrown by a command that needs the back end while the program works offline.
 */
public class OnlineModeRequiredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OnlineModeRequiredException(String message) {
        super(message);
    }

    public OnlineModeRequiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
