/*
 * Command with no inputs that has the VehicleService fill in applications and complex tools; it
 * yields Void, so execute returns null once the receiver call completes without a
 * VehicleServiceException.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

/**
 * Works out the applications and complex tools of the selected vehicle.
 */
public class PopulateApplicationsAndComplexTools extends AbstractCommand<VehicleService, Void, VehicleServiceException> {

    @Override
    public Void execute(VehicleService receiver) throws VehicleServiceException {
        receiver.populateApplicationsAndComplexTools();
        return null;
    }
}
