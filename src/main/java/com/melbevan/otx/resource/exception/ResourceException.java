/*
 * Unchecked exception for a resource that cannot be delivered; as a RuntimeException, callers need
 * not declare or catch it.
 */
package com.melbevan.otx.resource.exception;

/**
 * Thrown when a resource cannot be delivered.
 */
public class ResourceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
