package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache;

import java.io.Serializable;

/**
 * Describes a cache file entry id for the Measurement Module data. The purpose
 * of this file is to act as a key into a temporary map file which maps cache
 * entry ids to its associated cached data file on disk.
 * 
 * This very simply class provides two important methods equals and hash code
 * which are used to implement structural equality and not referential equality
 * as provided by default by Java. These methods should accept the fact that
 * even if the instances of this class are not referentially equal, they may
 * still be one and the same key and thus return true when probe during look
 * operation.
 */
public class MmDataFileCacheEntryId implements Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = -4432768215816507626L;

    /** The down sampling zoom range of the cache entry. */
    private double downSamplingZoomRange;
    /** The start time stamp the cache entry. */
    private double startTimeStampMicroSeconds;
    /** The end time stamp the cache entry. */
    private double endTimeStampMicroSeconds;

    /**
     * Constructs the cache entry id. Use this to create a unique key to save
     * the cached data and to also lookup the cached data.
     * 
     * @param downSamplingZoomRange The down sampling zoom range of the cache
     *            entry
     * @param startTimeStampMicroSeconds The start time stamp in for the cache
     *            entry. This time stamp value is based off the data file
     *            relative zero.
     * @param endTimeStampMicroSeconds The end time stamp in for the cache entry
     *            with specified down sampling zoom range. This time stamp value
     *            is based off the data file relative zero.
     */
    public MmDataFileCacheEntryId(double downSamplingZoomRange, double startTimeStampMicroSeconds,
            double endTimeStampMicroSeconds) {
        // No validation is done here. MmDataFileCache.add checks the range before creating an id.
        this.downSamplingZoomRange = downSamplingZoomRange;
        this.startTimeStampMicroSeconds = startTimeStampMicroSeconds;
        this.endTimeStampMicroSeconds = endTimeStampMicroSeconds;
    }

    /**
     * Gets the down sampling zoom range.
     * @return the zoom range
     */
    public double getDownSamplingZoomRange() {
        return downSamplingZoomRange;
    }

    /**
     * Instances are serialized as keys of the index file, so the fields and serialVersionUID must
     * stay stable for old index files to load. The hash folds each double's bits, matching equals.
     * For 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(downSamplingZoomRange);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(endTimeStampMicroSeconds);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(startTimeStampMicroSeconds);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof keeps equals symmetric if a subclass is ever compared.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MmDataFileCacheEntryId other = (MmDataFileCacheEntryId) obj;
        // Bit comparison differs from ==: 0.0 and -0.0 are different keys, while NaN equals NaN.
        // This keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(downSamplingZoomRange) != Double
                .doubleToLongBits(other.downSamplingZoomRange)) {
            return false;
        }
        if (Double.doubleToLongBits(endTimeStampMicroSeconds) != Double
                .doubleToLongBits(other.endTimeStampMicroSeconds)) {
            return false;
        }
        if (Double.doubleToLongBits(startTimeStampMicroSeconds) != Double
                .doubleToLongBits(other.startTimeStampMicroSeconds)) {
            return false;
        }
        return true;
    }

    @Override
    /** {@inheritDoc} */
    public String toString() {
        return "MmDataFileCacheEntryId [downSamplingZoomRange=" + downSamplingZoomRange
                + ", startTimeStampMicroSeconds=" + startTimeStampMicroSeconds
                + ", endTimeStampMicroSeconds=" + endTimeStampMicroSeconds + "]";
    }
}
