package com.melbevan.fdt.hmi.core.widgets.playbackbar;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Implements a video playback-style seek bar.
 * 
 */
public class PlaybackBar extends Canvas {
	private static final int DEFAULT_CONTROL_WIDTH = 410; // Minimum width, in pixels
	private static final int DEFAULT_SLIDER_BAR_AREA_HEIGHT = 46; // Slider bar area height

	private static final int TICK_LENGTH = 2; // Length of the tick lines
	private static final int TICK_TO_BAR_PADDING = 2; // Vertical distance from the slider bar
	private static final int VERTICAL_VALUE_PADDING = 2; // Vertical distance of the axis value from the edge

	private static final int HORIZONTAL_PADDING = 24; // Horizontal padding in pixels

	private static final int SEEK_SLIDER_HANDLE_DIAMETER = 16;
	private static final int SEEK_SLIDER_ORIGIN_DIAMETER = 10;
	private static final int SEEK_BAR_HEIGHT = 6;

	private ThemeEngine themeEngine; // Theme engine instance
	private Font playbackFont = null;
	private double min; // Minimum seek position
	private double max; // Maximum seek position
	private double range; // Total range, max - min
	private double seekPosition; // Current seek position
	private PlaybackBarValueFormatter valueFormatter; // Optional object to customize the formatting of the scale values
	private List<Double> tickValues; // Tick values
	private boolean hoveringOnSeekBar = false; // A flag to set if the cursor is over the seek bar
	private int axisAreaHeight = 0; // Height of the scale values area, in pixels (dependent on the selected font size)
	private List<SelectionListener> selectionListeners = new Vector<SelectionListener>(); // List of selection listeners
	// Constant that indicates the beginning of the user slide operation.
	public static final int SEEK_STARTED = 0;
	// Constant that indicates the user slide operation in progress when the position changes.
	public static final int SEEK_POSITION = 1;
	// Constant that indicates the end of the user slide operation.
	public static final int SEEK_ENDED = 2;
	private static final int TOOLTIP_WIDTH = 8;
	private static final int TOOLTIP_HEIGHT = 18;
	private static final int TOOLTIP_TEXT_YPOSITION = 26;
	private static final int TOOLTIP_RECTANGLE_X_PADDING = 14;
	private static final int TOOLTIP_OFFSET = 1;
	private double toolTipPosition;

	/**
	 * Constructor
	 * 
	 * @param parent - Parent composite.
	 * @param style - SWT style.
	 * @param min - Minimum value.
	 * @param max - Maximum value.
	 */
	public PlaybackBar(Composite parent, int style, double min, double max) {
		this(parent, style, min, max, null);
	}

	/**
	 * Constructor
	 * 
	 * @param parent - Parent composite.
	 * @param style - SWT style.
	 * @param min - Minimum value.
	 * @param max - Maximum value.
	 * @param valueFormatter - Value formatter.
	 */
	public PlaybackBar(Composite parent, int style, double min, double max,
			PlaybackBarValueFormatter valueFormatter) {
		// Double buffering keeps the repaint on every mouse move from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.min = min;
		this.max = max;
		// max must be greater than min, because the tick interval takes the log of range and the
		// pixel mapping divides by it.
		this.range = max - min;
		this.seekPosition = min;
		this.valueFormatter = valueFormatter;
		themeEngine = ThemeEngine.getInstance();
		playbackFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
		setFont(playbackFont);

		// Mouse listeners
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				onMouseDown(e);
			}

			public void mouseUp(MouseEvent e) {
				onMouseUp(e);
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				onMouseMove(e);
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				onMouseEnter(e);
			}

