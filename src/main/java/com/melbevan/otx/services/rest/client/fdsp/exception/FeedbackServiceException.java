package com.melbevan.otx.services.rest.client.fdsp.exception;

/**
 * Feedback could not be sent to the dealer back end.
 */
public class FeedbackServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public FeedbackServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
