/*
 * Command asking the receiver when the network test last ran for the VIN given at construction; a
 * VehicleIDServiceException propagates to the caller.
 */
package com.melbevan.otx.services.vehicle.command;

import java.util.Date;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;

/**
 * When the network test last ran on the vehicle.
 */
public class GetLastNetworkTestRan extends AbstractCommand<VehicleService, Date, VehicleIDServiceException> {

    /**
     * Fixed per instance, so this asks about that vehicle, which need not be the selected one.
     */
    private final String vin;

    public GetLastNetworkTestRan(String vin) {
        this.vin = vin;
    }

    @Override
    public Date execute(VehicleService receiver) throws VehicleIDServiceException {
        return receiver.getLastNetworkTestRan(vin);
    }
}
