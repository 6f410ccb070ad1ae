/*
 * Copies a base id's vin, date, tool type and sequence number into a new id, with only the file
 * type open to change.
 */
package com.melbevan.otx.services.vehicle.file;

/**
 * Makes a vehicle file id from another, changing some of its parts.
 */
public class VehicleFileIdBuilder {

    private final VehicleFileId base;

    private VehicleFileType fileType;

    public VehicleFileIdBuilder(VehicleFileId base) {
        this.base = base;
        this.fileType = base.getFileType();
    }

    public VehicleFileIdBuilder setFileType(VehicleFileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public VehicleFileId create() {
        // The new id's extension follows the chosen file type, and it is never marked deleted,
        // even when the base one is, because this constructor sets deleted to false.
        return new VehicleFileId(base.getVin(), base.getDate(), fileType, base.getToolType(), base.getSequenceNumber());
    }
}
