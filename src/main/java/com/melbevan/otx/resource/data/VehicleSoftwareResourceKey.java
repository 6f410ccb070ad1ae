package com.melbevan.otx.resource.data;

import com.melbevan.service.vehicle.flash.SoftwareType;

/**
 * Names a vehicle software resource in the resource cache: its part number, its software type and
 * its version (null for every version).
 */
public class VehicleSoftwareResourceKey {

    private final String partNumber;
    private final SoftwareType softwareType;
    private final String version;

    public VehicleSoftwareResourceKey(String partNumber, SoftwareType softwareType, String version) {
        this.partNumber = partNumber;
        this.softwareType = softwareType;
        this.version = version;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public SoftwareType getSoftwareType() {
        return softwareType;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return softwareType + ":" + partNumber + (version == null ? "" : ":" + version);
    }
}
