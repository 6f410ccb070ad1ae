package com.melbevan.otx.services.vci.exception;

/**
 * A vehicle communication interface could not be listed, opened or read.
 */
public class VCIException extends Exception {

    private static final long serialVersionUID = 1L;

    public VCIException() {
        super();
    }

    public VCIException(String message) {
        super(message);
    }

    public VCIException(String message, Throwable cause) {
        super(message, cause);
    }
}
