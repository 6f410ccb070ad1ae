/*
 * Mutable holder for one leakdown result: each private field is read and written only through its
 * own getter and setter pair, with no checks, so any value, null included, is stored as given.
 */
package com.melbevan.fdt.application.fuelsystemtest.util;

import com.melbevan.fdt.hmi.fuelsystemtest.common.SpecifiedAndMeasuredPressure;

/**
 * Holds the results of a fuel pressure leakdown test.
 */

public class LeakdownPressureResults {

    /**
     * This and the other object fields stay null until their setters run, so callers of the
     * getters must allow for null.
     */
    private String pumpStatus;
    /**
     * Stays 0 until setTimer is called; the class assigns this value no unit.
     */
    private long timer;
    private String pressureDrop;
    private SpecifiedAndMeasuredPressure spMeasuredPress;
    private String frpKOEOValues;
    private String frpKOERValues;

    public String getPumpStatus() {
        return pumpStatus;
    }

    public void setPumpStatus(final String pumpStatus) {
        this.pumpStatus = pumpStatus;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(final long timer) {
        this.timer = timer;
    }

    public String getPressureDrop() {
        return pressureDrop;
    }

    public void setPressureDrop(final String pressureDrop) {
        this.pressureDrop = pressureDrop;
    }

    public SpecifiedAndMeasuredPressure getSpMeasuredPress() {
        return spMeasuredPress;
    }

    /**
     * Stores the caller's object itself, so later changes to that object show through
     * getSpMeasuredPress.
     */
    public void setSpMeasuredPress(SpecifiedAndMeasuredPressure spMeasuredPress) {
        this.spMeasuredPress = spMeasuredPress;
    }

    public String getfrpKOEOValues() {
        return frpKOEOValues;
    }

    public void setfrpKOEOValues(final String frpKOEOValues) {
        this.frpKOEOValues = frpKOEOValues;
    }
    public String getfrpKOERValues() {
        return frpKOERValues;
    }

    public void setfrpKOERValues(final String frpKOERValues) {
        this.frpKOERValues = frpKOERValues;
    }
}
