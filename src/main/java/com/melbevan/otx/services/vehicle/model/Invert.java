package com.melbevan.otx.services.vehicle.model;

/**
 * Whether a measured signal is inverted.
 */
public enum Invert {
    OFF,
    ON
}
