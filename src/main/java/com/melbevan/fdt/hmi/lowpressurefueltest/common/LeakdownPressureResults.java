/*
 * Holds leakdown results in display form: the pump status, a timer, and the pressure drop plus
 * KOEO/KOER FLP and FRP values as strings, along with a SpecifiedAndMeasuredPressure pair. Fields
 * are only stored and returned; no parsing, formatting or validation happens here.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

public class LeakdownPressureResults {

	  private String pumpStatus;
	  
	  private long timer;
	  
	  /**
	   * Kept as text, unlike the float pressureDrop in FuelPressureLeakdownResult, so the setter
	   * decides any number formatting and unit.
	   */
	  private String pressureDrop;
	  
	  private SpecifiedAndMeasuredPressure spMeasuredPress;
	  
	  private String flpKOEOValues;
	  
	  private String flpKOERValues;
	  
	  private String frpKOERValues;

	public String getPumpStatus() {
		return pumpStatus;
	}

	public void setPumpStatus(String pumpStatus) {
		this.pumpStatus = pumpStatus;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public String getPressureDrop() {
		return pressureDrop;
	}

	public void setPressureDrop(String pressureDrop) {
		this.pressureDrop = pressureDrop;
	}

	public SpecifiedAndMeasuredPressure getSpMeasuredPress() {
		return spMeasuredPress;
	}

	public void setSpMeasuredPress(SpecifiedAndMeasuredPressure spMeasuredPress) {
		this.spMeasuredPress = spMeasuredPress;
	}

	/**
	 * Unlike the other accessors here, these names keep the field's lowercase start after get or
	 * set, and callers must use these exact names.
	 */
	public String getflpKOEOValues() {
		return flpKOEOValues;
	}

	public void setflpKOEOValues(String flpKOEOValues) {
		this.flpKOEOValues = flpKOEOValues;
	}

	public String getflpKOERValues() {
		return flpKOERValues;
	}

	public void setflpKOERValues(String flpKOERValues) {
		this.flpKOERValues = flpKOERValues;
	}

	public String getfrpKOERValues() {
		return frpKOERValues;
	}

	public void setfrpKOERValues(String frpKOERValues) {
		this.frpKOERValues = frpKOERValues;
	}

}
