package com.melbevan.etis.runtime.measurement.emulation.model;

/**
 * What an emulated measurement returns: a value or an error.
 */
public interface EmulatedMeasurement {
}
