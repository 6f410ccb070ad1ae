package com.melbevan.fdt.application.core.comms;

/**
 * The ignition state a tool reads from the PCM before it runs.
 */
public enum IgnitionState {
    OFF,
    ON,
    NO_RESPONSE,
    NEGATIVE_RESPONSE,
    OTA_NEGATIVE_RESPONSE
}
