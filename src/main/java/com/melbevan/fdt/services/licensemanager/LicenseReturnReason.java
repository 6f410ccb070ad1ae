package com.melbevan.fdt.services.licensemanager;

/**
 * Why a license is handed back to the license server.
 */
public enum LicenseReturnReason {
    USER_REQUESTED
}
