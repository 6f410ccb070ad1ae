package com.melbevan.otx.services.vehicle.warnings.model_;

/**
 * Where a warning comes from, by the name warnings carry.
 */
public enum SourceType {
    NETWORK_TEST("NetworkTest"),
    VEHICLE_MODEL("VehicleModel");

    private final String value;

    SourceType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
