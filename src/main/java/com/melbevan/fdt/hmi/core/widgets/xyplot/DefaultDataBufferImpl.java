package com.melbevan.fdt.hmi.core.widgets.xyplot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Default implementation of the data buffer */
public class DefaultDataBufferImpl implements DataBuffer {
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultDataBufferImpl.class);

	/**
	 * Points are kept in the order they were added: the oldest is first and the newest is last.
	 * Every lookup here assumes x grows along the list.
	 */
	private LinkedList<XyPlotDataPoint> dataPoints = new LinkedList<>();
	
	/**
	 * Holds the last point pruned from the front, so the next add(x, y) can reuse it instead of
	 * allocating. Only add(x, y) uses it, and only once.
	 */
	private XyPlotDataPoint reusableDataPoint;

	/**
	 * The x span kept behind the newest point.
	 */
	private double xRange; //Our current range

	private Double triggerArmedTimestamp = null;		// The time stamp when the trigger was armed
	private Double triggerTimestamp = null;					// The time stamp when the trigger was triggered

	/**
	 * Only stored and returned here. No method in this class reads it.
	 */
	private boolean dataReady = true;

	/** Simple constructor that takes the x range for this buffer to manage */
	public DefaultDataBufferImpl(double xRange) {
		this.xRange = xRange;
		LOG.trace("DefaultDataBufferImpl xRange={}", xRange);
	}

	/**
	 * @param triggerArmedTimestamp the triggerArmedAt to set
	 */
	@Override
	public synchronized void setTriggerArmedTimestamp(Double triggerArmedTimestamp) {
		this.triggerArmedTimestamp = triggerArmedTimestamp;
	}

	/**
	 * @return the triggerArmedAt
	 */
	@Override
	public synchronized Double getTriggerArmedTimestamp() {
		return triggerArmedTimestamp;
	}

	/**
	 * @return the triggered
	 */
	@Override
	public synchronized Double getTriggerTimestamp() {
		return triggerTimestamp;
	}

	/**
	 * @param triggerTimestamp the triggered to set
	 */
	@Override
	public synchronized void setTriggerTimestamp(Double triggerTimestamp) {
		this.triggerTimestamp = triggerTimestamp;
	}

	@Override
	public synchronized double getXRange() {
		return xRange;
	}

	@Override
	public synchronized void setXRange(double xRange) {
		// An unchanged range skips the pruning pass. A smaller range prunes at once.
		if (Double.compare(this.xRange, xRange) != 0) {
			this.xRange = xRange;
			removeOutOfRangePoints(false);	// need to remove points that are out of range
		}
	}
	
	@Override
	public synchronized int getBufferLength() {
		return dataPoints.size();
	}

	@Override
	public synchronized void add(XyPlotDataPoint dataPoint) {
		dataPoints.add(dataPoint);
		removeOutOfRangePoints(false);
	}

	@Override
	public synchronized void add(double x, double y, boolean updateLastDataPoint) {
		boolean updatedCurrentPoint = false;
		// At least two earlier points are needed to detect a flat run.
		if (updateLastDataPoint && dataPoints.size() >= 2) {
			// Check to see if the last two items in the list contain the same value as the passed-in datapoint
			Iterator<XyPlotDataPoint> pointsIterator = dataPoints.descendingIterator();
			XyPlotDataPoint lastPoint = pointsIterator.next();
			XyPlotDataPoint nextLastPoint = pointsIterator.next();
			// Equality is exact. With y = 5 at x = 1 and x = 2, adding (3, 5) moves the last point
			// to x = 3. A flat run therefore stays at two points, however long it lasts.
			if (Double.compare(lastPoint.getY(), y) == 0 && Double.compare(nextLastPoint.getY(), y) == 0) {
				// We have three consecutive points with the same y value, so we are going to update the x-value of the last point
				lastPoint.setX(x);	// update the last x point
				updatedCurrentPoint = true;
			}
		}
		if (!updatedCurrentPoint) {
			// Create and add a new data point
			if (reusableDataPoint != null) {
				reusableDataPoint.setX(x);
				reusableDataPoint.setY(y);
				dataPoints.add(reusableDataPoint);
				// Cleared so the same object can never be added to the list twice.
				reusableDataPoint = null;
			} else {
				dataPoints.add(new XyPlotDataPoint(x,y));
			}
		}
		// Passes on whether an x was moved, so a two-point flat line can be clamped to the range.
		removeOutOfRangePoints(updatedCurrentPoint); // need to remove points that are out of range
	}

	/**
	 * Removes data points that fall outside of the configured xRange value.
	 * Always leaves at least two data points.
	 *
	 * @param updatedCurrent if true we need to update the remaining point's X value
	 */
	@SuppressWarnings("boxing")
	private void removeOutOfRangePoints(final boolean updatedCurrent) {
		// At least two points always remain, enough to draw a line.
		while (dataPoints.size() > 2) {
			Iterator<XyPlotDataPoint> pointsIterator = dataPoints.iterator();
			XyPlotDataPoint firstPoint = pointsIterator.next();
			// We need to peek into the second point to make sure we want to remove the first point
			XyPlotDataPoint secondPoint = pointsIterator.next();
			XyPlotDataPoint lastPoint = dataPoints.getLast();
			double valueX = (lastPoint.getX() - firstPoint.getX());
			double valueY = (lastPoint.getX() - secondPoint.getX());
			// The first point is removed only when the second point is also out of range, so the
			// line still reaches the left edge. Example with xRange 10 and x = 0, 5, 12, 16: only
			// 0 is removed, and 5 stays, 11 back from 16.
			if (valueX > this.xRange && valueY > this.xRange) {
				reusableDataPoint = dataPoints.removeFirst();
			} else {
				// We can't remove the first point, because the second point is still within range
				break;
			}
		}

		// When a flat two-point line is longer than xRange, its first point is pulled to last -
		// xRange. This changes that point's x in place.
		if (updatedCurrent && dataPoints.size() == 2) {
			XyPlotDataPoint firstPoint = dataPoints.getFirst();
			XyPlotDataPoint lastPoint = dataPoints.getLast();
			double valueX = (lastPoint.getX() - firstPoint.getX());
			if (valueX > this.xRange) {
				firstPoint.setX(lastPoint.getX() - this.xRange);	// update out of range point x value
			}
		}
	}

	@Override
	public synchronized XyPlotDataPoint getLastDataPoint() {
		XyPlotDataPoint lastDataPoint = null;
		if (!dataPoints.isEmpty()) {
			lastDataPoint = dataPoints.getLast(); // most recent
		}
		return lastDataPoint;
	}

	@Override
	public synchronized boolean hasDataPoints() {
		return getLastDataPoint() != null;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	@Override
	public synchronized List<XyPlotDataPoint> getLastPoints(double timeRange) {
		List<XyPlotDataPoint> selectedPoints = new ArrayList<XyPlotDataPoint>();
		if (!dataPoints.isEmpty()) {
			// Any other negative range stops after the second point, because no distance is at
			// most a negative range.
			final boolean selectAllPoints = (Double.compare(timeRange, REQUEST_ALL_RANGE) == 0);
			Iterator<XyPlotDataPoint> pointsIterator = dataPoints.descendingIterator();
			XyPlotDataPoint latestPoint = pointsIterator.next();
			selectedPoints.add(latestPoint);

			boolean continueSelection = true;
			while (pointsIterator.hasNext() && continueSelection) {
				XyPlotDataPoint currentPoint = pointsIterator.next();
				if (selectAllPoints) {
					// No range limit, so all points are added
					selectedPoints.add(currentPoint);
				} else {
					// Add the point
					selectedPoints.add(currentPoint);
					// Stop after the first point beyond the range
					double valueX = (latestPoint.getX() - currentPoint.getX());
					// The first point past the range is still included. With range 10 and latest x
					// 20, points 15 and 9 are both added, and selection then stops.
					continueSelection = (valueX <= timeRange);
				}
			}
		}
		return selectedPoints;
	}

	@Override
	public synchronized List<XyPlotDataPoint> getLastNumberOfPoints(int pointCount) {
		List<XyPlotDataPoint> selectedPoints = new ArrayList<XyPlotDataPoint>();
		Iterator<XyPlotDataPoint> pointsIterator = dataPoints.descendingIterator();
		while (pointsIterator.hasNext() && selectedPoints.size() < pointCount) {
			XyPlotDataPoint currentPoint = pointsIterator.next();
			selectedPoints.add(currentPoint);
		}
		return selectedPoints;
	}

	@Override
	public synchronized List<XyPlotDataPoint> getPointsTo(double offset) {
		return getPointsTo(offset, true);
	}

	@Override
	public synchronized XyPlotDataPoint getLastPoint(double offset) {
		XyPlotDataPoint dataPoint = null;
		// Without followAfter, the list holds only the nearest point.
		List<XyPlotDataPoint> points = getPointsTo(offset, false);
		if (!points.isEmpty()) {
			dataPoint = points.get(0);
		}
		return dataPoint;
	}

	/**
	 * Returns the data point nearest to the given offset relative to the last data point,
	 * optionally followed by all older data points.
	 *
	 * @param offset - the offset from the last data point
	 * @param followAfter - if true, all data points older than the nearest point are added as well
     *
	 * @return a list starting with the nearest data point; empty if the buffer has no data points
	 */
	@SuppressWarnings("boxing")
	private List<XyPlotDataPoint> getPointsTo(double offset, boolean followAfter) {
		List<XyPlotDataPoint> selectedPoints = new ArrayList<XyPlotDataPoint>();
		if (!dataPoints.isEmpty()) {
			Iterator<XyPlotDataPoint> pointsIterator = dataPoints.descendingIterator();
			XyPlotDataPoint afterPoint = pointsIterator.next();
			double lastPointX = afterPoint.getX(); // most recent
			XyPlotDataPoint beforePoint = afterPoint;
			// The offset is measured from the newest x, so negative offsets look back. With newest
			// x 100 and offset -10, the target is x 90.
			double beforePointDistance = Math.abs(afterPoint.getX()-lastPointX-offset);

			while (pointsIterator.hasNext()) {
				afterPoint = pointsIterator.next();
				double afterPointDistance = Math.abs(afterPoint.getX()-lastPointX-offset);
				// A tie moves to the older point. The walk stops at the first point whose distance
				// grows, which relies on x falling as it walks back.
				if (afterPointDistance <= beforePointDistance) {
					beforePoint = afterPoint;
					beforePointDistance = afterPointDistance;
				} else {
					// Woops, we were farther away, so the previous point is the nearest one
					break;
				}
			}
			selectedPoints.add(beforePoint);
			if (followAfter) {
				// If the walk ran to the end without breaking, afterPoint is the same object as
				// beforePoint, and it is not added twice.
				if (afterPoint != beforePoint) {
					// after point was NOT inserted into selected points
					selectedPoints.add(afterPoint);
				}
				// Add the remaining older points
				while (pointsIterator.hasNext()) {
					selectedPoints.add(pointsIterator.next());
				}
			}
		}
		return selectedPoints;
	}

	/**
	* Returns a list of datapoints that have a relative start and end relative to the
	* trigger timestamp. Returns an empty list if there is no trigger timestamp.
	*
	* @param relativeStart - the relative offset to start the list with.  If the relative
	*                        start point falls in between data points, the point before the
	*                        relative start point is added as well
	* @param relativeEnd - the relative offset to end the list of points with.  If the relative
	*                      end point falls in between data points, the point after the
	*                      relative end point is added as well
	*
	* @return List of LinePoints
	*/
	@SuppressWarnings("boxing")
	@Override
	public synchronized List<XyPlotDataPoint>  getPointsRelativeToTrigger(double relativeStart, double relativeEnd) {
		List<XyPlotDataPoint> selectedPoints = new ArrayList<XyPlotDataPoint>();
		// Without a trigger timestamp the list is always empty.
		if (triggerTimestamp != null) {
			// Now go through each point and test to see if it lies in bounds
			Iterator<XyPlotDataPoint> pointsIterator = dataPoints.iterator();
			XyPlotDataPoint previousPoint = null;
			boolean stopAdding = false;
			while (!stopAdding && pointsIterator.hasNext()) {
				XyPlotDataPoint currentPoint = pointsIterator.next();
				// Points are scanned oldest first. With trigger 100, range -5..5 and x = 90, 97,
				// 103, 110, the result is 90, 97, 103, 110.
				double relativePoint = currentPoint.getX() - triggerTimestamp;
				boolean pointInBounds = relativePoint >= relativeStart && relativePoint <= relativeEnd;
				if (pointInBounds) {
					if (previousPoint != null) {
						// Check to see if it's on the boundary line or not
						boolean exactHit = Double.compare(relativePoint, relativeStart) == 0;
						if (!exactHit) {
							selectedPoints.add(previousPoint);
						}
						// Cleared so the lead-in point is added only once.
						previousPoint = null;
					}
					selectedPoints.add(currentPoint);
				} else {
					// currentPoint is out of the range
					if (!selectedPoints.isEmpty()) {
						// Past the end of the range; add the connecting point unless the last selected point is on the end boundary
						XyPlotDataPoint lastSelectedPoint = selectedPoints.get(selectedPoints.size() - 1);
						double lastSelectedRelativeTime = lastSelectedPoint.getX()- triggerTimestamp;
						// Check for a potential exact hit
						boolean exactHit = Double.compare(lastSelectedRelativeTime, relativeEnd) == 0;
						if (!exactHit) {
							selectedPoints.add(currentPoint);
						}
						stopAdding = true;
					} else if (relativePoint > relativeEnd) {
						// No point lies within the range, so add the points on both sides of it
						if (previousPoint != null) {
							selectedPoints.add(previousPoint);
						}
						selectedPoints.add(currentPoint);
						stopAdding = true;
					} else {
						// Still before the start of the range
						previousPoint = currentPoint;
					}
				}
			}
		}
		return selectedPoints;
	}

	@Override
	public synchronized XyPlotDataPoint getPointRelativeToTrigger(double relativeOffset) {
		// Use the trigger timestamp as reference if there is one
		double targetRelativeTime = 0;

		if (triggerTimestamp != null) {
			// Without a trigger, the offset is used as an absolute x.
			targetRelativeTime = triggerTimestamp + relativeOffset;
		} else {
			targetRelativeTime = relativeOffset;
		}

		boolean exactHit = false;
		XyPlotDataPoint closestPoint = null;
		double closestDifference = 0;
		for (XyPlotDataPoint dataPoint : dataPoints) {
			if (closestPoint == null) {
				closestDifference =  Math.abs(dataPoint.getX() - targetRelativeTime);
				closestPoint = dataPoint;
			} else {
				double nextClosestDifference = Math.abs(dataPoint.getX() - targetRelativeTime);
				// Scans oldest first and stops once the distance grows, so ties go to the newer
				// point. An empty buffer returns null.
				if (nextClosestDifference <= closestDifference) {
					closestDifference = nextClosestDifference;
					closestPoint = dataPoint;
				} else {
					// Woops, we were farther away, so done
					exactHit = true;
				}
			}

			if (exactHit) {
				break;
			}
		}

		return closestPoint;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void clear() {
		// The trigger timestamps, xRange and the reusable point are left as they are.
		dataPoints.clear();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	@Override
	public synchronized void applyXOffset(final double xOffset) {
		for (XyPlotDataPoint currentPoint : dataPoints) {
			// Trigger timestamps are not shifted, so results relative to the trigger move by
			// xOffset.
			currentPoint.setX(currentPoint.getX() + xOffset);
		}
	}

	/**
	 * @return the dataPoints
	 */
	protected synchronized List<XyPlotDataPoint> getDataPointsContainer() {
		// Returns the live list itself. Changes made through it skip pruning and the monitor that
		// guards the other methods.
		return dataPoints;
	}

	/**
	 * Replaces the data points with a new empty container
	 *
	 * @return the new container
	 */
	protected synchronized List<XyPlotDataPoint> createNewDataPointsContainer() {
		// Any earlier reference to the old list keeps seeing the old points.
		dataPoints = new LinkedList<XyPlotDataPoint>();
		return dataPoints;
	}

	/**
	 * @param newDataPoints the dataPoints to set
	 */
	protected synchronized void setDataPointsContainer(LinkedList<XyPlotDataPoint> newDataPoints) {
		// No pruning runs here, and the new list is used in the order given.
		dataPoints = newDataPoints;
	}
	
	/** Returns the dataReady flag
	 * 
	 * @return true if the data is ready; otherwise false
	 */
	@Override
	public synchronized boolean isDataReady() {
		return dataReady;
	}

	/** Sets the data ready flag
	 * 
	 * @param dataReady flag
	 */
	@Override
	public synchronized void setDataReady(final boolean dataReady) {
		this.dataReady = dataReady;
	}

}
