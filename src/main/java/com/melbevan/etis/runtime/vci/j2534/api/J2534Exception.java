package com.melbevan.etis.runtime.vci.j2534.api;

/**
 * A pass-thru device reported a J2534 error status.
 */
public class J2534Exception extends Exception {

    private static final long serialVersionUID = 1L;

    private final long errorCode;

    public J2534Exception(final long errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @return the J2534 status code, as in {@link ErrorCode#getCode()}
     */
    public long getErrorCode() {
        return errorCode;
    }
}
