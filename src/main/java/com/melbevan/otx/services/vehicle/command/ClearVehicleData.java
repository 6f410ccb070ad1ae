/*
 * Command whose single step is VehicleService.clearVehicleData; its RuntimeException type means
 * the receiver throws nothing checked.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Deselects the current vehicle.
 */
public class ClearVehicleData extends AbstractCommand<VehicleService, Void, RuntimeException> {

    @Override
    public Void execute(VehicleService receiver) {
        receiver.clearVehicleData();
        // Null fills the Void result.
        return null;
    }
}
