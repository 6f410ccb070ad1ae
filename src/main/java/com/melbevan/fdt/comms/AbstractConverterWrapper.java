package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.measure.UnitConverter;

import tec.units.ri.AbstractConverter;
import tec.units.ri.function.AddConverter;
import tec.units.ri.function.LogConverter;
import tec.units.ri.function.MultiplyConverter;
import tec.units.ri.function.RationalConverter;

/**
 * Adapts a library AbstractConverter so it can pass through Jackson. The wrapped converter itself
 * is never written out. Only a pair's halves, re-wrapped by type, are kept as a property.
 */
public class AbstractConverterWrapper extends AbstractConverter {
	
	protected static final double PI = 3.141592653589793;

	/** Singleton instance of the identity converter. */
	public static final AbstractConverter IDENTITY = new Identity();

	/**
	 * This is a wrapper for the tec.units.ri.AbstractConverter which is not 
	 * serializable (and cannot be serialized/deserialized with Jackson).<br>
	 * Wrapping it in Jackson @JsonIgnore annotation pre-empts serialization.
	 */
	@JsonIgnore
	private AbstractConverter abstractConverter;

	/**
	 * Wrapper around AbstractConverter.Pair to ensure correct wrapping of the inner converters
	 */
	private Pair pairConverter;
	/* Required by Jackson for de-serializing */
	public AbstractConverterWrapper() {}

	/**
	 * Wraps the given converter; if it is a pair, its inner converters are wrapped as well.
	 * @param abstractConverterToWrap the converter to wrap
	 */
	public AbstractConverterWrapper(AbstractConverter abstractConverterToWrap){
		// Kept for convert, inverse, equals, hashCode, toString and isLinear. It stays null when
		// the no-arg constructor is used, and all of those except convert and equals then throw
		// NullPointerException.
		this.abstractConverter = abstractConverterToWrap;
		/* The inner converters of a pair are wrapped explicitly so that the pair can be serialized */
		if(abstractConverterToWrap instanceof AbstractConverter.Pair) {
			// Each half goes through wrapUnitConverter. A half whose type has no wrapper is kept
			// as the original object.
			final AbstractConverter.Pair originalPair= (AbstractConverter.Pair) abstractConverterToWrap;
			final UnitConverter leftConverterWrapped = wrapUnitConverter(originalPair.getLeft());
			final UnitConverter rightConverterWrapped = wrapUnitConverter(originalPair.getRight());
			this.pairConverter = new Pair(leftConverterWrapped, rightConverterWrapped);
		}
	}

	@Override
	public AbstractConverter inverse() {
		// Returns the library's own inverse, not a wrapper.
		return abstractConverter.inverse();
	}

	@Override
	public double convert(final double value) {
		// A wrapper built by the no-arg constructor, as Jackson does, has no wrapped converter. It
		// can only convert through the pair's halves.
		if(abstractConverter == null && pairConverter != null) {
			return pairConverter.convert(value);
		}

		if(abstractConverter != null) {
			return abstractConverter.convert(value);
		}

		// With neither a wrapped converter nor a pair, every input maps to 0.
		return 0;
	}

