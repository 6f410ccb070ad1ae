package com.melbevan.etis.runtime.vci.j2534.api;

/**
 * SAE J2534 status codes returned by a pass-thru device.
 */
public enum ErrorCode {
    ERR_FAILED(0x07),
    ERR_DEVICE_NOT_CONNECTED(0x08);

    private final long code;

    ErrorCode(final long code) {
        this.code = code;
    }

    /**
     * @return the numeric J2534 status code
     */
    public long getCode() {
        return code;
    }
}
