package com.melbevan.otx.services.user.config;

/**
 * How dealer servers are found on the network.
 */
public enum DiscoveryMode {
    BROADCAST, MANUAL, MULTICAST
}
