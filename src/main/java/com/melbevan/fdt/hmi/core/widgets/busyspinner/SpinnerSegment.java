package com.melbevan.fdt.hmi.core.widgets.busyspinner;

import org.eclipse.swt.graphics.Point;

/*
 *Class used to contain information about a single segment in the busy spinner.
 *
 */
class SpinnerSegment
{
	/**
	 * The number of points that make up a segment. There are 4 points to make out a segment - two points for top and two 
	 * points for bottom (the ends of the inside and outside arcs).
	 */
	private final static int NUM_POINTS = 4;

	/**
	 * An array of points that make up the segment of a spinner.  
	 */
	private Point[] points = new Point[NUM_POINTS];

	/**
	 * An array of integers that make up the segment of a spinner.  
	 */
	private int[] pointsIntArray = new int[2 * NUM_POINTS];

	/**
	 * Instantiates a new spinner segment, using a segment angle, the offset and the radius. 
	 *
	 * @param segmentAngle the segment angle (0, 30, 60 90, etc).
	 * Note: there are 12 segments, so multiples of 30 almost always
	 * @param offsetX the offset of X to paint the spinner segment at
	 * @param offsetY the offset of Y to paint the spinner segment at
	 * @param radius the radius of the spinner
	 */
	public SpinnerSegment(int segmentAngle, int offsetX, int offsetY, int radius)
	{
		// Segments start 30 degrees apart and span 20, leaving a 10-degree gap between neighbours.
		final double SEGMENT_SPACING = 20;	// angular width of each segment in degrees
		// SWT's y axis points down, so larger angles go clockwise on screen.
		double sin1 = Math.sin(Math.toRadians(segmentAngle));
		double cos1 = Math.cos(Math.toRadians(segmentAngle));
		double sin2 = Math.sin(Math.toRadians(segmentAngle + SEGMENT_SPACING));
		double cos2 = Math.cos(Math.toRadians(segmentAngle + SEGMENT_SPACING));

		// Create points that make up segment - 0 and 1 are on the outer edge, 2 and 3 are
		// on the inside at 30% of the radius.
		points[0] = new Point(((int) (cos1 * radius) + radius) + offsetX, ((int) (sin1 * radius) + radius) + offsetY);
		// Adding radius moves the circle centre to (offsetX + radius, offsetY + radius); with
		// radius 16, angle 0 and no offset, points[0] is (32, 16). The int casts truncate toward
		// zero.
		points[1] = new Point(((int) (cos2 * radius) + radius) + offsetX, ((int) (sin2 * radius) + radius) + offsetY);
		points[2] = new Point(((int) (cos2 * radius * .30D) + radius) + offsetX, ((int) (sin2 * radius * .30D) + radius) + offsetY);
		points[3] = new Point(((int) (cos1 * radius * .30D) + radius) + offsetX, ((int) (sin1 * radius * .30D) + radius) + offsetY);

		// The order outer start, outer end, inner end, inner start keeps the polygon from crossing
		// itself when filled.
		for (int ptr = 0; ptr < NUM_POINTS; ptr++)
		{
			pointsIntArray[2 * ptr] = points[ptr].x;
			pointsIntArray[(2 * ptr) + 1] = points[ptr].y;
		}
	}

	/**
	 * Gets the points which make up the segment, ordered such as draw with gc.fillPolygon.
	 *
	 * @return the points
	 */
	public Point[] getPoints()
	{
		return points;
	}

	/**
	 * Gets the points which make up the segment, ordered such as draw with gc.fillPolygon.
	 *
	 * @return the points int array
	 */
	public int[] getPointsIntArray()
	{
		return pointsIntArray;
	}
}
