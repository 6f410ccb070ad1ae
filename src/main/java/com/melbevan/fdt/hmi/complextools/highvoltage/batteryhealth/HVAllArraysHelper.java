/*
 * Carries a checksum string with the maximum and minimum cell voltage, and is nested in
 * HVAllArrays, whose equality and hash include it.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class HVAllArraysHelper implements Comparable<HVAllArraysHelper> {
	
	private String checksum;
	private double maxCellVoltage;
	private double minCellVoltage;
	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}
	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	/**
	 * @return the maxCellVoltage
	 */
	public double getMaxCellVoltage() {
		return maxCellVoltage;
	}
	/**
	 * @param maxCellVoltage the maxCellVoltage to set
	 */
	public void setMaxCellVoltage(double maxCellVoltage) {
		this.maxCellVoltage = maxCellVoltage;
	}
	/**
	 * @return the minCellVoltage
	 */
	public double getMinCellVoltage() {
		return minCellVoltage;
	}
	/**
	 * @param minCellVoltage the minCellVoltage to set
	 */
	public void setMinCellVoltage(double minCellVoltage) {
		this.minCellVoltage = minCellVoltage;
	}
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
									.append(checksum)
									.append(maxCellVoltage)
									.append(minCellVoltage)
									.toHashCode();
	}
	/**
	 * EqualsBuilder compares the doubles by their bit patterns, so NaN matches NaN while 0.0 and
	 * -0.0 do not match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HVAllArraysHelper comb = (HVAllArraysHelper) obj;
		return new EqualsBuilder()
								   .append(checksum, comb.checksum)
								   .append(maxCellVoltage, comb.maxCellVoltage)
								   .append(minCellVoltage, comb.minCellVoltage)
								   .isEquals();
	}
	/**
	 * Orders by checksum text first, then by maximum voltage and then minimum voltage. For
	 * example, checksums "A1" and "B0" settle the result before any voltage is looked at. The hash
	 * code only breaks ties left after all three fields.
	 */
	@Override
	public int compareTo(HVAllArraysHelper o) {
		return new CompareToBuilder().append(checksum, o.checksum)
		        .append(maxCellVoltage, o.maxCellVoltage).append(minCellVoltage, o.minCellVoltage)
		        .append(hashCode(), o.hashCode()).toComparison();
	}
	
	

}
