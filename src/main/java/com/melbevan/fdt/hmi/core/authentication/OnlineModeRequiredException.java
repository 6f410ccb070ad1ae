package com.melbevan.fdt.hmi.core.authentication;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class OnlineModeRequiredException extends Exception {

    /**
     * OnlineModeRequiredException.
     *
     * @param detMessage
     *            Detailed message
     * @param throwable
     *            Exception object
     */

    public OnlineModeRequiredException(final String detMessage, final Throwable throwable) {
        // Passes message and cause unchanged to Exception.
        super(detMessage, throwable);
    }
}
