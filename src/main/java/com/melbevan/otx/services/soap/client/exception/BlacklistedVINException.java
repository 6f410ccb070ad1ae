package com.melbevan.otx.services.soap.client.exception;


/**
 * The back-end refuses the VIN: it is blacklisted.
 */
public class BlacklistedVINException extends ClientException {

    private static final long serialVersionUID = 1L;

    public BlacklistedVINException(String message) {
        super(message);
    }

    public BlacklistedVINException(String message, Throwable cause) {
        super(message, cause);
    }
}
