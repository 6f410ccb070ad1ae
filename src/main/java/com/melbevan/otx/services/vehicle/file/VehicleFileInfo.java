package com.melbevan.otx.services.vehicle.file;

/**
 * What is told about a vehicle file beside its contents: its description, kept in the file's info
 * file.
 */
public class VehicleFileInfo {

    private String description;

    public VehicleFileInfo() {
    }

    public VehicleFileInfo(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
