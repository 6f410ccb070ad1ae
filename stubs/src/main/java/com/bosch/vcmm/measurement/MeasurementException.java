/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement), which cannot be had.
 * Only the members the program calls.
 */
package com.bosch.vcmm.measurement;

/**
 * A measurement library call failed; the code says why.
 */
public class MeasurementException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public MeasurementException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
