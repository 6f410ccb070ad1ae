/*
 * Command returning whatever map VehicleService.getAllApplications gives, keyed by application id;
 * GetApplication looks up a single entry in the result of this same call.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.application.model.Application;
import java.util.Map;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The applications available for the selected vehicle, by id.
 */
public class GetAllApplications extends AbstractCommand<VehicleService, Map<String, Application>, RuntimeException> {

    @Override
    public Map<String, Application> execute(VehicleService receiver) {
        return receiver.getAllApplications();
    }
}
