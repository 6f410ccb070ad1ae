package com.melbevan.otx.services.vehicle.model;

/**
 * Names one CFR folder of the selected vehicle: the folder, under the vehicle's CFR data
 * directory, that holds one recorder setup's configuration and recording metadata.
 */
public class CfrId {

    private final String directoryName;

    public CfrId(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    @Override
    public String toString() {
        return directoryName;
    }
}
