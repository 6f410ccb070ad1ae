/*
 * Command that asks a VehicleService for the data stored under one VIN; the command only carries
 * the VIN and leaves the lookup and any VehicleServiceException to the receiver.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The data kept for a vehicle selected before.
 */
public class GetLastSelectedVehicleData extends AbstractCommand<VehicleService, VehicleData, VehicleServiceException> {

    private final String vin;

    public GetLastSelectedVehicleData(String vin) {
        this.vin = vin;
    }

    @Override
    public VehicleData execute(VehicleService receiver) throws VehicleServiceException {
        // The VIN is passed unchanged, null included.
        return receiver.getLastSelectedVehicleData(vin);
    }
}
