package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The application of the selected vehicle with the given G-number, or null when the vehicle has none.
 */
public class GetApplication extends AbstractCommand<VehicleService, Application, RuntimeException> {

    private final String gnumber;

    public GetApplication(String gnumber) {
        this.gnumber = gnumber;
    }

    @Override
    public Application execute(VehicleService receiver) {
        return receiver.getAllApplications().get(gnumber);
    }
}
