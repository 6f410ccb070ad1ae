/*
 * Command that asks the vehicle identification receiver to cancel; any VehicleIDServiceException
 * from the receiver passes straight through to whoever invoked the command.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

/**
 * Cancels the running vehicle identification.
 */
public class CancelVehicleIDProcess extends AbstractCommand<VehicleIDService, Void, VehicleIDServiceException> {

    @Override
    public Void execute(VehicleIDService receiver) throws VehicleIDServiceException {
        receiver.cancelVehicleIDProcess();
        // Null is the only value the Void result type can carry.
        return null;
    }
}
