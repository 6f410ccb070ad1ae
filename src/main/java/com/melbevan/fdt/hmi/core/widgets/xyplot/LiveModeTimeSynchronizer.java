package com.melbevan.fdt.hmi.core.widgets.xyplot;

public class LiveModeTimeSynchronizer {
	private Double newestTimestamp;

	/**
	 * @return the newestTimestamp
	 */
	public Double getNewestTimestamp() {
		return newestTimestamp;
	}

	/**
	 * @param newestTimestamp the newestTimestamp to set
	 */
	public void setNewestTimestamp(Double newestTimestamp) {
		// Skips the newer-only check, so this can move the value back or clear it to null.
		this.newestTimestamp = newestTimestamp;
	}

	/**
	 * @param newestTimestamp the newestTimestamp to check
	 */
	@SuppressWarnings("boxing")
	public void checkAndUpdateNewestTimestamp(Double newestTimestamp) {
		// Once set, the value only moves forward. A null or older timestamp is ignored.
		if (this.newestTimestamp != null) {
			// only update timestamp if it's newer than the current 'newest' timestamp
			if (newestTimestamp != null && newestTimestamp > this.newestTimestamp) {
				this.newestTimestamp = newestTimestamp;
			}
		} else {
			// When nothing is set yet, any value is taken as is, including null.
			this.newestTimestamp = newestTimestamp;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "LiveModeTimeSynchronizer [newestTimestamp=" + this.newestTimestamp + "]";
	}
	
}
