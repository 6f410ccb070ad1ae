/*
 * Draws a vertical range slider on a canvas, with max at the top of a thin bar and min at its
 * bottom, and one or two triangular thumbs to the bar's right marking the max and min seek
 * positions. Mouse listeners turn presses, drags and releases into new values through
 * calculateMaxSeekPosition and calculateMinSeekPosition. The public seek-position setters then
 * store those values, redraw and notify selection listeners. Pressed flags set on mouse down
 * decide which thumb later drags and releases move. Ticks are built from min, max and range in the
 * constructor and again in setMinMax, and painting maps values to pixels through
 * calculateCanvasYFromSeekValueForTicks.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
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
 * Implementation of a double dual thumb slider style control
 *
 */
public class DualThumbSlider extends Canvas
{
	/**
	 * Default width of this control, not counting the axis area.
	 */
	private static final int DEFAULT_CONTROL_WIDTH = 55;
	/**
	 * Default height of this control.
	 */
	private static final int DEFAULT_SLIDER_BAR_AREA_HEIGHT = 190;

	/**
	 * Height/length of ticks on the seek bar axis
	 */
	private static final int TICK_LENGTH = 2;

	/**
	 * Gap in unscaled pixels between the right end of a tick and the left edge of the seek bar; it
	 * is scaled with DisplayScaling before use.
	 */
	private static final int TICK_TO_BAR_PADDING = 2;

	/**
	 * Padding to either side of the axis values
	 * on slider axis
	 */
	private static final int VERTICAL_VALUE_PADDING = 2;

	/**
	 * Amount of horizontal padding left of the seek bar.
	 */
	private static final int HORIZONTAL_PADDING = 27;

	/**
	 * Amount of vertical padding in the seek bar. Padding
	 * will be equal on top and bottom.
	 */
	private static final int VERTICAL_PADDING = 24;

	/**
	 * Width of the side slider in the seek tab. This is where
	 * the user focuses their view to get ahold of the slider.
	 */
	private static final int SLIDER_TRIANGLE_WIDTH = 14;

	/**
	 * Width of the seek bar itself.
	 */
	private static final int SEEK_BAR_WIDTH = 3;

	private ThemeEngine themeEngine;

	private Font playbackFont = null;

	/**
	 * Axis bounds in value units. range is cached as max - min and must change together with them,
	 * as setMinMax does, because tick spacing and every value-to-pixel mapping divide by it.
	 */
	private double min;
	private double max;
	private double range;

	/**
	 * Current thumb values in axis units. Mouse-driven updates push the moved thumb two tick
	 * intervals past the other when they would meet or cross; values given to the public
	 * seek-position setters are stored unchecked, and painting clamps them to [min, max].
	 */
	private double maxSliderSeekPosition;
	private double minSliderSeekPosition;
	/**
	 * Written as a side effect of calculateTickInterval, and used both as tick spacing and as the
	 * gap that keeps the two thumbs apart.
	 */
	private double tickInterval;

	/**
	 * Tick values in descending order, always holding min and max, plus 0 when min < 0 < max.
	 */
	private List<Double> tickValues;
	/**
	 * True while the pointer is inside the bar rectangle; it raises the selected span and thumbs
	 * to full opacity.
	 */
	private boolean hoveringOnSeekBar = false;
	/**
	 * Set on mouse down over a thumb and cleared on mouse up; the mouse handlers never leave both
	 * true, and the one that is set picks the thumb a drag moves.
	 */
	private boolean maxSliderPressed = false;

	private boolean minSliderPressed = false;

	/**
	 * When true only the max thumb is drawn, and every press, drag and release goes to it wherever
	 * the pointer is horizontally.
	 */
	private boolean useSingleSlider;
	/**
	 * Notified by the two public seek-position setters, which the mouse handlers also go through.
	 */
	private List<SelectionListener> selectionListeners = new ArrayList<>();

	public static final int SEEK_STARTED = 0;
	public static final int SEEK_POSITION = 1;

