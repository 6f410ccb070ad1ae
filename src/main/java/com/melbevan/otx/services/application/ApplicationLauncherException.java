package com.melbevan.otx.services.application;

/**
 * Thrown when the bundle of an application could not be launched.
 */
public class ApplicationLauncherException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationLauncherException(String message) {
        super(message);
    }

    public ApplicationLauncherException(Throwable cause) {
        super(cause);
    }

    public ApplicationLauncherException(String message, Throwable cause) {
        super(message, cause);
    }
}
