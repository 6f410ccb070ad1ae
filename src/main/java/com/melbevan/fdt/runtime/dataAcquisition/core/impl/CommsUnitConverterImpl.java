/*
 * Wraps a numeric converter of a signal and turns each decoded value into a Double by applying a
 * javax.measure UnitConverter. The source and target units are only stored and reported; they play
 * no part in the conversion.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import javax.measure.Unit;
import javax.measure.UnitConverter;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;

/**
 * Decodes a signal's value with the signal's own converter and converts it into the target unit;
 * without a unit converter the value stays in the source unit.
 */
public class CommsUnitConverterImpl implements CommsUnitConverter {

    private final Converter<? extends Number> valueConverter;
    private final UnitConverter unitConverter;
    private final Unit<?> targetUnit;
    private final Unit<?> sourceUnit;

    public CommsUnitConverterImpl(final Converter<? extends Number> valueConverter, final UnitConverter unitConverter,
            final Unit<?> targetUnit, final Unit<?> sourceUnit) {
        this.valueConverter = valueConverter;
        this.unitConverter = unitConverter;
        this.targetUnit = targetUnit;
        this.sourceUnit = sourceUnit;
    }

    @Override
    public Signal getSignal() {
        return valueConverter.getSignal();
    }

    @Override
    public Double decode(final DaqEvent event) throws DiagnosticServerException {
        final Number value = valueConverter.decode(event);
        // A sample that does not carry the signal decodes to null, and that null is passed on
        // rather than converted.
        if (value == null) {
            return null;
        }
        // Example: with a unit converter that multiplies by 0.001, a decoded 2500 becomes 2.5;
        // with no unit converter it becomes 2500.0.
        return unitConverter == null ? value.doubleValue() : unitConverter.convert(value).doubleValue();
    }

    public UnitConverter getUnitConverter() {
        return unitConverter;
    }

    @Override
    public Unit<?> getOriginalUnit() {
        return sourceUnit;
    }

    @Override
    public Unit<?> getJavaUnit() {
        return targetUnit;
    }
}
