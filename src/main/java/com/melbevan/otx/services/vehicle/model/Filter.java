package com.melbevan.otx.services.vehicle.model;

/**
 * Whether the low-pass filter of a measurement channel is on.
 */
public enum Filter {
    OFF,
    ON
}
