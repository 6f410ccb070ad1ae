/*
 * A plain mutable holder with no checks: a fresh instance has a null name and unit and a value of
 * 0.0f until the setters run.
 */
package com.melbevan.fdt.hmi.complextools.evap.common;

/**
 * One signal of the EVAP toolbox results: its name, value and unit.
 */
public class EvapTbPids {

    private String signalName;
    /**
     * Stored as a float, so a reading keeps only about seven significant digits.
     */
    private float value;
    private String unit;

    public String getSignalName() {
        return signalName;
    }

    public void setSignalName(String signalName) {
        this.signalName = signalName;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
