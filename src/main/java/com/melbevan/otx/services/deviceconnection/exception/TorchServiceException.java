package com.melbevan.otx.services.deviceconnection.exception;

/**
 * Thrown when the torch of the connected VCI cannot be queried or switched.
 */
public class TorchServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public TorchServiceException(String message) {
        super(message);
    }
}
