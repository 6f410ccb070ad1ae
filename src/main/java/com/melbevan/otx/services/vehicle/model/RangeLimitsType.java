package com.melbevan.otx.services.vehicle.model;

/**
 * Which range limits of a signal raise an alert: none, below, above, inside or outside.
 */
public enum RangeLimitsType {
    NONE,
    UPPER,
    LOWER,
    INSIDE,
    OUTSIDE
}
