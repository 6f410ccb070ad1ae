/*
 * Command that hands a set of plain files and a name to the VehicleService's sendVehicleFiles and
 * returns nothing; failures reach the caller as VehicleFileServiceException.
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
 * Sends support files (logs and the like) to the back-end, under one name.
 */
public class SendSupportFilesToFord extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    /**
     * The caller's set itself, passed on without copying.
     */
    private final Set<File> files;

    private final String name;

    public SendSupportFilesToFord(Set<File> files, String name) {
        this.files = files;
        this.name = name;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        // The constructor takes the files first, but the receiver takes the name first.
        receiver.sendVehicleFiles(name, files);
        return null;
    }
}
