package com.melbevan.otx.services.system;

/**
 * Whether the program works with the back-end servers (ONLINE) or without them (OFFLINE).
 */
public enum ConnectivityMode {
    ONLINE,
    OFFLINE
}
