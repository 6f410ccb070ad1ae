package com.melbevan.fdt.hmi.core.network;

/**
 * Licence status carried by a {@link LicenseStatusEvent}.
 */
public enum LicenseStatus {
    UNKNOWN,
    VALID,
    EXPIRED
}
