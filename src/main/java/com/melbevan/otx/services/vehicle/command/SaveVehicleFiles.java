/*
 * Command that passes a map of VehicleFile to its content stream to the VehicleService in one
 * call, returning nothing; a VehicleFileServiceException from the receiver reaches the caller.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import java.io.InputStream;
import java.util.Map;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Stores vehicle files, each from its stream.
 */
public class SaveVehicleFiles extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    /**
     * Each key's content comes from its value stream; this command neither reads nor closes the
     * streams.
     */
    private final Map<VehicleFile, InputStream> files;

    public SaveVehicleFiles(Map<VehicleFile, InputStream> files) {
        this.files = files;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        receiver.saveVehicleFiles(files);
        return null;
    }
}
