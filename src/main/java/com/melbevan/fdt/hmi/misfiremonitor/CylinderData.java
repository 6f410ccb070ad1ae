/*
 * Mutable per-cylinder record holding a cylinder number, a difference value, a timestamp and a
 * misfire count, each read and written through plain getters and setters.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

public class CylinderData {
	private int cylNumber; // cylinder number
	private double cyldiff; // cylinder value
	private double timestamp; // time stamp

	private int misFireCounts; // misfire counts

	/**
	 * Fixed at 2 whatever values are stored, so every instance reports the same precision.
	 */
	public int getDisplayPrecision() {
		return 2;
	}

	public int getCylNumber() {
		return cylNumber;
	}

	public void setCylNumber(int cylNumber) {
		this.cylNumber = cylNumber;
	}

	public double getCyldiff() {
		return cyldiff;
	}

	public void setCyldiff(double cyldiff) {
		this.cyldiff = cyldiff;
	}

	public double getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}

	public int getMisFireCounts() {
		return misFireCounts;
	}

	public void setMisFireCounts(int misFireCounts) {
		this.misFireCounts = misFireCounts;
	}
}
