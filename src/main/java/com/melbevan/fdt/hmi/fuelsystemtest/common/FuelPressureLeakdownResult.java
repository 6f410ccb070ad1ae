/*
 * Holds one fuel pressure leakdown outcome: the MeasurePressure gauge definition, pump status, a
 * timer, the pressure drop and its original value, a list of KOEO step results, and KOEO and KOER
 * FRP final pressure readings, each kept both as a working and an original value. Callers fill it
 * through setters and addKoeoTestResult, and no field is derived from another. equals and hashCode
 * cover all ten fields in the same order, so results holding the same values behave as one key in
 * hash collections. compareTo treats every pair as equal.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FuelPressureLeakdownResult implements Comparable<FuelPressureLeakdownResult> {

	/**
	 * Compared in equals and hashCode through MeasurePressure's own equals and hashCode.
	 */
	private MeasurePressure measurePressure;
	private String pumpStatus;
	private long timer;
	private float pressureDrop;
	/**
	 * Starts as an empty list so addKoeoTestResult can append without a prior set;
	 * setKoeoTestResult swaps in the caller's list instead.
	 */
	private List<KOEOTestResult> koeoTestResult = new ArrayList<>();
	/**
	 * Kept beside pressureDrop, but nothing here copies one into the other, so each must be set on
	 * its own.
	 */
	private float originalPressureDrop;
	private float koeoFRPFinalPressureReading;
	private float koeoFRPOriginalFinalPressureReading;
	/**
	 * Boxed Float, so the KOER readings can stay null until set, unlike the primitive KOEO
	 * readings, which default to 0.0.
	 */
	private Float koerFRPFinalPressureReading;
	private Float koerFRPOriginalFinalPressureReading;

	public float getOriginalPressureDrop() {
		return originalPressureDrop;
	}

	public void setOriginalPressureDrop(float originalPressureDrop) {
		this.originalPressureDrop = originalPressureDrop;
	}

	/**
	 * @return the measurePressure
	 */
	public final MeasurePressure getMeasurePressure() {
		return measurePressure;
	}

	/**
	 * @param measurePressure
	 *            the measurePressure to set
	 */
	public final void setMeasurePressure(MeasurePressure measurePressure) {
		this.measurePressure = measurePressure;
	}

	/**
	 * @return the pumpStatus
	 */
	public final String getPumpStatus() {
		return pumpStatus;
	}

	/**
	 * @param pumpStatus the pumpStatus to set
	 */
	public final void setPumpStatus(String pumpStatus) {
		this.pumpStatus = pumpStatus;
	}

	/**
	 * @return the timer
	 */
	public final long getTimer() {
		return timer;
	}

	/**
	 * @param timer the timer to set
	 */
	public final void setTimer(long timer) {
		this.timer = timer;
	}

	/**
	 * @return the pressureDrop
	 */
	public final float getPressureDrop() {
		return pressureDrop;
	}

	/**
	 * @param pressureDrop the pressureDrop to set
	 */
	public final void setPressureDrop(float pressureDrop) {
		this.pressureDrop = pressureDrop;
	}

	/**
	 * @param koeoTestResult the KOEO test result to be added
	 */
	public final void addKoeoTestResult(KOEOTestResult koeoTestResult) {
		// Appends to whatever list is current, including one handed in through setKoeoTestResult;
		// duplicates are kept and insertion order is preserved.
		this.koeoTestResult.add(koeoTestResult);
	}

	/**
	 * @return the koeoTestResult
	 */
	public final List<KOEOTestResult> getKoeoTestResult() {
		// Returns the live list, not a copy, so a caller's changes show up in this result and in
		// its equals and hashCode.
		return koeoTestResult;
	}

	/**
	 * @param koeoTestResult the koeoTestResult to set
	 */
	public final void setKoeoTestResult(List<KOEOTestResult> koeoTestResult) {
		// Stores the given list by reference, so later edits through the caller's handle change
		// this result.
		this.koeoTestResult = koeoTestResult;
	}

	/**
	 * Every pair compares as 0. A TreeSet or TreeMap keyed on this type therefore holds at most
	 * one entry, and a stable sort leaves the order unchanged.
	 */
	@Override
	public int compareTo(FuelPressureLeakdownResult o) {
		return 0;
	}

	/**
	 * @return the koeoFRPFinalPressureReading
	 */
	public float getKoeoFRPFinalPressureReading() {
		return koeoFRPFinalPressureReading;
	}

	/**
	 * @param koeoFRPFinalPressureReading the koeoFRPFinalPressureReading to set
	 */
	public void setKoeoFRPFinalPressureReading(float koeoFRPFinalPressureReading) {
		this.koeoFRPFinalPressureReading = koeoFRPFinalPressureReading;
	}

	/**
	 * @return the koeoFRPOriginalFinalPressureReading
	 */
	public float getKoeoFRPOriginalFinalPressureReading() {
		return koeoFRPOriginalFinalPressureReading;
	}

	/**
	 * @param koeoFRPOriginalFinalPressureReading the
	 *            koeoFRPOriginalFinalPressureReading to set
	 */
	public void setKoeoFRPOriginalFinalPressureReading(
			float koeoFRPOriginalFinalPressureReading) {
		this.koeoFRPOriginalFinalPressureReading = koeoFRPOriginalFinalPressureReading;
	}

	/**
	 * @return the koerFRPFinalPressureReading
	 */
	public Float getKoerFRPFinalPressureReading() {
		return koerFRPFinalPressureReading;
	}

	/**
	 * @param koerFRPFinalPressureReading the koerFRPFinalPressureReading to set
	 */
	public void setKoerFRPFinalPressureReading(Float koerFRPFinalPressureReading) {
		this.koerFRPFinalPressureReading = koerFRPFinalPressureReading;
	}

	/**
	 * @return the koerFRPOriginalFinalPressureReading
	 */
	public Float getKoerFRPOriginalFinalPressureReading() {
		return koerFRPOriginalFinalPressureReading;
	}

	/**
	 * @param koerFRPOriginalFinalPressureReading the
	 *            koerFRPOriginalFinalPressureReading to set
	 */
	public void setKoerFRPOriginalFinalPressureReading(
			Float koerFRPOriginalFinalPressureReading) {
		this.koerFRPOriginalFinalPressureReading = koerFRPOriginalFinalPressureReading;
	}

	@Override
	public int hashCode() {
		// Appends the same ten fields in the same order as equals, so objects that are equal there
		// also hash alike; the boxed KOER Floats may be null here.
		return new HashCodeBuilder()
				.append(measurePressure)
				.append(pumpStatus)
				.append(timer)
				.append(pressureDrop)
				.append(koeoTestResult)
				.append(originalPressureDrop)
				.append(koeoFRPFinalPressureReading)
				.append(koeoFRPOriginalFinalPressureReading)
				.append(koerFRPFinalPressureReading)
				.append(koerFRPOriginalFinalPressureReading)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than a class match, so a subclass instance can equal a plain one
		// when all fields match.
		if (!(obj instanceof FuelPressureLeakdownResult))
			return false;
		
		FuelPressureLeakdownResult other = (FuelPressureLeakdownResult) obj;
		// EqualsBuilder compares floats by their bit patterns, so NaN equals NaN and 0.0 differs
		// from -0.0. The KOEO list is compared with List.equals, element by element and in order.
		return new EqualsBuilder()
				.append(measurePressure, other.measurePressure)
				.append(pumpStatus, other.pumpStatus)
				.append(timer, other.timer)
				.append(pressureDrop, other.pressureDrop)
				.append(koeoTestResult, other.koeoTestResult)
				.append(originalPressureDrop, other.originalPressureDrop)
				.append(koeoFRPFinalPressureReading, other.koeoFRPFinalPressureReading)
				.append(koeoFRPOriginalFinalPressureReading, other.koeoFRPOriginalFinalPressureReading)
				.append(koerFRPFinalPressureReading, other.koerFRPFinalPressureReading)
				.append(koerFRPOriginalFinalPressureReading, other.koerFRPOriginalFinalPressureReading)
				.isEquals();
	}
}
