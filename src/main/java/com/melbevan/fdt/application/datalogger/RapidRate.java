package com.melbevan.fdt.application.datalogger;

/**
 * Model object. Provide necessary getter/setter methods to access Period ID rapid rate
 * information.
 */
public class RapidRate {

	/**
	 * Plain holder with no validation. Both limits are 0 until set, and any long value, including
	 * a negative one, is stored as given.
	 */
	private long maxActivePeriodicIds;
	private long maxPeriodicIdSize;

	/**
	 * @return the maxActivePeriodicIds
	 */
	public long getMaxActivePeriodicIds() {
		return maxActivePeriodicIds;
	}

	/**
	 * @param maxActivePeriodicIds the maxActivePeriodicIds to set
	 */
	public void setMaxActivePeriodicIds(long maxActivePeriodicIds) {
		this.maxActivePeriodicIds = maxActivePeriodicIds;
	}

	/**
	 * @return the maxPeriodicIdSize
	 */
	public long getMaxPeriodicIdSize() {
		return maxPeriodicIdSize;
	}

	/**
	 * @param maxPeriodicIdSize the maxPeriodicIdSize to set
	 */
	public void setMaxPeriodicIdSize(long maxPeriodicIdSize) {
		this.maxPeriodicIdSize = maxPeriodicIdSize;
	}

}
