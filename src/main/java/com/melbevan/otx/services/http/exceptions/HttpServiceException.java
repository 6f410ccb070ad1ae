package com.melbevan.otx.services.http.exceptions;

/**
 * Thrown when an HTTP request cannot be made or answered.
 */
public class HttpServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
