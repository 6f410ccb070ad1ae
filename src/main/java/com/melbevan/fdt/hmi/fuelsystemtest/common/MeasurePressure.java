package com.melbevan.fdt.hmi.fuelsystemtest.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The Class MeasurePressure.
 */
public class MeasurePressure {

	/** The Signal id. */
	private SignalId signalID;

	/**
	 * Left out of JSON output; only signalID identifies the signal when serialized.
	 */
	@JsonIgnore
	private Signal signal;

	/** The unit. */
	private String unit;
	/** The min scale value. */
	private float minScaleValue;
	/**
	 * Fixed at construction. The lower and upper trigger originals, by contrast, can be reset
	 * through their setters.
	 */
	private final float originalMinScaleValue;

	/** The max scale value. */
	private float maxScaleValue;
	private final float originalMaxScaleValue;

	/** The num scale values. */
	private float numScaleValues;

	/** The lower trigger value. */
	private float lowerTriggerValue;
 
	private float originalLowerTriggerValue;

	/** The upper trigger value. */
	private float upperTriggerValue;
 
	private float originalUpperTriggerValue;

	/** The Display Type*/
	private String displayType;
	
	private String limitType;

	/**
	 * Instantiates a new measure pressure.
	 * 
	 * @param signalID
	 *            the signal id
	 * @param minScaleValue
	 *            the min scale value
	 * @param maxScaleValue
	 *            the max scale value
	 * @param numScaleValues
	 *            the num scale values
	 * @param lowerTriggerValue
	 *            the lower trigger value
	 * @param upperTriggerValue
	 *            the upper trigger value
	 */
	public MeasurePressure(SignalId signalID, Signal signal, String unit,float minScaleValue,
			float maxScaleValue, float numScaleValues, float lowerTriggerValue,
			float upperTriggerValue) {
		super();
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
		// Defaults for every new instance; they change only through their setters.
		this.displayType = "BAR";
		this.limitType = "NONE";
	}
	
	/**
	 * @return the originalMinScaleValue
	 */
	public float getOriginalMinScaleValue() {
		return originalMinScaleValue;
	}

	public float getOriginalMaxScaleValue() {
		return originalMaxScaleValue;
	}

	public float getOriginalLowerTriggerValue() {
		return originalLowerTriggerValue;
	}

	/**
	 * @param lowerTriggerValue the lowerTriggerValue to set
	 */
	public final void setOriginalLowerTriggerValue(float lowerTriggerValue) {
		this.originalLowerTriggerValue = lowerTriggerValue;
	}

	public float getOriginalUpperTriggerValue() {
		return originalUpperTriggerValue;
	}

	/**
	 * @param upperTriggerValue the upperTriggerValue to set
	 */
	public final void setOriginalUpperTriggerValue(float upperTriggerValue) {
		this.originalUpperTriggerValue = upperTriggerValue;
	}

	/**
	 * @return the signalID
	 */
	public final SignalId getSignalID() {
		return signalID;
	}

	/**
	 * @param signalID
	 *            the signalID to set
	 */
	public final void setSignalID(SignalId signalID) {
		this.signalID = signalID;
	}

	/**
	 * @return the minScaleValue
	 */
	public final float getMinScaleValue() {
		return minScaleValue;
	}

	/**
	 * @param minScaleValue
	 *            the minScaleValue to set
	 */
	public final void setMinScaleValue(long minScaleValue) {
		this.minScaleValue = minScaleValue;
	}

	/**
	 * @return the maxScaleValue
	 */
	public final float getMaxScaleValue() {
		return maxScaleValue;
	}

	/**
	 * @param maxScaleValue
	 *            the maxScaleValue to set
	 */
	public final void setMaxScaleValue(long maxScaleValue) {
		this.maxScaleValue = maxScaleValue;
	}

	/**
	 * @return the numScaleValues
	 */
	public final float getNumScaleValues() {
		return numScaleValues;
	}

	/**
	 * @param numScaleValues
	 *            the numScaleValues to set
	 */
	public final void setNumScaleValues(long numScaleValues) {
		this.numScaleValues = numScaleValues;
	}

	/**
	 * @return the lowerTriggerValue
	 */
	public final float getLowerTriggerValue() {
		return lowerTriggerValue;
	}

	/**
	 * @param lowerTriggerValue
	 *            the lowerTriggerValue to set
	 */
	public final void setLowerTriggerValue(float lowerTriggerValue) {
		this.lowerTriggerValue = lowerTriggerValue;
	}

	/**
	 * @return the upperTriggerValue
	 */
	public final float getUpperTriggerValue() {
		return upperTriggerValue;
	}

	/**
	 * @param upperTriggerValue
	 *            the upperTriggerValue to set
	 */
	public final void setUpperTriggerValue(float upperTriggerValue) {
		this.upperTriggerValue = upperTriggerValue;
	}

	@JsonIgnore
	public Signal getSignal() {

		return signal;
	}

	@JsonIgnore
	public void setSignal(Signal signal) {
		this.signal = signal;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * @return the displayType
	 */
	public String getDisplayType() {
		return displayType;
	}

	/**
	 * @param displayType
	 *            the displayType to set
	 */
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
