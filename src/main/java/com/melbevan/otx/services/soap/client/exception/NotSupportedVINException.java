/*
 * Signals an unsupported VIN as a ClientException subtype, so catch it before ClientException to
 * handle it separately.
 */
package com.melbevan.otx.services.soap.client.exception;


/**
 * The back-end does not support the VIN.
 */
public class NotSupportedVINException extends ClientException {

    private static final long serialVersionUID = 1L;

    public NotSupportedVINException(String message) {
        super(message);
    }

    public NotSupportedVINException(String message, Throwable cause) {
        super(message, cause);
    }
}
