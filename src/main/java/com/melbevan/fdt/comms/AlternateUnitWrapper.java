/*
 * Makes a tec.units.ri AlternateUnit usable as an AbstractUnit by passing dimension, system
 * converter, system unit, base units, symbol, hash and equality through to the held unit, which
 * Jackson skips because of @JsonIgnore. Those delegating methods need the held unit to be
 * non-null.
 */
package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.measure.Dimension;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.AlternateUnit;

public class AlternateUnitWrapper<Q extends Quantity<Q>>  extends AbstractUnit<Q> {

	/**
	 * This is a wrapper for the tec.units.ri.unit.AlternateUnit which is not 
	 * serializable (and cannot be serialized/deserialized with Jackson).<br>
	 * Wrapping it in Jackson @JsonIgnore annotation pre-empts serialization.
	 */
	@JsonIgnore
	final private AlternateUnit<Q> parentUnit;
	
	/**
	 * Leaves the held unit null; only getParentUnit checks for that case.
	 */
	private AlternateUnitWrapper() {
		parentUnit = null;
	}

	/** Constructor for serialization of AlternateUnit, given a parent AlternateUnit */
	public AlternateUnitWrapper(AlternateUnit<Q> parentAlternateUnit) {
		this.parentUnit = parentAlternateUnit;
	}

	public Dimension getDimension() {
		return parentUnit.getDimension();
	}

	public UnitConverter getSystemConverter() {
		return parentUnit.getSystemConverter();
	}

	public AbstractUnit<Q> toSystemUnit() {
		return parentUnit.getSystemUnit();
	}

	public Map<? extends Unit<?>, Integer> getBaseUnits() {
		return parentUnit.getBaseUnits();
	}

	@Override
	public int hashCode() {
		return parentUnit.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (!(obj instanceof AlternateUnitWrapper))
			return false;
		
		@SuppressWarnings("unchecked")
		final AlternateUnitWrapper<Q> that = (AlternateUnitWrapper<Q>) obj;

		// Two wrappers are equal when their held units are equal, even if they are different
		// wrapper objects.
		return parentUnit.equals(that.getAlternateUnit());
	}
	
	public String getSymbol() {
		return getAlternateUnit().getSymbol();
	}
	
	public AbstractUnit<?> getParentUnit() {
		// Returns null instead of dereferencing when there is no held unit.
		return parentUnit == null ? null : getAlternateUnit().getParentUnit();
	}
	
	@JsonIgnore
	public AlternateUnit<Q> getAlternateUnit() {
		return parentUnit;
	}

	
}
