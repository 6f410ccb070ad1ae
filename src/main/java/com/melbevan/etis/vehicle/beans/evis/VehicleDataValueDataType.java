package com.melbevan.etis.vehicle.beans.evis;

/**
 * The type of a value written to the vehicle's engineering data.
 */
public enum VehicleDataValueDataType {
    STRING,
    NUMBER,
    BYTES
}
