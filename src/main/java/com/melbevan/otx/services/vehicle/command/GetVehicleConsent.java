/*
 * Command that looks up the consent record for one VIN through the VehicleService; the receiver's
 * result is returned as it comes, and no checked exception is declared.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.model.VehicleConsent;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The owner's data consent for the vehicle.
 */
public class GetVehicleConsent extends AbstractCommand<VehicleService, VehicleConsent, RuntimeException> {

    private final String vin;

    public GetVehicleConsent(String vin) {
        this.vin = vin;
    }

    @Override
    public VehicleConsent execute(VehicleService receiver) {
        return receiver.getVehicleConsent(vin);
    }
}
