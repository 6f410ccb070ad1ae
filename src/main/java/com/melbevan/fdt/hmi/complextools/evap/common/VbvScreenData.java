package com.melbevan.fdt.hmi.complextools.evap.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * This POJO represents vbv Screen data.
 */
public class VbvScreenData {

    private SignalId signalID;
    private String signalTitle;
    /**
     * Left out of JSON, so the serialized form identifies the signal only through signalID and
     * signalTitle.
     */
    @JsonIgnore
    private Signal signal;
    private String unit;
    private float minScaleValue;
    private float maxScaleValue;
    private float numScaleValues;
    private float lowerTriggerValue;
    private float upperTriggerValue;
    private String displayType;
    private String limitType;

    //Copies of the original scale and trigger values
    private float originalMinScaleValue;
    private float originalMaxScaleValue;
    private float originalLowerTriggerValue;
    private float originalUpperTriggerValue;

    /**
     * signal must not be null. Its node address, name, id, lsb and msb build signalID, and its
     * title becomes signalTitle.
     */
    public VbvScreenData(Signal signal, String unit, float minScaleValue, float maxScaleValue,
                         float numScaleValues, float lowerTriggerValue, float upperTriggerValue, String displayType, String limitType) {
        this.signalID = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(), signal.getLsb(),
                                     signal.getMsb());
        this.signal = signal;
        this.signalTitle = signal.getTitle();
        this.unit = unit;
        this.minScaleValue = minScaleValue;
        this.maxScaleValue = maxScaleValue;
        this.numScaleValues = numScaleValues;
        this.lowerTriggerValue = lowerTriggerValue;
        this.upperTriggerValue = upperTriggerValue;
        this.displayType = displayType;
        this.limitType = limitType;

        //Copies
        this.originalMinScaleValue = minScaleValue;
        this.originalMaxScaleValue = maxScaleValue;
        this.originalLowerTriggerValue = lowerTriggerValue;
        this.originalUpperTriggerValue = upperTriggerValue;
    }

    /**
     * @return the signalID
     */
    public final SignalId getSignalID() {
        return signalID;
    }

    /**
     * @param signalID the signalID to set
     */
    public final void setSignalID(SignalId signalID) {
        this.signalID = signalID;
    }

    /**
     * @return the signalTitle
     */
    public String getSignalTitle() {
        return signalTitle;
    }

    /**
     * @param signalTitle the signalTitle to set
     */
    public void setSignalTitle(String signalTitle) {
        this.signalTitle = signalTitle;
    }

    /**
     * @return the minScaleValue
     */
    public final float getMinScaleValue() {
        return minScaleValue;
    }

    /**
     * @param minScaleValue the minScaleValue to set
     */
    public final void setMinScaleValue(float minScaleValue) {
        this.minScaleValue = minScaleValue;
    }

    /**
     * @return the maxScaleValue
     */
    public final float getMaxScaleValue() {
        return maxScaleValue;
    }

    /**
     * @param maxScaleValue the maxScaleValue to set
     */
    public final void setMaxScaleValue(float maxScaleValue) {
        this.maxScaleValue = maxScaleValue;
    }

    /**
     * @return the numScaleValues
     */
    public final float getNumScaleValues() {
        return numScaleValues;
    }

    /**
     * @param numScaleValues the numScaleValues to set
     */
    public final void setNumScaleValues(long numScaleValues) {
        this.numScaleValues = numScaleValues;
    }

    /**
     * @return the lowerTriggerValue
     */
    public final float getLowerTriggerValue() {
        return lowerTriggerValue;
    }

    /**
     * @param lowerTriggerValue the lowerTriggerValue to set
     */
    public final void setLowerTriggerValue(float lowerTriggerValue) {
        this.lowerTriggerValue = lowerTriggerValue;
    }

    /**
     * @return the upperTriggerValue
     */
    public final float getUpperTriggerValue() {
        return upperTriggerValue;
    }

    /**
     * @param upperTriggerValue the upperTriggerValue to set
     */
    public final void setUpperTriggerValue(float upperTriggerValue) {
        this.upperTriggerValue = upperTriggerValue;
    }

    /**
     * @return the signal
     */
    @JsonIgnore
    public Signal getSignal() {
        return signal;
    }

    /**
     * @param signal the signal to set
     */
    @JsonIgnore
    public void setSignal(Signal signal) {
        // Does not rebuild signalID or signalTitle. Both keep describing the constructor's signal
        // unless they are set separately.
        this.signal = signal;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @return the displayType
     */
    public String getDisplayType() {
        return displayType;
    }

    /**
     * @param displayType the displayType to set
     */
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    /**
     * @return the limitType
     */
    public String getLimitType() {
        return limitType;
    }

    /**
     * @param limitType the limitType to set
     */
    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    /**
     * @return the originalMinScaleValue
     */
    public float getOriginalMinScaleValue() {
        return originalMinScaleValue;
    }

    /**
     * @param originalMinScaleValue the originalMinScaleValue to set
     */
    public void setOriginalMinScaleValue(float originalMinScaleValue) {
        this.originalMinScaleValue = originalMinScaleValue;
    }

    /**
     * @return the originalMaxScaleValue
     */
    public float getOriginalMaxScaleValue() {
        return originalMaxScaleValue;
    }

    /**
     * @param originalMaxScaleValue the originalMaxScaleValue to set
     */
    public void setOriginalMaxScaleValue(float originalMaxScaleValue) {
        this.originalMaxScaleValue = originalMaxScaleValue;
    }

    /**
     * @return the originalLowerTriggerValue
     */
    public float getOriginalLowerTriggerValue() {
        return originalLowerTriggerValue;
    }

    /**
     * @param originalLowerTriggerValue the originalLowerTriggerValue to set
     */
    public void setOriginalLowerTriggerValue(float originalLowerTriggerValue) {
        this.originalLowerTriggerValue = originalLowerTriggerValue;
    }

    /**
     * @return the originalUpperTriggerValue
     */
    public float getOriginalUpperTriggerValue() {
        return originalUpperTriggerValue;
    }

    /**
     * @param originalUpperTriggerValue the originalUpperTriggerValue to set
     */
    public void setOriginalUpperTriggerValue(float originalUpperTriggerValue) {
        this.originalUpperTriggerValue = originalUpperTriggerValue;
    }

    @Override
    public int hashCode() {
        // Identity rests on signalID alone, matching equals. Two entries for the same signal with
        // different scale, trigger, unit or type values are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((signalID == null) ? 0 : signalID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VbvScreenData other = (VbvScreenData) obj;
        if (signalID == null) {
            if (other.signalID != null)
                return false;
        } else if (!signalID.equals(other.signalID))
            return false;
        return true;
    }

}
