/*
 * Command with no inputs that asks the VehicleIDService for its list of VehicleTemplate entries,
 * the same type the manual identification command takes; a VehicleServiceException from the
 * receiver propagates.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;

import java.util.List;

/**
 * The vehicles that can be chosen by model, year and engine.
 */
public class RetrieveVehicleTemplates
        extends AbstractCommand<VehicleIDService, List<VehicleTemplate>, VehicleServiceException> {

    @Override
    public List<VehicleTemplate> execute(VehicleIDService receiver) throws VehicleServiceException {
        return receiver.retrieveVehicleTemplates();
    }
}
