/*
 * Command that asks the VehicleService for the battery reading as a String; a
 * NoVehicleSelectedException from the receiver is the only checked failure execute lets through.
 */
package com.melbevan.otx.services.vehicle.command;


import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.NoVehicleSelectedException;

/**
 * The battery state of charge of the selected vehicle.
 */
public class ReadBatterySOC extends AbstractCommand<VehicleService, String, NoVehicleSelectedException> {

    @Override
    public String execute(VehicleService receiver) throws NoVehicleSelectedException {
        return receiver.readBatterySOC();
    }
}
