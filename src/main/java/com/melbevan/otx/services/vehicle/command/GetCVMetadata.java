package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.model.CVMetaData;

/**
 * What the connected vehicle service knows of the selected vehicle.
 */
public class GetCVMetadata extends AbstractCommand<VehicleService, CVMetaData, RuntimeException> {

    @Override
    public CVMetaData execute(VehicleService receiver) {
        return receiver.getCVMetadata();
    }
}
