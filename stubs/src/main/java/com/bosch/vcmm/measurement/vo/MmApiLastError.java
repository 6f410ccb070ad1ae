/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The last error the measurement module reported: its code and description.
 */
public class MmApiLastError {

    private final int errorCode;
    private final String errorDesc;

    public MmApiLastError(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
