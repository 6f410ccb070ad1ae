/*
 * Records one KOEO test: an id, a min/max pressure spec, a range type naming the comparison, a
 * measured pressure and a flag. The constructor copies the spec limits and the measured value into
 * "original" fields. After that, working and original values change only through their own
 * setters. For example, new KOEOTestResult("A", 2.0f, 5.0f, BETWEEN, 3.5f) followed by
 * setMeasuredPressure(4.0f) leaves getOriginalMeasuredPressure() at 3.5.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

public class KOEOTestResult {
	private String koeoTestId;
	private float minPressureSpec;
	private float maxPressureSpec;
	private PressureSpecRangeType rangeType;
	private float measuredPressure;
	private boolean flagStatus;
	private float originalMeasuredPressure;
	private float originalMinPressureSpec;
	private float originalMaxPressureSpec;
	
	/**
	 * Nothing checks that minPressureSpec is below maxPressureSpec or that rangeType is non-null;
	 * values are stored as given.
	 */
	public KOEOTestResult(String koeoTestId, float minPressureSpec, float maxPressureSpec,
			PressureSpecRangeType rangeType, float measuredPressure) {
		super();
		this.koeoTestId = koeoTestId;
		this.minPressureSpec = minPressureSpec;
		this.maxPressureSpec = maxPressureSpec;
		this.rangeType = rangeType;
		this.measuredPressure = measuredPressure;
		this.originalMinPressureSpec = minPressureSpec;
		this.originalMaxPressureSpec = maxPressureSpec;
		this.originalMeasuredPressure = measuredPressure;
		// The flag always starts false, and only setFlagStatus changes it.
		this.flagStatus = false;
	}
	
	public float getOriginalMeasuredPressure() {
		return originalMeasuredPressure;
	}
	
	/**
	 * Writing an original value leaves the working value alone, and the reverse also holds.
	 */
	public void setOriginalMeasuredPressure(float orignialMeasuredPressure) {
		this.originalMeasuredPressure = orignialMeasuredPressure;
	}
	
	public void setOriginalMinPressureSpec(float orignialMinPressureSpec) {
		this.originalMinPressureSpec = orignialMinPressureSpec;
	}
	
	public void setOriginalMaxPressureSpec(float orignialMaxPressureSpec) {
		this.originalMaxPressureSpec = orignialMaxPressureSpec;
	}
	
	public float getOriginalMaxPressureSpec() {
		return originalMaxPressureSpec;
	}
	
	public float getOriginalMinPressureSpec() {
		return originalMinPressureSpec;
	}
	public final String getKoeoTestId() {
		return koeoTestId;
	}
	public final void setKoeoTestId(String koeoTestId) {
		this.koeoTestId = koeoTestId;
	}
	public final float getMinPressureSpec() {
		return minPressureSpec;
	}
	public final void setMinPressureSpec(float minPressureSpec) {
		this.minPressureSpec = minPressureSpec;
	}
	public final float getMaxPressureSpec() {
		return maxPressureSpec;
	}
	public final void setMaxPressureSpec(float maxPressureSpec) {
		this.maxPressureSpec = maxPressureSpec;
	}
	public PressureSpecRangeType getRangeType() {
		return rangeType;
	}
	public void setRangeType(PressureSpecRangeType rangeType) {
		this.rangeType = rangeType;
	}
	public final float getMeasuredPressure() {
		return measuredPressure;
	}
	public final void setMeasuredPressure(float measuredPressure) {
		this.measuredPressure = measuredPressure;
	}
	public final boolean isFlagStatus() {
		return flagStatus;
	}
	public final void setFlagStatus(boolean flagStatus) {
		this.flagStatus = flagStatus;
	}
	
}
