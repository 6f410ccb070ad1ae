package com.melbevan.fdt.runtime.dataAcquisition.core.channel;

/**
 * The quantity a measurement channel measures.
 */
public enum MeasurementType {
    VOLTAGE,
    CURRENT,
    RESISTANCE,
    TEMPERATURE,
    PRESSURE
}
