/*
 * Double-valued variable that formats itself to a set number of decimals and watches a trigger
 * range. setValue stores the value and marks it defined. When trigger monitoring is on, it asks
 * isValueInTriggerRange, which applies the inherited range type to the two limits through the
 * double overload of RangeLimitsHelper. Entering the range sets the triggered state and can beep
 * once per entry. Changing either limit clears the inherited initialTriggerState.
 */
package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatVariable extends NumericVariable {
    private static final Logger LOG = LoggerFactory.getLogger(FloatVariable.class);
    private static final int DEFAULT_PRECISION = 2;

    private double value;
    private double upperRangeLimit;
    private double lowerRangeLimit;
    private int precision;
    /**
     * Every constructor calls setPrecision, and setPrecision is the only writer, so this pattern
     * is never null and always matches precision; for example, precision 3 gives "%.3f".
     */
    private String precisionFormatter;
    
    // Whether the last value set was in the trigger range
    private boolean lastValueInTriggerRange;

    public FloatVariable() {
        super();
        
        setPrecision(DEFAULT_PRECISION);
    }
    
    public FloatVariable(double value) {
        super();
        this.value = value;
        
        setPrecision(DEFAULT_PRECISION);        
    }
    
    public FloatVariable(double value, int precision) {
        super();
        this.value = value;
        
        setPrecision(precision);
    }

    public double getValue() {
        return value;
    }
    
    public String getPrecisionFormatter() {
        return precisionFormatter;
    }
    
    public void setValue(double value) {
        this.value = value;
        setValueDefined(true);
        if (isTriggerMonitoringEnabled()) {
            boolean valueInTriggerRange = isValueInTriggerRange();
            // A beep needs lastValueInTriggerRange to go from false to true. Example with an UPPER
            // limit of 10: the values 5, 12 and 15 beep only at 12. Leaving the range does not
            // clear the triggered state here; only reset or an incomplete setup does.
            if (isTriggerSetupComplete(valueInTriggerRange)) {
                if (valueInTriggerRange) { // play beep when the value enters the trigger range
                    if (isBeepOnTrigger() && !lastValueInTriggerRange) {
                        Sound.beep();
                    }
                    setTriggeredState(true);
                }
                // Capture this range state for next valueset
                lastValueInTriggerRange = valueInTriggerRange;
            // Trigger setup is not complete, so keep the trigger state cleared.
            } else { 
                setTriggeredState(false);
                lastValueInTriggerRange = false;
            }    
        }
    }

    public double getUpperRangeLimit() {
        return upperRangeLimit;
    }

    public void setUpperRangeLimit(double upperRangeLimit) {
        // Range is being changed.  Trigger setup could change.
        initialTriggerState = null;
        this.upperRangeLimit = upperRangeLimit;
    }

    public double getLowerRangeLimit() {
        return lowerRangeLimit;
    }

    public void setLowerRangeLimit(double lowerRangeLimit) {
        // Range is being changed.  Trigger setup could change.
        initialTriggerState = null;
        this.lowerRangeLimit = lowerRangeLimit;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }
    
    @Override
    public String toString(boolean useUnits) {
        // An override string, when present, wins over the number even if no value was ever set.
        String result = getValueOverrideString();
        if (result == null) {
            if (isValueDefined()) {
                result = toString(useUnits, value);
            } else {
                // Use a fixed default string for undefined values.
                result = "---";
            }
        }
        
        return result;
    }
    
    /**
     * Example: precision 2, value 3.14159 and units "V" give "3.14 V", and null units drop the
     * unit part. String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String toString(boolean useUnits, double valueToFormat) {
        boolean units = useUnits;
        String result;
        
        // Check if units should not be used when requested.
        if (useUnits && (getUnits() == null)) {
            units = false;
        }
        
        if (units) {
            result = String.format(precisionFormatter + " %s", valueToFormat, getUnits());
        } else {
            result = String.format(precisionFormatter, valueToFormat);
        }
        
        return result;
    }
    
    @Override
    public boolean isValueInTriggerRange() {
        boolean inRange = true;
        
        // With no range type, every defined value counts as in range.
        if (isValueDefined()) {
            RangeLimitsType type = getRangeType();
            if ( type != null) {
                inRange = RangeLimitsHelper.isInTriggerRange(type, upperRangeLimit, lowerRangeLimit, value);

            }
        }
        return inRange;
    }

    @Override
    public void reset() {
        super.reset();
        value = 0;
        setTriggeredState(false);
        // Clearing this lets the next value that enters the range beep again.
        lastValueInTriggerRange = false;
    }
    
    @Override
    public String stringHighRange() {
        String result;
        
        if (getUnits() != null) {
            // The display ceiling is cast to float and formatted with the same precision, so the
            // default of 100 prints as "100.00".
            result = String.format(precisionFormatter + " %s",(float)getDisplayRangeHigh(), getUnits());
        } else {
            result = String.format(precisionFormatter, (float)getDisplayRangeHigh());
        }
        return result;
    }
    
    public int getPrecision() {
        return precision;
    }

    /**
     * precision must be zero or more for the pattern to be a valid format, and this is only found
     * out when String.format runs.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
        
        precisionFormatter = "%." + precision + "f";
    }
}
