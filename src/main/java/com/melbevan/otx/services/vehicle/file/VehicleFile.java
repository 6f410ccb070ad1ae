/*
 * Pairs a vehicle file id with its info, which holds the description. Only the id decides equality
 * and hashing, so two instances with different descriptions count as the same file in sets and
 * maps.
 */
package com.melbevan.otx.services.vehicle.file;

import java.util.Objects;

/**
 * A stored vehicle file, known by its id, with its description.
 */
public class VehicleFile {

    private final VehicleFileId vehicleFileId;

    private final VehicleFileInfo vehicleFileInfo;

    public VehicleFile(VehicleFileId vehicleFileId) {
        this(vehicleFileId, new VehicleFileInfo());
    }

    public VehicleFile(VehicleFileId vehicleFileId, String description) {
        this(vehicleFileId, new VehicleFileInfo(description));
    }

    public VehicleFile(VehicleFileId vehicleFileId, VehicleFileInfo vehicleFileInfo) {
        this.vehicleFileId = vehicleFileId;
        // A null info is replaced by an empty one so that getDescription and setDescription never
        // dereference null.
        this.vehicleFileInfo = vehicleFileInfo == null ? new VehicleFileInfo() : vehicleFileInfo;
    }

    public VehicleFileInfo getVehicleFileInfo() {
        return vehicleFileInfo;
    }

    public String getDescription() {
        return vehicleFileInfo.getDescription();
    }

    /**
     * Changes the info object in place, so anyone holding it from getVehicleFileInfo sees the new
     * description.
     */
    public void setDescription(String description) {
        vehicleFileInfo.setDescription(description);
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
