package com.melbevan.etis.vehicle.manufacturer;

/**
 * Vehicle programs that tools treat specially.
 */
public enum VehicleProgram {
    JMC_V837
}
