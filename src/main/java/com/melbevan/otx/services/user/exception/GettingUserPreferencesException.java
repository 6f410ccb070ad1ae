/*
 * Exception that carries a message and an optional cause up to UserServiceException; it adds no
 * state of its own beyond the fixed serialVersionUID.
 */
package com.melbevan.otx.services.user.exception;

import com.melbevan.otx.services.user.UserServiceException;

/**
 * The user's preferences could not be read.
 */
public class GettingUserPreferencesException extends UserServiceException {

    private static final long serialVersionUID = 1L;

    public GettingUserPreferencesException(String message) {
        super(message);
    }

    public GettingUserPreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}
