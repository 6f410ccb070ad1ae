package com.melbevan.otx.services.vehicle.file;

/**
 * The tool that made a vehicle file; NONE for the host itself.
 */
public enum ToolType {
    CFR,
    DL,
    MF,
    NONE,
    PB,
    TRANSMISSION_CLUTCH,
    TRANSMISSION_CLUTCH_10R60
}
