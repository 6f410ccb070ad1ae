/*
 * Exception that forwards a message and an optional cause to FdrsRuntimeException. It is thrown
 * when a screenshot cannot be written or a problem report cannot be read or sent.
 */
package com.melbevan.otx.services.user.feedback.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * User feedback could not be read or sent.
 */
public class UserFeedbackException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public UserFeedbackException(String message) {
        super(message);
    }

    public UserFeedbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
