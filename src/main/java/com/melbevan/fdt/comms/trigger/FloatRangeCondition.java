/*
 * Decides whether a decoded numeric value falls between an optional lower and an optional upper
 * bound, for use as a trigger condition. The static factories choose which bounds are set and
 * whether they are inclusive. GenericCondition.evaluate passes each decoded value to isHit, and
 * the negate flag can invert the result.
 */
package com.melbevan.fdt.comms.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatRangeCondition<T extends Number> extends GenericCondition implements RangeCondition<T> {

    private static final Logger LOG = LoggerFactory.getLogger(FloatRangeCondition.class);
    private T min;
    private T max;
    private boolean rangeInclusive;
    private boolean negateCondition = false;

    /**
     * Either bound may be null, which leaves that side unbounded, but at least one must be given
     * or IllegalArgumentException is thrown.
     */
    protected FloatRangeCondition(T min, T max, Converter<T> converter, boolean rangeInclusive, boolean negateCondition) {
        super(converter);
        this.min = min;
        this.max = max;
        if (min == null && max == null) {
            throw new IllegalArgumentException("At least min or max must be non-null");
        }
        this.rangeInclusive = rangeInclusive;
        this.negateCondition = negateCondition;
    }

    public static final <T extends Number> FloatRangeCondition<T> moreThanOrEqual(Converter<T> converter, final T bound, final boolean negate) {
        return new FloatRangeCondition<T>(bound, null, converter, true, negate);
    }

    public static final <T extends Number> FloatRangeCondition<T> lessThanOrEqual(Converter<T> converter, final T bound, final boolean negate) {
        return new FloatRangeCondition<T>(null, bound, converter, true, negate);
    }

    public static final <T extends Number> FloatRangeCondition<T> insideInclusive(Converter<T> converter, final T min, final T max, final boolean negate) {
        return new FloatRangeCondition<T>(min, max, converter, true, negate);
    }

    public static final <T extends Number> FloatRangeCondition<T> outsideInclusive(Converter<T> converter, final T min, final T max, final boolean negate) {
        return new FloatRangeCondition<T>(min, max, converter, false, negate);
    }

    @Override
    protected boolean isHit(final Number number) {
        boolean isHit = false;

        // A null value is never a hit, even when negateCondition is set, because the negation is
        // applied only inside this block.
        if (number != null) {
            // The value and the bounds are compared as doubles, so any Number subtype works; a
            // missing min leaves the lower side open.
            if (min != null) {
                if (rangeInclusive) {
                    isHit = number.doubleValue() >= min.doubleValue();
                } else {
                    isHit = number.doubleValue() > min.doubleValue();
                }
            } else {
                isHit = true;
            }

            // Both bounds share the single rangeInclusive flag. With min 10, max 20 and inclusive
            // bounds, the value 20 passes (20 >= 10 and 20 <= 20); with rangeInclusive false it
            // fails, because 20 < 20 is false.
            if (max != null) {
                if (rangeInclusive) {
                    isHit = isHit & (number.doubleValue() <= max.doubleValue());
                } else {
                    isHit = isHit & (number.doubleValue() < max.doubleValue());
                }
            }

            if (negateCondition) {
                isHit = !isHit;
            }
        }
        LOG.trace(this + "isHit(" + number + ")=" + isHit);
        return isHit;
    }

    @Override
    public T getMin() {
        return min;
    }

    @Override
    public T getMax() {
        return max;
    }

    @Override
    public Converter<T> getConverter(){
        return converter;
    }

    @Override
    public boolean isRangeInclusive() {
        return rangeInclusive;
    }
}
