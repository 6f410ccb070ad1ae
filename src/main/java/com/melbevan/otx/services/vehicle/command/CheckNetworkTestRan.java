/*
 * Command that returns the selected vehicle's network-test flag from
 * VehicleService.checkNetworkTestRan, letting a VehicleIDServiceException propagate unchanged.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

/**
 * True when a network test ran on the selected vehicle.
 */
public class CheckNetworkTestRan extends AbstractCommand<VehicleService, Boolean, VehicleIDServiceException> {

    @Override
    public Boolean execute(VehicleService receiver) throws VehicleIDServiceException {
        // The receiver's primitive boolean is autoboxed to fit the Boolean result type.
        return receiver.checkNetworkTestRan();
    }
}
