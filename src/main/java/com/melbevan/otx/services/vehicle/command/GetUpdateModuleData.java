package com.melbevan.otx.services.vehicle.command;

import java.util.Set;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The modules of the selected vehicle with software updates.
 */
public class GetUpdateModuleData extends AbstractCommand<VehicleService, Set<?>, RuntimeException> {

    @Override
    public Set<?> execute(VehicleService receiver) {
        return receiver.getUpdateModuleData();
    }
}
