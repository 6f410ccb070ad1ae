/*
 * Holds the screen's value limits, a maximum and a minimum, together with the cylinder numbers to
 * show. Equality and hashing cover all three fields. Ordering goes by maximum, then minimum, then
 * hash code.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MMScreenConfiguration implements
		Comparable<MMScreenConfiguration> {
	private double maxAcc;
	private double minAcc;
	private List<Integer> cylinderNumbers;

	public MMScreenConfiguration() {
		cylinderNumbers = new ArrayList<Integer>();
	}

	/**
	 * Returns the same field that setMaxAcceleration writes.
	 */
	public double getMaxCylDiff() {
		return maxAcc;
	}

	public void setMaxAcceleration(double maxAcc) {
		this.maxAcc = maxAcc;
	}

	public double getMinAcceleration() {
		return minAcc;
	}

	public void setMinAcceleration(double minAcc) {
		this.minAcc = minAcc;
	}



	public void setCylinderNumbers(List<Integer> cylinderNumbers) {
		this.cylinderNumbers = cylinderNumbers;
	}

	public List<Integer> getCylinderNumbers() {
		return cylinderNumbers;
	}

	/**
	 * Counts list entries, so duplicate numbers are counted twice; a null list from
	 * setCylinderNumbers makes this throw NullPointerException.
	 */
	public int getNumberOfCylinders() {
		return cylinderNumbers.size();
	}

	@Override
	public int compareTo(MMScreenConfiguration o) {
		// When both limits tie, the hash code decides, so configurations with equal limits but
		// different lists compare as 0 only if their hashes collide.
		return new CompareToBuilder().append(maxAcc, o.maxAcc).append(minAcc, o.minAcc)
		        .append(hashCode(), o.hashCode()).toComparison();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MMScreenConfiguration otherMmScreenCfg = (MMScreenConfiguration) obj;
		return new EqualsBuilder()
				.append(maxAcc, otherMmScreenCfg.maxAcc)
				.append(minAcc, otherMmScreenCfg.minAcc)
				.append(cylinderNumbers, otherMmScreenCfg.cylinderNumbers)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(maxAcc)
				.append(minAcc)
				.append(cylinderNumbers)
				.toHashCode();
	}
}
