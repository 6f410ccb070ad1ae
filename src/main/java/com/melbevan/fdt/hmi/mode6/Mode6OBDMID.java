package com.melbevan.fdt.hmi.mode6;

/**
 * One Mode 6 test result of an OBDMID: its test ID, description, value, limits and units, as the
 * page shows it.
 */
public class Mode6OBDMID {

	private String testID;
	private String description;
	private Double min;
	private Double max;
	private Double value;
	private String units;

	public String getTestID() {
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
}
