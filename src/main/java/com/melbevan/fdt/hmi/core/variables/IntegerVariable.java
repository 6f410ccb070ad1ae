/*
 * Int-valued variable that prints as a whole number with optional units and checks its trigger on
 * setValue. Its limits are ints, so isValueInTriggerRange resolves to the int overload of
 * RangeLimitsHelper.isInTriggerRange, which returns false when the value meets the range
 * condition. setValue sets the triggered state on that false result, and within this class only
 * reset clears it.
 */
package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

public class IntegerVariable extends NumericVariable {
    
    private int value;
    private int upperRangeLimit;
    private int lowerRangeLimit;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setValueDefined(true);
        if (isTriggerMonitoringEnabled()) {
            // With an UPPER range and a limit of 10, a value of 12 makes the helper return false,
            // so the triggered state is set; a value of 8 leaves it as it was.
            if (!isValueInTriggerRange()) {
                setTriggeredState(true);
            }
        }
    }

    public int getUpperRangeLimit() {
        return upperRangeLimit;
    }

    public void setUpperRangeLimit(int upperRangeLimit) {
        this.upperRangeLimit = upperRangeLimit;
    }

    public int getLowerRangeLimit() {
        return lowerRangeLimit;
    }

    public void setLowerRangeLimit(int lowerRangeLimit) {
        this.lowerRangeLimit = lowerRangeLimit;
    }
    
    public IntegerVariable() {
        super();
    }
    
    /**
     * Stores the value without calling setValueDefined, unlike setValue.
     */
    public IntegerVariable(int value) {
        super();
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.toString(true);
    }
    
    @Override
    public String toString(boolean useUnits) {
        String result = getValueOverrideString();
        if (result == null) {
            if (isValueDefined()) {
                if (useUnits && (getUnits() == null)) {
                    useUnits = false;
                }
                
                if (useUnits) {
                    result = String.format("%d %s", value, getUnits());
                } else {
                    result = String.format("%d", value);
                }
            } else {
                // Use a fixed default string for undefined values.
                result = "---";
            }
        }
        
        return result;
    }
    
    @Override
    public boolean isValueInTriggerRange() {
        boolean inRange = true;
        // An undefined value or a missing range type returns true, so setValue never triggers
        // without a range type.
        if (isValueDefined()) {
            RangeLimitsType type = getRangeType();
            if ( type != null) {
                inRange = RangeLimitsHelper.isInTriggerRange(type, upperRangeLimit, 
                        lowerRangeLimit, value);

            }
        }
        return inRange;
    }
    
    @Override
    public void reset() {
        super.reset();
        value = 0;
        setTriggeredState(false);
    }
    
    @Override
    public String stringHighRange() {
        String result;
        
        if (getUnits() != null) {
            // The double ceiling is cast to int, truncating toward zero, so 99.9 prints as "99".
            result = String.format("%d %s", (int)getDisplayRangeHigh(), getUnits());
        } else {
            result = String.format("%d", (int)getDisplayRangeHigh());
        }
        return result;
    }
}
