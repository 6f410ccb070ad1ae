package com.melbevan.fdt.services.licensemanager;

/**
 * State of the license on this machine.
 */
public enum LicenseStatus {
    UNKNOWN,
    VALID,
    EXPIRED,
    WINDBACK_DETECTED
}
