/*
 * Command that hands a DTCList to the VehicleService and returns nothing; it is the write
 * counterpart of the no-argument DTC query, which goes to the same receiver.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Replaces the DTCs the vehicle model holds for the selected vehicle.
 */
public class SetVehicleDTCs extends AbstractCommand<VehicleService, Void, RuntimeException> {

    private final DTCList dtcs;

    public SetVehicleDTCs(DTCList dtcs) {
        this.dtcs = dtcs;
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.setVehicleDTCs(dtcs);
        return null;
    }
}
