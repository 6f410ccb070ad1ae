package com.melbevan.fdt.hmi.complextools.evap.common;

/**
 * An entry condition signal of the vapour blocking valve screen: its screen settings and its
 * measured value, both as shown and as measured before unit conversion.
 */
public class VbvScreenSignals {

    private VbvScreenData vbvScreenData;
    private float measuredValue;
    private float originalMeasuredValue;

    public VbvScreenData getVbvScreenData() {
        return vbvScreenData;
    }

    public void setVbvScreenData(VbvScreenData vbvScreenData) {
        this.vbvScreenData = vbvScreenData;
    }

    public float getMeasuredValue() {
        return measuredValue;
    }

    public void setMeasuredValue(float measuredValue) {
        this.measuredValue = measuredValue;
    }

    public float getOriginalMeasuredValue() {
        return originalMeasuredValue;
    }

    public void setOriginalMeasuredValue(float originalMeasuredValue) {
        this.originalMeasuredValue = originalMeasuredValue;
    }
}
