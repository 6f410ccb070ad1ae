package com.melbevan.dsp.domain.vehicle.comms;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;

/**
 * One way of talking to the vehicle's modules (CAN through the VCI, or DoIP), with the
 * manufacturer whose conventions it follows.
 */
public class VehicleComms {

    private VehicleManufacturer vehicleManufacturer;

    public void setVehicleManufacturer(final VehicleManufacturer vehicleManufacturer) {
        this.vehicleManufacturer = vehicleManufacturer;
    }
}
