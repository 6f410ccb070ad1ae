package com.melbevan.fdt.services.licensemanager.exceptions;

/**
 * Thrown when the license manager cannot carry out a license operation.
 */
public class LicenseManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseManagerException(String message) {
        super(message);
    }

    public LicenseManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
