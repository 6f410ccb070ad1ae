/*
 * Multiplies values by the ratio dividend/divisor as a linear unit converter built from two
 * doubles or a library RationalConverter. The checking constructors require a positive divisor and
 * unequal parts. inverse keeps the divisor positive by moving the sign onto the dividend.
 * concatenate merges with plain RationalConverters by multiplying the parts and reducing them by
 * their greatest common divisor.
 */
package com.melbevan.fdt.comms;

import javax.measure.UnitConverter;

import tec.units.ri.AbstractConverter;
import tec.units.ri.function.RationalConverter;
import tec.units.ri.internal.MathUtil;
import tec.uom.lib.common.function.ValueSupplier;

@SuppressWarnings({"NullableProblems"})
public final class RationalConverterWrapper extends AbstractConverter implements ValueSupplier<Double> {

    private final double dividend;

    private final double divisor;

    @Override
    public UnitConverter concatenate(UnitConverter that) {
        // For example, this 2/3 with that 3/4 gives 6/12, which gcd 6 reduces to 1/2, so a new
        // RationalConverter(1, 2) is returned; any other converter type goes to the superclass.
        if (!(that instanceof RationalConverter)) return super.concatenate(that);
        RationalConverter that1 = (RationalConverter) that;
        double dividend = this.getDividend() * that1.getDividend();
        double divisor = this.getDivisor() * that1.getDivisor();
        double gcd = MathUtil.gcd(dividend, divisor);
        dividend /= gcd;
        divisor /= gcd;
        // Returns IDENTITY only when the reduced parts are equal.
        return dividend == divisor ? AbstractConverter.IDENTITY : new RationalConverter(dividend, divisor);
    }

    // Both parts are 0.0, so convert yields NaN for any input.
    public RationalConverterWrapper() {
        this.divisor = 0.0;
        this.dividend = 0.0;
    }

    public RationalConverterWrapper(RationalConverter converter) {
        this.dividend = converter.getDividend();
        this.divisor = converter.getDivisor();
        if(this.divisor <= 0.0) throw new IllegalArgumentException("Negative or zero divisor");
        if(dividend == divisor) throw new IllegalArgumentException("Would result in identity converter");
    }

    public RationalConverterWrapper(double dividend, double divisor) {
        if(divisor <= 0.0) throw new IllegalArgumentException("Negative or zero divisor");
        // Rejects equal pairs, e.g. 3 and 3.
        if(dividend == divisor) throw new IllegalArgumentException("Would result in identity converter");
        this.dividend = dividend;
        this.divisor = divisor;
    }

    // The long arguments are widened to double before the constructor's checks.
    public static RationalConverterWrapper of(long dividend, long divisor) {
        return new RationalConverterWrapper(dividend, divisor);
    }

    public static RationalConverterWrapper of(double dividend, double divisor) {
        return new RationalConverterWrapper(dividend, divisor);
    }

    public double getDividend() {
        return this.dividend;
    }

    public double getDivisor() {
        return divisor;
    }


    @Override
    public double convert(double value) {
        return value * (dividend / divisor);
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    // Swaps the parts, and if the dividend is negative negates both so the divisor stays positive;
    // -3/4 becomes -4/3. A zero dividend would become a zero divisor, which the constructor
    // rejects.
    @Override
    public RationalConverterWrapper inverse() {
        return (int)Math.signum(this.dividend) == -1 ? new RationalConverterWrapper(MathUtil.negateExact(this.getDivisor()), MathUtil.negateExact(this.getDividend())) : new RationalConverterWrapper(this.getDivisor(), this.getDividend());
    }

    @Override
    public String toString() {
        return "RationalConverterWrapper(" + dividend + "," + divisor + ")";
    }

    // Compares the parts separately, so 1/2 and 2/4 are not equal although they convert alike.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RationalConverterWrapper)) return false;
        RationalConverterWrapper that = (RationalConverterWrapper) o;
        return Double.compare(this.dividend, that.getDividend()) == 0 && Double.compare(this.divisor, that.getDivisor()) == 0;
    }

    @Override
    public int hashCode() {
        return ((Double)dividend).hashCode() + ((Double)dividend).hashCode();
    }

    @Override
    public Double getValue() {
        return this.getAsDouble();
    }

    // 3/4 gives 0.75, the same quotient convert multiplies by.
    public double getAsDouble() {
        return this.getDividend() / this.getDivisor();
    }
}
