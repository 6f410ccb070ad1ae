package com.melbevan.otx.services.vehicle.file;

/**
 * What a vehicle file holds.
 */
public enum VehicleFileType {
    COMMENT,
    REC_META,
    REC_VEHICLE,
    SCREEN_CAPTURE
}
