/*
 * Carries the settings for drawing one measured value on a screen: a lower and upper limit, a
 * lower and upper range, a flag for limit colours, the display and limit kinds, and the unit.
 * Every value is fixed at construction and returned as stored.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.UnitDefinition;

/**
 * How a screen displays a measured value: its limits, its range, the unit and the kind of gauge.
 */
public class DisplayParameterValues {

    /**
     * Limits and range are separate float pairs, and nothing here relates them to each other or
     * checks that lower is below upper.
     */
    private final float lowerLimit;

    private final float upperLimit;

    private final float lowerRange;

    private final float upperRange;

    /**
     * True asks the display not to colour the value by its limits.
     */
    private final boolean disableLimitColours;

    /**
     * Display and limit types are plain strings, and this class accepts any value for them.
     */
    private final String displayType;

    private final String limitType;

    /**
     * A UnitDefinition itself, not a UnitVariable, so the unit is fixed along with the rest of
     * these values.
     */
    private final UnitDefinition unitType;

    public DisplayParameterValues(float lowerLimit, float upperLimit, float lowerRange, float upperRange, boolean disableLimitColours, String displayType, String limitType, UnitDefinition unitType) {
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.lowerRange = lowerRange;
        this.upperRange = upperRange;
        this.disableLimitColours = disableLimitColours;
        this.displayType = displayType;
        this.limitType = limitType;
        this.unitType = unitType;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public float getLowerRange() {
        return lowerRange;
    }

    public float getUpperRange() {
        return upperRange;
    }

    public boolean isDisableLimitColours() {
        return disableLimitColours;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getLimitType() {
        return limitType;
    }

    public UnitDefinition getUnitType() {
        return unitType;
    }
}
