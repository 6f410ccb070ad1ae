/*
 * evaluate takes only measurement and comms samples, decodes them with the converter and tests the
 * value, as a double, against the bounds. A transition condition also checks whether the previous
 * decoded sample was inside. Events of other types, decode failures and null values give IGNORED
 * without touching that memory.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A range condition on the raw value of a measured signal, as a measurement module trigger is set
 * up. A transition condition holds only on the sample where the value enters the range; otherwise
 * it holds on every sample inside the range.
 */
public class TransitionRangeConditionImpl implements RangeCondition<Number> {

    private static final Logger LOG = LoggerFactory.getLogger(TransitionRangeConditionImpl.class);

    private final Number min;
    private final Number max;
    private final boolean rangeInclusive;
    private final Converter<Number> converter;
    private final boolean transition;
    private boolean wasInside;

    @SuppressWarnings("unchecked")
    public TransitionRangeConditionImpl(Number min, Number max, boolean rangeInclusive, Converter<?> converter,
            boolean transition) {
        this.min = min;
        this.max = max;
        this.rangeInclusive = rangeInclusive;
        // The cast is unchecked: a decoded value that is not a Number fails at the assignment in
        // evaluate, inside its try, so such samples are ignored.
        this.converter = (Converter<Number>) converter;
        this.transition = transition;
    }

    @Override
    public Result evaluate(DaqEvent event) {
        if (event.getType() != EventType.MEASUREMENT_SAMPLE && event.getType() != EventType.COMMS_SAMPLE) {
            return Result.IGNORED;
        }
        Number value;
        try {
            value = converter.decode(event);
        } catch (DiagnosticServerException | RuntimeException e) {
            LOG.trace("Sample not decoded for the range condition", e);
            return Result.IGNORED;
        }
        if (value == null) {
            return Result.IGNORED;
        }
        boolean inside = isInside(value.doubleValue());
        // With min 10 and max 20 as a transition condition, the values 5, 15, 18, 25, 12 give
        // NO_FIRE, FIRE, NO_FIRE, NO_FIRE, FIRE.
        boolean fire = inside && !(transition && wasInside);
        wasInside = inside;
        return fire ? Result.FIRE : Result.NO_FIRE;
    }

    private boolean isInside(double value) {
        // With both bounds null, every value is inside.
        boolean inside = true;
        if (min != null) {
            // Inclusive, the bounds 10 and 20 themselves are inside; exclusive, 10 is outside
            // while 10.5 is inside. The &= below keeps a failed lower bound false.
            inside = rangeInclusive ? value >= min.doubleValue() : value > min.doubleValue();
        }
        if (max != null) {
            inside &= rangeInclusive ? value <= max.doubleValue() : value < max.doubleValue();
        }
        return inside;
    }

    @Override
    public Number getMin() {
        return min;
    }

    @Override
    public Number getMax() {
        return max;
    }

    @Override
    public Converter<Number> getConverter() {
        return converter;
    }

    @Override
    public boolean isRangeInclusive() {
        return rangeInclusive;
    }
}
