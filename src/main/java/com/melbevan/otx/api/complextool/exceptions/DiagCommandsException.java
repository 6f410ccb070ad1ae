package com.melbevan.otx.api.complextool.exceptions;

/**
 * Diagnostic commands could not be sent to, or their status read from, the remote diagnostics
 * service.
 */
public class DiagCommandsException extends Exception {

    private static final long serialVersionUID = 1L;

    public DiagCommandsException(String message) {
        super(message);
    }

    public DiagCommandsException(String message, Throwable cause) {
        super(message, cause);
    }
}
