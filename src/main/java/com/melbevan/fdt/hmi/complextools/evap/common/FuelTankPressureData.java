package com.melbevan.fdt.hmi.complextools.evap.common;

/**
 * One fuel tank pressure sample for the EVAP pressure graph: milliseconds since the test started
 * and the pressure.
 */
public class FuelTankPressureData {

    private long time;
    private float currentValue;

    public FuelTankPressureData(long time, float currentValue) {
        this.time = time;
        this.currentValue = currentValue;
    }

    public long getTime() {
        return time;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }
}
