package com.melbevan.fdt.comms;

import tec.units.ri.AbstractConverter;
import tec.units.ri.function.ExpConverter;
import tec.units.ri.function.LogConverter;
import tec.units.ri.internal.MathUtil;
import tec.uom.lib.common.function.ValueSupplier;

@SuppressWarnings({"NullableProblems", "unused"})
public final class LogConverterWrapper extends AbstractConverter implements ValueSupplier<String> {

    /**
     * Base of the logarithm.
     *
     * @serial
     */
    private double base;

    /**
     * Natural logarithm of the logarithm base (for efficient
     * conversion).
     *
     * @serial
     */
    private double logOfBase;

    public LogConverterWrapper() {
        this.base = 0.0;
        this.logOfBase = MathUtil.log(base);
    }

    public LogConverterWrapper(LogConverter converter) {
        this.base = converter.getBase();
        this.logOfBase = MathUtil.log(base);
    }

    /**
     * Creates a mathematical logarithm converter having the specified base.
     *
     * @see tec.units.ri.function.LogConverter
     */
    public LogConverterWrapper(double base) {
        this.base = base;
        this.logOfBase = MathUtil.log(base);
    }

    public double getBase() {
        return this.base;
    }

    // Returns the matching exponential with the same base.
    @Override
    public AbstractConverter inverse() {
        return new ExpConverter(base);
    }


    // Computes ln(value) / ln(base), for example base 10 and value 1000 give 3.
    @Override
    public double convert(double value) {
        return MathUtil.log(value) / logOfBase;
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public String toString() {
        // Only a base of exactly e prints as "ln".
        if (base == Math.E) {
            return "ln";
        }

        return "Log(" + base + ")";
    }

    // Converters are equal when their bases are exactly the same, matching hashCode.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LogConverterWrapper)) return false;
        LogConverterWrapper that = (LogConverterWrapper) o;
        return Double.doubleToLongBits(this.base) == Double.doubleToLongBits(that.getBase());
    }

    @Override
    public int hashCode() {
        long v = Double.doubleToLongBits(this.base);
        return (int) (v ^ (v >>> 32));
    }

    // The value supplied is the display text, such as "ln" or "Log(10.0)".
    @Override
    public String getValue() {
        return this.toString();
    }
}
