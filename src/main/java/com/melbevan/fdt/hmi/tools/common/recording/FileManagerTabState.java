package com.melbevan.fdt.hmi.tools.common.recording;

/**
 * Enum to capture if user is on current, archive or the other tab.
 */
public enum FileManagerTabState {
    ARCHIVE,
    CURRENT,
    CURRENT_ARCHIVE
}
