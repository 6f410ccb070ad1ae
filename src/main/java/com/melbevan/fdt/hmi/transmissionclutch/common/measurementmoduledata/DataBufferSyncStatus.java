/*
 * Describes one request to bring a data buffer in line with its data file: a status saying what
 * work is needed, optional overall and visible x bounds, and an optional cache entry with the
 * buffer it belongs to. Equality covers all seven fields, and the parser worker uses it to decide
 * whether a new request differs from the one already running. The getters turn unset bounds into
 * 0, so isXVisibleRangeDefined is the only way to tell an unset visible range from a real zero.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

public class DataBufferSyncStatus {
	
    /**
     * The job dispatch handles INITIALISE_PARSER, CACHE_SELECTION_REQUIRED and both reparse
     * values; DATA_BUFFER_IN_SYNC does nothing and is the one status left out of the log.
     */
    public static enum Status {
    	INITIALISE_PARSER,
    	DATA_BUFFER_IN_SYNC,
        CACHE_SELECTION_REQUIRED,
        FULL_REPARSE_REQUIRED,
        PARTIAL_REPARSE_VISIBLE_RANGE_ONLY
    }
    
    private Status status; 
    /**
     * Boxed Doubles so that null can mean the bound was never given.
     */
    private Double xMin;

    private Double xMax;
    private Double xVisibleMin;
    private Double xVisibleMax;
    
    /**
     * Neither constructor sets these two; they stay null until the setters are called after
     * construction.
     */
    private MmDataFileCacheEntry cacheEntry = null;
    private CacheableDataBuffer cacheableDataBuffer = null;
    
    public DataBufferSyncStatus(Status status) {
    	 // Leaves all four bounds null, as the parser's INITIALISE_PARSER request does.
    	 this(status, null, null, null, null);
    }
    
    public DataBufferSyncStatus(
    		Status status, 
    		Double xMin, 
    		Double xMax, 
    		Double xVisibleMin, 
    		Double xVisibleMax) {
    	this.status = status;
    	this.xMin = xMin;
    	this.xMax = xMax;
    	this.xVisibleMin = xVisibleMin;
    	this.xVisibleMax = xVisibleMax;
    }
    
	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @return the xMin
	 */
	public double getXMin() {
		// A null bound comes back as 0, so an unset xMin and an explicit 0.0 read the same here.
		return xMin != null ? xMin : 0;
	}

	/**
	 * @return the xMax
	 */
	public double getXMax() {
		return xMax != null ? xMax : 0;
	}

	/**
	 * @return the xVisibleMin
	 */
	public double getXVisibleMin() {
		return xVisibleMin != null ? xVisibleMin : 0;
	}

	/**
	 * @return the xVisibleMax
	 */
	public double getXVisibleMax() {
		return xVisibleMax != null ? xVisibleMax : 0;
	}
	
	public boolean isXVisibleRangeDefined() {
		// Both visible bounds must be set; a single bound on its own counts as undefined.
		return xVisibleMin != null && xVisibleMax != null;
	}

	/**
	 * @return the cacheEntry
	 */
	public MmDataFileCacheEntry getCacheEntry() {
		return cacheEntry;
	}

	/**
	 * @param cacheEntry the cacheEntry to set
	 */
	public void setCacheEntry(MmDataFileCacheEntry cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

	/**
	 * @return the cacheableDataBuffer
	 */
	public CacheableDataBuffer getCacheableDataBuffer() {
		return cacheableDataBuffer;
	}

	/**
	 * @param cacheableDataBuffer the cacheableDataBuffer to set
	 */
	public void setCacheableDataBuffer(CacheableDataBuffer cacheableDataBuffer) {
		this.cacheableDataBuffer = cacheableDataBuffer;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same seven fields that equals compares, so equal statuses always hash
		// equally.
		result = prime * result + ((cacheEntry == null) ? 0 : cacheEntry.hashCode());
		result = prime * result + ((cacheableDataBuffer == null) ? 0 : cacheableDataBuffer.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((xMax == null) ? 0 : xMax.hashCode());
		result = prime * result + ((xMin == null) ? 0 : xMin.hashCode());
		result = prime * result + ((xVisibleMax == null) ? 0 : xVisibleMax.hashCode());
		result = prime * result + ((xVisibleMin == null) ? 0 : xVisibleMin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataBufferSyncStatus other = (DataBufferSyncStatus) obj;
		if (cacheEntry == null) {
			if (other.cacheEntry != null)
				return false;
		} else if (!cacheEntry.equals(other.cacheEntry))
			return false;
		if (cacheableDataBuffer == null) {
			if (other.cacheableDataBuffer != null)
				return false;
		} else if (!cacheableDataBuffer.equals(other.cacheableDataBuffer))
			return false;
		// Enum constants are compared by identity.
		if (status != other.status)
			return false;
		// Double.equals compares bit patterns, so 0.0 and -0.0 are unequal while NaN equals NaN.
		if (xMax == null) {
			if (other.xMax != null)
				return false;
		} else if (!xMax.equals(other.xMax))
			return false;
		if (xMin == null) {
			if (other.xMin != null)
				return false;
		} else if (!xMin.equals(other.xMin))
			return false;
		if (xVisibleMax == null) {
			if (other.xVisibleMax != null)
				return false;
		} else if (!xVisibleMax.equals(other.xVisibleMax))
			return false;
		if (xVisibleMin == null) {
			if (other.xVisibleMin != null)
				return false;
		} else if (!xVisibleMin.equals(other.xVisibleMin))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The cache entry and buffer are left out, so two statuses that print the same can still
		// be unequal.
		return  "DataBufferSyncStatus [" +
				"status=" + 
				status + 
				", xMin=" + 
				xMin + 
				", xMax="
				+ xMax 
				+ ", xVisibleMin=" 
				+ xVisibleMin 
				+ ", xVisibleMax="
				+ xVisibleMax 
				+ "]";
	}
}
