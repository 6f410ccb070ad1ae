package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The VIN of the selected vehicle; null when none is selected.
 */
public class GetCurrentVin extends AbstractCommand<VehicleService, String, RuntimeException> {

    @Override
    public String execute(VehicleService receiver) {
        return receiver.getCurrentVin();
    }
}
