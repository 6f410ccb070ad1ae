package com.melbevan.etis.vehicle.manufacturer;

/**
 * The maker of the selected vehicle.
 */
public enum VehicleManufacturer {
    FORD,
    LINCOLN,
    JMC,
    VW
}
