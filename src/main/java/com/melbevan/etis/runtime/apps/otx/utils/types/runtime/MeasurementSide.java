package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * Which side of a connector a measurement is taken on.
 */
public enum MeasurementSide {
    COMPONENT,
    HARNESS
}
