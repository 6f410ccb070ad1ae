package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCacheEntry;

/*
 * Interface to allow an object act as cachable buffer for eParser and hold the currently selected data points [
 * in their original sequence and min/max range]
 */
public interface CacheableDataBuffer
{
    /**
     * Implementers select the data points held by the given cache entry.
     */
    void selectCachedDataPoints(MmDataFileCacheEntry cacheEntry);
}
