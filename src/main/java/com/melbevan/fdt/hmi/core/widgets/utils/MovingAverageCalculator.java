package com.melbevan.fdt.hmi.core.widgets.utils;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovingAverageCalculator {
	
	private static final Logger LOG = LoggerFactory.getLogger(MovingAverageCalculator.class);

    /**
     * Calculates the centered moving average of the given data point list using a moving windows of the given size. The given window size should
     * be an odd number in order to be truly centered. Ensures the returned data points starts at the same x location as the 1st input data point.
     * <p>
     * The calculation is done by summing up the previous/following windowSize / 2 points (including the center point) and divide by the
     * windowSize.</br>
     * </p>
     * 
     * @param dataPoints
     * @param windowSize
     * @return a list of series data points with MA values for each x value from inData
     */
    public static List<XyPlotDataPoint> centeredMovingAverage(List<XyPlotDataPoint> dataPoints, int windowSize) {
		// A window of 1 is accepted, and each output then equals its input value.
		if (windowSize % 2 == 0) {
			throw new IllegalArgumentException("windowSize must be odd for a centered MA");
		}
		List<XyPlotDataPoint> movingAverageValues = new ArrayList<>();
		int inDataLength = dataPoints.size();
		// For an odd window the two halves are equal. A window of 5 gives 2 points on each side of
		// the centre.
		int numForward = windowSize / 2;
		int numBackward = windowSize - numForward - 1;
		// First calculation is done by summing up the window from -numForward to numBackward using getNearestValue()
		// as our input values could be before the beginning or end.  Once complete, the sliding window calculation can be used.
		double sum = 0;
		// Positions before the start or past the end repeat the first or last y value. This keeps
		// a full window at the edges, so every output divides by windowSize.
		for (int windowShift = -numForward; windowShift <= numBackward; windowShift++) {
			sum += getNearestValue(dataPoints, windowShift);
		}
		// An empty list throws here, because get(0) has no element.
		movingAverageValues.add(new XyPlotDataPoint(dataPoints.get(0).getX(), sum / windowSize));
		// Sliding window based on previous sum
		for (int centerPoint = 1; centerPoint < inDataLength; centerPoint++) {
			// remove the value out of the previous sliding window and add the new value into the sliding window
			sum = sum - getNearestValue(dataPoints, centerPoint - numForward - 1) + getNearestValue(dataPoints, centerPoint + numBackward);
			// again divide by the windowSize (not by (windowSize-1) as the earliest value can be before value[0]
			movingAverageValues.add(new XyPlotDataPoint(dataPoints.get(centerPoint).getX(), sum / windowSize));
		}
		return movingAverageValues;
    }

	/**
	 * Gets the value in input data for the given index handling the out of bounds case by returning the 1st or last value in the input data
	 * 
	 * @param dataPoints
	 * @param index
	 * @return the y value at the index, or at the nearest end of the list
	 */
	private static double getNearestValue(List<XyPlotDataPoint> dataPoints, int index) {
		// Indexes are clamped to the ends rather than skipped, which is what pads the window at
		// the edges.
		if (index < 0) {
			return dataPoints.get(0).getY();
		} else if (index >= dataPoints.size()) {
			return dataPoints.get(dataPoints.size() - 1).getY();
		}
		return dataPoints.get(index).getY();
	}
	
	 /**
     * Calculates the moving average of the given data point list. The list is sorted in ascending order by x before the calculation.
     * 
     * @param dataPoints
     * @return a list of series data points with calculated MA values for each x value (data points) from data inputs.
     */
    public static List<XyPlotDataPoint> calculateMovingAverage(List<XyPlotDataPoint> dataPoints) {
        // The caller's list is sorted in place, so the caller sees its order change.
        dataPoints.sort((dp1, dp2) -> Double.compare(dp1.getX(), dp2.getX()));
        // A window of 101 averages 50 points on each side of the centre point.
        final int movingAverageWindowSize = 101; 
        return centeredMovingAverage(dataPoints, movingAverageWindowSize);
    }

}
