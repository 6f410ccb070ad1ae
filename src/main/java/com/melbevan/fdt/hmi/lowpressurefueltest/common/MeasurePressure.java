/*
 * Describes how one pressure signal is scaled and bounded: its signal id and Signal object, unit,
 * scale min, max and count, lower and upper trigger values, and display and limit types that
 * default to "BAR" and "NONE". The constructor copies the scale limits and trigger values into
 * "original" fields. The scale originals are final and never change, while the trigger originals
 * have setters. @JsonIgnore on the Signal field and both its accessors keeps the Signal out of
 * JSON.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

public class MeasurePressure {

	private SignalId signalID;
	/**
	 * Skipped by Jackson, so JSON carries signalID but not the Signal object.
	 */
	@JsonIgnore
	private Signal signal;
	private String unit;
	private float minScaleValue;
	/**
	 * Final and set only in the constructor, so it keeps the constructed minimum whatever
	 * setMinScaleValue later stores.
	 */
	private final float originalMinScaleValue;
	private float maxScaleValue;
	private final float originalMaxScaleValue;
	private float numScaleValues;
	private float lowerTriggerValue;
	/**
	 * Not final, unlike the scale originals, so setOriginalLowerTriggerValue can overwrite it.
	 */
	private float originalLowerTriggerValue;
	private float upperTriggerValue;
	private float originalUpperTriggerValue;
	private String displayType;
	private String limitType;

	public MeasurePressure(SignalId signalID,Signal signal,String unit, float minScaleValue,
			float maxScaleValue, float numScaleValues, float lowerTriggerValue,
			float upperTriggerValue) {
		this.signalID = signalID;
		this.signal = signal;
		this.unit = unit;
		this.minScaleValue = minScaleValue;
		this.maxScaleValue = maxScaleValue;
		this.numScaleValues = numScaleValues;
		this.lowerTriggerValue = lowerTriggerValue;
		this.upperTriggerValue = upperTriggerValue;
		this.originalMinScaleValue = minScaleValue;
		this.originalMaxScaleValue = maxScaleValue;
		this.originalLowerTriggerValue = lowerTriggerValue;
		this.originalUpperTriggerValue = upperTriggerValue;
		// Constructor defaults; only setDisplayType and setLimitType change them.
		this.displayType = "BAR";
		this.limitType = "NONE";
	}

	public final SignalId getSignalID() {
		return signalID;
	}

	public final void setSignalID(SignalId signalID) {
		this.signalID = signalID;
	}

	public final float getMinScaleValue() {
		return minScaleValue;
	}

	/**
	 * Takes a long while the field is a float, so only whole numbers can be set.
	 * setMinScaleValue(3) stores 3.0, and longs larger than 2^24 may be rounded when widened.
	 */
	public final void setMinScaleValue(long minScaleValue) {
		this.minScaleValue = minScaleValue;
	}

	public final float getMaxScaleValue() {
		return maxScaleValue;
	}

	/**
	 * Same long-to-float widening as setMinScaleValue.
	 */
	public final void setMaxScaleValue(long maxScaleValue) {
		this.maxScaleValue = maxScaleValue;
	}

	public final float getNumScaleValues() {
		return numScaleValues;
	}

	/**
	 * Same long-to-float widening, so a fractional count can come only from the constructor.
	 */
	public final void setNumScaleValues(long numScaleValues) {
		this.numScaleValues = numScaleValues;
	}

	public final float getLowerTriggerValue() {
		return lowerTriggerValue;
	}

	public final void setLowerTriggerValue(float lowerTriggerValue) {
		this.lowerTriggerValue = lowerTriggerValue;
	}

	public final float getUpperTriggerValue() {
		return upperTriggerValue;
	}

	public final void setUpperTriggerValue(float upperTriggerValue) {
		this.upperTriggerValue = upperTriggerValue;
	}

	public float getOriginalMinScaleValue() {
		return originalMinScaleValue;
	}

	public float getOriginalMaxScaleValue() {
		return originalMaxScaleValue;
	}

	public float getOriginalLowerTriggerValue() {
		return originalLowerTriggerValue;
	}

	public final void setOriginalLowerTriggerValue(float lowerTriggerValue) {
		this.originalLowerTriggerValue = lowerTriggerValue;
	}

	public float getOriginalUpperTriggerValue() {
		return originalUpperTriggerValue;
	}

	public final void setOriginalUpperTriggerValue(float upperTriggerValue) {
		this.originalUpperTriggerValue = upperTriggerValue;
	}

	@JsonIgnore
	public Signal getSignal() {
		return signal;
	}

	@JsonIgnore
	public void setSignal(Signal signal) {
		this.signal = signal;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getDisplayType() {
		return displayType;
   	   }

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	
	public String getLimitType() {
		return limitType;
     	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}
}
