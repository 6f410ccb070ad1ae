/*
 * Command that forwards one VIN to the VehicleIDService's remote selection and returns nothing;
 * unlike the local selection command it targets the identification receiver.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;

/**
 * Selects a vehicle diagnosed remotely.
 */
public class SelectRemoteVehicle extends AbstractCommand<VehicleIDService, Void, RuntimeException> {

    private final String vin;

    public SelectRemoteVehicle(String vin) {
        this.vin = vin;
    }

    @Override
    public Void execute(VehicleIDService receiver) {
        receiver.selectRemoteVehicle(vin);
        return null;
    }
}
