package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleIDService;

/**
 * Whether the vehicle with the VIN needs the FVA notice before it is selected.
 */
public class IsFVAVehiclePopupRequired extends AbstractCommand<VehicleIDService, Boolean, RuntimeException> {

    private final String vin;

    public IsFVAVehiclePopupRequired(String vin) {
        this.vin = vin;
    }

    @Override
    public Boolean execute(VehicleIDService receiver) {
        return receiver.isFVAVehiclePopupRequired(vin);
    }
}
