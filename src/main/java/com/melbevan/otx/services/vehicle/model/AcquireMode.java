package com.melbevan.otx.services.vehicle.model;

/**
 * How the measurement module reduces the samples of a period: average, or minimum and maximum.
 */
public enum AcquireMode {
    MM_AVERAGE,
    MM_MIN_MAX;

    /** @return the number of the mode */
    public int getAcquireMode() {
        return ordinal();
    }
}
