/*
 * Command that captures stored vehicle files, a target URI and an overwrite flag at construction,
 * then passes all three to VehicleService.exportVehicleFiles; a VehicleFileServiceException from
 * the receiver propagates to the caller.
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
 * Copies stored vehicle files into a folder.
 */
public class ExportVehicleFiles extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    /**
     * Full VehicleFile objects rather than ids, unlike the delete and restore commands.
     */
    private final List<VehicleFile> files;

    private final URI target;

    /**
     * Passed through untouched; the receiver decides how files already at the target are treated.
     */
    private final boolean overwrite;

    public ExportVehicleFiles(List<VehicleFile> files, URI target, boolean overwrite) {
        this.files = files;
        this.target = target;
        this.overwrite = overwrite;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        receiver.exportVehicleFiles(files, target, overwrite);
        // Null fills the Void result.
        return null;
    }
}
