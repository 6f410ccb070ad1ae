package com.melbevan.otx.services.deviceconnection;

/**
 * Why a vehicle connection notification was sent; NONE for a plain state change.
 */
public enum VehicleEventCode {
    NONE,
    VIN_MISMATCH,
    NO_VCI,
    LOW_BATTERY_VOLTAGE,
    COMMS_LOST
}
