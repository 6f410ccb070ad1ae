package com.melbevan.otx.services.user.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * The user could not be asked to log in, or did not.
 */
public class UserAuthorizationException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public UserAuthorizationException(String message) {
        super(message);
    }

    public UserAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
