/*
 * Signals an invalid VIN; as a ClientException subtype, a handler for ClientException also catches
 * it unless this type is caught first.
 */
package com.melbevan.otx.services.soap.client.exception;


/**
 * The back-end finds the VIN invalid.
 */
public class InvalidVINException extends ClientException {

    private static final long serialVersionUID = 1L;

    public InvalidVINException(String message) {
        super(message);
    }

    public InvalidVINException(String message, Throwable cause) {
        super(message, cause);
    }
}
