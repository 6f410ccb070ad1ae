package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.util.Objects;

/**
 * Class to hold the trigger settings set by user.
 */
public class TriggerSettings {

    private RangeLimitsType triggerType;
    
    private double lowerLimit;
    
    private double upperLimit;

    private boolean beepFlag;

    private boolean isTransition;

    private boolean autoCapture;
    
    /**
     * No constructor sets this, so it stays 0 until setTriggerId is called.
     */
    private int triggerId;
    
    /**
     * Selected Value for state
     */
    private int selectedState;
    /**
     * Flag for state not equal
     */
    private boolean stateNotEqualTo; 

    /**
     * Instantiates a new trigger settings.
     *
     * @param upperLimit the upper limit
     * @param lowerLimit the lower limit
     * @param triggerType the trigger type
     * @param autoCapture the autoCaptureFlag
     * @param beepFlag the beep flag
     * @param isTransition the is transition
     */
	public TriggerSettings(double upperLimit, double lowerLimit, RangeLimitsType triggerType, boolean autoCapture, boolean beepFlag, boolean isTransition) {
        this.triggerType = triggerType;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.beepFlag = beepFlag;
        this.isTransition = isTransition;
        this.autoCapture = autoCapture;
        // Range triggers carry selectedState -1 and stateNotEqualTo false.
        this.selectedState = -1;
        this.stateNotEqualTo = false;
    }
	
	 /**
     * Instantiates a new trigger settings.
     *
     * @param selectedValue selected state value
     * @param stateNotEqualTo the stateNotEqualTo
     * @param autoCapture the autoCaptureFlag
     * @param beepFlag the beep flag
     * @param isTransition the value change flag
     */
	public TriggerSettings(int selectedValue, boolean stateNotEqualTo, boolean autoCapture, boolean beepFlag, boolean isTransition) {
        // State triggers leave triggerType null and both limits at 0.0.
        this.beepFlag = beepFlag;
        this.isTransition = isTransition;
        this.autoCapture = autoCapture;
        this.selectedState = selectedValue;
        this.stateNotEqualTo = stateNotEqualTo;
     }

    /**
     * Gets the trigger type.
     *
     * @return the trigger type
     */
    public RangeLimitsType getTriggerType() {
        return triggerType;
    }

    /**
     * Sets the trigger type.
     *
     * @param triggerType the new trigger type
     */
    public void setTriggerType(RangeLimitsType triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * Gets the lower limit.
     *
     * @return the lower limit
     */
    public double getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Sets the lower limit.
     *
     * @param lowerLimit the new lower limit
     */
    public void setLowerLimit(double lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    /**
     * Gets the upper limit.
     *
     * @return the upper limit
     */
    public double getUpperLimit() {
        return upperLimit;
    }

    /**
     * Sets the upper limit.
     *
     * @param upperLimit the new upper limit
     */
    public void setUpperLimit(double upperLimit) {
        this.upperLimit = upperLimit;
    }

    /**
     * Gets the beep flag.
     *
     * @return the beep flag
     */
    public boolean getBeepFlag() {
        return beepFlag;
    }

    /**
     * Sets the beep flag.
     *
     * @param beepFlag the new beep flag
     */
    public final void setBeepFlag(boolean beepFlag) {
        this.beepFlag = beepFlag;
    }

    /**
     * Gets the transition flag.
     *
     * @return the transition flag
     */
    public boolean getTransitionFlag() {
        return isTransition;
    }

    /**
     * Sets the transition flag.
     *
     * @param isTransition the is transition
     */
    public final void setTransitionFlag(boolean isTransition) {
        this.isTransition = isTransition;
    }
    
 
    /**
     * Gets the auto capture flag.
     *
     * @return the auto capture flag
     */
    public boolean getAutoCapture() {
        return autoCapture;
    }
    
    /**
     * Sets the auto capture flag.
     *
     * @param autoCapture the new auto capture flag
     */
    public final void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    /*
     * (non-Javadoc)
     * see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TriggerSettings that = (TriggerSettings) o;
        // Objects.equals boxes the doubles, so Double.equals rules apply: NaN equals NaN, and 0.0
        // differs from -0.0. triggerId takes no part in equality.
        return Objects.equals(triggerType, that.triggerType) &&
        		Objects.equals(lowerLimit, that.lowerLimit) &&
        		Objects.equals(upperLimit, that.upperLimit) &&
                Objects.equals(beepFlag, that.beepFlag) &&
                Objects.equals(isTransition, that.isTransition) &&
                Objects.equals(autoCapture, that.autoCapture) &&
                Objects.equals(selectedState, that.selectedState) &&
                Objects.equals(stateNotEqualTo, that.stateNotEqualTo);
    }

    /*
     * (non-Javadoc)
     * see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // selectedState and stateNotEqualTo are left out of the hash. Equal objects still hash
        // alike, but triggers that differ only in state collide.
        return Objects.hash(triggerType, lowerLimit, upperLimit, beepFlag, isTransition,autoCapture);
    }

    /*
     * (non-Javadoc)
     * see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "TriggerSettings{" +
                "triggerType=" + triggerType +
                ", lowerLimit=" + lowerLimit +
                ", upperLimit=" + upperLimit +
                ", beepFlag=" + beepFlag +
                ", isTransition=" + isTransition +
                ", autoCapture='" + autoCapture +
                ", selectedState=" + selectedState +
                ", stateNotEqualTo='" + stateNotEqualTo + '\'' +
                '}';
    }

	public int getSelectedState() {
		return selectedState;
	}

	public void setSelectedState(int selectedState) {
		this.selectedState = selectedState;
	}

	public boolean isStateNotEqualTo() {
		return stateNotEqualTo;
	}

	public void setStateNotEqualTo(boolean stateNotEqualTo) {
		this.stateNotEqualTo = stateNotEqualTo;
	}

	public int getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(int triggerId) {
		this.triggerId = triggerId;
	}
}
