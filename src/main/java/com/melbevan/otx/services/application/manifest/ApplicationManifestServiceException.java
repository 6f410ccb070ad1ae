/*
 * A checked exception for manifest failures, with constructors for a message, a cause or both, so
 * callers can wrap lower-level errors.
 */
package com.melbevan.otx.services.application.manifest;

/**
 * Thrown when the manifest of an application cannot be read.
 */
public class ApplicationManifestServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationManifestServiceException(String message) {
        super(message);
    }

    public ApplicationManifestServiceException(Throwable cause) {
        super(cause);
    }

    public ApplicationManifestServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
