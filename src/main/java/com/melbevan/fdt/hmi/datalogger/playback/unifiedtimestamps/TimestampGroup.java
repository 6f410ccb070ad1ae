package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

/**
 * Enumeration of the timestamps groups supported by the UnifiedTimestampBuffer
 * 
 */
public enum TimestampGroup {
	/**
	 * Reordering these constants changes ordinal and compareTo results.
	 */
	LOW_RES_LINK_STREAM_DATA,
	LOW_RES_MEASUREMENT_STREAM_DATA,
	HIGH_RES_MEASUREMENT_FILE_DATA;
}
