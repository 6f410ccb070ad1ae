package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.io.Serializable;
import java.util.List;

/**
 * Describes a cache file entry for the Measurement Module data.
 */
public class MmDataFileCacheEntry implements Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = 4808679586803904690L;

    /** The down sampling zoom range of the cache entry. */
    private double downSamplingZoomRange;
    /** The start time stamp for the cache entry. */
    private double startTimeStampMicroSeconds;
    /** The end time stamp for the cache entry. */
    private double endTimeStampMicroSeconds;
    /** The list of data points for the cache entry. */
    private List<XyPlotDataPoint> dataPoints;

    /**
     * Constructs the MmDataFileCacheEntry.
     * 
     * @param downSamplingZoomRange The down sampling zoom range used to create
     *            its associated data points.
     * @param startTimeStampMicroSeconds The start time stamp the down sampled
     *            range in micro-seconds
     * @param endTimeStampMicroSeconds The end time stamp the down sampled range
     *            in micro-seconds
     * @param dataPoints The list of data points to cache.
     */
    public MmDataFileCacheEntry(double downSamplingZoomRange, double startTimeStampMicroSeconds,
            double endTimeStampMicroSeconds, List<XyPlotDataPoint> dataPoints) {
        // Instances are stored with Java serialization. Writing succeeds only if the list and its
        // XyPlotDataPoint elements are serializable. Changing serialVersionUID or the fields makes
        // existing cache files unreadable, and getCacheEntry then returns null.
        this.downSamplingZoomRange = downSamplingZoomRange;
        this.startTimeStampMicroSeconds = startTimeStampMicroSeconds;
        this.endTimeStampMicroSeconds = endTimeStampMicroSeconds;
        // The list is stored by reference. Changes made to it before add serializes the entry end
        // up in the cache file.
        this.dataPoints = dataPoints;
    }

    /**
     * Gets the down sampling zoom range.
     * @return The down sampling zoom range value
     */
    public double getDownSamplingZoomRange() {
        return downSamplingZoomRange;
    }

    /**
     * Gets the start time stamp the cache entry range in micro-seconds.
     * @return The start time stamp of the entry
     */
    public double getStartTimeStampMicroSeconds() {
        return startTimeStampMicroSeconds;
    }

    /**
     * Gets the end time stamp of the cache entry range in micro-seconds.
     * @return the end time stamp of the cache entry
     */
    public double getEndTimeStampMicroSeconds() {
        return endTimeStampMicroSeconds;
    }

    /**
     * Gets the list of data points of the cache entry.
     * @return The cache entry data points
     */
    public List<XyPlotDataPoint> getDataPoints() {
        return dataPoints;
    }
}
