package com.melbevan.otx.services.vms.model;

/**
 * The outcome of starting a measurement tool.
 */
public enum VmsStatus {
    STARTED,
    VCMM_NOT_DETECTED,
    NOT_INSTALLED,
    CONFIG_FILE_INVALID,
    FAILED_TO_START,
    UNKNOWN
}
