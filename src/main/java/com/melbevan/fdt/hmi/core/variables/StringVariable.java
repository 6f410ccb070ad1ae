package com.melbevan.fdt.hmi.core.variables;

/**
 * A StringVariable is a model variable whose value is a string.
 */

public class StringVariable extends Variable {

    private String value = null;

    private String triggerValue = null;

    /**
     * Returns the String instance holding the value of this model instance.
     *
     * @return the <code>value</code> field for this instance of StringVariable.
     */
    public String getValue() {
        return value;
    }

    /**
     * Updates the <code>value</code> field of this instance of
     * <code>StringVariable</code> with a new value passed as parameter.
     *
     * @param value a new String instance to override any previous one set as the
     *              value of this model.
     */
    public void setValue(String value) {
        this.value = value;
        this.setValueDefined(true);
        // Latches like StateVariable but has no beep or transition check. A non-matching value
        // leaves triggeredState as it is; only reset clears it.
        if (this.isTriggerMonitoringEnabled() && isValueInTriggerState()) {
            this.setTriggeredState(true);
        }
    }

    /**
     * Returns the String instance that is the specified trigger value of this
     * variable.
     *
     * @return the trigger value for this model
     */
    public String getTriggerValue() {
        return triggerValue;
    }

    /**
     * Sets up the <code>triggerValue</code> for this model.
     *
     * @param triggerStates the new trigger value
     */
    public void setTriggerStates(String triggerStates) {
        // Despite the name, this sets a single value that is compared with equals. Unlike
        // StateVariable, it does not clear initialTriggerState.
        this.triggerValue = triggerStates;
    }

    /**
     * <p>
     * Returns the current state of this variable with respect to the value
     * configured as the trigger value of this model.
     * </p>
     *
     * @return <code>true</code> if the current value is indeed configured as
     * the trigger value of this StringVariable instance. If the
     * trigger value is not defined (<code>null</code>), or if the current
     * value is not defined (<code>!isValueDefined()</code>), or no trigger
     * has been set as well as the current value is not matching the
     * triggering state, this method returns <code>false</code>
     */
    public boolean isValueInTriggerState() {
        boolean isInTrigger = false;
        if (this.isValueDefined()) {
            if (triggerValue != null) {
                // The comparison is exact and case-sensitive. A null value never matches.
                isInTrigger = triggerValue.equals(value);
            }
        }
        return isInTrigger;
    }

    /**
     * Returns a String description of the value held by this StringVariable
     * instance.
     *
     * @return a String description of the current value
     */
    @Override
    public String toString() {
        return toString(true);
    }

    @Override
    public String toString(boolean withUnits) {
        String returnedString;
        String overriddenValue = getValueOverrideString();
        if (overriddenValue == null) {
            // setValue(null) marks the value defined but still displays UNDEFINED_STRING. Units
            // are added after a space; for example, "12" with units "V" gives "12 V".
            if (this.isValueDefined() && (this.value != null)) {
                returnedString = value;
                if (withUnits && (this.getUnits() != null)) {
                    returnedString += " " + this.getUnits();
                }
            }
            else {
                returnedString = UNDEFINED_STRING;
            }
        } else {
            returnedString = overriddenValue;
        }
        return returnedString;
    }

    /**
     * Resets this var instance data to its default value.  The value is reset to
     * null and the valueDefined flag is set to false.
     */
    @Override
    public void reset() {
        super.reset();
        this.value = null;
        this.setTriggeredState(false);
    }

    /**
     * The highest value of a StringVariable cannot be assessed without accessing
     * its descriptor.
     * Hence we just return large enough string.
     *
     * @return "WWWWWWWWWWWWWWWWWW"
     */
    @Override
    public String stringHighRange() {
        // Eighteen wide characters used as a width estimate. Longer values can exceed it.
        return "WWWWWWWWWWWWWWWWWW";
    }
}
