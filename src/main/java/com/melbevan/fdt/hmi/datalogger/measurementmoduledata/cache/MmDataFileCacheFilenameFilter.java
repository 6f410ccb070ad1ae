package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Implements a simple file filter that accepts MM data cache files and MM data
 * cache index files.
 * 
 */
public class MmDataFileCacheFilenameFilter implements FilenameFilter {

    /**
     * Simply returns true if the filename starts with MmDataFileCache.FILE_PREFIX
     * and ends with either MmDataFileCache.CACHE_FILE_SUFFIX or
     * MmDataFileCache.CACHE_INDEX_FILE_SUFFIX otherwise false.
     */
    @Override
    /** {@inheritDoc} */
    public boolean accept(File dir, String name) {
        // Both suffixes must be tested because ".cache-index" does not end with ".cache". Any temp
        // file following this name pattern is accepted, whichever cache created it.
        return name.startsWith(MmDataFileCache.FILE_PREFIX) &&
                (name.endsWith(MmDataFileCache.CACHE_FILE_SUFFIX)
                        || name.endsWith(MmDataFileCache.CACHE_INDEX_FILE_SUFFIX));
    }
}
