/*
 * Holds one KOEO test step: its id, a minimum and maximum pressure spec, a PressureSpecRangeType,
 * the measured pressure and a flag. The constructor also stores original copies of the spec and
 * the measurement. The plain setters then change only the working values, and the originals keep
 * the first values unless their own setters are called. The flag starts false and changes only
 * through setFlagStatus, and nothing here checks the measurement against the spec.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

public class KOEOTestResult {
	private String koeoTestId;
	private float minPressureSpec;
	private float maxPressureSpec;
	/**
	 * Which of the five PressureSpecRangeType kinds pairs with the min and max; it is stored and
	 * returned only, never evaluated here.
	 */
	private PressureSpecRangeType rangeType;
	private float measuredPressure;
	private boolean flagStatus;
	/**
	 * Filled from the constructor's measuredPressure; setMeasuredPressure does not touch it.
	 */
	private float originalMeasuredPressure;
	private float originalMinPressureSpec;
	private float originalMaxPressureSpec;
	
	
	/**
	 * For example, new KOEOTestResult(id, 2.0f, 4.0f, BETWEEN, 3.1f) starts with min and original
	 * min at 2.0, max and original max at 4.0, measured and original measured at 3.1, and flag
	 * false. A later setMeasuredPressure(3.5f) leaves getOriginalMeasuredPressure at 3.1.
	 */
	public KOEOTestResult(String koeoTestId, float minPressureSpec,
			float maxPressureSpec, PressureSpecRangeType rangeType, float measuredPressure) {
		this.koeoTestId = koeoTestId;
		this.minPressureSpec = minPressureSpec;
		this.maxPressureSpec = maxPressureSpec;
		this.rangeType = rangeType;
		this.measuredPressure = measuredPressure;
		originalMinPressureSpec = minPressureSpec;
		originalMaxPressureSpec = maxPressureSpec;
		originalMeasuredPressure = measuredPressure;
		flagStatus = false;
	}
	
	public float getOriginalMeasuredPressure() {
		return originalMeasuredPressure;
	}
	
	/**
	 * Overwrites the snapshot, after which the original no longer holds the constructor value.
	 */
	public void setOriginalMeasuredPressure(float orignialMeasuredPressure) {
		this.originalMeasuredPressure = orignialMeasuredPressure;
	}
	
	/**
	 * Changes only the original minimum; getMinPressureSpec still returns the working value.
	 */
	public void setOriginalMinPressureSpec(float orignialMinPressureSpec) {
		this.originalMinPressureSpec = orignialMinPressureSpec;
	}
	
	/**
	 * Changes only the original maximum; getMaxPressureSpec still returns the working value.
	 */
	public void setOriginalMaxPressureSpec(float originalMaxPressureSpec) {
		this.originalMaxPressureSpec = originalMaxPressureSpec;
	}
	
	public float getOriginalMaxPressureSpec() {
		return this.originalMaxPressureSpec ;
	}
	
	public float getOriginalMinPressureSpec() {
		return this.originalMinPressureSpec ;
	}
	
	
	
	/**
	 * @return the koeoTestId
	 */
	public final String getKoeoTestId() {
		return koeoTestId;
	}
	
	/**
	 * @param koeoTestId the koeoTestId to set
	 */
	public final void setKoeoTestId(String koeoTestId) {
		this.koeoTestId = koeoTestId;
	}
	
	/**
	 * @return the minPressureSpec
	 */
	public final float getMinPressureSpec() {
		return minPressureSpec;
	}
	
	/**
	 * @param minPressureSpec the minPressureSpec to set
	 */
	public final void setMinPressureSpec(float minPressureSpec) {
		this.minPressureSpec = minPressureSpec;
	}
	
	/**
	 * @return the maxPressureSpec
	 */
	public final float getMaxPressureSpec() {
		return maxPressureSpec;
	}
	
	/**
	 * @param maxPressureSpec the maxPressureSpec to set
	 */
	public final void setMaxPressureSpec(float maxPressureSpec) {
		this.maxPressureSpec = maxPressureSpec;
	}
	
	/**
	 * @return the rangeType
	 */
	public PressureSpecRangeType getRangeType() {
		return rangeType;
	}

	/**
	 * @param rangeType the rangeType to set
	 */
	public void setRangeType(PressureSpecRangeType rangeType) {
		this.rangeType = rangeType;
	}

	/**
	 * @return the measuredPressure
	 */
	public final float getMeasuredPressure() {
		return measuredPressure;
	}
	
	/**
	 * @param measuredPressure the measuredPressure to set
	 */
	public final void setMeasuredPressure(float measuredPressure) {
		this.measuredPressure = measuredPressure;
	}

	/**
	 * @return the flagStatus
	 */
	public final boolean isFlagStatus() {
		return flagStatus;
	}

	/**
	 * @param flagStatus the flagStatus to set
	 */
	public final void setFlagStatus(boolean flagStatus) {
		this.flagStatus = flagStatus;
	}
}