	public static final int SEEK_ENDED = 2;

	/**
	 * Consulted only in dual-thumb mode, by formatValue.
	 */
	private boolean pvtPressureFlag = false;

	/**
	 * Creates a slider control.
	 *
	 * @param parent the container for this control
	 * @param style the control style
	 * @param min minimum value of the slider
	 * @param max maximum value of the slider
	 * @param startSeekPositionSliderMaxValue the maximum slider seek position
	 * @param startSeekPositionSliderMinValue the minimum slider seek position
	 * @param useSingleSlider whether to use just a single slider or two
	 */
	public DualThumbSlider(
			Composite parent,
			int style,
			double min,
			double max,
			double startSeekPositionSliderMaxValue,
			double startSeekPositionSliderMinValue,
			boolean useSingleSlider,
			boolean pvtPressureFlag
			)
	{
		// DOUBLE_BUFFERED is OR-ed into the caller's style because every mouse move over the
		// control ends in a redraw.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		this.min = min;
		this.max = max;
		this.range = max - min;

		// Pressure sliders display their values with 0 decimal places
		this.pvtPressureFlag = pvtPressureFlag;

		this.maxSliderSeekPosition = startSeekPositionSliderMaxValue;
		this.minSliderSeekPosition = startSeekPositionSliderMinValue;

		this.useSingleSlider = useSingleSlider;

		this.themeEngine = ThemeEngine.getInstance();

		playbackFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
		// Setting it on the control means the GCs used for painting and in computeSize measure and
		// draw the labels with this font.
		this.setFont(playbackFont);

		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			@Override
			public void mouseDown(MouseEvent mouseEvent) {
				onMouseDown(mouseEvent);
			}

			@Override
			public void mouseUp(MouseEvent mouseEvent) {
				onMouseUp(mouseEvent);
			}
		});

		this.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent mouseEvent) {
				onMouseMove(mouseEvent);
			}
		});

		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent paintEvent) {
				DualThumbSlider.this.paintControl(paintEvent);
			}
		});

		// Ticks come last because they depend on min, max and range assigned above;
		// calculateTickInterval also stores the interval in the field that thumb spacing reads.
		double tickInterval = this.calculateTickInterval();
		calculateTicks(tickInterval);
	}

	/**
	 * Picks a power of ten one order below the range's magnitude, moving up one order when that
	 * would give more than 25 ticks. Example: range 25 gives magnitude 1, interval 1 and 25 ticks,
	 * so it is kept; range 300 gives magnitude 2, interval 10 and 30 ticks, so it becomes 100. A
	 * zero range makes log10 negative infinity and the interval 0, which calculateTicks skips.
	 */
	public double calculateTickInterval()
	{
		int tickCountMax = 25;
		double tickInterval;

		double magnitude = Math.floor(Math.log10( range ));
		tickInterval = Math.pow(10, magnitude - 1);

		// Calculate how many ticks will be rendered on the slider if this interval is selected
		double ticksDisplayedCount = Math.floor(range / tickInterval );

		// If too many ticks for the slider then increase tickInterval by factor of 10
		if (ticksDisplayedCount > tickCountMax)
		{
			tickInterval = Math.pow(10, magnitude);
		}

		this.tickInterval = tickInterval;

		return tickInterval;
	}

	/**
	 * Starts at the interval multiple nearest min, steps past min if not above it, and adds each
	 * multiple below max; 0 is skipped in the loop since it was already added. min and max are
	 * added even when equal. Example: min -5, max 20, interval 1 starts at -5, steps to -4, then
	 * adds -4 to 19 without 0.
	 */
	private void calculateTicks( double tickInterval )
	{
		tickValues = new ArrayList<Double>();

		tickValues.add(min);
		tickValues.add(max);

		if ( min < 0 && max > 0 ) tickValues.add(0.0);
		
		if ( tickInterval > 0 )
		{
			double mod = tickInterval;

			double nextTickValue = Math.round(min / mod) * mod;
			if ( nextTickValue <= min ) nextTickValue += tickInterval;

			while ( nextTickValue < max )
			{
				if ( nextTickValue != 0.0d )
				{
					tickValues.add( nextTickValue );
				}

				// Rounding to hundredths, or to the interval if finer, stops floating-point drift, so
				// 0.1 + 0.2 stays 0.3.
				double precision = Math.max( 100d, Math.round( 1d / tickInterval ) );
				// Example: interval 0.001 makes precision 1000, so each step rounds to
				// thousandths; intervals of 0.01 or more round to hundredths.
				nextTickValue = (double) Math.round( precision * ( nextTickValue + tickInterval ) ) / precision;
			}
		}

		// Reverse order so largest numbers are on top
		Collections.sort(tickValues);
		Collections.reverse(tickValues);
	}

	/**
	 * Draws ticks and labels, then the bar in the control background, then the span between the
	 * thumbs and the thumbs, and restores the GC's colours and alpha at the end. When disabled
	 * everything is drawn at alpha 75, and the span and thumbs are filled with the control
	 * background instead of the selected colour.
	 */
	private void paintControl(PaintEvent paintEvent)
	{
		boolean enabled = getEnabled();
		GC gc = paintEvent.gc;
		gc.setAntialias( SWT.OFF );

		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		int oldAlpha = gc.getAlpha();

		if ( !enabled )
		{
			gc.setAlpha( 75 );
		}

		gc.setBackground( oldForeground );

		Rectangle seekBarArea = getSeekBarArea();

		renderTicksAndValues( gc, seekBarArea );

		gc.setBackground(themeEngine.getColor(ThemeColor.CONTROL_BACKGROUND));
		gc.fillRectangle(seekBarArea.x, seekBarArea.y, seekBarArea.width, seekBarArea.height);

		// The min thumb gets the larger y because larger values map higher up the bar.
		int minSliderEndingY = calculateCanvasYFromSeekValueForTicks( seekBarArea, minSliderSeekPosition );
		int maxSliderEndingY = calculateCanvasYFromSeekValueForTicks( seekBarArea, maxSliderSeekPosition );
		if ( enabled )
		{
			if ( this.hoveringOnSeekBar )
			{
				gc.setAlpha( 255 );
			}
			else
			{
				gc.setAlpha( 175 );
			}
			gc.setBackground(themeEngine.getColor(ThemeColor.CONTROL_SELECTED_BACKGROUND));
		}
		gc.fillRectangle( seekBarArea.x, minSliderEndingY , seekBarArea.width, maxSliderEndingY - minSliderEndingY );

		// Min Slider
		if ( !this.useSingleSlider )
		{
			// The min triangle's tip sits on the bar's right edge with an unscaled 5-pixel
			// half-height, the same extent minSliderContains tests.
			gc.fillPolygon(new int[] {
					seekBarArea.x + seekBarArea.width, minSliderEndingY,
					seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH, minSliderEndingY - 5,
					seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH, minSliderEndingY + 5
			});
		}

		// Max Slider
		gc.fillPolygon( new int[] {
				seekBarArea.x + seekBarArea.width, maxSliderEndingY,
				seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH, maxSliderEndingY - 9,
				seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH, maxSliderEndingY + 9
		});

		gc.setBackground( oldBackground );
		gc.setForeground( oldForeground );
		gc.setAlpha( oldAlpha );
	}

	/**
	 * Hit-tests the bounding box of the max triangle: from the bar's right edge to
	 * SLIDER_TRIANGLE_WIDTH beyond it and 9 pixels either side of the thumb's y, edges included.
	 * onMouseDown checks this before minSliderContains, so where the boxes overlap the max thumb
	 * wins.
	 */
	public boolean maxSliderContains( MouseEvent mouseEvent )
	{
		boolean controlContainsPoint = false;

		Rectangle seekBarArea = getSeekBarArea();

		int maxSliderEndingY =
			calculateCanvasYFromSeekValueForTicks( seekBarArea, maxSliderSeekPosition );

		/*
		 * TODO: Have each of the contains refactored to -
		 *
		 * rectangleToContain.contains( mouseEvent.x, mouseEvent.y );
		 */
		if ( mouseEvent.x >= seekBarArea.x + seekBarArea.width
				&& mouseEvent.x <= seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH
				&& mouseEvent.y >= maxSliderEndingY -9
				&& mouseEvent.y <= maxSliderEndingY + 9 )
		{
			controlContainsPoint = true;
		}

		return controlContainsPoint;
	}

	/**
	 * Same box test as maxSliderContains with a 5-pixel half-height, matching the smaller min
	 * triangle.
	 */
	public boolean minSliderContains( MouseEvent mouseEvent )
	{
		boolean controlContainsPoint = false;

		Rectangle seekBarArea = getSeekBarArea();

		int minSliderEndingY =
			calculateCanvasYFromSeekValueForTicks( seekBarArea, minSliderSeekPosition );

		/*
		 * TODO: Have each of the contains refactored to -
		 *
		 * rectangleToContain.contains( mouseEvent.x, mouseEvent.y );
		 */
		if ( mouseEvent.x >= seekBarArea.x + seekBarArea.width
				&& mouseEvent.x <= seekBarArea.x + seekBarArea.width + SLIDER_TRIANGLE_WIDTH
				&& mouseEvent.y >= minSliderEndingY -5
				&& mouseEvent.y <= minSliderEndingY + 5 )
		{
			controlContainsPoint = true;
		}

		return controlContainsPoint;
	}

	private void renderTicksAndValues( GC gc, Rectangle seekBarArea )
	{
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		Font oldFont = gc.getFont();

		gc.setForeground(themeEngine.getColor(ThemeColor.BLACK));

		// Ticks start left of the bar by the scaled padding plus the scaled tick length, while the
		// drawn tick itself uses the unscaled TICK_LENGTH.
		int tickXOrigin =
			seekBarArea.x -
			DisplayScaling.scaleToDpiX(TICK_TO_BAR_PADDING) -
			DisplayScaling.scaleToDpiX(TICK_LENGTH);

		for ( double tickValue : tickValues )
		{
			int tickCanvasY = calculateCanvasYFromSeekValueForTicks( seekBarArea, tickValue );

			// Only the bounds and zero get a value label
			if ( WidgetHelper.doubleEquals( tickValue, min) || WidgetHelper.doubleEquals( tickValue, max) || WidgetHelper.doubleEquals( tickValue, 0.0d) )
			{
				final String valueString = formatValue(tickValue);
				int valueStringWidth = gc.textExtent(valueString).x;
				// The label is right-aligned to end one scaled pixel left of the tick and raised 6
				// scaled pixels above the tick's y.
				gc.drawString( valueString, tickXOrigin - valueStringWidth - DisplayScaling.scaleToDpiX(1), tickCanvasY - DisplayScaling.scaleToDpiY(6), true);
			}

			gc.drawLine( tickXOrigin, tickCanvasY,
					tickXOrigin + TICK_LENGTH,
					tickCanvasY );
		}

		gc.setBackground( oldBackground );
		gc.setForeground( oldForeground );
		gc.setFont( oldFont );
	}

	/**
	 * Single-slider labels truncate toward zero through the int cast, so 2.7 and -2.7 give "2" and
	 * "-2"; pressure labels round half up with %.0f, so 2.5 gives "3"; others show two decimals,
	 * formatted in the default locale.
	 */
	private String formatValue(double value)
	{
		String valueString;

		if (useSingleSlider)
		{
			valueString = String.valueOf((int) value);
		}
		else
		{
			if( pvtPressureFlag )
			{
				// Here 0 indicates we want to round towards the nearest integer
				valueString = String.format("%.0f", value);
			}
			else
			{
				valueString = String.format("%.2f", value);
			}
		}

		return valueString;
	}

	/**
	 * Clamps the value to [min, max], then offsets down from the bar top by the share of the range
	 * it lies below max, truncated. Example: bar y 24, height 142, min 0, max 100, value 25 gives
	 * 142 * 0.75 = 106.5, so 24 + 106 = 130.
	 */
	private int calculateCanvasYFromSeekValueForTicks(
			Rectangle seekBarArea,
			double value )
	{
		double boundedValue = value < min ? min : value > max ? max : value;

		int seekTabOffset = (int) ( seekBarArea.height
				* ((max - boundedValue) / (range)) );

		return seekBarArea.y + seekTabOffset;
	}

	/**
	 * Width is the scaled default plus the label column measured with a temporary GC, disposed
	 * straight after; height is the scaled default. Hints can only enlarge either size, never
	 * shrink it below the defaults.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		GC gc = new GC(this);

		// Determine overall width of widget...
		int axisAreaWidth = calculateAxisAreaWidth(gc);
		gc.dispose();
		int width = DisplayScaling.scaleToDpiX(DEFAULT_CONTROL_WIDTH) + axisAreaWidth;

		int height = DisplayScaling.scaleToDpiY(DEFAULT_SLIDER_BAR_AREA_HEIGHT);

		if (wHint != SWT.DEFAULT)
		{
			width = Math.max(width, wHint);
		}
		if (hHint != SWT.DEFAULT)
		{
			height = Math.max(height, hHint);
		}

		return new Point(width, height);
	}

	private int calculateAxisAreaWidth(GC gc)
	{
		// Fixed sample text whose width in the control's font sizes the label column.
		String sampleTextForSizing = "123456789acdefghij";

		return gc.stringExtent(sampleTextForSizing).x + (DisplayScaling.scaleToDpiX(VERTICAL_VALUE_PADDING) * 2);
	}

	/**
	 * Returns the max slider seek position
	 *
	 * @return max slider seek position
	 */
	public double getMaxSliderSeekPosition()
	{
		return maxSliderSeekPosition;
	}

	/**
	 * Set the max slider seek position
	 *
	 * @param maxSliderSeekPosition
	 */
	public void setMaxSliderSeekPosition(double maxSliderSeekPosition)
	{
		// Stored as given, with no clamp or ordering check; the mouse paths apply those in
		// calculateMaxSeekPosition beforehand.
		this.maxSliderSeekPosition = maxSliderSeekPosition;

		redraw();

		// The event carries only this widget; listeners read the new value back through the
		// getters.
		Event event = new Event();
		event.widget = this;

		SelectionEvent se = new SelectionEvent(event);
		for ( SelectionListener sl : this.selectionListeners )
		{
			sl.widgetSelected(se);
		}
	}

	/**
	 * Returns the min slider seek position
	 *
	 * @return min slider seek position
	 */
	public double getMinSliderSeekPosition()
	{
		return minSliderSeekPosition;
	}

	/**
	 * Set the min slider seek position
	 *
	 * @param minSliderSeekPosition
	 */
	public void setMinSliderSeekPosition(double minSliderSeekPosition)
	{
		// As in the max setter: stored unchecked, then a redraw and a notification of every
		// listener.
		this.minSliderSeekPosition = minSliderSeekPosition;

		redraw();

		Event event = new Event();
		event.widget = this;

		SelectionEvent se = new SelectionEvent(event);
		for ( SelectionListener sl : this.selectionListeners )
		{
			sl.widgetSelected(se);
		}
	}

	/**
	 * Listeners are kept in a list, so one added twice is notified twice.
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		this.selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		this.selectionListeners.remove(listener);
	}

	/**
	 * The bar is a thin column offset from the left by two horizontal paddings plus one bar width
	 * and inset by the padding at top and bottom, the bottom inset scaled with the horizontal
	 * factor. At 96 DPI both factors are 1, giving x 57, width 3, y 24 and height client height
	 * minus 48, so 142 at the default 190.
	 */
	private Rectangle getSeekBarArea()
	{
		final Rectangle clientArea = this.getClientArea();

		int seekTabX = 2 * DisplayScaling.scaleToDpiX(HORIZONTAL_PADDING)
				+ DisplayScaling.scaleToDpiX(SEEK_BAR_WIDTH);
		int seekTabWidth = DisplayScaling.scaleToDpiX(SEEK_BAR_WIDTH);

		int seekTabY = DisplayScaling.scaleToDpiY(VERTICAL_PADDING);
		int seekTabHeight = clientArea.height - DisplayScaling.scaleToDpiX(VERTICAL_PADDING) * 2;

		return new Rectangle(seekTabX, seekTabY, seekTabWidth, seekTabHeight);
	}

	/**
	 * Maps the pointer's y to a value only while it is within the bar's vertical span; outside it
	 * the current max value is kept. A result at or below the min thumb is pushed two tick
	 * intervals above it, then rounded to a whole number. Example: bar y 24, height 142, min 0,
	 * max 100, pointer y 95 gives 71 / 142 = 0.5 of the range down, so 50.
	 */
	private double calculateMaxSeekPosition(MouseEvent mouseEvent)
	{
		double seekPosition = this.maxSliderSeekPosition;

		Rectangle seekBarArea = getSeekBarArea();

		if ( mouseEvent.y >= seekBarArea.y &&
				mouseEvent.y <= seekBarArea.y + seekBarArea.height )
		{
			double percent = ( ( ( (double) mouseEvent.y ) - seekBarArea.y ) / (double) seekBarArea.height ) * 100d;
			seekPosition = max - ( ( (max - min) * percent ) / 100d );
		}

		if (seekPosition <= this.minSliderSeekPosition)
		{
			seekPosition = this.minSliderSeekPosition + (2.0 * this.tickInterval);
		}

		seekPosition = Math.round(seekPosition);
		return seekPosition;
	}

	/**
	 * Mirror of calculateMaxSeekPosition: a result at or above the max thumb is pushed two tick
	 * intervals below it before rounding.
	 */
	private double calculateMinSeekPosition(MouseEvent mouseEvent)
	{
		double seekPosition = this.minSliderSeekPosition;

		Rectangle seekBarArea = getSeekBarArea();

		if ( mouseEvent.y >= seekBarArea.y &&
				mouseEvent.y <= seekBarArea.y + seekBarArea.height )
		{
			double percent = ( ( ( (double) mouseEvent.y ) - seekBarArea.y ) / (double) seekBarArea.height ) * 100d;
			seekPosition = max - ( ( (max - min) * percent ) / 100d );
		}

		if (seekPosition >= this.maxSliderSeekPosition)
		{
			seekPosition = this.maxSliderSeekPosition - (2.0 * this.tickInterval);
		}

		seekPosition = Math.round(seekPosition);
		return seekPosition;
	}

	/* TODO: Refactor into super class. */
	private void onMouseDown( MouseEvent mouseEvent )
	{
		// In single-slider mode any press moves the max thumb, even outside both hit boxes.
		if ( this.useSingleSlider )
		{
			setMaxSliderSeekPosition( calculateMaxSeekPosition( mouseEvent ) );
		}
		else
		{
			// The pressed flag is set only after the move, so listeners notified by that move
			// still see it false.
			if ( this.maxSliderContains( mouseEvent ) )
			{
				this.setMinSliderPressed( false );
				this.setMaxSliderSeekPosition( calculateMaxSeekPosition( mouseEvent ) );
				this.setMaxSliderPressed( true );
			}
			else if ( this.minSliderContains( mouseEvent ) )
			{
				this.setMaxSliderPressed( false );
				this.setMinSliderSeekPosition( calculateMinSeekPosition( mouseEvent ) );
				this.setMinSliderPressed( true );
			}
		}
	}

	/**
	 * Gives the dragged thumb a last move to the release point, then clears both flags so later
	 * drags move nothing until the next press on a thumb.
	 */
	private void onMouseUp(MouseEvent mouseEvent)
	{
		if ( this.useSingleSlider )
		{
			setMaxSliderSeekPosition( calculateMaxSeekPosition( mouseEvent ) );
		}
		else
		{
			if ( this.isMaxSliderPressed() )
			{
				this.setMaxSliderSeekPosition( calculateMaxSeekPosition( mouseEvent ) );
			}
			else if ( this.isMinSliderPressed() )
			{
				this.setMinSliderSeekPosition( calculateMinSeekPosition( mouseEvent ) );
			}

			this.setMaxSliderPressed(false);
			this.setMinSliderPressed(false);
		}
	}

	/**
	 * Drags only while some mouse button is held; in single-slider mode the max thumb follows
	 * without a press on a thumb. Hover state and a redraw follow every move, dragging or not.
	 */
	private void onMouseMove(MouseEvent mouseEvent)
	{
		if ( ( mouseEvent.stateMask & SWT.BUTTON_MASK ) != 0 )
		{
			if ( isMaxSliderPressed() || this.useSingleSlider )
			{
				this.setMaxSliderSeekPosition( calculateMaxSeekPosition( mouseEvent ) );
			}
			else if ( isMinSliderPressed() )
			{
				this.setMinSliderSeekPosition( calculateMinSeekPosition( mouseEvent ) );
			}
		}

		updateControlStatus(mouseEvent);
	}

	/**
	 * Hover counts only inside the bar rectangle itself, edges included, not over the thumbs.
	 */
	private void updateControlStatus( MouseEvent mouseEvent )
	{
		Rectangle seekBarArea = getSeekBarArea();
		this.hoveringOnSeekBar = false;

		if ( mouseEvent.x >= seekBarArea.x &&
				mouseEvent.x <= seekBarArea.x + seekBarArea.width &&
				mouseEvent.y >= seekBarArea.y &&
				mouseEvent.y <= seekBarArea.y + seekBarArea.height )
		{
			this.hoveringOnSeekBar = true;
		}

		this.redraw();
	}

	public double getMin()
	{
		return min;
	}

	/**
	 * Resets both thumbs to the new ends, clears drag state and rebuilds the ticks, then redraws
	 * without notifying selection listeners.
	 */
	public void setMinMax(double minValue, double maxValue)
	{
		this.min = minValue;
		this.max = maxValue;
		this.range = maxValue - minValue;
		this.maxSliderSeekPosition = maxValue;
		this.minSliderSeekPosition = minValue;
		this.maxSliderPressed = false;
		this.minSliderPressed = false;

		double interval = calculateTickInterval();
		calculateTicks(interval);

		redraw();
	}

	/**
	 * Unlike setMinSliderSeekPosition, this pushes the value two tick intervals below the max
	 * thumb when it would meet or pass it, does not round, and notifies no listeners.
	 */
	public void setMinSliderposition(double pos)
	{
		double position = pos;
		if(position >= this.maxSliderSeekPosition)
		{
			position = this.maxSliderSeekPosition - (2.0 * this.tickInterval);
		}

		this.minSliderSeekPosition = position;

		redraw();
	}

	/**
	 * Mirror of setMinSliderposition for the max thumb, keeping it two tick intervals above the
	 * min thumb.
	 */
	public void setMaxSliderposition(double pos)
	{
		double position = pos;
		if(position <= this.minSliderSeekPosition)
		{
			position = this.minSliderSeekPosition + (2.0 * this.tickInterval);
		}

		this.maxSliderSeekPosition = position;

		redraw();
	}

	public double getMax()
	{
		return max;
	}

	public boolean isMaxSliderPressed()
	{
		return maxSliderPressed;
	}

	public void setMaxSliderPressed(boolean maxSliderPressed)
	{
		this.maxSliderPressed = maxSliderPressed;
	}

	public boolean isMinSliderPressed()
	{
		return minSliderPressed;
	}

	public void setMinSliderPressed(boolean minSliderPressed)
	{
		this.minSliderPressed = minSliderPressed;
	}
}
