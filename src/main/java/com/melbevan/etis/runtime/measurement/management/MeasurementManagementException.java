package com.melbevan.etis.runtime.measurement.management;

/**
 * The measurement devices could not be listed or used.
 */
public class MeasurementManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public MeasurementManagementException(String message) {
        super(message);
    }

    public MeasurementManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