	@Override
	public String toString() {
		return abstractConverter.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof AbstractConverterWrapper)) {
			return false;
		}
		final AbstractConverterWrapper that = (AbstractConverterWrapper) obj;

		// Equality looks only at the wrapped converter. Two wrappers whose wrapped converter is
		// null compare equal, whatever their pairs hold.
		return Objects.equals(this.abstractConverter, that.getAbstractConverter());
	}

	@Override
	public int hashCode() {
		return this.abstractConverter.hashCode();
	}

	@Override
	public boolean isLinear() {
		return this.abstractConverter.isLinear();
	}

	public AbstractConverter getAbstractConverter(){
		return this.abstractConverter;
	}

	public AbstractConverterWrapper getPairConverter(){
		return this.pairConverter;
	}

	/**
	 * The result applies c first, then this: left(right(v)) with left = this and right = c.
	 */
	@Override
	public AbstractConverterWrapper concatenate(final AbstractConverter c){
		//Retrieve the raw poly morphic type of UnitConverter and construct it wrapped
		final AbstractConverterWrapper cWrapped = new AbstractConverterWrapper(c);

		//If we want to concatenate with identity, do nothing
		if(cWrapped.getAbstractConverter() == IDENTITY){
			return this;
		}
		return new AbstractConverterWrapper.Pair(this, cWrapped);
	};

	/**
	 * Always false, even when the wrapped converter is an identity.
	 */
	public boolean isIdentity() {
		return false;
	}

	@Override
	public List<? extends UnitConverter> getConversionSteps() {
		final List<javax.measure.UnitConverter> result = new ArrayList<>();
		// Reports the wrapper as a single step, not the wrapped converter's own steps.
		result.add(this);
		return result;
	}

	/**
	 * The value is widened to double. Longs above 2^53 lose precision, so 2^53 + 1 converts as
	 * 2^53.
	 */
	public Number convert(final Number value){
		if(value != null) {
			return convert(value.doubleValue());
		}
		throw new IllegalArgumentException("Value cannot be null"); //$NON-NLS-1$
	}

	/**
	 * Wraps a unit converter in the wrapper matching its type
	 * @param uc the original unit converter
	 * @return wrapped unit converter, or the original one if no wrapper matches
	 */
	public static UnitConverter wrapUnitConverter(UnitConverter uc) {
		// The specific converter types are tested before the general AbstractConverter branch so
		// each gets its own wrapper. An AbstractConverterWrapper passed in is itself an
		// AbstractConverter and is wrapped again. Anything else is returned unchanged.
		if(uc instanceof RationalConverter) {
			RationalConverter rc = (RationalConverter) uc;
			uc = new RationalConverterWrapper(rc);
		} else if(uc instanceof MultiplyConverter) {
			MultiplyConverter mc = (MultiplyConverter) uc;
			uc = new MultiplyConverterWrapper(mc);
		} else if(uc instanceof AddConverter) {
			AddConverter ac = (AddConverter) uc;
			uc = new AddConverterWrapper(ac);
		} else if(uc instanceof LogConverter) {
			LogConverter lc = (LogConverter) uc;
			uc = new LogConverterWrapper(lc);
		} else if(uc instanceof AbstractConverter) {
			AbstractConverter ac = (AbstractConverter) uc;
			uc = new AbstractConverterWrapper(ac);
	}
		return uc;
	}

	/** A simple converter pair to mimic UnitConverter pair behavior. */
	public static final class Pair extends AbstractConverterWrapper {

		private final UnitConverter left;

		private final UnitConverter right;

		/**
		 * Both halves stay null. isLinear, convert, inverse, getConversionSteps, equals and
		 * hashCode then throw NullPointerException.
		 */
		public Pair() {
			this.left =  null;
			this.right =  null;
		}

		/**
		 * Creates a pair that applies the right converter first, then the left one.
		 */
		public Pair(final UnitConverter left, final UnitConverter right) {
			// The superclass fields stay null. A pair made here converts, compares and hashes only
			// through left and right.
			super();
			this.left =  left;
			this.right = right;
		}

		@Override
		public boolean isLinear() {
			// The composition is linear only when both halves are.
			return left.isLinear() && right.isLinear();
		}

		@Override
		public boolean isIdentity() {
			return false;
		}

		@Override
		public List<UnitConverter> getConversionSteps() {
			final List<UnitConverter> result = new ArrayList<UnitConverter>();
			// Steps are listed left first, although convert applies right first.
			final List<? extends UnitConverter> stepsLeft = left.getConversionSteps();
			final List<? extends UnitConverter> stepsRight = right.getConversionSteps();
			result.addAll(stepsLeft);
			result.addAll(stepsRight);
			return result;
		}

		@Override
		public AbstractConverterWrapper.Pair inverse() {
			// The inverse swaps the order and inverts each half. With left ×2 and right +3,
			// convert(1) = 2 × (1 + 3) = 8. The inverse computes 8 / 2 = 4, then 4 − 3 = 1.
			return new AbstractConverterWrapper.Pair(right.inverse(), left.inverse());
		}

		@Override
		public double convert(final double value) {
			return left.convert(right.convert(value));
		}

		@Override
		public boolean equals(final Object obj) {
			// For pairs built from two halves both wrapped converters are null, so this check
			// passes and the halves decide.
			if (!super.equals(obj))
				return false;
			if (!(obj instanceof AbstractConverterWrapper.Pair))
				return false;
			final AbstractConverterWrapper.Pair that = (AbstractConverterWrapper.Pair) obj;
			return (this.left.equals(that.left)) && (this.right.equals(that.right));
		}

		@Override
		public int hashCode() {
			// A sum, so swapped halves give the same hash. equals still tells them apart.
			return this.left.hashCode() + this.right.hashCode();
		}

		public UnitConverter getLeft() {
			return left;
		}

		public UnitConverter getRight() {
			return right;
		}
	}

	/** Default implementation of the identity constant. */
	private final static class Identity extends AbstractConverter {

		public boolean isIdentity() {
			return true;
		}

		@Override
		public Identity inverse() {
			return this;
		}

		@Override
		public double convert(final double value) {
			return value;
		}

		/**
		 * Concatenating with identity yields the other converter unchanged.
		 */
		@Override
		public UnitConverter concatenate(final UnitConverter converter) {
			return converter;
		}

		@Override
		public boolean equals(final Object obj) {
			// All Identity instances are equal, which keeps the constant hashCode of 0 consistent.
			return obj instanceof Identity;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public boolean isLinear() {
			return true;
		}
	}
};
