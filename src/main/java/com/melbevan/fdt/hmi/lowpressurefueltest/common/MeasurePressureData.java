package com.melbevan.fdt.hmi.lowpressurefueltest.common;

/**
 * One pressure sample for the graph: the time in seconds since the step started and the pressure
 * read at that time.
 */
public class MeasurePressureData {

    private final int time;
    private float currentValue;

    public MeasurePressureData(final int time, final float currentValue) {
        this.time = time;
        this.currentValue = currentValue;
    }

    public int getTime() {
        return time;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(final float currentValue) {
        this.currentValue = currentValue;
    }
}
