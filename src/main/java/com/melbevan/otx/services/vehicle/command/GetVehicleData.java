/*
 * Command without inputs that returns the VehicleService's data for the current vehicle, letting
 * the receiver's VehicleServiceException reach whoever runs the command.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The data of the selected vehicle; null when none is selected.
 */
public class GetVehicleData extends AbstractCommand<VehicleService, VehicleData, VehicleServiceException> {

    @Override
    public VehicleData execute(VehicleService receiver) throws VehicleServiceException {
        return receiver.getVehicleData();
    }
}
