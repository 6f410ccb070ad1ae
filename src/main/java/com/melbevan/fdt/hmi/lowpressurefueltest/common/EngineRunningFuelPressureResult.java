/*
 * Bundles a timestamp with two MeasurePressure descriptions as a plain mutable bean. Values are
 * only stored and returned, with no checks or derived fields.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

public class EngineRunningFuelPressureResult {
	
	/**
	 * Stored as given. No clock is read here, so the caller decides its meaning and unit.
	 */
	private long timestamp;
	
	private MeasurePressure measurePressure1;
	
	private MeasurePressure measurePressure2;

	public final MeasurePressure getMeasurePressure1() {
		return measurePressure1;
	}

	public final void setMeasurePressure1(MeasurePressure measurePressure1) {
		this.measurePressure1 = measurePressure1;
	}

	public final MeasurePressure getMeasurePressure2() {
		return measurePressure2;
	}

	public final void setMeasurePressure2(MeasurePressure measurePressure2) {
		this.measurePressure2 = measurePressure2;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
