package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import java.util.List;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.services.vehicle.VehicleService;

/**
 * Forgets the vehicles, with their files and history when asked. Its callers handle a failure as
 * a runtime error.
 */
public class DeleteVehicles extends AbstractCommand<VehicleService, Void, FdrsRuntimeException> {

    private final List<String> vins;

    private final boolean deleteFiles;

    private final boolean deleteHistory;

    /** Forgets the vehicles only, keeping their files and history. */
    public DeleteVehicles(List<String> vins) {
        this(vins, false, false);
    }

    public DeleteVehicles(List<String> vins, boolean deleteFiles, boolean deleteHistory) {
        this.vins = vins;
        this.deleteFiles = deleteFiles;
        this.deleteHistory = deleteHistory;
    }

    @Override
    public Void execute(VehicleService receiver) {
        try {
            receiver.deleteVehicles(vins, deleteFiles, deleteHistory);
        } catch (VehicleServiceException e) {
            throw new FdrsRuntimeException("Vehicles not deleted", e);
        }
        return null;
    }
}
