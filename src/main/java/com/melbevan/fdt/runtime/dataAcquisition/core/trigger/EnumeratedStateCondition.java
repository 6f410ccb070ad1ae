package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

import java.util.Set;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;

/**
 * A condition on a signal whose decoded value is one of a set of states.
 */
public interface EnumeratedStateCondition extends Condition {

    Set<Integer> getStates();

    Converter<? extends Number> getConverter();
}
