package com.melbevan.otx.services.rest.client.fdsp.exception;

/**
 * The clutch diagnosis service could not be reached or refused the data sent.
 */
public class CDFDiagException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CDFDiagException(String message, Throwable cause) {
        super(message, cause);
    }
}
