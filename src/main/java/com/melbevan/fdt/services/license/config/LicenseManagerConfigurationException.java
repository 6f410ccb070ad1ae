/*
 * Unchecked exception built from a message, a cause or both, so callers need not declare or catch
 * it.
 */
package com.melbevan.fdt.services.license.config;

/**
 * Exception representing problems occurring when interacting with a {@link LicenseManagerConfigurator}.
 *
 */
public class LicenseManagerConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 7667265082266957781L;

    public LicenseManagerConfigurationException(String message) {
        super(message);
    }

    /**
     * Given only a cause, Throwable sets the detail message to the cause's toString, or null when
     * the cause is null.
     */
    public LicenseManagerConfigurationException(Throwable cause) {
        super(cause);
    }

    public LicenseManagerConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

}
