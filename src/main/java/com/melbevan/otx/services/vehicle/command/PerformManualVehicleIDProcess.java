package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;

/**
 * Identifies the vehicle from a model template instead of its VIN. Its callers handle the
 * identification, resource and vehicle service failures alike, hence the wide exception type.
 */
public class PerformManualVehicleIDProcess extends AbstractCommand<VehicleIDService, Void, Exception> {

    private final VehicleTemplate template;

    public PerformManualVehicleIDProcess(VehicleTemplate template) {
        this.template = template;
    }

    @Override
    public Void execute(VehicleIDService receiver) throws Exception {
        receiver.performManualVehicleIDProcess(template);
        return null;
    }
}
