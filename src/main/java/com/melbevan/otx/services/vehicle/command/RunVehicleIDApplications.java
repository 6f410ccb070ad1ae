/*
 * Command that asks the VehicleService, not the VehicleIDService, to run the identification
 * applications; it returns Void and lets VehicleIDServiceException pass out of execute.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

/**
 * Runs the vehicle identification applications, with a full network test when asked.
 */
public class RunVehicleIDApplications extends AbstractCommand<VehicleService, Void, VehicleIDServiceException> {

    /**
     * Handed to the receiver as its only argument; true selects the full network test.
     */
    private final boolean fullNetworkTest;

    public RunVehicleIDApplications(boolean fullNetworkTest) {
        this.fullNetworkTest = fullNetworkTest;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleIDServiceException {
        receiver.runVehicleIDApplications(fullNetworkTest);
        return null;
    }
}
