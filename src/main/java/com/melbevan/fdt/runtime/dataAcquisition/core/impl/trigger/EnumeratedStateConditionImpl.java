/*
 * evaluate reacts only to measurement and comms samples. It decodes the sample with the converter
 * and tests the value's int part against the states. For a transition condition it also remembers
 * whether the previous decoded sample was in a state. Any other event, a decode failure or a null
 * value gives IGNORED and leaves that memory unchanged.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.EnumeratedStateCondition;

/**
 * Fires while the decoded value is one of the states; as a transition condition only on the
 * sample that enters them.
 */
public class EnumeratedStateConditionImpl implements EnumeratedStateCondition {

    private static final Logger LOG = LoggerFactory.getLogger(EnumeratedStateConditionImpl.class);

    private final Set<Integer> states;
    private final Converter<? extends Number> converter;
    private final boolean transition;
    private boolean wasInState;

    public EnumeratedStateConditionImpl(final Set<Integer> states, final Converter<? extends Number> converter, final boolean transition) {
        this.states = states;
        this.converter = converter;
        this.transition = transition;
    }

    @Override
    public Result evaluate(final DaqEvent event) {
        if (event.getType() != EventType.MEASUREMENT_SAMPLE && event.getType() != EventType.COMMS_SAMPLE) {
            return Result.IGNORED;
        }
        final Number value;
        try {
            value = converter.decode(event);
        } catch (DiagnosticServerException | RuntimeException e) {
            LOG.trace("Sample not decoded for the state condition", e);
            return Result.IGNORED;
        }
        if (value == null) {
            return Result.IGNORED;
        }
        // intValue drops the fractional part, so a decoded 2.7 matches state 2.
        final boolean inState = states.contains(value.intValue());
        // With states {1, 2} as a transition condition, the values 0, 1, 2, 0, 1 give NO_FIRE,
        // FIRE, NO_FIRE, NO_FIRE, FIRE; without transition, each 1 and each 2 fires.
        final boolean fire = inState && !(transition && wasInState);
        wasInState = inState;
        return fire ? Result.FIRE : Result.NO_FIRE;
    }

    @Override
    public Set<Integer> getStates() {
        return states;
    }

    @Override
    public Converter<? extends Number> getConverter() {
        return converter;
    }
}
