package com.melbevan.etis.runtime.apps.otx.utils.exceptions;

/**
 * Thrown when a string is to be encoded in an encoding the runtime does not know.
 */
public class UnknownEncodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownEncodingException(String message) {
        super(message);
    }
}
