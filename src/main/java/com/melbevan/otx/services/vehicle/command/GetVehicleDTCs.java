package com.melbevan.otx.services.vehicle.command;

import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The DTCs the vehicle model holds for the selected vehicle; null when none is selected.
 */
public class GetVehicleDTCs extends AbstractCommand<VehicleService, DTCList, RuntimeException> {

    @Override
    public DTCList execute(VehicleService receiver) {
        return receiver.getVehicleDTCs();
    }
}
