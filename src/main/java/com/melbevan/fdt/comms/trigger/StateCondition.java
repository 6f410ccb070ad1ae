/*
 * Fires when a decoded value, truncated to an int, is one of a target set of states. In transition
 * mode it fires only when the value has just changed into one of them.
 */
package com.melbevan.fdt.comms.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;

import java.util.Set;

public class StateCondition<T extends Number> extends GenericCondition {
    private Set<Integer> targetSet;
    private Integer lastValue;
    private boolean isTransition;

    /**
     * This constructor leaves isTransition false, so every value in targetSet is a hit.
     */
    public StateCondition(Set<Integer> targetSet, CommsConverter<T> converter){
        super(converter);
        if(targetSet ==null){
            throw new IllegalArgumentException("target Set must be non-null");
        }
        this.targetSet = targetSet;
    }

    public StateCondition(Set<Integer> targetSet, CommsConverter<T> converter, boolean isTransition) {
        super(converter);
        if (targetSet == null) {
            throw new IllegalArgumentException("target Set must be non-null");
        }
        this.isTransition = isTransition;
        this.targetSet = targetSet;
    }

    private boolean isHitIntValue(int value) {
        boolean isHit = false;
        if (targetSet != null) {
            isHit = targetSet.contains(value);
        }
        // lastValue is updated on every call, hit or not, so the first call in transition mode
        // never hits. With targets {3} and values 1, 3, 3 the results are false, true, false.
        if (isTransition && isHit) {
            if (lastValue != null) {
                isHit = isHit & (value != lastValue);

            } else {
                isHit = false;
            }
        }
        lastValue = value;
        return isHit;
    }

    @Override
    protected boolean isHit(Number value) {
        return isHitIntValue(value.intValue());
    }
}
