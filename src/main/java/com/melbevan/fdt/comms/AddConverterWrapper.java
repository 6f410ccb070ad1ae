package com.melbevan.fdt.comms;

import javax.measure.UnitConverter;

import tec.units.ri.AbstractConverter;
import tec.units.ri.function.AddConverter;
import tec.uom.lib.common.function.ValueSupplier;

/**
 * This is a wrapper for the tec.units.ri.function.AddConverter which is not 
 * serializable (and cannot be serialized/deserialized with Jackson).
 *<br>
 * <p>
 * Converter by an offset amount.
 * <br>
 */

public final class AddConverterWrapper extends AbstractConverter implements ValueSupplier<Double> {

	
	/** The offset. */
    private double offset = 0;

	/** Creates a wrapper with a zero offset. */
	public AddConverterWrapper() {
		// The offset stays 0. convert then returns its input unchanged.
		super();
	}

	/**
	 * Creates a wrapper taking the offset of the given AddConverter
	 * @param addConverterToWrap
	 */
	public AddConverterWrapper(AddConverter addConverterToWrap){
		super();
		// Only the offset is copied. The AddConverter itself is not kept.
		offset = addConverterToWrap.getOffset();
		if (offset == 0) {
			throw new IllegalArgumentException("Would result in identity converter"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates an {@code AddConverterWrapper} instance with specified offset.
	 * @param  offset the difference between the origins of the two scales or
	 *         the value to <b>add</b> to the fully converted
	 *         <code>double</code> to get the final <code>double</code>.
	 */
	public AddConverterWrapper(final double offset) {
		if (offset == 0) {
			throw new IllegalArgumentException("Would result in identity converter"); //$NON-NLS-1$
		}
		this.offset = offset;
	}

	/**
	 * Returns the offset value.
	 * @return the value added to the fully converted 
	 * <code>double</code> to get the final <code>double</code>.
	 */
	public double getOffset() {
		return this.offset;
	}

	/**
	 * Combines the offsets when concatenated with an AddConverter,
	 * otherwise delegates to the default concatenation.
	 */
	@Override public UnitConverter concatenate(final UnitConverter converter) {
		// For any other converter type the library's default concatenation is used.
		if(!( converter instanceof AddConverter)) {
			return super.concatenate(converter);
		}

		// Offsets add: +2 then +3 gives AddConverter(5). +2 then −2 gives IDENTITY.
		final double resultOffset = this.offset + ((AddConverter) converter).getOffset();
		return resultOffset == 0 ? IDENTITY : new AddConverter(resultOffset);
	}

	@Override
	public AddConverter inverse() {
		// Negating the offset undoes convert: +5 then −5 returns the input.
		return  new AddConverter(-this.offset);
	}

	@Override
	public double convert(final double value) {
		return value + this.offset;
			}

	@Override
	public String toString() {
		return "AddConverter" + '(' + this.offset + ')'; //$NON-NLS-1$
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof AddConverterWrapper)) {
			return false;
		}
		final AddConverterWrapper that = (AddConverterWrapper) obj;
		return Double.compare(this.offset, that.getOffset()) == 0;
	}

	@Override
	public int hashCode() {
		final long h = Double.doubleToLongBits(this.offset);
		return (int)(h ^ (h >>> 32));
	}

	/**
	 * Adding an offset breaks linearity. With offset 10, convert(1 + 1) = 12, but convert(1) +
	 * convert(1) = 22.
	 */
	@Override
	public boolean isLinear() {
		return false;
	}

	@Override
	public Double getValue() {
		// Exposes the offset as the supplied value, boxed.
		return Double.valueOf(offset);
	}
}
