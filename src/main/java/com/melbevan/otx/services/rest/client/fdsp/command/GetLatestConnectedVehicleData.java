/*
 * Command that asks a VehicleService for a VIN's latest connected vehicle data as JSON text. A
 * ClientException becomes a checked CVServiceException that keeps the original as its cause.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.exception.CVServiceException;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The latest connected vehicle data of a VIN as JSON.
 */
public class GetLatestConnectedVehicleData extends AbstractCommand<VehicleService, String, CVServiceException> {

    private final String vin;

    /**
     * Only the VIN is stored and reaches the receiver's call; the other two arguments are not
     * kept.
     */
    public GetLatestConnectedVehicleData(String vin, String paCode, String countryCode) {
        this.vin = vin;
    }

    @Override
    public String execute(VehicleService receiver) throws CVServiceException {
        try {
            return receiver.getLatestConnectedVehicleData(vin);
        } catch (ClientException e) {
            throw new CVServiceException("Failed", e);
        }
    }
}
