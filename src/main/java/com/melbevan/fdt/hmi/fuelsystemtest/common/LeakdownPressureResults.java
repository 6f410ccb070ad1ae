package com.melbevan.fdt.hmi.fuelsystemtest.common;

/**
 * Display-side leakdown values. Everything except the timer is held as text, and nothing here
 * parses or validates it. Unlike FuelPressureLeakdownResult, pressureDrop here is a String.
 */
public class LeakdownPressureResults {
	
	private String pumpStatus;
	private long timer;
	private String pressureDrop;
	private SpecifiedAndMeasuredPressure spMeasuredPress;
	private String flpKOEOValues;
	private String flpKOERValues;
	private String frpKOERValues;
	
	/**
	 * @return the pumpStatus
	 */
	public String getPumpStatus() {
		return pumpStatus;
	}
	/**
	 * @param pumpStatus the pumpStatus to set
	 */
	public void setPumpStatus(String pumpStatus) {
		this.pumpStatus = pumpStatus;
	}
	/**
	 * @return the timer
	 */
	public long getTimer() {
		return timer;
	}
	/**
	 * @param timer the timer to set
	 */
	public void setTimer(long timer) {
		this.timer = timer;
	}
	/**
	 * @return the pressureDrop
	 */
	public String getPressureDrop() {
		return pressureDrop;
	}
	/**
	 * @param pressureDrop the pressureDrop to set
	 */
	public void setPressureDrop(String pressureDrop) {
		this.pressureDrop = pressureDrop;
	}
	/**
	 * @return the spMeasuredPress
	 */
	public SpecifiedAndMeasuredPressure getSpMeasuredPress() {
		return spMeasuredPress;
	}
	/**
	 * @param spMeasuredPress the spMeasuredPress to set
	 */
	public void setSpMeasuredPress(SpecifiedAndMeasuredPressure spMeasuredPress) {
		this.spMeasuredPress = spMeasuredPress;
	}
	/**
	 * @return the flpKOEOValues
	 */
	public String getflpKOEOValues() {
		return flpKOEOValues;
	}
	/**
	 * @param flpKOEOValues the flpKOEOValues to set
	 */
	public void setflpKOEOValues(String flpKOEOValues) {
		this.flpKOEOValues = flpKOEOValues;
	}
	/**
	 * @return the flpKOERValues
	 */
	public String getflpKOERValues() {
		return flpKOERValues;
	}
	/**
	 * @param flpKOERValues the flpKOERValues to set
	 */
	public void setflpKOERValues(String flpKOERValues) {
		this.flpKOERValues = flpKOERValues;
	}
	/**
	 * @return the frpKOERValues
	 */
	public String getfrpKOERValues() {
		return frpKOERValues;
	}
	/**
	 * @param frpKOERValues the frpKOERValues to set
	 */
	public void setfrpKOERValues(String frpKOERValues) {
		this.frpKOERValues = frpKOERValues;  
	}
	
	
	
}
