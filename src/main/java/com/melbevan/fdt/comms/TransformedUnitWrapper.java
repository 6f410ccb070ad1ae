/*
 * Adapts a TransformedUnit as an AbstractUnit by passing dimension, system converter, system unit,
 * base units, symbol, converter, hashing and equality straight to the wrapped unit. The wrapped
 * unit field is marked @JsonIgnore, so Jackson leaves it out when it serializes the wrapper.
 */
package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.measure.Dimension;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.TransformedUnit;
import tec.uom.lib.common.function.UnitConverterSupplier;

/**
 * TransformedUnitWrapper is a wrapper class for TransformedUnit. Output of this class should be suitable for JSON serializability
 */
public class TransformedUnitWrapper<Q extends Quantity<Q>> extends AbstractUnit<Q> implements UnitConverterSupplier {

	/**
	 * Skipped by Jackson, but the wrapper's own getters still expose data taken from this unit.
	 */
	@JsonIgnore
	private final TransformedUnit<Q> transformedUnit;

	/**
	 * An instance built here wraps no unit. Of the delegating methods, only getParentUnit checks
	 * for that and returns null; the others dereference the field directly.
	 */
	private TransformedUnitWrapper() {
		this.transformedUnit = null;
	}

	/**
	 * constructs new TransformedUnitWrapper based on supplied transformedUnit parameter
	 */
	public TransformedUnitWrapper(TransformedUnit<Q> transformedUnit) {
		this.transformedUnit = transformedUnit;
	}
	
	@Override
	public Dimension getDimension() {
		return transformedUnit.getDimension();
	}
	
	@Override
	public UnitConverter getSystemConverter() {
		return transformedUnit.getSystemConverter();
	}
	
	@Override
	public AbstractUnit<Q> toSystemUnit() {
		return transformedUnit.getSystemUnit();
	}
	
	@Override
	public Map<? extends Unit<?>, Integer> getBaseUnits() {
		return transformedUnit.getBaseUnits();
	}
	
	@Override
	public int hashCode() {
		return transformedUnit.hashCode();
	}
	
	/**
	 * Equality, like hashCode, comes from the wrapped unit, so two wrappers around equal units are
	 * equal and hash alike. Any object that is not a TransformedUnitWrapper, including a bare
	 * TransformedUnit, is unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if(this == other)
		{
			return true;
		}
		else if(!(other instanceof TransformedUnitWrapper))
		{
			return false;
		}
		else
		{
			TransformedUnitWrapper<?> otherWrapper = (TransformedUnitWrapper<?>)other;
			return this.transformedUnit.equals(otherWrapper.getTransformedUnit());
		}
	}
	
	@Override
	public String getSymbol() {
		return this.getTransformedUnit().getSymbol();
	}
	
	public Unit<Q> getParentUnit() {
		// Returns null when no unit is wrapped; otherwise it returns the wrapped unit's parent.
		return this.transformedUnit == null ? null : this.transformedUnit.getParentUnit();
	}
	
	public TransformedUnit<Q> getTransformedUnit() {
		return transformedUnit;
	}

	@Override
	public UnitConverter getConverter() { return this.transformedUnit.getConverter(); }

}
