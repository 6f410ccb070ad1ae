/*
 * Command that holds the ids of stored vehicle files, set at construction, and hands them to
 * VehicleService.deleteVehicleFiles when executed; a VehicleFileServiceException from the receiver
 * reaches the caller unchanged.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Marks stored vehicle files deleted; they can be restored.
 */
public class DeleteVehicleFiles extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    /**
     * Same element type as restoreVehicleFiles takes, so these ids can be handed to it later; the
     * list is kept by reference, not copied.
     */
    private final List<VehicleFileId> fileIds;

    public DeleteVehicleFiles(List<VehicleFileId> fileIds) {
        this.fileIds = fileIds;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        receiver.deleteVehicleFiles(fileIds);
        // Null fills the Void result.
        return null;
    }
}
