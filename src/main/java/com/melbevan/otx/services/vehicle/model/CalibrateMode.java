package com.melbevan.otx.services.vehicle.model;

/**
 * Whether the measurement module calibrates a channel (its power state).
 */
public enum CalibrateMode {
    MM_OFF,
    MM_ON
}
