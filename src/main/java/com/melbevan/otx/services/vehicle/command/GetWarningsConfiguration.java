package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.warnings.model_.WarningsConfiguration;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Which module warnings are switched off, by model year, program and module.
 */
public class GetWarningsConfiguration extends AbstractCommand<VehicleService, WarningsConfiguration, RuntimeException> {

    @Override
    public WarningsConfiguration execute(VehicleService receiver) {
        return receiver.getWarningsConfiguration();
    }
}
