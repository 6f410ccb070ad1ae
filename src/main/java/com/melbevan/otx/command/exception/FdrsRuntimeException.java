package com.melbevan.otx.command.exception;

/**
 * Unchecked failure raised by the program's services and commands, carrying a message meant for
 * the user.
 */
public class FdrsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String userMessage;

    public FdrsRuntimeException(String message) {
        super(message);
        this.userMessage = message;
    }

    public FdrsRuntimeException(Throwable cause) {
        super(cause);
        this.userMessage = null;
    }

    public FdrsRuntimeException(String message, Throwable cause) {
        super(message, cause);
        this.userMessage = message;
    }

    /**
     * @return the message to show the user, or null when the exception only wraps a cause
     */
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * @return the deepest FdrsRuntimeException in the cause chain, this one when no cause is one
     */
    public FdrsRuntimeException getRootCause() {
        FdrsRuntimeException root = this;
        for (Throwable cause = getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            if (cause instanceof FdrsRuntimeException) {
                root = (FdrsRuntimeException) cause;
            }
        }
        return root;
    }
}
