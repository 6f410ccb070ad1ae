package com.melbevan.fdt.hmi.core.variables;

import java.util.HashMap;
import java.util.Map;

/**
 * A Variable is the base class of the model variable types.
 */
public abstract class Variable {

    private String name;

    private String units;

    private boolean valueDefined;

    private boolean triggerEnabled;

    private boolean triggeredState;

    private String valueOverrideString;

    /**
     * Starts as an empty map, but the setter stores its argument as given, including null.
     */
    private Map<Long, String> subfieldValues = new HashMap<>();

    public static final String UNDEFINED_STRING = "---";

    private boolean isTransition;
    /**
     * null means no baseline has been taken for the transition check yet.
     */
    protected Boolean initialTriggerState = null;
    protected Boolean stillInInitialState = true;

    private boolean beepOnTrigger;

    /**
     * Remains -1 until the first trigger. reset() does not restore it.
     */
    private long triggeredTime = -1;

    public Map<Long, String> getSubfieldValues() {
        return subfieldValues;
    }

    public void setSubfieldValues(Map<Long, String> bitPackedAsDid) {
        this.subfieldValues = bitPackedAsDid;
    }

    public boolean isValueDefined() {
        return valueDefined;
    }

    public void setValueDefined(boolean valueValid) {
        this.valueDefined = valueValid;
    }

    /**
     * Returns the name of this Variable instance.
     *
     * @return the name of the var
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this Variable instance.
     *
     * @param name the new name for this var instance
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value of the units for the current value of this Variable
     * instance.
     *
     * @return a String instance representing the units for the data held by
     * this var
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the value of the units to be used to complement the value attributed
     * to a concrete realization of this abstract Variable class.
     *
     * @param units a String instance representing the units for the data held by
     * this var. It is a typical use to set the units to the base
     * Variable instance and to have them retrieved by the more
     * specialized subclasses.
     */
    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Resets this var instance data to its default state.  The valueDefined
     * flag is set to false and the value override string and initial trigger
     * state are cleared.
     */
    public void reset() {
        // Name, units, trigger settings, triggeredState and triggeredTime are kept. Subclasses
        // clear triggeredState themselves.
        valueDefined = false;
        valueOverrideString = null;
        initialTriggerState = null;
    }

    /**
     * Returns a String holding the data representation for the
     * value of this Variable instance.  Implementors must decide on the proper
     * way to represent the value of their parameters.
     *
     * @return a String instance (data representation of this Variable)
     */
    public abstract String toString(boolean withUnits);

    /**
     * Returns the <code>String</code> instance which keeps the longest
     * representation possible for an instance of this <code>Variable</code>
     * sub-class.
     *
     * @return the longest representation possibly being taken from the value
     * attributed to an instance of a sub-class of <code>Variable</code>
     */
    public abstract String stringHighRange();

    public boolean isTriggeredState() {
        return triggeredState;
    }

    /**
     * A true argument stamps the current time on every call. False leaves the last time in place.
     */
    public void setTriggeredState(boolean triggeredState) {
        this.triggeredState = triggeredState;
        if (triggeredState) {
            this.triggeredTime = System.currentTimeMillis();
        }
    }

    public boolean isTriggerMonitoringEnabled() {
        return triggerEnabled;
    }

    public void setTriggerMonitoringEnabled(
            boolean isTriggerMonitoredEnabled) {
        this.triggerEnabled = isTriggerMonitoredEnabled;
    }

    public String getValueOverrideString() {
        return valueOverrideString;
    }

    public void setValueOverrideString(String valueOverrideString) {
        this.valueOverrideString = valueOverrideString;
    }

    public boolean getTransitionFlag() {
        return isTransition;
    }

    public final void setTransitionFlag(boolean transition) {
        // Changing the transition mode discards the old baseline so the next value becomes the
        // starting point.
        this.initialTriggerState = null;
        this.isTransition = transition;
    }

    /**
     * Without the transition flag, this always returns true. With it, the first call records the
     * baseline and returns false. It stays false until a value's trigger membership differs from
     * the baseline, then true until the baseline is cleared. For example, baseline in-trigger,
     * then out gives armed, and back in triggers. A value that starts in trigger must leave first.
     */
    protected boolean isTriggerSetupComplete(boolean valueInTriggerState) {
        boolean ret = true;
        if (getTransitionFlag()) {
            if (initialTriggerState == null) {
                stillInInitialState = true;
                initialTriggerState = valueInTriggerState;
            } else {
                // One side is a primitive, so the Boolean is unboxed and compared by value, not by
                // reference.
                if (initialTriggerState != valueInTriggerState && stillInInitialState) {
                    stillInInitialState = false;
                }
            }
            ret = !stillInInitialState;
        }
        return ret;
    }

    public boolean isBeepOnTrigger() {
        return beepOnTrigger;
    }

    public void setBeepOnTrigger(boolean beepOnTrigger) {
        this.beepOnTrigger = beepOnTrigger;
    }

    public long getTriggeredTime() {
        return triggeredTime;
    }

    public void setTriggeredTime(long triggeredTime) {
        this.triggeredTime = triggeredTime;
    }
}
