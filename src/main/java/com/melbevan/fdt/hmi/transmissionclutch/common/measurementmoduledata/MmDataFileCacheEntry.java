/*
 * Serializable record of a cached run of plot points: the down-sampling zoom range they were made
 * for, the start and end timestamps in microseconds that they cover, and the points themselves.
 * All four fields are set once in the constructor and have no setters. getDataPoints returns the
 * stored list itself, so every caller shares it.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.io.Serializable;
import java.util.List;

public class MmDataFileCacheEntry implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored entries readable while the fields stay compatible;
	 * serializing an entry succeeds only if the list and each of its points are serializable.
	 */
	private static final long serialVersionUID = 4808679586803904690L;
	
	private double downSamplingZoomRange;
	private double startTimeStampMicroSeconds;
	private double endTimeStampMicroSeconds;
	private List<XyPlotDataPoint> dataPoints;
	
	public MmDataFileCacheEntry(
			double downSamplingZoomRange,
			double startTimeStampMicroSeconds,
			double endTimeStampMicroSeconds,
			List<XyPlotDataPoint> dataPoints) {
		this.downSamplingZoomRange 		 = downSamplingZoomRange;
		this.startTimeStampMicroSeconds  = startTimeStampMicroSeconds;
		this.endTimeStampMicroSeconds    = endTimeStampMicroSeconds;
		// The list is stored as given, not copied.
		this.dataPoints                  = dataPoints;
	}

	/**
	 * @return the downSamplingZoomRange
	 */
	public double getDownSamplingZoomRange() {
		return downSamplingZoomRange;
	}

	/**
	 * @return the startTimeStampMicroSeconds
	 */
	public double getStartTimeStampMicroSeconds() {
		return startTimeStampMicroSeconds;
	}

	/**
	 * @return the endTimeStampMicroSeconds
	 */
	public double getEndTimeStampMicroSeconds() {
		return endTimeStampMicroSeconds;
	}

	/**
	 * @return the dataPoints
	 */
	public List<XyPlotDataPoint> getDataPoints() {
		return dataPoints;
	}
}
