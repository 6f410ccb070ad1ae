/*
 * Command that hands a source URI to the VehicleService for import and returns the imported files
 * grouped by VIN; import errors come back as VehicleFileServiceException.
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
 * Stores the vehicle files found in a folder; answers them by VIN.
 */
public class ImportVehicleFiles extends AbstractCommand<VehicleService, Map<String, List<VehicleFile>>, VehicleFileServiceException> {

    /**
     * Location to import from; kept unchanged and read only in execute, so one instance repeats
     * the same import each time it runs.
     */
    private final URI source;

    public ImportVehicleFiles(URI source) {
        this.source = source;
    }

    @Override
    public Map<String, List<VehicleFile>> execute(VehicleService receiver) throws VehicleFileServiceException {
        return receiver.importVehicleFiles(source);
    }
}
