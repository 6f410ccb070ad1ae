package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The directory where recorder data of the selected vehicle is kept.
 */
public class GetCfrDataDirectory extends AbstractCommand<VehicleService, String, RuntimeException> {

    @Override
    public String execute(VehicleService receiver) {
        return receiver.getCfrDataDirectory();
    }
}
