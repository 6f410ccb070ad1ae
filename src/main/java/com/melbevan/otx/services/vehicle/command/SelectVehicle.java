/*
 * Command that forwards one VIN to the VehicleService and returns nothing; it goes to the
 * VehicleService receiver, while remote selection goes to the VehicleIDService.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Makes the vehicle with the VIN the selected vehicle.
 */
public class SelectVehicle extends AbstractCommand<VehicleService, Void, RuntimeException> {

    private final String vin;

    public SelectVehicle(String vin) {
        this.vin = vin;
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.selectVehicle(vin);
        return null;
    }
}
