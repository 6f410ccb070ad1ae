package com.melbevan.etis.runtime.measurement.api.measurement;

/**
 * The physical quantities a measurement device reads.
 */
public enum MeasurementType {
    CURRENT,
    FREQUENCY,
    PRESSURE,
    RESISTANCE,
    TEMPERATURE,
    VOLTAGE
}
