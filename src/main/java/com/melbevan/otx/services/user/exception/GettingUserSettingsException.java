/*
 * Exception that passes a message and an optional cause straight to UserServiceException, with no
 * fields of its own besides serialVersionUID.
 */
package com.melbevan.otx.services.user.exception;

import com.melbevan.otx.services.user.UserServiceException;

/**
 * The user's settings could not be read.
 */
public class GettingUserSettingsException extends UserServiceException {

    private static final long serialVersionUID = 1L;

    public GettingUserSettingsException(String message) {
        super(message);
    }

    public GettingUserSettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
