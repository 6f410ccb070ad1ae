package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.fdt.hmi.core.Sound;

import java.util.Set;
import java.util.TreeMap;

/**
 * A StateVariable is a model variable whose values are described by a
 * configured set of discrete <code>state</code>s.
 */

public class StateVariable extends Variable {

    /**
     * Stays null when the no-argument constructor is used. In that case getStateValue, getNext,
     * getPrevious and stringHighRange throw NullPointerException; toString returns
     * UNDEFINED_STRING.
     */
    private TreeMap<Integer, ConverterState> states;

    private int value;

    private boolean lastValueInTriggerRange;

    private Set<Integer> triggerStates;

    public StateVariable() {
    }

    public StateVariable(TreeMap<Integer, ConverterState> states) {
        this.states = states;
    }

    /**
     * Returns a string which represents the value of the given <code>state</code>
     * given to this variable.
     *
     * @param state an integer key that represents a state in the values held by
     *              this variable
     * @return a human-readable string considered a description for the given
     * state of this var
     */
    public String getStateValue(Integer state) {
        // Throws NullPointerException if the state is not a key in the map.
        return states.get(state).getTranslatedText();
    }

    /**
     * Returns the smallest state key (TreeMap order) that is not a trigger state. For example,
     * states {0,1,2} with triggers {0} give 1. Returns null if trigger states are unset or every
     * state is a trigger state.
     */
    public Integer notSelectedState() {
        for (Integer state : states.keySet()) {
            if (this.triggerStates != null && !this.triggerStates.contains(state)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Returns the next integer value to be used to identify the value of this
     * variable.  If the var is not currently in a well-defined state, then the
     * smallest state value is returned as the "next".
     *
     * @return an integer value chosen to move this model to the next state.  If
     * the model is currently in a well-defined state and no state follows
     * it, then the current value is returned.
     */
    public int getNext() {
        int next;
        if (isValueDefined()) {
            // higherKey is strictly greater and does not require the value to be a key. For
            // example, value 5 with keys {0,10} gives 10.
            Integer candidate = states.higherKey(value);
            if (candidate == null) {
                next = value;
            } else {
                next = candidate;
            }
        } else {
            // Throws NoSuchElementException if the map is empty.
            next = states.firstKey();
        }
        return next;
    }

    /**
     * Returns the previous integer value to be used to identify the value of this
     * variable.  If the var is not currently in a well-defined state, then the
     * smallest state value is returned as the "previous".
     *
     * @return an integer value chosen to move this model to the previous state.
     * If the model is currently in a well-defined state and no state
     * precedes it, then the current value is returned.
     */
    public int getPrevious() {
        int previous;
        if (isValueDefined()) {
            Integer candidate = states.lowerKey(value);
            if (candidate == null) {
                previous = value;
            } else {
                previous = candidate;
            }
        } else {
            // When the value is undefined, the smallest key is returned here too, not the largest.
            previous = states.firstKey();
        }
        return previous;
    }

    /**
     * Returns the TreeMap instance that relates each possible state identifier to
     * a ConverterState element holding a description in human-readable form for
     * and identifier value.
     *
     * @return a TreeMap instance that relates possible state identifier values
     * to their corresponding human-readable descriptions
     */
    public TreeMap<Integer, ConverterState> getStates() {
        return states;
    }

    /**
     * Installs a new TreeMap of possible state identifiers and their
     * corresponding human-readable descriptions, over-writting any previously
     * set TreeMap, and resets this variable.
     *
     * @param states new TreeMap object to hold the possible variable value
     *               identifiers allowed for this integer variable
     */
    public void setStates(TreeMap<Integer, ConverterState> states) {
        this.states = states;
        // Reset is needed because the old value may not be a key in the new map.
        this.reset();
    }

    /**
     * Returns the integer value currently held by this base model object.
     *
     * @return the integer value held by this var instance
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value of this var to the given integer and set the var value
     * defined flag as true.
     *
     * @param value a new integer value to override the previous one held by this
     *              var
     */
    public void setValue(int value) {
        this.value = value;
        this.setValueDefined(true);
        // Once triggered, the state stays latched. A later value outside the trigger states does
        // not clear it; only reset or a not-yet-armed transition check does.
        if (this.isTriggerMonitoringEnabled()) {
            boolean valueInTriggerState = isValueInTriggerState();
            if (isTriggerSetupComplete(valueInTriggerState)) {
                if (valueInTriggerState) {
                    // Beeps only on entry into the trigger states (previous update outside, this
                    // one inside), not on every in-trigger update.
                    if (isBeepOnTrigger() && !this.lastValueInTriggerRange) {
                        Sound.beep();
                    }
                    // This is called on every in-trigger update, so the triggered time moves
                    // forward each time.
                    this.setTriggeredState(true);
                }
                this.lastValueInTriggerRange = valueInTriggerState;
            } else {
                this.setTriggeredState(false);
                this.lastValueInTriggerRange = false;
            }
        }
    }

    public Set<Integer> getTriggerStates() {
        return triggerStates;
    }

    public void setTriggerStates(Set<Integer> triggerStates) {
        this.triggerStates = triggerStates;
        // Clearing the baseline makes the transition check take the next value as its new starting
        // point.
        initialTriggerState = null;
    }

    /**
     * Returns false while the value is undefined or trigger states are unset.
     */
    public boolean isValueInTriggerState() {
        boolean isInTrigger = false;
        if (this.isValueDefined()) {
            if (triggerStates != null) {
                isInTrigger = triggerStates.contains(value);
            }
        }
        return isInTrigger;
    }

    /**
     * Returns a String description of the value held by this StateVariable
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
            ConverterState state = null;
            // withUnits is ignored. A value that is not a key shows as UNDEFINED_STRING.
            if (this.isValueDefined() && states != null) {
                state = states.get(value);
            }
            if (state == null) {
                returnedString = UNDEFINED_STRING;
            } else {
                returnedString = state.getTranslatedText();
            }
        } else {
            returnedString = overriddenValue;
        }
        return returnedString;
    }

    /**
     * Resets this var instance data to its default value.  The value is reset to
     * zero and the valueDefined flag is set to false.
     */
    @Override
    public void reset() {
        super.reset();
        this.value = 0;
        this.setTriggeredState(false);
        this.lastValueInTriggerRange = false;
    }

    /**
     * Finds the longest string representation among all String instances
     * representing of the state variable values defined by this model.
     *
     * @return the longest string representation of the many possible state values
     * known for this model instance
     */
    @Override
    public String stringHighRange() {
        // Starting from UNDEFINED_STRING means the result is never shorter than three characters.
        // Because of the strict <, a tie keeps the text with the lower key.
        String highRangeString = UNDEFINED_STRING;
        for (ConverterState state : states.values()) {
            String currentValueText = state.getTranslatedText();
            if (currentValueText != null) {
                if (highRangeString.length() < currentValueText.length()) {
                    highRangeString = currentValueText;
                }
            }
        }
        return highRangeString;
    }
}
