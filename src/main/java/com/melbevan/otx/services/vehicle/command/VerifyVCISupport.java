/*
 * Command with no inputs that runs the VehicleService's VCI check and returns nothing; the only
 * checked failure it lets out is FDCANRequiredException from the receiver.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.FDCANRequiredException;

/**
 * Checks that the connected VCI supports the selected vehicle's networks.
 */
public class VerifyVCISupport extends AbstractCommand<VehicleService, Void, FDCANRequiredException> {

    @Override
    public Void execute(VehicleService receiver) throws FDCANRequiredException {
        receiver.verifyVCISupport();
        return null;
    }
}
