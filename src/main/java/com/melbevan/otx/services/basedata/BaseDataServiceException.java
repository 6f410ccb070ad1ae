package com.melbevan.otx.services.basedata;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * The base data could not be checked, downloaded or deleted.
 */
public class BaseDataServiceException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseDataServiceException(String message) {
        super(message);
    }

    public BaseDataServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
