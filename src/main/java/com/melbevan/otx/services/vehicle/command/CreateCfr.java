/*
 * Command that delegates folder creation to VehicleService.createCfr and returns the receiver's
 * CfrId as is; a VehicleServiceException propagates to the caller.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.CfrId;

/**
 * Creates a new CFR folder for the selected vehicle.
 */
public class CreateCfr extends AbstractCommand<VehicleService, CfrId, VehicleServiceException> {

    @Override
    public CfrId execute(VehicleService receiver) throws VehicleServiceException {
        // This id is what saveCfrConfiguration and saveCfrRecordingMetadata take to address the
        // same folder.
        return receiver.createCfr();
    }
}
