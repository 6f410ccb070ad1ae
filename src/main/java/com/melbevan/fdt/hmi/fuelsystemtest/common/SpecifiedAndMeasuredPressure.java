package com.melbevan.fdt.hmi.fuelsystemtest.common;

/**
 * Pairs a specified pressure with a measured one, both held as text. No parsing or unit handling
 * happens here.
 */
public class SpecifiedAndMeasuredPressure {
	
	private String specifiedPress;
	private String measurePressFLP;
	/**
	 * @return the specifiedPress
	 */
	public String getSpecifiedPress() {
		return specifiedPress;
	}
	/**
	 * @param specifiedPress the specifiedPress to set
	 */
	public void setSpecifiedPress(String specifiedPress) {
		this.specifiedPress = specifiedPress;
	}
	/**
	 * @return the measurePressFLP
	 */
	public String getMeasurePressFLP() {
		return measurePressFLP;
	}
	/**
	 * @param measurePressFLP the measurePressFLP to set
	 */
	public void setMeasurePressFLP(String measurePressFLP) {
		this.measurePressFLP = measurePressFLP;
	}
	
	

}
