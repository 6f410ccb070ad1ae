package com.melbevan.dsp.domain.vehicle.comms.api;

/**
 * The vehicle bus a diagnostic request travels on.
 */
public enum VehicleNetwork {
    HS,
    HS2,
    MS,
    DOIP
}
