/*
 * Implemented by buffers that can take their data points from a cached file entry.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

public interface CacheableDataBuffer {
	
	void selectCachedDataPoints(MmDataFileCacheEntry cacheEntry);

}
