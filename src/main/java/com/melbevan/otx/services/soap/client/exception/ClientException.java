/*
 * Base type of the back-end client failures. It carries a message and an optional underlying
 * cause, and the VIN exceptions extend it so callers can catch them all together.
 */
package com.melbevan.otx.services.soap.client.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * A request to a back-end web service failed.
 */
public class ClientException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
