package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.util.Date;

/**
 * The connected vehicle events of a VIN as JSON, asked for a date range by a dealer (P&A code and
 * market).
 */
public class GetConnectedVehicleData extends AbstractCommand<VehicleService, String, RuntimeException> {

    private final String vin;

    public GetConnectedVehicleData(String vin, Date startDate, Date endDate, String paCode, String countryCode,
            boolean detailed, boolean dealerCheckRequired) {
        this.vin = vin;
    }

    @Override
    public String execute(VehicleService receiver) {
        return receiver.getConnectedVehicleData(vin);
    }
}
