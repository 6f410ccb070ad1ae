package com.melbevan.fdt.hmi.core.network;

/**
 * Network connection status reported by the {@link NetworkStatusMonitor}.
 */
public enum NetworkStatus {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED
}
