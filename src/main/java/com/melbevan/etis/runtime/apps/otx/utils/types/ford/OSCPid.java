/*
 * Bundles the settings a screen needs to drive one PID's output: a fixed range, step and min/max
 * display flag, plus two variable objects for whether and to which value the PID is controlled.
 * All fields are final and set once in the constructor.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.ford;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.FloatVariable;

/**
 * A PID whose output state a screen controls: its range, step, and whether and to which value it is controlled.
 */
public class OSCPid {

    private final boolean showMinMax;

    private final float minRange;

    private final float maxRange;

    /**
     * The getter hands out this same instance, not a copy or a boolean, so every holder reads the
     * controlled state through one shared object.
     */
    private final BooleanVariable oscPidControlled;

    private final float increment;

    private final FloatVariable oscPidControlledValue;

    public OSCPid(boolean showMinMax, float minRange, float maxRange, BooleanVariable oscPidControlled, float increment, FloatVariable oscPidControlledValue) {
        this.showMinMax = showMinMax;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.oscPidControlled = oscPidControlled;
        this.increment = increment;
        this.oscPidControlledValue = oscPidControlledValue;
    }

    public boolean isShowMinMax() {
        return showMinMax;
    }

    public float getMinRange() {
        return minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    /**
     * Despite the is-prefix, this returns the BooleanVariable itself rather than a boolean; read
     * the flag through it.
     */
    public BooleanVariable isOscPidControlled() {
        return oscPidControlled;
    }

    public float getIncrement() {
        return increment;
    }

    /**
     * Returns the held FloatVariable instance, so the controlled value is read through the shared
     * object.
     */
    public FloatVariable getOscPidControlledValue() {
        return oscPidControlledValue;
    }
}
