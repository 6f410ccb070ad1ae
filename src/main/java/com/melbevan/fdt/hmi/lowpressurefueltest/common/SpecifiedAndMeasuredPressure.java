/*
 * Pairs a specified pressure with a measured one, both stored as strings, so the caller decides
 * any formatting or units.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

public class SpecifiedAndMeasuredPressure {

	private String specifiedPress;
	
	private String measurePressFLP;

	public String getSpecifiedPress() {
		return specifiedPress;
	}

	public void setSpecifiedPress(String specifiedPress) {
		this.specifiedPress = specifiedPress;
	}

	public String getMeasurePressFLP() {
		return measurePressFLP;
	}

	public void setMeasurePressFLP(String measurePressFLP) {
		this.measurePressFLP = measurePressFLP;
	}

}
