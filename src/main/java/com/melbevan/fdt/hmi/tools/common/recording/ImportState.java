package com.melbevan.fdt.hmi.tools.common.recording;

/**
 * Used to describe the result of the import
 */
public enum ImportState {
    NO_NEW_FILES,
    FILES_FROM_DIFFERENT_VIN,
    FILES_FROM_CURRENT_VIN,
    INVALID_ZIP,
    IMPORT_CANCELLED,
    IMPORT_FROM_VEHICLE_SCREEN
}
