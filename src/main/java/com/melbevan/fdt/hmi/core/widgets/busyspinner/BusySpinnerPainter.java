package com.melbevan.fdt.hmi.core.widgets.busyspinner;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class BusySpinnerPainter used to paint busy animation spinner.
 * 
 */
public class BusySpinnerPainter
{
	/**
	 * Twelve segments 30 degrees apart make a full circle; the alpha fade in paint and the angle
	 * offset both derive from this count.
	 */
	private static final int NUM_SEGMENTS = 12;

	/**
	 * Degrees between the start angles of adjacent segments: 360 / 12 = 30.
	 */
	public static final int SEGMENT_ANGLE_OFFSET = (360 / NUM_SEGMENTS);

	/**
	 * Object used to contained painted segments that make up the spinner itself.
	 */
	private SpinnerSegment[] spinnerSegments = null;

	/**
	 * Object used to contain size of painted spinner so if changed, segments points can be re-calculated.
	 */
	private int lastUsedRadius = -1;

	/**
	 * Object used to contain size of painted spinner so if changed, segments points can be re-calculated.
	 */
	private int lastX = -1;

	/**
	 * Object used to contain size of painted spinner so if changed, segments points can be re-calculated.
	 */
	private int lastY = -1;

	/**
	 * Holds value representing the current segment being drawn in the spinner, used to cause the busy animation spinner
	 * to move.
	 */
	private int currentSegment = 0;

	/**
	 * Composite that is being painted into.
	 */
	private Composite parent;

	/**
	 * Instantiates a new busy spinner painter. The parent is used to get information about the size of the parent
	 * composite so we can paint the control properly.
	 * 
	 * @param parent
	 *            the parent
	 */
	public BusySpinnerPainter(Composite parent)
	{
		this.parent = parent;
	}

	/**
	 * Increment segment by one, if the last segment, reset to zero.
	 */
	public void incrementSegment()
	{
		// Advances the head of the animation; after segment 11 it wraps back to 0.
		currentSegment = (currentSegment + 1) % NUM_SEGMENTS;
	}

	/**
	 * Paint the busy spinner. This will paint the busy spinner in the parent Composite, for the width of
	 * the parent.
	 * 
	 * @param gc
	 *            the gc
	 */
	public void paint(GC gc)
	{
		// Only the width sets the radius, so the spinner fills a width-sized square from the top
		// left; a 32-pixel-wide area gives radius 16.
		int radius = parent.getClientArea().width / 2;
		paint(gc, 0, 0, radius);
	}

	/**
	 * Paint the busy spinner, using user supplied offset and radius to paint spinner. The x and y parameters represent
	 * offset to paint the busy spinner (the top left point to paint the spinner in the composite).
	 * 
	 * @param gc
	 *            the gc
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param radius
	 *            the radius
	 */
	public void paint(GC gc, int x, int y, int radius)
	{
		// GC state is saved here and restored at the end so later drawing with the same GC is
		// unaffected by the colour and alpha changes below.
		Color oldBG = gc.getBackground();
		Color oldFG = gc.getForeground();
		int currentAlpha = gc.getAlpha();

		// Segment points are rebuilt only when position or radius change.
		if (x != lastX || y != lastY || radius != lastUsedRadius)
		{
			createSegments(x, y, radius);

			// Save off for next time, in case it changes
			lastX = x;
			lastY = y;
			lastUsedRadius = radius;
		}

		// Still null if the first call matches the initial -1 values, since no segments were built
		// then.
		if (spinnerSegments != null)
		{
			int segmentPtr = currentSegment;
			// 255 / 12 = 21, so alpha runs from 255 on the current segment down to 24 on the
			// eleventh segment behind it.
			int alphaDelta = 255 / NUM_SEGMENTS;

			for (int index = 0; index < NUM_SEGMENTS; index++)
			{
				gc.setAlpha(255 - (index * alphaDelta));

				// Walking backwards from the current segment, -1 wraps to 11.
				if (segmentPtr < 0)
				{
					segmentPtr = NUM_SEGMENTS + segmentPtr;
				}
				
				// fillPolygon fills with the background colour, so the saved foreground is set as
				// background to draw segments in the foreground colour.
				gc.setBackground(oldFG);
				gc.fillPolygon(spinnerSegments[segmentPtr].getPointsIntArray());

				segmentPtr--;
			}
		}

		gc.setBackground(oldBG);
		gc.setForeground(oldFG);
		gc.setAlpha(currentAlpha);
	}

	/**
	 * Creates the segments for each section of the spinner, used to paint each section of the spinner.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param radius
	 *            the radius
	 */
	private void createSegments(int x, int y, int radius)
	{
		spinnerSegments = new SpinnerSegment[NUM_SEGMENTS];

		for (int segment = 0; segment < NUM_SEGMENTS; segment++)
		{
			spinnerSegments[segment] = new SpinnerSegment(segment * SEGMENT_ANGLE_OFFSET, x, y, radius);
		}
	}
}
