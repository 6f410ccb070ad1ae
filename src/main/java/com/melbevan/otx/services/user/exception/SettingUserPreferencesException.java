/*
 * Exception that forwards a message and an optional underlying cause to UserServiceException and
 * holds nothing else but its serialVersionUID.
 */
package com.melbevan.otx.services.user.exception;

import com.melbevan.otx.services.user.UserServiceException;

/**
 * The user's preferences could not be stored.
 */
public class SettingUserPreferencesException extends UserServiceException {

    private static final long serialVersionUID = 1L;

    public SettingUserPreferencesException(String message) {
        super(message);
    }

    public SettingUserPreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}
