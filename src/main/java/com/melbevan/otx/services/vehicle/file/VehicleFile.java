package com.melbevan.otx.services.vehicle.file;

import java.util.Objects;

/**
 * A stored vehicle file, known by its id.
 */
public class VehicleFile {

    private final VehicleFileId vehicleFileId;

    public VehicleFile(VehicleFileId vehicleFileId) {
        this.vehicleFileId = vehicleFileId;
    }

    public VehicleFileId getVehicleFileId() {
        return vehicleFileId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VehicleFile && Objects.equals(vehicleFileId, ((VehicleFile) obj).vehicleFileId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(vehicleFileId);
    }
}
