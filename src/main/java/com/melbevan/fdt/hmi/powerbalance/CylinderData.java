/*
 * Holds one cylinder's number, its difference value and a timestamp as a mutable bean, and reports
 * a fixed display precision of two digits for formatting the difference.
 */
package com.melbevan.fdt.hmi.powerbalance;

public class CylinderData {
	private int cylNumber;
	private double cyldiff;
	private double timestamp;
	/**
	 * Data formatting
	 */
	public int getDisplayPrecision(){
		return 2;
	}
	
	public int getCylNumber() {
		return cylNumber;
	}
	public void setCylNumber(int cylNumberVal) {
		this.cylNumber = cylNumberVal;
	}
	public double getCyldiff() {
		return cyldiff;
	}
	public void setCyldiff(double cyldiffVal) {
		this.cyldiff = cyldiffVal;
	}
	
	public double getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(double timestampVal) {
		this.timestamp = timestampVal;
	}


}
