package com.melbevan.etis.runtime.measurement.emulation.model;

/**
 * The errors an emulated measurement can report; NONE for a normal reading.
 */
public enum MeasurementErrorType {
    NONE,
    NO_PROBE,
    OUT_OF_RANGE,
    DEVICE_ERROR
}
