package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.measure.Dimension;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.BaseUnit;

/**
 * Delegates unit queries to a wrapped BaseUnit. That unit is never written out by Jackson.
 */
public class BaseUnitWrapper<Q extends Quantity<Q>>   extends AbstractUnit<Q> {
	

	/**
	 * This is a wrapper for the tec.units.ri.unit.BaseUnit which is not 
	 * serializable (and cannot be serialized/deserialized with Jackson).<br>
	 * Wrapping it in Jackson @JsonIgnore annotation pre-empts serialization.
	 */
	@JsonIgnore
	final private BaseUnit<Q> parentUnit;
	
	/**
	 * Leaves the wrapped unit null. Every delegate except getBaseUnit then throws
	 * NullPointerException.
	 */
	private BaseUnitWrapper(){
		parentUnit = null;
	}
	
	/** Constructor for serialization of base-unit, given a parent base-unit */
	public BaseUnitWrapper(BaseUnit<Q> parentBaseUnit){
		this.parentUnit = parentBaseUnit;
	}
	
	public Dimension getDimension() {
		return this.parentUnit.getDimension();
	}

	public UnitConverter getSystemConverter() {
		return this.parentUnit.getSystemConverter();
	}

	/**
	 * Returns the wrapped unit's system unit.
	 */
	public AbstractUnit<Q> toSystemUnit() {
		return this.parentUnit.getSystemUnit();
	}

	public Map<? extends Unit<?>, Integer> getBaseUnits() {
		return this.parentUnit.getBaseUnits();
	}

	@Override
	public int hashCode() {
		// Hash and equality both come from the wrapped unit, so wrappers of equal units are equal.
		return this.parentUnit.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof BaseUnitWrapper)) {
			return false;
		}
		
		@SuppressWarnings("unchecked")
		BaseUnitWrapper<Q> that = (BaseUnitWrapper<Q>) obj;
		
		return this.parentUnit.equals(that.getBaseUnit());
	}

	public String getSymbol() {
		// Reads the symbol through getBaseUnit.
		return getBaseUnit().getSymbol();
	}
	
	@JsonIgnore
	public BaseUnit<Q> getBaseUnit(){
		return this.parentUnit;
	}

}
