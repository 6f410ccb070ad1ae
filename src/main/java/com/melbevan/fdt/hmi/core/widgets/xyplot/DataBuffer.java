package com.melbevan.fdt.hmi.core.widgets.xyplot;

import java.util.List;

/** Interface defining a buffer for storing data points */
public interface DataBuffer {
	/**
	 * Passed as the range to getLastPoints to select every point. It is matched with an exact
	 * Double.compare, so only -1 itself has this meaning. Query results are ordered newest first,
	 * and a range is measured back in x from the newest point.
	 */
	public static final int REQUEST_ALL_RANGE = -1;

	/**
	 * @param triggerArmedTimestamp the triggerArmedAt to set
	 */
	void setTriggerArmedTimestamp(Double triggerArmedTimestamp);

	/**
	 * @return the triggerArmedAt
	 */
	Double getTriggerArmedTimestamp();

	/**
	 * @return the triggered
	 */
	Double getTriggerTimestamp();

	/**
	 * @param triggerTimestamp the triggered to set
	 */
	void setTriggerTimestamp(Double triggerTimestamp);

	/**
	 * @return the time-range that this buffer is managing
	 */
	double getXRange();

	/**
	 * Changes the time-range that this buffer is managing
	 * @param xRange - the time-range that this buffer is managing
	 */
	void setXRange(double xRange);

	/**
	 * @return the buffers current length
	 */
	int getBufferLength();

	/**
	 * Adds a data point to the buffer
	 * @param dataPoint - data point
	 */
	void add(XyPlotDataPoint dataPoint);

	/**
	 * @param x new x value
	 * @param y new y value
	 * @param updateLastDataPoint - indicates if subsequent repeating data points should be updated
	 */
	void add(double x, double y, boolean updateLastDataPoint);

	/**
	 * @return the last data point in the buffer - null if no point
	 */
	XyPlotDataPoint getLastDataPoint();

	/**
	 * @return boolean - true if the buffer contains data points; otherwise false
	 */
	boolean hasDataPoints();

	/**
	 * The returned list includes the first point beyond the requested range.
	 * {@link #REQUEST_ALL_RANGE} returns all points.
	 *
	 * @return list of points for the requested range, newest first
	 */
	List<XyPlotDataPoint> getLastPoints(double range);

	/**
	 * @return list of points sized to the provided point count, newest first
	 */
	List<XyPlotDataPoint> getLastNumberOfPoints(int pointCount);

	/**
	 * Returns a list of datapoints that end at the point nearest the provided
	 * offset relative to the last data point
	 *
	 * @param offset - the offset relative to the last data point
	 *
	 * @return List of previous data points as defined above
	 */
	List<XyPlotDataPoint> getPointsTo(double offset);

	/**
	 * Returns the last data point relative to offset
	 *
	 * @param offset relative to the last data point
	 * @return the last data point relative to offset, null if one is not found
	 */
	XyPlotDataPoint getLastPoint(double offset);

	/**
	 * Returns a list of data points between relativeStart and relativeEnd positions relative to the trigger timestamp.
	 *
	 * @param relativeStart relative start position
	 * @param relativeEnd relative end position
	 *
	 * @return a list of data points for the relative range
	 */
	List<XyPlotDataPoint>  getPointsRelativeToTrigger(double relativeStart, double relativeEnd);

	/**
	 * Gets the nearest point to the given offset relative to the trigger.
	 *
	 * @param relativeOffset
	 * @return a data point at the nearest the offset
	 */
	XyPlotDataPoint getPointRelativeToTrigger(double relativeOffset);

	/**
	 * Clears all data points from the buffer
	 */
	void clear();

	/**
	 * @remarks A positive x offset means to add the x offset to all x-points, negative x offset means to subtract the absolute value
	 *
	 * @param xOffset
	 */
	void applyXOffset(double xOffset);
	
	/**
	 * @return the dataReady flag
	 */
	boolean isDataReady();
	
	/**
	 * Sets the dataReady flag
	 * @param dataReady flag
	 */
	void setDataReady(boolean dataReady);

}
