package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The over-the-air update events of a VIN as JSON, asked for a market ("CHN" or "USA").
 */
public class GetOTAVehicleData extends AbstractCommand<VehicleService, String, RuntimeException> {

    private final String vin;

    public GetOTAVehicleData(String vin, String countryCode) {
        this.vin = vin;
    }

    @Override
    public String execute(VehicleService receiver) {
        return receiver.getOTAVehicleData(vin);
    }
}
