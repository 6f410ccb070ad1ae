package com.melbevan.fdt.runtime.dataAcquisition.core.channel;

/**
 * Which extremes a measurement module channel keeps of each sampling period.
 */
public enum VcmmMinMaxType {
    MIN_MAX,
    MIN_ONLY,
    MAX_ONLY
}
