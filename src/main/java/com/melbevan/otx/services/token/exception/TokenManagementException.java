package com.melbevan.otx.services.token.exception;

/**
 * Thrown when a token cannot be obtained or stored.
 */
public class TokenManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenManagementException(String message) {
        super(message);
    }

    public TokenManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
