package com.melbevan.otx.services.deviceconnection;

/**
 * Whether a vehicle can be reached through the connected VCI.
 */
public enum VehicleConnectionState {
    CONNECTED,
    DISCONNECTED
}
