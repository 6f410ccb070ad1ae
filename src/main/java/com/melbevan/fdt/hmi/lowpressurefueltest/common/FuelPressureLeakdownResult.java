/*
 * Collects the outcome of one leakdown run: the measured pressure channel, pump status, a timer,
 * the pressure drop, a list of KOEO test results, and the final KOEO FLP, KOER FLP and KOER FRP
 * readings. Most numeric values come in pairs, a working value and an "original" one, each with
 * its own setter, so one can change without touching the other. Equality and hashing cover all
 * thirteen fields together.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FuelPressureLeakdownResult implements
		Comparable<FuelPressureLeakdownResult>{

	private MeasurePressure measurePressure;

	private String pumpStatus;

	private long timer;

	private float pressureDrop;
	
	private float originalPressureDrop;

	/**
	 * Starts as an empty list, so getKoeoTestResult returns null only after setKoeoTestResult has
	 * been given null.
	 */
	private List<KOEOTestResult> koeoTestResult = new ArrayList<KOEOTestResult>();
	
	private float koeoFLPFinalPressureReading;
	
	private float koeoFLPOriginalFinalPressureReading;
	
	private float koerFLPFinalPressureReading;
	
	private float koerFLPOriginalFinalPressureReading;

	private float koerFRPFinalPressureReading;
	
	private float koerFRPOriginalFinalPressureReading;
	
	private String flpPidTitle;
	

	public float getOriginalPressureDrop() {
		return this.originalPressureDrop;
	}


	/**
	 * The parameter is named pressureDrop, but only originalPressureDrop is written; the working
	 * pressureDrop field is left as it was.
	 */
	public void setOriginalPressureDrop(float pressureDrop) {
		this.originalPressureDrop = pressureDrop;
	}
	public final MeasurePressure getMeasurePressure() {
		return measurePressure;
	}

	public final void setMeasurePressure(MeasurePressure measurePressure) {
		this.measurePressure = measurePressure;
	}
	
	public final String getPumpStatus() {
		return pumpStatus;
	}

	public final void setPumpStatus(String pumpStatus) {
		this.pumpStatus = pumpStatus;
	}

	public final long getTimer() {
		return timer;
	}

	public final void setTimer(long timer) {
		this.timer = timer;
	}

	public final float getPressureDrop() {
		return pressureDrop;
	}

	public final void setPressureDrop(float pressureDrop) {
		this.pressureDrop = pressureDrop;
	}

	/**
	 * Appends to whatever list is current. After setKoeoTestResult, the caller's list itself
	 * grows, and if that list was null this throws NullPointerException.
	 */
	public final void addKoeoTestResult(KOEOTestResult koeoResult) {
		this.koeoTestResult.add(koeoResult);
	}

	/**
	 * Returns the live list, not a copy, so edits made through it change this result and its
	 * equals and hashCode.
	 */
	public final List<KOEOTestResult> getKoeoTestResult() {
		return koeoTestResult;
	}

	/**
	 * Replaces the list reference without copying it, so this object and the caller then share one
	 * list.
	 */
	public final void setKoeoTestResult(List<KOEOTestResult> koeoTestResult) {
		this.koeoTestResult = koeoTestResult;
	}

	@Override
	public int compareTo(FuelPressureLeakdownResult o) {

		return 0;
	}

	public float getKoeoFLPFinalPressureReading() {
		return koeoFLPFinalPressureReading;
	}


	public void setKoeoFLPFinalPressureReading(float koeoFLPFinalPressureReading) {
		this.koeoFLPFinalPressureReading = koeoFLPFinalPressureReading;
	}


	public float getKoeoFLPOriginalFinalPressureReading() {
		return koeoFLPOriginalFinalPressureReading;
	}


	public void setKoeoFLPOriginalFinalPressureReading(float koeoFLPOriginalFinalPressureReading) {
		this.koeoFLPOriginalFinalPressureReading = koeoFLPOriginalFinalPressureReading;
	}


	public float getKoerFLPFinalPressureReading() {
		return koerFLPFinalPressureReading;
	}


	public void setKoerFLPFinalPressureReading(float koerFLPFinalPressureReading) {
		this.koerFLPFinalPressureReading = koerFLPFinalPressureReading;
	}


	public float getKoerFLPOriginalFinalPressureReading() {
		return koerFLPOriginalFinalPressureReading;
	}


	public void setKoerFLPOriginalFinalPressureReading(float koerFLPOriginalFinalPressureReading) {
		this.koerFLPOriginalFinalPressureReading = koerFLPOriginalFinalPressureReading;
	}


	public float getKoerFRPFinalPressureReading() {
		return koerFRPFinalPressureReading;
	}


	public void setKoerFRPFinalPressureReading(float koerFRPFinalPressureReading) {
		this.koerFRPFinalPressureReading = koerFRPFinalPressureReading;
	}


	public float getKoerFRPOriginalFinalPressureReading() {
		return koerFRPOriginalFinalPressureReading;
	}


	public void setKoerFRPOriginalFinalPressureReading(float koerFRPOriginalFinalPressureReading) {
		this.koerFRPOriginalFinalPressureReading = koerFRPOriginalFinalPressureReading;
	}


	public String getFlpPidTitle() {
		return flpPidTitle;
	}


	public void setFlpPidTitle(String flpPidTitle) {
		this.flpPidTitle = flpPidTitle;
	}

	/**
	 * Builds the hash from the same thirteen fields that equals compares, in the same order, so
	 * equal results hash alike. Changing any field after the object is placed in a hash set or map
	 * changes its hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(measurePressure).append(pumpStatus).append(timer)
				.append(pressureDrop).append(originalPressureDrop).append(koeoTestResult)
				.append(koeoFLPFinalPressureReading).append(koeoFLPOriginalFinalPressureReading)
				.append(koerFLPFinalPressureReading).append(koerFLPOriginalFinalPressureReading)
				.append(koerFRPFinalPressureReading).append(koerFRPOriginalFinalPressureReading)
				.append(flpPidTitle).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also accepts subclasses of this class.
		if (!(obj instanceof FuelPressureLeakdownResult)) {
			return false;
		}
		FuelPressureLeakdownResult other = (FuelPressureLeakdownResult) obj;
		// EqualsBuilder compares floats by their bit patterns, so two NaN values match while 0.0
		// and -0.0 do not. MeasurePressure and KOEOTestResult do not override equals, so
		// measurePressure and the list elements match only when they are the same instances.
		return new EqualsBuilder().append(measurePressure, other.measurePressure)
				.append(pumpStatus, other.pumpStatus).append(timer, other.timer)
				.append(pressureDrop, other.pressureDrop)
				.append(originalPressureDrop, other.originalPressureDrop)
				.append(koeoTestResult, other.koeoTestResult)
				.append(koeoFLPFinalPressureReading, other.koeoFLPFinalPressureReading)
				.append(koeoFLPOriginalFinalPressureReading, other.koeoFLPOriginalFinalPressureReading)
				.append(koerFLPFinalPressureReading, other.koerFLPFinalPressureReading)
				.append(koerFLPOriginalFinalPressureReading, other.koerFLPOriginalFinalPressureReading)
				.append(koerFRPFinalPressureReading, other.koerFRPFinalPressureReading)
				.append(koerFRPOriginalFinalPressureReading, other.koerFRPOriginalFinalPressureReading)
				.append(flpPidTitle, other.flpPidTitle).isEquals();
	}


}
