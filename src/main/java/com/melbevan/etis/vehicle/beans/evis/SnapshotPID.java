/*
 * Holds one snapshot parameter whose values are set once by the constructor and read through
 * getters. All four values are kept as text, so any number formatting happens before construction.
 */
package com.melbevan.etis.vehicle.beans.evis;

/**
 * One parameter of a DTC snapshot: name, value, unit and its identifier (hex).
 */
public class SnapshotPID {

    private final String name;

    private final String value;

    private final String unit;

    private final String address;

    public SnapshotPID(String name, String value, String unit, String address) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getAddress() {
        return address;
    }
}
