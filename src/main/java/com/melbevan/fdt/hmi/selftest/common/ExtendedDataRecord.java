package com.melbevan.fdt.hmi.selftest.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.fdt.application.core.utils.UnitsConverter;

/**
 * Easy retrieval of ExtendedDataRecord. This class stores the unique ExtendedDataRecord(did info)
 */
public class ExtendedDataRecord {
	
	/**
	 * Id Number For an Extended Data Record
	 */
	private int recordNum;
	
	/**
	 * Name For an Extended Data Record
	 */
	private String name;
	
	/**
	 * Description For an Extended Data Record
	 */
	private String desc;
	
	/**
	 *  Value For an Extended Data Record
	 */
	private String value;
	
	/**
	 * Units For an Extended Data Record
	 */
	private String units;
	
	/**
	 * User settings for an Extended Data Record 
	 */
	@JsonIgnore
	private UnitsConverter unitsConverter = null;

	/**
	 * The description always starts as the name and has no setter, so it is fixed at construction.
	 * The units converter starts null and must be set separately.
	 */
	public ExtendedDataRecord(int recNum,String name,String value,String unit){
		super();
		this.recordNum=recNum;
		this.name=name;
		this.value=value;
		this.units=unit;
		desc = name;
	}
	
	/**
	 * RecordNum
	 * @return Record Num
	 */
	public int getRecordNum() {
		return recordNum;
	}

	/**
	 * Name
	 * @return name
	 */
	public String getName() {
		return name;
	}	

	/**
	 * User unit settings for Extended Data Record 
	 * @return user unit settings 
	 */
	public UnitsConverter getUnitsConverter() {
		return unitsConverter;
	}

	/**
	 * Sets user unit settings for Extended Data Record 
	 * 
	 * @param unitsConverter
	 */
	public void setUnitsConverter(UnitsConverter unitsConverter) {
		this.unitsConverter = unitsConverter;
	}

	/**
	 * Units Setting For Extended Data Record 
	 * @return
	 */
	public String getUnit() {
		return units;
	}

	/** 
	 * Gets the Description For Extended Data Record
	 * 
	 * @return desc of Extended Data Record
	 */
	public String getDesc() {
		return desc;
	}

	/** 
	 * Value For Extended Data Record
	 * 
	 * @return value
	 */
	public String getValue() {

		return value;
	}
	
	/** 
	 * sets value for Extended Data Record
	 * 
	 * @param value 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A null value prints as the text null. Units and the record number are not included in
		// the output.
		String data = "null";
		if (this.getValue() != null) {
			data = this.getValue();
		}
		return String.format(
				"[Desc: %s, Value: %s]",
				this.getName(), data);
	}


	/**
	 * Replaces the units given at construction. The units converter is not touched by this call.
	 */
	public void setUnits(String units) {
		this.units=units;
	}
}
