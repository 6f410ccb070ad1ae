/*
 * Command that resolves a VehicleFileId to a URI through the VehicleService; failures surface as
 * the checked VehicleFileServiceException named by both the type argument and execute.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import java.net.URI;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Where a stored vehicle file lies.
 */
public class GetVehicleFileURI extends AbstractCommand<VehicleService, URI, VehicleFileServiceException> {

    /**
     * The id is kept as given and handed to the receiver on each execute.
     */
    private final VehicleFileId fileId;

    public GetVehicleFileURI(VehicleFileId fileId) {
        this.fileId = fileId;
    }

    @Override
    public URI execute(VehicleService receiver) throws VehicleFileServiceException {
        return receiver.getVehicleFileURI(fileId);
    }
}
