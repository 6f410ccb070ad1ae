/*
 * Command that hands a name and a list of VehicleFile objects to the VehicleService's
 * sendVehicleFiles and returns nothing; the support file command calls the same method name with a
 * set of plain files instead.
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
 * Sends vehicle files to the back-end, under one name.
 */
public class SendVehicleFilesToFord extends AbstractCommand<VehicleService, Void, VehicleFileServiceException> {

    private final String name;

    /**
     * The caller's list itself, passed on without copying; the argument order matches the
     * receiver's, name first.
     */
    private final List<VehicleFile> files;

    public SendVehicleFilesToFord(String name, List<VehicleFile> files) {
        this.name = name;
        this.files = files;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleFileServiceException {
        receiver.sendVehicleFiles(name, files);
        return null;
    }
}
