/*
 * The failure type the user commands declare; GetUser raises it when no one is logged in, and the
 * constructors only hand a message and cause up to FdrsRuntimeException.
 */
package com.melbevan.otx.services.user;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * A request to the user service failed.
 */
public class UserServiceException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Falls back to a generic message when the caller gives none.
     */
    public UserServiceException() {
        super("User service request failed");
    }

    public UserServiceException(String message) {
        super(message);
    }

    public UserServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
