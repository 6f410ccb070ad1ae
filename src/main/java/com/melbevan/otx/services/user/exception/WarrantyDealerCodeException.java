package com.melbevan.otx.services.user.exception;

import com.melbevan.otx.command.exception.FdrsRuntimeException;

/**
 * No warranty dealer code could be had from the user.
 */
public class WarrantyDealerCodeException extends FdrsRuntimeException {

    private static final long serialVersionUID = 1L;

    public WarrantyDealerCodeException(String message) {
        super(message);
    }

    public WarrantyDealerCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
