/*
 * Command that queries the VehicleService for stored vehicle files matching a list of file types
 * and one tool type, with the result keyed by VIN string. The three constructor arguments are
 * stored and forwarded in the same order on each execute.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import java.util.List;
import java.util.Map;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * The stored vehicle files of the given types and tool, by VIN.
 */
public class GetVehicleFiles extends AbstractCommand<VehicleService, Map<String, List<VehicleFile>>, VehicleFileServiceException> {

    private final List<VehicleFileType> types;

    private final ToolType toolType;

    /**
     * When true, asks the receiver to limit the result to the selected vehicle; when false, the
     * VINs covered are left to the receiver.
     */
    private final boolean currentVehicleOnly;

    public GetVehicleFiles(List<VehicleFileType> types, ToolType toolType, boolean currentVehicleOnly) {
        this.types = types;
        this.toolType = toolType;
        this.currentVehicleOnly = currentVehicleOnly;
    }

    @Override
    public Map<String, List<VehicleFile>> execute(VehicleService receiver) throws VehicleFileServiceException {
        return receiver.getVehicleFiles(types, toolType, currentVehicleOnly);
    }
}
