package com.melbevan.fdt.application.network;

/**
 * TestMode.java, read from top of loop, use mode to determine if pause or restart, each one doi its thing.
 * 
 *
 */
public enum TestMode { // NOPMD
    /**
     * REST and PAUSE_ORDER both make the ConfigureNetwork loop idle without polling.
     */
    START_ORDER, REST, PAUSE_ORDER, RESTART_ORDER, EXIT_ORDER, PARAMETER_DISABLE_ECU, PARAMETER_ENABLE_ECU, PARAMETER_DISABLE_PROTOCOL, PARAMETER_ENABLE_PROTOCOL, ENABLE_ALL_ECU_PROTOCOL // NOPMD
}
