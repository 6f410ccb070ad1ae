package com.melbevan.otx.services.vehicle.model;

/**
 * Which extremes a min/max measurement shows.
 */
public enum MinMaxType {
    MIN_MAX,
    MIN_ONLY,
    MAX_ONLY
}
