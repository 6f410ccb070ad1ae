package com.melbevan.etis.runtime.measurement.emulation.model;

/**
 * An emulated measurement that fails with the given error.
 */
public class EmulatedMeasurementError implements EmulatedMeasurement {

    private final MeasurementErrorType errorType;

    public EmulatedMeasurementError(MeasurementErrorType errorType) {
        this.errorType = errorType;
    }

    public MeasurementErrorType getErrorType() {
        return errorType;
    }
}
