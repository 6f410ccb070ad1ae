package com.melbevan.service.application.model;

/**
 * Severity of an application error.
 */
public enum Severity {
    LOW,
    MEDIUM,
    HIGH;

    /**
     * @return true when this severity is above the other; every severity is above null
     */
    public boolean isHigherThan(Severity other) {
        return other == null || compareTo(other) > 0;
    }
}
