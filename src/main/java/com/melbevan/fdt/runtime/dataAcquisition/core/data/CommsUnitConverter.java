package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import javax.measure.Unit;

/**
 * A converter that decodes a signal's value and converts it from the signal's unit into a
 * target unit.
 */
public interface CommsUnitConverter extends Converter<Double> {

    /** @return the unit the signal's values come in */
    Unit<?> getOriginalUnit();

    /** @return the unit the values are converted into */
    Unit<?> getJavaUnit();
}
