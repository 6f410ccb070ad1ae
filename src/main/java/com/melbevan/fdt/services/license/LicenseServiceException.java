/*
 * Exception raised when license activation fails; its constructors take a message, a cause, or
 * both.
 */
package com.melbevan.fdt.services.license;

/**
 * Checked exception, thrown by the license service
 */
public class LicenseServiceException extends Exception {

    /**
     * Fixed serial version for serialized instances of this exception.
     */
    private static final long serialVersionUID = 7039357137277477128L;

    public LicenseServiceException(String message) {
        super(message);
    }

    public LicenseServiceException(Throwable cause) {
        super(cause);
    }

    public LicenseServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
