package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

/**
 * Plain holder for one named DID reading: a numeric value and its unit string. The setters do no
 * checks; the fields stay null or 0.0 until set.
 */
public class AncillaryDidCollection {
	private String didName;
	private double didValue;
	private String unit;
	
	/**
	 * @return the didName
	 */
	public String getDidName() {
		return didName;
	}
	/**
	 * @param didName the didName to set
	 */
	public void setDidName(String didName) {
		this.didName = didName;
	}
	/**
	 * @return the didValue
	 */
	public double getDidValue() {
		return didValue;
	}
	/**
	 * @param didValue the didValue to set
	 */
	public void setDidValue(double didValue) {
		this.didValue = didValue;
	}
	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
