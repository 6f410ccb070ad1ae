/*
 * Abstract base for numeric variables that adds a trigger range type and a display ceiling, which
 * defaults to 100. Subclasses format the ceiling in stringHighRange and check the range through
 * isValueInTriggerRange.
 */
package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

public abstract class NumericVariable extends Variable {
    private RangeLimitsType rangeType;
    private double displayRangeHigh;
    
    public NumericVariable() {
        super();
        displayRangeHigh = 100d;
    }
    
    public abstract boolean isValueInTriggerRange();
    
    public RangeLimitsType getRangeType() {
        return rangeType;
    }

    public void setRangeType(RangeLimitsType rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * True exactly when a range type has been set; the limit values play no part.
     */
    public boolean isRangeDefined() {
        return rangeType != null;
    }

    public double getDisplayRangeHigh() {
        return displayRangeHigh;
    }

    public void setDisplayRangeHigh(double displayRangeHigh) {
        this.displayRangeHigh = displayRangeHigh;
    }
}
