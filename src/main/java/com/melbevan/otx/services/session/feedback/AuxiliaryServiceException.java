/*
 * A checked exception for auxiliary data failures, with constructors for a message, a cause or
 * both, so callers must catch or declare it.
 */
package com.melbevan.otx.services.session.feedback;

/**
 * Thrown when auxiliary data cannot be sent or downloaded.
 */
public class AuxiliaryServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuxiliaryServiceException(String message) {
        super(message);
    }

    public AuxiliaryServiceException(Throwable cause) {
        super(cause);
    }

    public AuxiliaryServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
