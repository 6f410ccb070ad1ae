package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Looks for software updates of the selected vehicle's modules.
 */
public class CheckModuleUpdates extends AbstractCommand<VehicleService, Void, RuntimeException> {

    @Override
    public Void execute(VehicleService receiver) {
        receiver.checkModuleUpdates();
        return null;
    }
}