			public void mouseExit(MouseEvent e) {
				onMouseExit(e);
			}
		});

		// Paint listener
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				PlaybackBar.this.paintControl(e);
			}
		});

		// Calculate ticks

		double tickInterval = calculateTickInterval();
		// Ticks are computed only here, from the min and max given to the constructor.
		calculateTicks(tickInterval);
	}

	/**
	 * Calculates tick interval
	 * 
	 * @return Tick interval for current range and max tick count
	 */
	public double calculateTickInterval() {
		int maxTickCount = 30;

		double tickInterval;

		// The tick interval is calculated as follows:
		// 1. Take the logarithm base 10 of the total range, and store it in intervalPower.
		// 2. If (range) / pow(10, intervalPower - 1) is not greater than max tick count,
		// tick interval = pow(10, intervalPower - 1)
		// 3. Otherwise, tick interval = pow(10, intervalPower)
		double intervalPower = Math.floor(Math.log10(range));
		// Example: range 100 gives power 2 and interval 10, so 10 ticks. Range 500 gives 50 steps
		// of 10, which is more than 30, so the interval becomes 100 (5 ticks).
		tickInterval = Math.pow(10, intervalPower - 1);
		if ((range / tickInterval) > maxTickCount) {
			tickInterval = Math.pow(10, intervalPower);
		}

		return tickInterval;
	}

	/**
	 * Calculates tick values
	 * 
	 * @param tickInterval - Tick interval
	 */
	private void calculateTicks(double tickInterval) {
		tickValues = new ArrayList<Double>();

		// Initialize first tick value, and increment if below the minimum range value
		long tickIndex = Math.round(min / tickInterval);
		double firstTickValue = tickValueAt(tickIndex, tickInterval);
		// Rounding can land below min. With interval 10, min 3 rounds to 0, so one interval is
		// added and the first tick is 10. Min 7 rounds up to 10 directly.
		if (firstTickValue < this.min) {
			tickIndex++;
			firstTickValue = tickValueAt(tickIndex, tickInterval);
		}

		// Calculate ticks
		double nextTickValue = firstTickValue;
		// Ticks stop at the last multiple not above max, so max gets a tick only if it is such a
		// multiple.
		while (nextTickValue <= this.max) {
			tickValues.add(nextTickValue);
			tickIndex++;
			nextTickValue = tickValueAt(tickIndex, tickInterval);
		}
		// Just to be on the safe side
		Collections.sort(tickValues);
	}

	/**
	 * Returns the tick value for the given tick index, dividing for fractional intervals.
	 */
	private double tickValueAt(long index, double tickInterval) {
		if (tickInterval >= 1) {
			return index * tickInterval;
		}
		return index / Math.rint(1 / tickInterval);
	}

	/**
	 * Paints control.
	 * 
	 * @param e - Paint event.
	 */
	private void paintControl(PaintEvent e) {
		boolean enabled = getEnabled();
		GC gc = e.gc;
		gc.setAntialias(SWT.OFF);
		// Save current settings
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		int oldAlpha = gc.getAlpha();
		// Set translucent if disabled
		if (!enabled) {
			// A disabled bar is drawn at alpha 75 and skips the selected color below, so the
			// filled part and the handles keep the track color.
			gc.setAlpha(75);
		}
		// Set default background color
		gc.setBackground(oldForeground);
		Rectangle vBarArea = getSeekBarArea();

		Rectangle clientBounds = getClientArea();
		// Calculate shared values for painting
		int trackVerticalCenter = (clientBounds.height - axisAreaHeight) / 2
				+ SEEK_BAR_HEIGHT + TICK_TO_BAR_PADDING;
		// draw ticks
		renderTicksAndValues(gc, vBarArea);

		// Paint slider bar background
		gc.setBackground(themeEngine
				.getColor(ThemeColor.CONTROL_BACKGROUND));
		gc.fillRectangle(vBarArea.x, vBarArea.y,vBarArea.width,vBarArea.height);

		// Value 0 is clamped into range, so the fill starts at 0 when min < 0 < max, and at the
		// left end when min >= 0.
		int unselectedSeekBarStart = calculateCanvasXFromSeekValue(vBarArea, 0);

		// Paint foreground
		int barY = vBarArea.y;
		int barHeight = vBarArea.height;

		int sliderPixelPos;

		sliderPixelPos = calculateCanvasXFromSeekValue(vBarArea,seekPosition);

		if (enabled) {
			if (hoveringOnSeekBar) {
				gc.setAlpha(255);
				// The tooltip is drawn before the bar and handle, which paint over it where they
				// overlap. It changes the background, which the next statement resets. The alpha
				// of 255 set above keeps it opaque.
				showToolTip(gc, vBarArea, clientBounds); 
			} else {
				gc.setAlpha(175);
			}
			gc.setBackground(themeEngine
					.getColor(ThemeColor.CONTROL_SELECTED_BACKGROUND));
		}

		// Paint bar
		gc.fillRectangle(unselectedSeekBarStart, barY, sliderPixelPos - unselectedSeekBarStart, barHeight);

		// Paint selection slider
		// The center of the circle is defined by sliderPixelPos, the coordinates for the top-left
		// and bottom-right
		// corner are calculated by subtracting/adding 1/2 of the circle diameter to the center's
		// coordinates
		// trackVerticalCenter.
		
		gc.fillOval(sliderPixelPos - (SEEK_SLIDER_HANDLE_DIAMETER / 2),
				trackVerticalCenter - (SEEK_SLIDER_HANDLE_DIAMETER / 2) + TICK_TO_BAR_PADDING,
				SEEK_SLIDER_HANDLE_DIAMETER, SEEK_SLIDER_HANDLE_DIAMETER);

		// Paint seek bar origin
		gc.fillOval(unselectedSeekBarStart - (SEEK_SLIDER_ORIGIN_DIAMETER/2), trackVerticalCenter
				- (SEEK_SLIDER_ORIGIN_DIAMETER / 2) + TICK_TO_BAR_PADDING, SEEK_SLIDER_ORIGIN_DIAMETER ,
				SEEK_SLIDER_ORIGIN_DIAMETER );

		// Restore settings
		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		gc.setAlpha(oldAlpha);
	}

	/**
	 * Example: client height 66 with axis height 20 gives toolTipYStart 23 + 12 - 8 + 2 = 29, so
	 * the box top is 29 - 26 = 3 and its bottom is 21, above the bar.
	 */
	private void showToolTip(GC gc, Rectangle vBarArea, Rectangle clientBounds) {
		int toolTipYStart = (clientBounds.height - axisAreaHeight) / 2 + HORIZONTAL_PADDING / 2
				- SEEK_SLIDER_HANDLE_DIAMETER / 2 + VERTICAL_VALUE_PADDING;

		// Without a formatter the value is shown unscaled
		double multiplyFactor = valueFormatter != null ? valueFormatter.getDisplayValueMultiplyFactor() : 1.0;
		// Shows the raw position divided by the formatter's factor, with two decimals: position
		// 1500 with factor 1000 shows 1.50. String.format uses the default locale's decimal
		// separator.
		String toolTipText = String.format("%.2f", toolTipPosition
				/ multiplyFactor);
		Point formattedValueStringBounds = gc.stringExtent(toolTipText);
		int toolTipXPosition =  calculateCanvasXFromSeekValue(vBarArea,toolTipPosition) - TOOLTIP_WIDTH ;
		
		// The box starts 14 px left of toolTipXPosition, which is itself 8 px left of the hovered
		// value. Its width is the text width plus 10.
		Rectangle toolTipRectangle = new Rectangle(toolTipXPosition - TOOLTIP_RECTANGLE_X_PADDING, toolTipYStart - TOOLTIP_TEXT_YPOSITION,
				formattedValueStringBounds.x + TOOLTIP_WIDTH + 2 * TOOLTIP_OFFSET, TOOLTIP_HEIGHT);
		gc.drawRectangle(toolTipRectangle);
		gc.setBackground(themeEngine.getColor(ThemeColor.GREY_LIGHT));
		// drawRectangle covers width + 1 pixels, so filling from x + 1 with width - 1 leaves the
		// one-pixel outline visible on every side.
		gc.fillRectangle(toolTipRectangle.x + TOOLTIP_OFFSET, toolTipRectangle.y + TOOLTIP_OFFSET,
				toolTipRectangle.width - TOOLTIP_OFFSET, toolTipRectangle.height - TOOLTIP_OFFSET);
		// The text starts 5 px inside the box's left edge and 2 px below its top.
		gc.drawString(toolTipText, toolTipXPosition - TOOLTIP_WIDTH - TOOLTIP_OFFSET, toolTipYStart - TOOLTIP_TEXT_YPOSITION
				+ 2 * TOOLTIP_OFFSET);
	}

	/**
	 * Draws ticks and values
	 * 
	 * @param gc - Graphics context.
	 * @param seekBarRect - SeeK bar area
	 */
	private void renderTicksAndValues(GC gc, Rectangle seekBarRect) {
		// Save current settings
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		Font oldFont = gc.getFont();
		gc.setForeground(themeEngine.getColor(ThemeColor.BLACK));
		// Tick marks hang 2 px below the bar's bottom edge and are 2 px long.
		int tickYEnd = seekBarRect.y + seekBarRect.height + TICK_TO_BAR_PADDING;

		for (double tickValue : tickValues) {
			int xPos = calculateCanvasXFromSeekValue(seekBarRect, tickValue);
			String formattedTickValue = formatValue(tickValue);
			int formattedTickValueWidth = gc.textExtent(formattedTickValue).x;
			// Labels sit at a fixed y of 48, just below the slider area height used by
			// computeSize, not relative to the bar.
			int yPos = DEFAULT_SLIDER_BAR_AREA_HEIGHT + VERTICAL_VALUE_PADDING;
			// Each label is centered on its tick; true draws it with a transparent background.
			gc.drawString(formattedTickValue,
					xPos - (formattedTickValueWidth / 2), yPos, true);

			// Draw tick
			gc.drawLine(xPos, tickYEnd, xPos, tickYEnd + TICK_LENGTH);
		}

		// Restore settings
		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		gc.setFont(oldFont);
	}

	/**
	 * Returns customized formatted value
	 * 
	 * @param value - Value to be formatted.
	 * @return - Formatted value.
	 */
	private String formatValue(double value) {
		String formattedValue;
		if (valueFormatter != null) {
			formattedValue = valueFormatter.formatValue(value);
		} else {
			// Without a formatter, ticks show raw values, e.g. "10.0".
			formattedValue = Double.toString(value);
		}
		return formattedValue;
	}

	/**
	 * Returns the X pixel coordinate corresponding to the supplied value.
	 * 
	 * @param vBarArea - Scale area
	 * @param value - Scale unit value.
	 * @return - X coordinate corresponding to the supplied value.
	 */
	private int calculateCanvasXFromSeekValue(Rectangle vBarArea, double value) {
		double scaleValue;
		// Clamping keeps the result within [x, x + width] for out-of-range values. Example: x 24,
		// width 300, range 0..100 and value 25 give 24 + 75 = 99; the cast truncates.
		if (value < this.min) {
			scaleValue = this.min;
		} else if (value > this.max) {
			scaleValue = this.max;
		} else {
			scaleValue = value;
		}
		return vBarArea.x
				+ (int) (vBarArea.width * ((scaleValue - this.min) / this.range));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int minimumWidth = DEFAULT_CONTROL_WIDTH;
		GC gc = new GC(this);
		// Side effect: this stores the axis height used by painting and hit testing. Until it
		// runs, the height is 0, which places the bar lower.
		axisAreaHeight = calculateAxisAreaHeight(gc);
		// A GC holds a native resource and must be disposed.
		gc.dispose();
		// Hints only enlarge the size; the control never asks for less than 410 by 46 plus the
		// axis height.
		int minimumHeight = DEFAULT_SLIDER_BAR_AREA_HEIGHT + axisAreaHeight;
		if (wHint != SWT.DEFAULT) {
			minimumWidth = Math.max(minimumWidth, wHint);
		}
		if (hHint != SWT.DEFAULT) {
			minimumHeight = Math.max(minimumHeight, hHint);
		}
		return new Point(minimumWidth, minimumHeight);
	}

	/**
	 * Calculates the area for the unit scale values and ticks.
	 * 
	 * The calculation is based on the size of the chosen font to draw the scale values,
	 * plus twice the VERTICAL_VALUE_PADDING.
	 * 
	 * @param gc - Graphics context.
	 * @return - Height of area for unit scale values and ticks, in pixels.
	 */
	private int calculateAxisAreaHeight(GC gc) {
		// Sample string to get maximum size for the font
		String axisAreaSample = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHJIKLMNOPQRSTUVWXYZ";
		// The result is the text height of the GC's font plus 2 px above and below.
		return (gc.stringExtent(axisAreaSample).y + (VERTICAL_VALUE_PADDING * 2));
	}

	/**
	 * Returns current value of seek position
	 * 
	 * @return Seek position
	 */
	public double getSeekPosition() {
		return seekPosition;
	}

	/**
	 * Sets seek position without notifying the selection listeners
	 * 
	 * @param value - Seek position.
	 */
	public void setSeekPosition(double value) {
		// Out-of-range values are stored as given; painting clamps them to the bar ends. Detail -1
		// is ignored because nothing is notified.
		setSeekPosition(value, false, -1);
	}

	/**
	 * Sets current value of seek position
	 * 
	 * @param seekPosition - Seek position.
	 * @param notify - If set, inform any caller that's registered itself through the method {@link #addSelectionListener(SelectionListener)}.
	 * @param detail - One of SEEK_STARTED, SEEK_POSITION or SEEK_ENDED constants.
	 */
	private void setSeekPosition(double seekPosition, boolean notify,
			int detail) {

		this.seekPosition = seekPosition;
		// The repaint is requested before listeners run, so a listener calling getSeekPosition
		// sees the new value.
		redraw();

		if (notify) {
			// The event carries only widget and detail; receivers read the position through
			// getSeekPosition.
			Event swtEvent = new Event();
			swtEvent.widget = this;
			swtEvent.detail = detail;
			SelectionEvent selectEvent = new SelectionEvent(swtEvent);
			Iterator<SelectionListener> it = selectionListeners.iterator();
			while (it.hasNext()) {
				SelectionListener listener = it.next();
				listener.widgetSelected(selectEvent);
			}
		}
	}

	/**
	 * Adds listener to be notified when control event occurs
	 * 
	 * @param listener - Selection listener.
	 */
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);

	}

	/**
	 * Removes control event listener
	 * 
	 * @param listener - Selection listener.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);

	}

	
	/**
	 * Example: a 410 px wide client gives width 410 - 48 + 11 - 16 = 357, starting at x 24. y
	 * depends on axisAreaHeight, so it is only right after computeSize has run.
	 */
	private Rectangle getSeekBarArea() {
		int xMargin =11;
		Rectangle clientBounds = getClientArea();
		int seekBarHeight = SEEK_BAR_HEIGHT;
		int x = HORIZONTAL_PADDING;
		int seekBarWidth = clientBounds.width - HORIZONTAL_PADDING * 2 + xMargin
				- SEEK_SLIDER_HANDLE_DIAMETER;
		int y = (clientBounds.height - axisAreaHeight) / 2 + SEEK_BAR_HEIGHT + TICK_TO_BAR_PADDING;
		return new Rectangle(x, y, seekBarWidth,seekBarHeight);
	}
	
	private double calculateSeekPosition(MouseEvent event) {
		 double seekPosition = this.seekPosition;
		 Rectangle vBarArea  = getSeekBarArea();
			// Only x is checked, so a press anywhere in the control's height seeks. Outside the
			// bar's x span, the current position is kept rather than snapped to an end.
			if (event.x >= vBarArea.x && event.x <= vBarArea.x + vBarArea.width) {
				// This is the inverse of calculateCanvasXFromSeekValue: bar x gives min, and x +
				// width gives max.
				double valuePerc = (((double) event.x - vBarArea.x) / vBarArea.width) * 100;
				seekPosition = ((valuePerc) * ((max) - (min)) / 100) + min;
			}
			return seekPosition;
	}
	

	/**
	 * Mouse down listener
	 * 
	 * @param event - Mouse event.
	 */
	private void onMouseDown(MouseEvent event) {
		setSeekPosition(calculateSeekPosition(event), true, SEEK_STARTED);
	}

	/**
	 * Mouse up listener
	 * 
	 * @param event - Mouse event.
	 */
	private void onMouseUp(MouseEvent event) {
		setSeekPosition(calculateSeekPosition(event), true, SEEK_ENDED);
	}

	/**
	 * Mouse move listener
	 * 
	 * @param event - Mouse event.
	 */
	private void onMouseMove(MouseEvent event) {
		// Any held button counts as a drag; plain movement only updates the hover state.
		if ((event.stateMask & SWT.BUTTON_MASK) != 0) {
			setSeekPosition(calculateSeekPosition(event), true, SEEK_POSITION);
		}
		updateControlStatus(event);
	}

	/**
	 * Mouse enter listener
	 * 
	 * @param event - Mouse event.
	 */
	private void onMouseEnter(MouseEvent event) {
		updateControlStatus(event);
	}

	/**
	 * Mouse exit listener
	 * 
	 * @param event - Mouse event.
	 */
	private void onMouseExit(MouseEvent event) {
		// A drag that leaves the control reports a last SEEK_POSITION. The position is unchanged
		// if the exit point lies outside the bar's x span.
		if ((event.stateMask & SWT.BUTTON_MASK) != 0) {
			// Doesn't really matter how it exited the selected area, it should
			// select it on exit anyway
			// if the mouse button is down.
			setSeekPosition(calculateSeekPosition(event), true, SEEK_POSITION);
		}
		updateControlStatus(event);
	}

	/**
	 * Updates the hover state and tooltip position
	 * 
	 * @param event - Mouse event.
	 */
	private void updateControlStatus(MouseEvent event) {
		Rectangle vBarArea  = getSeekBarArea();
		
		hoveringOnSeekBar = false;
		// Hover requires the pointer to be inside the 6 px bar rectangle, unlike seeking, which
		// ignores y. Otherwise toolTipPosition keeps its old value, but it is only drawn while
		// hovering.
		if (event.x >= vBarArea.x && event.x <= vBarArea.x + vBarArea.width) {
			if (event.y >= vBarArea.y
					&& event.y <= vBarArea.y + vBarArea.height) {
				hoveringOnSeekBar = true;
				toolTipPosition = calculateSeekPosition(event);
			}
		}
		redraw();
	}
}
