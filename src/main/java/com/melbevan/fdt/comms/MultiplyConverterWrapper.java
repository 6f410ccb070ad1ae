/*
 * Scales values by a fixed factor as a linear unit converter, wrapping a library
 * MultiplyConverter's factor. The checking constructors reject a factor of exactly 1.0.
 * concatenate merges with plain MultiplyConverters. equals and hashCode both rest on the factor
 * alone.
 */
package com.melbevan.fdt.comms;

import javax.measure.UnitConverter;

import tec.units.ri.AbstractConverter;
import tec.units.ri.function.MultiplyConverter;
import tec.uom.lib.common.function.ValueSupplier;

@SuppressWarnings({"NullableProblems"})
public final class MultiplyConverterWrapper extends AbstractConverter implements ValueSupplier<Double> {
    // Not final, but only the constructors assign it.
    private double factor;

    // Only a plain MultiplyConverter is merged; anything else goes to the superclass. For example
    // factor 4 with 0.25 gives 1, so IDENTITY is returned.
    @Override
    public UnitConverter concatenate(UnitConverter that) {
        if (!(that instanceof MultiplyConverter)) return super.concatenate(that);
        double result = this.factor * ((MultiplyConverter) that).getFactor();
        return result == 1.0 ? AbstractConverter.IDENTITY : new MultiplyConverter(result);
    }

    // Leaves the factor at 0.0, so convert maps every finite value to 0.
    public MultiplyConverterWrapper() {
        this.factor = 0.0;
    }

    public MultiplyConverterWrapper(MultiplyConverter converter) {
        this.factor = converter.getFactor();
        // Rejects factor 1.0, which would be the identity.
        if(this.factor == 1.0) throw new IllegalArgumentException("Would result in identity converter");
    }

    public MultiplyConverterWrapper(double factor) {
        if(factor == 1.0) throw new IllegalArgumentException("Would result in identity converter");
        this.factor = factor;
    }

    public double getFactor() {
        return this.factor;
    }

    // Builds the reciprocal through the checking constructor, so factor 4 gives 0.25, while factor
    // 0.0 gives Infinity.
    @Override
    public MultiplyConverterWrapper inverse() {
        return new MultiplyConverterWrapper(1 / factor);
    }


    @Override
    public double convert(double value) {
        return value * factor;
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public String toString() {
        return "MultiplyConverter(" + factor + ")";
    }

    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching the
    // bit-based hashCode.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultiplyConverterWrapper)) return false;
        MultiplyConverterWrapper that = (MultiplyConverterWrapper) o;
        return Double.compare(this.factor, that.getFactor()) == 0;
    }

    @Override
    public int hashCode() {
        long v = Double.doubleToLongBits(this.factor);
        return (int) (v ^ (v >>> 32));
    }

    // Exposes the raw factor, boxed.
    @Override
    public Double getValue() {
        return this.factor;
    }
}
