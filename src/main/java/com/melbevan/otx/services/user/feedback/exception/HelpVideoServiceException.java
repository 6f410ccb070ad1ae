/*
 * Exception that passes a message and an optional cause to FdrsRuntimeException.
 * DefaultUserFeedbackService.getHelpVideos throws it around a failed back-end request.
 */
package com.melbevan.otx.services.user.feedback.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * The help videos could not be listed.
 */
public class HelpVideoServiceException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public HelpVideoServiceException(String message) {
        super(message);
    }

    public HelpVideoServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
