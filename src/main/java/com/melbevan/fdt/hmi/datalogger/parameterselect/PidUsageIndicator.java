package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas showing "<module> <pids in use>" on the left, the percentage on the right, and a usage
 * bar along the bottom.
 */
public class PidUsageIndicator extends Canvas {

	// Private data
	private Theme theme = null;
	private Font pidFont = null;

	// Text padding value around left-hand and right-hand sizes
	// of the control.
	private static final int HORIZONTAL_PADDING = 4;
	private static final int VERTICAL_PADDING = 4;
	private static final int MINIMUM_WIDTH = 120;

	// Height of usage bar in pixels
	private static final int BAR_HEIGHT = 6;

	// Spacing between the top of the text and the
	// usage bar
	private static final int SPACING = 4;

	// Text to be included in the left side of the
	// control.
	private String lhs;

	// Percent usage. If this value exceeds 100% the
	// usage bar is painted in red regardless of normal rules.
	private int percentage = 0;

	/**
	 * Method to set the usage percentage. If the percentage exceeds 100%, the bar is painted in red. Otherwise, color is based on 50% or 75%.
	 *
	 * @param percent
	 *            - Note - negative values are treated as if they were 0.
	 */
	public void setPercentage(int percent) {
		// The value is stored without clamping. At paint time, below 50 is green, 50 to 74 yellow,
		// 75 to 100 orange and above 100 red; negative values paint green with an empty bar.
		percentage = percent;

		// redraw
		redraw();
	}

	/**
	 * Accessor for 'percentage' member
	 */
	public int getPercentage() {
		return percentage;
	}

	/**
	 * Constructor for class.
	 */
	public PidUsageIndicator(Composite parent, int flags, String moduleAcronym) {
		super(parent, flags);

		// Assign the class fields
		lhs = moduleAcronym + " "
				+ Translator.getMessage("datalogger.pidsinuse");

		// Define the theme colors for the control
		theme = ThemeFactory.getDefaultTheme();

		pidFont = ThemeEngine
				.getInstance()
				.getFont(
						ThemeFonts.SMALL_BOLD);

		// The font is set on the control so that both the paint GC and the GC created in
		// computeSize measure text with it.
		setFont(pidFont);

		// Install listeners
		// Paint event handler, in a 'local' class
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				PidUsageIndicator.this.paintControl(e);
			}
		});

		// Dispose event handler, in a 'local' class
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				PidUsageIndicator.this.widgetDisposed(e);
			}
		});
	}

	/**
	 * When widget is disposed clean up the theme reference
	 *
	 * @param e
	 */
	private void widgetDisposed(DisposeEvent e) {
		theme = null;
	}

	/**
	 * paintControl is responsible for rendering the entire control, including
	 * the background
	 */
	private void paintControl(PaintEvent e) {

		// Get size of client area
		Rectangle clientArea = getClientArea();

		// Get graphics context and configure it
		GC gc = e.gc;

		gc.setAntialias(SWT.OFF);

		// Save the current colors
		Color oldBgCol = gc.getBackground();
		Color oldFgCol = gc.getForeground();

		// "%%" emits a literal percent sign, so 42 gives "42%".
		String percentageString = String.format("%d%%", percentage);

		Point percentageExtent = gc.stringExtent(percentageString);

		// Draw text
		gc.drawString(lhs, HORIZONTAL_PADDING, VERTICAL_PADDING, true);
		// Right-aligns the percentage: x = width - 4 - text width.
		gc.drawString(percentageString, clientArea.width - HORIZONTAL_PADDING
				- percentageExtent.x, VERTICAL_PADDING, true);

		// Draw usage bar background - always gray, using default widget
		// foreground
		gc.setBackground(oldFgCol);

		// Determine bar start position and size
		int barX = HORIZONTAL_PADDING;
		// The bar sits at the bottom of the control. With a height of 30, barY = 30 - 4 - 6 = 20.
		int barY = clientArea.height - VERTICAL_PADDING - BAR_HEIGHT;
		int barWidth = clientArea.width - 2 * HORIZONTAL_PADDING;
		int barHeight = BAR_HEIGHT;

		// Fill bar background
		gc.fillRectangle(barX, barY, barWidth, barHeight);

		// Draw usage bar ink, use different colors depending on
		// usage percentage
		if (percentage < 50)
			gc.setBackground(theme.getColor(ThemeItem.GREEN_COLOR));
		else if (percentage < 75)
			gc.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
		else if (percentage <= 100)
			gc.setBackground(theme.getColor(ThemeItem.ORANGE_COLOR));
		else
			gc.setBackground(theme.getColor(ThemeItem.RED_COLOR));

		// A negative value gives no ink, and 100 or more fills the whole bar. Otherwise the width
		// is proportional and truncated, for example a width of 112 at 60 % gives 67.
		if (percentage < 0)
			barWidth = 0;
		else if (percentage < 100)
			barWidth = (int) ((double) barWidth * percentage / 100);

		gc.fillRectangle(barX, barY, barWidth, barHeight);

		// Restore previous colors
		gc.setBackground(oldBgCol);
		// Restores the GC colors so that later painting with the same GC is unaffected.
		gc.setForeground(oldFgCol);
	}

	/**
	 * computeSize returns the preferred size of the control. The actual size
	 * will be larger than the preferred size if layout data is associated with
	 * control to indicate that it must grow.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {

		// Initialize return variables
		int width = 0;
		int height = 0;

		// Create a GC object for whatever display is in use - this allows us
		// to compute size differently for different displays
		GC gc = new GC(this);

		// Obtain text extent of left side and percentage (right-hand side)
		Point lhsExtent = gc.stringExtent(lhs);
		// " 999%" reserves room for up to three digits plus a gap, so the preferred width does not
		// change as the percentage changes.
		Point percentageExtent = gc.stringExtent(" 999%");

		// This GC was created here and holds a native resource, so it must be disposed. The paint
		// GC belongs to the event and is not disposed.
		gc.dispose();

		// Compute preferred height and width
		width = lhsExtent.x + percentageExtent.x;
		// The height covers the text, the bar and a gap of one padding, plus the outer padding.
		// With 15 px text: 15 + 6 + 4 + 8 = 33.
		height = Math.max(lhsExtent.y, percentageExtent.y) + BAR_HEIGHT
				+ VERTICAL_PADDING;

		// Add border
		width += 2 * HORIZONTAL_PADDING;
		height += 2 * VERTICAL_PADDING;

		// Account for passed-in hints
		if (wHint != -1)
			width = Math.max(width, wHint);

		// -1 is SWT.DEFAULT. Hints can only enlarge the size, never shrink it below the content,
		// and the minimum width of 120 is applied last.
		if (hHint != -1)
			height = Math.max(height, hHint);

		// Apply minimum width
		width = Math.max(width, MINIMUM_WIDTH);

		// All set
		return new Point(width, height);
	}
}
