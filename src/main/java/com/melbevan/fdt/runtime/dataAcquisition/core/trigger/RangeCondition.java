package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;

/**
 * A condition that holds while the decoded value of a signal lies in a range; a null bound leaves
 * that side open.
 *
 * @param <T> the type of the decoded value
 */
public interface RangeCondition<T extends Number> extends Condition {

    T getMin();

    T getMax();

    /**
     * @return the converter that decodes the signal's value
     */
    Converter<T> getConverter();

    /**
     * @return whether the bounds themselves lie in the range
     */
    boolean isRangeInclusive();
}
