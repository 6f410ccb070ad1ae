/*
 * Command that passes a whole VehicleFile to the VehicleService to save its description, returning
 * nothing; the description travels inside the file object rather than as a separate argument.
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
 * Saves the description of a vehicle file.
 */
public class SetVehicleFileDescription extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    /**
     * Held by reference, so edits made to the object before execute runs are what the receiver
     * gets.
     */
    private final VehicleFile file;

    public SetVehicleFileDescription(VehicleFile file) {
        this.file = file;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        receiver.setVehicleFileDescription(file);
        return null;
    }
}
