/*
 * Holds two long limits for periodic identifiers, the maximum number active and the maximum size;
 * both stay 0 until set.
 */
package com.melbevan.fdt.application.cfr;

public class RapidRate {
	
	private long maxActivePeriodicIds;
	private long maxPeriodicIdSize;
	
	public long getMaxActivePeriodicIds() {
		return maxActivePeriodicIds;
	}
	public void setMaxActivePeriodicIds(long maxActivePeriodicIds) {
		this.maxActivePeriodicIds = maxActivePeriodicIds;
	}
	public long getMaxPeriodicIdSize() {
		return maxPeriodicIdSize;
	}
	public void setMaxPeriodicIdSize(long maxPeriodicIdSize) {
		this.maxPeriodicIdSize = maxPeriodicIdSize;
	}
	

}
