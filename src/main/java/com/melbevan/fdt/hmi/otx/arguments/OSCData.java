/*
 * Mutable bean of display settings: a min/max display flag, a minimum and maximum range, a
 * controlled flag with its controlled value, and an increment. Setters store values as given with
 * no checks, so a minimum above the maximum or a zero increment is kept as is. Fields that are
 * never set stay false or 0.0f.
 */
package com.melbevan.fdt.hmi.otx.arguments;

public class OSCData {
    private boolean showMinMax;
    private float minRange;
    private float maxRange;
    private boolean controlled;
    private float increment;
    private float controlledValue;

    public boolean isShowMinMax() {
        return showMinMax;
    }

    public void setShowMinMax(boolean showMinMax) {
        this.showMinMax = showMinMax;
    }

    public float getMinRange() {
        return minRange;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public boolean isControlled() {
        return controlled;
    }

    public void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public float getIncrement() {
        return increment;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public float getControlledValue() {
        return controlledValue;
    }

    public void setControlledValue(float controlledValue) {
        this.controlledValue = controlledValue;
    }
}
