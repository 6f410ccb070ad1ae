/*
 * Command that runs the VehicleIDService identification for one VIN and returns nothing, hence the
 * Void result and the null from execute.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;

/**
 * Reads the modules of the selected vehicle (the network test).
 */
public class PerformVehicleIDProcess extends AbstractCommand<VehicleIDService, Void, RuntimeException> {

    private final String vin;

    /**
     * Forwarded as is; true requests the full network test from the receiver.
     */
    private final boolean fullNetworkTest;

    public PerformVehicleIDProcess(String vin, boolean fullNetworkTest) {
        this.vin = vin;
        this.fullNetworkTest = fullNetworkTest;
    }

    @Override
    public Void execute(VehicleIDService receiver) {
        receiver.performVehicleIDProcess(vin, fullNetworkTest);
        return null;
    }
}
