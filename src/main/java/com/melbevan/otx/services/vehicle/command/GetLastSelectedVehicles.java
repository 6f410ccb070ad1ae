/*
 * Command with no inputs that returns the receiver's list of recently selected vehicles as
 * VINUsageData; its exception type is RuntimeException, so execute declares no checked exception.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.VINUsageData;
import java.util.List;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The vehicles selected before, most recent first.
 */
public class GetLastSelectedVehicles extends AbstractCommand<VehicleService, List<VINUsageData>, RuntimeException> {

    @Override
    public List<VINUsageData> execute(VehicleService receiver) {
        return receiver.getLastSelectedVehicles();
    }
}
