/*
 * Draws a per-cylinder plot on an SWT canvas in one of two modes chosen by a type string: "mm"
 * draws one horizontal bar per column, and other types join the series values into a line across
 * the columns. setGraphType must run before setPlotSeries, and both must run before the first
 * resize or render, because each of these calls reads graphType and plotSeries. On each resize,
 * recalcSizes builds an off-screen image and the Y scale factors. renderAllSeries picks points
 * from each series' buffer, draws them into that image and asks for a repaint. The paint listener
 * copies the image to (yAxisAreaWidth, offScreenImageY) and draws the frame and labels over it.
 * The grid drawing sets newRectWidth, which later renders read, and the renderers store
 * historicYValues, which reRenderLastPlot reads.
 */
package com.melbevan.fdt.hmi.core.widgets.discretehistoplot;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Area where data is plotted.
 * 
 * Misfire Monitor specifics:
 * 1. renderYAxisLabels(): only the minCylDiff, maxCylDiff and 0 values are rendered.
 * 2. renderXAxisLabel(): a cylinder description box is rendered under each cylinder
 *    and the count caption is rendered at the bottom.
 */
public class DiscreteHistoPlotArea extends Canvas implements ThemeEngineListener
{
	/**
	 * Used only to log the image size each time recalcSizes rebuilds the off-screen image.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(DiscreteHistoPlotArea.class);

	/** Width of plot data line during rendering */
	protected static final int DEFAULT_LINE_WIDTH = 1;

	/** The update count before the display is refreshed. */
	protected static final int DEFAULT_DEFERRED_DISPLAYED_VALUE_UPDATE_COUNT_LIMIT = 0;

	/** Right-hand-side indent for X axis. */
	public static final int X_AXIS_RHS_GAP = 3;

	/** length of a minor tick in pixels */
	protected static final int MINOR_TICK_LENGTH = 5;

	/** length of a major tick in pixels */
	protected static final int MAJOR_TICK_LENGTH = 10;

	/** pixels between tick and its value */
	protected static final int TICK_TO_VALUE_PADDING = 2;

	/** pixels between value and its line */
	protected static final int VALUE_TO_LEGEND_PADDING = 2;

	/** pixels gap between axis and the bottom of the window */
	protected static final int X_AXIS_LOWER_GAP = 3;

	/*
	 * For deferred updating of this widget's value display so that we don't get
	 * too many paint events being triggered.
	 */
	protected int deferredDisplayedValueUpdateCount = 0;

	/** How many updates to wait between redraws. */
	protected int deferredDisplayedValueUpdateCountLimit;

	/** the SWT display for this widget. */
	protected Display display;

	/** reference to the theme engine */
	protected ThemeEngine themeEngine = null;

	/** color of the historic version of the plot lines */
	protected Color plotHistoricColor;

	/** color of the current version of the plot lines */
	protected Color plotCurrentColor;

	/** font of the legend names */
	protected Font legendFont;

	/** font of the major value */
	protected Font majorValueFont;

	/** font of the minor value */
	protected Font minorValueFont;

	/** pixels width of the y axis area */
	protected int yAxisAreaWidth;

	/** pixels height of the x axis area */
	protected int xAxisAreaHeight;

	/** The off-screen SWT Image where the plot is drawn into. */
	protected Image offScreenImage = null;

	/** width of off-screen image (pixels) */
	protected int offScreenImageWidth = 0;

	/** height of off-screen image (pixels) */
	protected int offScreenImageHeight = 0;

	/** Y position at which the off-screen image is drawn */
	protected int offScreenImageY;

	/** Default height of the plot */
	protected int defaultHeight;

	/** True if we want to to show the lines in the grid on the plot area. */
	protected boolean showGridLines = true;

	/**
	 * Set by setPlotSeries, whose list index matches the index in historicYValues. The first
	 * series alone supplies the Y scale factor, the Y ticks, the X labels and the marker range for
	 * every series.
	 */
	private List<XyPlotSeries> plotSeries = null;

	/**
	 * Equals the series count in "mm" mode and the series count minus two otherwise, so 8 series
	 * give 6 columns in the other mode.
	 */
	private int numCylinders;

	/**
	 * Copied from the first series' Y max and min. They set the marker line at fraction
	 * max/(max-min) of the image height and choose which Y ticks get a text label.
	 */
	private double maxCylDiff;
	private double minCylDiff;

	/**
	 * Width in pixels of one column. It is recomputed on every grid paint and stays 0 until the
	 * first paint.
	 */
	private int newRectWidth;

	/**
	 * One point per series holding the last drawn position, which reRenderLastPlot replays in the
	 * historic colour.
	 */
	private List<Point> historicYValues;

	private boolean fadeHistoricalEnabled = false;

	/**
	 * Number of trailing points per series drawn while fading is on. Values below 1 are treated as
	 * 1.
	 */
	private int fadeSamplesCount;

	private boolean xIndicatorEnabled = false;

	/**
	 * While the indicator is enabled, each series contributes only its point at this X value.
	 */
	private double xIndicatorPosition = 0;

	/**
	 * Set by invalidate. It makes the next renderAllSeries clear the image instead of replaying
	 * the last plot.
	 */
	private boolean doFullRedraw = true;

	/**
	 * Stays -1 until a pass has run after invalidate. After a pass it holds the largest newest X
	 * seen in the fade or incremental branches, or 0 if neither ran.
	 */
	private double allSeriesLastRenderedPointX = -1;

	/**
	 * Compared with "mm" or "pb" by most drawing methods. It must be set before any of them run,
	 * since a null value would throw on equals.
	 */
	private String graphType;


	public boolean isXIndicatorEnabled()
	{
		return xIndicatorEnabled;
	}

	public void setXIndicatorEnabled(boolean xIndicatorEnabled)
	{
		this.xIndicatorEnabled = xIndicatorEnabled;
	}

	/**
	 * Read only on the next renderAllSeries; it does not trigger a redraw itself.
	 */
	public void setXIndicatorPosition(double curXValue)
	{
		this.xIndicatorPosition = curXValue;
	}

	/**
	 * Fixes the DPI-scaled sizes: 100 px Y axis width, 20 px X axis height and a 32 px top offset
	 * for the image. It reads the redraw throttle from a property, takes colours and fonts from
	 * the theme, and wires the paint, resize and dispose listeners. No off-screen image exists
	 * until the first resize with a non-zero size.
	 */
	public DiscreteHistoPlotArea(Composite parent, int style)
	{
		super(parent, style);
		this.yAxisAreaWidth = DisplayScaling.scaleToDpiX(100);
		this.xAxisAreaHeight = DisplayScaling.scaleToDpiY(20);
		this.offScreenImageY = DisplayScaling.scaleToDpiY(32);
		// With the default limit 0 the count reaches 1 > 0 after every render, so each render
		// repaints. A limit of 2 repaints on every third render.
		this.deferredDisplayedValueUpdateCountLimit = PropertyManager.getIntProperty("DiscreteHistoPlotArea.deferredDisplayedValueUpdateCountLimit", DEFAULT_DEFERRED_DISPLAYED_VALUE_UPDATE_COUNT_LIMIT);

		display = Display.getDefault();

		themeEngine = ThemeEngine.getInstance();
		plotHistoricColor = themeEngine.getColor(ThemeColor.GREY_LIGHT);
		plotCurrentColor = themeEngine.getColor(ThemeColor.BLUE);

		// Set the font we want to use for drawing the legends.
		legendFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
		majorValueFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
		minorValueFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);

		addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent event)
			{
				DiscreteHistoPlotArea.this.paintControl(event);
			}
		});

		// recalcSizes reads graphType and plotSeries, so both must be set before the control is
		// first resized.
		addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent event)
			{
				// Update our sizes when we are resized.
				recalcSizes();
			}
		});

		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				discreteHistoPlotAreaWidgetDisposed();
			}
		});
	}

	/**
	 * Frees the off-screen image and unregisters from the theme engine when the widget is
	 * disposed.
	 */
	private void discreteHistoPlotAreaWidgetDisposed()
	{
		if (offScreenImage != null)
		{
			offScreenImage.dispose();
			offScreenImage = null;
		}
		themeEngine.removeThemeEngineListener(this);
	}

	/**
	 * Maps a series index to an X inside the off-screen image. Index 0 gives the left edge,
	 * numCylinders+1 gives the right edge less the scaled gap, and any other index gives the
	 * centre of that column. For example, newRectWidth 60 and value 2 give 120-30=90.
	 */
	protected int calcPlotViewX(int value)
	{
		int startOffel = 0;
		int sampleX = 0;
		if (value == 0)
		{
			sampleX = startOffel + 0;
		}
		else if (value == numCylinders + 1)
		{
			sampleX = startOffel + (offScreenImageWidth - DisplayScaling.scaleToDpiX(X_AXIS_RHS_GAP));
		}
		else
		{
			sampleX = startOffel + ((value * newRectWidth) - (newRectWidth / 2));
		}
		return sampleX;
	}

	/**
	 * Used when neither fading nor a full redraw is active. It overpaints the previous pass's
	 * stored points in the historic colour, so the old frame stays visible behind the new one.
	 */
	private void reRenderLastPlot(GC gc)
	{
		Color currentForegroundColor = gc.getForeground();
		gc.setForeground(plotHistoricColor);
		if (graphType.equals("mm"))
		{
			gc.setLineWidth(2);

			for (int index = 0; index < numCylinders; index++)
			{
				Point lastPoint = historicYValues.get(index);

				// Column spans leave 10 px gaps, the same as renderAllSeriesMM and
				// drawMisfireMonitor. With width 60, index 1 spans 60+20=80 to 120+20=140.
				gc.drawLine(newRectWidth * index + (index + 1) * 10, lastPoint.y, (index + 1) * newRectWidth
						+ (index + 1) * 10, lastPoint.y);
			}

		}
		else
		{
			gc.setLineWidth(4);
			// The loop runs to numCylinders inclusive and reads index+1, so it needs
			// numCylinders+2 stored points, which equals the series count in this mode.
			for (int index = 0; index < numCylinders + 1; index++)
			{
				Point firstPoint = historicYValues.get(index);
				Point nextPoint = historicYValues.get(index + 1);
				gc.drawLine(firstPoint.x, firstPoint.y, nextPoint.x, nextPoint.y);
			}
		}
		gc.setForeground(currentForegroundColor);
	}

	/**
	 * Requires setPlotSeries and a non-zero resize to have run first. It collects one point list
	 * per series in series order, then hands them to the mode renderer, which also schedules the
	 * repaint.
	 */
	public void renderAllSeries()
	{
		if (!isDisposed())
		{
			GC gc = new GC(offScreenImage);

			Color currentForegroundColor = gc.getForeground();

			// After the first full pass without fading, the old image is kept and overpainted.
			// Otherwise the image is cleared with the GC background colour.
			if (!fadeHistoricalEnabled && !doFullRedraw)
			{
				reRenderLastPlot(gc);
			}
			else
			{
				gc.fillRectangle(0, 0, offScreenImageWidth, offScreenImageHeight);
				doFullRedraw = false;
			}

			List<List<XyPlotDataPoint>> allSeriesRelevantPoints = new ArrayList<List<XyPlotDataPoint>>();

			double newAllSeriesLastRenderedPointX = 0;
			for (XyPlotSeries series : plotSeries)
			{
				List<XyPlotDataPoint> relevantPoints = new ArrayList<XyPlotDataPoint>();

				DataBuffer buffer = series.getPreferredDataBuffer();

				if (buffer.hasDataPoints())
				{

					// Indicator mode uses a single point per series, measured from the trigger
					// when the buffer has one.
					if (xIndicatorEnabled)
					{
						if (buffer.getTriggerTimestamp() != null)
						{
							relevantPoints.add(buffer.getPointRelativeToTrigger(this.xIndicatorPosition));
						}
						else
						{
							relevantPoints.add(buffer.getLastPoint(this.xIndicatorPosition));
						}
					}
					else if (fadeHistoricalEnabled)
					{
						// Fading takes the newest fadeSamplesCount points and records the newest X
						// seen across series.
						relevantPoints = buffer.getLastNumberOfPoints((fadeSamplesCount > 0) ? fadeSamplesCount : 1);
						double curMax = buffer.getLastDataPoint().getX();
						if (curMax > newAllSeriesLastRenderedPointX)
						{
							newAllSeriesLastRenderedPointX = curMax;
						}
					}
					else if (allSeriesLastRenderedPointX > -1)
					{
						if (buffer.hasDataPoints())
						{
							XyPlotDataPoint lastPoint = buffer.getLastDataPoint();
							// Fetches points covering the X distance since the previous pass. If
							// the last pass reached 10.0 and the newest point is 12.5, the span
							// asked for is 2.5.
							relevantPoints = buffer.getLastPoints(lastPoint.getX() - allSeriesLastRenderedPointX);
							double curMax = lastPoint.getX();
							if (curMax > newAllSeriesLastRenderedPointX)
							{
								newAllSeriesLastRenderedPointX = curMax;
							}
						}
					}
					else
					{
						// Reached on the first pass after invalidate without fade or indicator.
						// newAllSeriesLastRenderedPointX stays 0 here, so the next pass takes the
						// incremental branch measured from X 0.
						relevantPoints = buffer.getLastPoints(-1);
					}

				}
				else
				{
					// An empty list makes the renderer's shared length 0, so nothing is drawn for
					// any series in that pass.
					relevantPoints = new ArrayList<XyPlotDataPoint>();
				}
				allSeriesRelevantPoints.add(relevantPoints);
			}
			allSeriesLastRenderedPointX = newAllSeriesLastRenderedPointX;

			// "mm" selects the bar renderer; every other type uses the line renderer.
			if (graphType.equals("mm"))
			{
				renderAllSeriesMM(allSeriesRelevantPoints, gc, currentForegroundColor);
			}
			else
			{
				renderAllSeriesPB(allSeriesRelevantPoints, gc, currentForegroundColor);
			}

			gc.dispose();
		}
	}

	/**
	 * Draws, for each sample position, one horizontal bar per series column. Position 0 is drawn
	 * last in the current colour, and higher positions are drawn earlier in the historic colour
	 * with fading alpha.
	 */
	private void renderAllSeriesMM(List<java.util.List<XyPlotDataPoint>> allSeriesRelevantPoints, GC gc,
			Color currentForegroundColor)
	{
		// Uses the shortest list length so every series has a point at each position. With no
		// series it stays -1 and nothing is drawn.
		int listSize = -1;
		for (List<XyPlotDataPoint> seriesPoints : allSeriesRelevantPoints)
		{
			if (listSize == -1)
			{
				listSize = seriesPoints.size();
			}
			else if (listSize > seriesPoints.size())
			{
				listSize = seriesPoints.size();
			}
		}

		for (int curIndex = listSize - 1; curIndex >= 0; curIndex--)
		{
			int curX = 0, curY = 0, prevX = 0, prevY = 0;
			for (int index = 0; index < allSeriesRelevantPoints.size(); index++)
			{
				int alpha = gc.getAlpha();
				List<XyPlotDataPoint> seriesPoints = allSeriesRelevantPoints.get(index);
				XyPlotSeries series = plotSeries.get(index);
				double curValue = seriesPoints.get(curIndex).getY();
				curX = calcPlotViewX(index);
				curY = calcPlotViewY(series, curValue);
				if (index >= 0)
				{
					if (curIndex == 0)
					{
						gc.setLineWidth(2);
						gc.setForeground(plotCurrentColor);
					}
					else
					{
						// Alpha falls with position: listSize 4 at curIndex 3 gives 255*0.25,
						// truncated to 63.
						gc.setAlpha((int) (255.0 * (1 - ((double) curIndex / (double) listSize))));
						gc.setLineWidth(2);
						gc.setForeground(plotHistoricColor);
					}
					prevX = curX;
					prevY = curY;

					gc.drawLine(newRectWidth * index + (index + 1) * 10, prevY, (index + 1) * newRectWidth
							+ (index + 1) * 10, prevY);

				}
				// Because the outer loop ends at position 0, the point kept for each series is its
				// current sample, which reRenderLastPlot replays next pass.
				historicYValues.set(index, new Point(prevX, prevY));
				// Restores alpha so the current-colour bar, which never sets alpha, is drawn at
				// the GC's original alpha.
				gc.setAlpha(alpha);
			}
		}

		gc.setForeground(currentForegroundColor);
		gc.dispose();

		deferredDisplayedValueUpdateCount++;
		if (deferredDisplayedValueUpdateCount > deferredDisplayedValueUpdateCountLimit)
		{
			deferredDisplayedValueUpdateCount = 0;
			// Repaints from the canvas origin through the image plus 60 scaled px below it. That
			// covers the description boxes, which start 34 px below the image height and are 26 px
			// tall.
			redraw(0, 0, offScreenImageWidth + yAxisAreaWidth, offScreenImageHeight + offScreenImageY
					+ DisplayScaling.scaleToDpiY(60), false);
		}
	}

	/**
	 * Joins the series values into one line. Series i sits at calcPlotViewX(i), so the first and
	 * last series anchor the line at the image edges and the rest sit at column centres. Current
	 * segments are 2 px wide and historic ones 4 px with fading alpha.
	 */
	private void renderAllSeriesPB(List<List<XyPlotDataPoint>> allSeriesRelevantPoints, GC gc,
			Color currentForegroundColor)
	{

		int listSize = -1;
		for (List<XyPlotDataPoint> seriesPoints : allSeriesRelevantPoints)
		{
			if (listSize == -1)
			{
				listSize = seriesPoints.size();
			}
			else if (listSize > seriesPoints.size())
			{
				listSize = seriesPoints.size();
			}
		}

		for (int curIndex = listSize - 1; curIndex >= 0; curIndex--)
		{
			int curX = 0, curY = 0, prevX = 0, prevY = 0;
			for (int index = 0; index < allSeriesRelevantPoints.size(); index++)
			{
				int alpha = gc.getAlpha();
				List<XyPlotDataPoint> seriesPoints = allSeriesRelevantPoints.get(index);
				XyPlotSeries series = plotSeries.get(index);
				double curValue = seriesPoints.get(curIndex).getY();
				curX = calcPlotViewX(index);
				curY = calcPlotViewY(series, curValue);
				// Series 0 has no predecessor, so only its position is recorded as the start of
				// the next segment.
				if (index > 0)
				{
					if (curIndex == 0)
					{
						gc.setLineWidth(2);
						gc.setForeground(plotCurrentColor);
					}
					else
					{
						gc.setAlpha((int) (255.0 * (1 - ((double) curIndex / (double) listSize))));
						gc.setLineWidth(4);
						gc.setForeground(plotHistoricColor);
					}
					gc.drawLine(prevX, prevY, curX, curY);
				}
				prevX = curX;
				prevY = curY;
				historicYValues.set(index, new Point(prevX, prevY));
				gc.setAlpha(alpha);
			}
		}

		gc.setForeground(currentForegroundColor);
		gc.dispose();

		deferredDisplayedValueUpdateCount++;
		if (deferredDisplayedValueUpdateCount > deferredDisplayedValueUpdateCountLimit)
		{
			deferredDisplayedValueUpdateCount = 0;
			// Repaints only the image area to the right of the Y axis.
			redraw(yAxisAreaWidth, 0, offScreenImageWidth , offScreenImageHeight + offScreenImageY, false);
		}
	}

	/**
	 * @see Canvas#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Replaces the 20 px X axis height from the constructor with 15 scaled px, which later
		// recalcSizes calls then use. The size hints are ignored.
		this.xAxisAreaHeight = DisplayScaling.scaleToDpiY(15);
		return new Point(this.yAxisAreaWidth + DisplayScaling.scaleToDpiX(400), this.xAxisAreaHeight
				+ this.offScreenImageY + this.defaultHeight);
	}

	/**
	 * Recalculate all necessary values based on the current size
	 */
	public void recalcSizes()
	{
		// Skips zero-sized layouts. Taking scaled values as equal to their arguments, a 600 px
		// wide canvas gives 600-3-100=497 px of image width.
		Point size = getSize();
		if (size.x != 0 && size.y != 0)
		{
			// The new image is blank, so the next render must clear it and fetch points from the
			// start.
			invalidate();
			offScreenImageWidth = size.x - DisplayScaling.scaleToDpiX(X_AXIS_RHS_GAP) - yAxisAreaWidth;
			if (graphType.equals("mm"))
			{
				// "mm" mode keeps 50 scaled px more below the image for the description boxes and
				// the count caption. A 400 px tall canvas gives 400-15-32-50=303.
				offScreenImageHeight = size.y - this.xAxisAreaHeight - this.offScreenImageY
						- DisplayScaling.scaleToDpiY(50);
			}
			else
			{
				offScreenImageHeight = size.y - this.xAxisAreaHeight - this.offScreenImageY;
			}

			if (offScreenImage != null)
			{
				offScreenImage.dispose();
				offScreenImage = null;
			}
			offScreenImage = new Image(display, offScreenImageWidth, offScreenImageHeight);

			LOG.info("Recalculating plot size parameters [imageWidth={}, imageHeight={}]", offScreenImageWidth,
					offScreenImageHeight);

			// The scale factor depends on the new image height, so it must follow the resize.
			recalcScaleFactor();

			redraw();
		}
	}

	/**
	 * Recalculates the scale factors for each plot series
	 */
	public void recalcScaleFactor()
	{
		// Every series gets the first series' Y scale (height-1)/range, so in calcPlotViewY YMin
		// lands on the bottom row and YMax on row 0. For example, height 301 and range 20 give 15
		// px per unit.
		for (XyPlotSeries series : plotSeries)
		{
			series.setXScaleFactor(1);
			series.setYScaleFactor((offScreenImageHeight - 1) / plotSeries.get(0).getYRange());
		}
	}

	/**
	 * Mark as invalid, so that the next call to renderAllSeries will redraw
	 * everything.
	 */
	public void invalidate()
	{
		// Also resets the throttle count and the incremental X position, so the next pass fetches
		// points from the start.
		doFullRedraw = true;
		deferredDisplayedValueUpdateCount = 0;
		allSeriesLastRenderedPointX = -1;
	}

	/**
	 * Runs on every paint over the copied image and restores the GC's background, foreground and
	 * font afterwards.
	 */
	public void renderGrid(GC gc)
	{
		if (!isDisposed())
		{
			Color currentBackgroundColor = gc.getBackground();
			Color currentForegroundColor = gc.getForeground();
			Font currentFont = gc.getFont();

			gc.setForeground(themeEngine.getColor(ThemeColor.BLACK));
			gc.setFont(majorValueFont);

			// "pb" selects power balance; any other type, including "mm", gets the misfire layout.
			if (graphType.equals("pb"))
			{
				drawPowerBalance(gc);
			}
			else
			{
				drawMisfireMonitor(gc, currentBackgroundColor, currentForegroundColor);
			}
			gc.setBackground(currentBackgroundColor);
			gc.setForeground(currentForegroundColor);
			gc.setFont(currentFont);

		}
	}

	private void drawMisfireMonitor(GC gc, Color currentBackgroundColor, Color currentForegroundColor)
	{
		// numCylinders columns plus numCylinders+1 gaps of 10 px share the image width. A width of
		// 497 with 4 cylinders gives (497-50)/4=111, truncated.
		newRectWidth = (offScreenImageWidth - 10 * (numCylinders + 1)) / numCylinders;

		gc.drawRectangle(yAxisAreaWidth, offScreenImageY, offScreenImageWidth, offScreenImageHeight);

		for (int index = 0; index < numCylinders; index++)
		{
			int newYAxisWidth = yAxisAreaWidth + (newRectWidth * index) + (index + 1) * 10;
			gc.drawRectangle(newYAxisWidth, offScreenImageY, newRectWidth, offScreenImageHeight);
			renderXAxisLabel(gc, index, newYAxisWidth + newRectWidth / 2, 0, numCylinders);
			gc.setForeground(themeEngine.getColor(ThemeColor.RED));
			// Placed at fraction max/(max-min) from the top, which is where value 0 lands in
			// calcPlotViewY when the series range equals max minus min. For example, max 10 and
			// min -30 give a quarter of the height.
			double marker = offScreenImageHeight * (maxCylDiff / (maxCylDiff - minCylDiff)) + offScreenImageY;
			gc.drawLine(newYAxisWidth, (int) marker, newYAxisWidth + newRectWidth, (int) marker);
			// Restores the colours for each column because renderXAxisLabel and the red marker
			// change them.
			gc.setBackground(currentBackgroundColor);
			gc.setForeground(currentForegroundColor);
		}
	}

	private void drawPowerBalance(GC gc)
	{
		// Columns fill the image width with no gaps. Labels use the 1-based index, matching
		// calcPlotViewX's column numbering.
		newRectWidth = (offScreenImageWidth) / numCylinders;

		gc.drawRectangle(yAxisAreaWidth, offScreenImageY, offScreenImageWidth, offScreenImageHeight);

		for (int index = 0; index < numCylinders - 1; index++)
		{
			int newYAxisWidth = yAxisAreaWidth + (newRectWidth * index);
			gc.drawRectangle(newYAxisWidth, offScreenImageY, newRectWidth, offScreenImageHeight);
			renderXAxisLabel(gc, index + 1, newYAxisWidth + newRectWidth / 2, 0, numCylinders);
		}
		// The last label is centred from the right edge, so pixels lost to integer division fall
		// in the last column. Width 497 with 4 columns gives 124, centring the label at 435 rather
		// than 434.
		renderXAxisLabel(gc, numCylinders, offScreenImageWidth - newRectWidth / 2 + yAxisAreaWidth, 0, numCylinders);

		renderYAxisLabels(gc);

		// Draws the zero line across the full width in the current foreground colour.
		double marker = (offScreenImageHeight * ((maxCylDiff) / (maxCylDiff - minCylDiff))) + offScreenImageY;
		gc.drawLine(yAxisAreaWidth, (int) marker, yAxisAreaWidth + offScreenImageWidth, (int) marker);
	}

	private void paintControl(PaintEvent event)
	{
		// Paint the off-screen image into the paint event context.
		event.gc.drawImage(this.offScreenImage, this.yAxisAreaWidth, this.offScreenImageY);

		// Draw the grid on top.
		renderGrid(event.gc);
	}

	/**
	 * @return defaultHeight
	 * @uml.property name="defaultHeight"
	 */
	public int getDefaultHeight()
	{
		return defaultHeight;
	}

	/**
	 * @param defaultHeight
	 * @uml.property name="defaultHeight"
	 */
	public void setDefaultHeight(int defaultHeight)
	{
		this.defaultHeight = defaultHeight;
	}

	/**
	 * In modes other than "mm", two series beyond the columns are the edge anchors at indices 0
	 * and numCylinders+1. historicYValues is reset to one (0,0) point per series, so a replay
	 * before any render draws at row 0.
	 */
	public void setPlotSeries(List<XyPlotSeries> plotSeries)
	{
		this.plotSeries = plotSeries;
		if (graphType.equals("mm"))
		{
			numCylinders = plotSeries.size();
		}
		else
		{
			numCylinders = plotSeries.size() - 2;
		}
		maxCylDiff = plotSeries.get(0).getYMax();
		minCylDiff = plotSeries.get(0).getYMin();
		historicYValues = new ArrayList<Point>();
		for (int index = 0; index < plotSeries.size(); index++)
		{
			historicYValues.add(new Point(0, 0));
		}

	}

	/**
	 * Colours and fonts are taken once in the constructor, so theme changes do not affect this
	 * widget.
	 */
	@Override
	public void themeChanged(ThemeEngineEvent event)
	{
		// not currently used
	}

	/**
	 * Renders the X-Axis labels
	 * 
	 * @param gc
	 *            the GraphicsContext to draw in
	 * @param plotTime
	 *            the index of the value that is being rendered
	 * @param viewX
	 *            the screen X position for this value
	 * @param startOffel
	 *            the screen y position for this value
	 */
	public void renderXAxisLabel(GC gc, int plotTime, int viewX, int startOffel, int numCylinders)
	{
		// The text comes from the first series' X axis provider for plotTime. Every call passes
		// startOffel 0, so the label sits in the strip above the image.
		String labelText = plotSeries.get(0).getXAxisInformationProvider().valueToString(plotSeries.get(0), plotTime);
		Color currentBackgroundColor = gc.getBackground();
		gc.setForeground(themeEngine.getColor(ThemeColor.WHITE));
		Point labelSize = gc.textExtent(labelText);
		if (labelSize.y > this.offScreenImageY)
		{
			// Shrink the font so that the label fits above the plot.
			Font currentFont = gc.getFont();
			FontData currentFontData = currentFont.getFontData()[0];
			// A 40 px tall label with a 32 px offset gives factor 0.8, so a 20 pt font becomes 16
			// pt, never below 1 pt. The temporary font is disposed right after drawing.
			double resizeFactor = ((double) this.offScreenImageY) / ((double) labelSize.y);
			int newFontSize = Math.max(1, (int) (currentFontData.getHeight() * resizeFactor));
			Font labelFont = new Font(gc.getDevice(), currentFontData.getName(), newFontSize, currentFontData.getStyle());
			gc.setFont(labelFont);
			gc.drawText(labelText, viewX - (gc.textExtent(labelText).x / 2), startOffel);
			labelFont.dispose();
			gc.setFont(currentFont);
		}
		else
		{
			gc.drawText(labelText, viewX - (labelSize.x / 2), startOffel);
		}
		// Misfire monitor only: cylinder description box and count caption
		if (!xIndicatorEnabled && graphType.equals("mm"))
		{
			gc.setForeground(themeEngine.getColor(ThemeColor.BLACK));
			gc.setBackground(themeEngine.getColor(ThemeColor.WHITE));
			// Recomputes the column centre from plotTime with the same 10 px gaps as
			// drawMisfireMonitor, independent of viewX.
			int rectXMid = yAxisAreaWidth + (newRectWidth * plotTime) + (plotTime + 1) * 10 + newRectWidth / 2;
			int rectWidth = DisplayScaling.scaleToDpiX(110);
			int rectHeight = DisplayScaling.scaleToDpiY(26);
			int rectX = rectXMid - rectWidth / 2;
			// The image ends at offScreenImageY+height, that is height+32 scaled px, so the box
			// starts 2 px below the image bottom.
			int rectY = offScreenImageHeight + DisplayScaling.scaleToDpiY(34);
			gc.drawRectangle(rectX, rectY, rectWidth, rectHeight);
			// The fill is inset by 1 px so it does not cover the black border just drawn.
			gc.fillRectangle(rectX + 1, rectY + 1, rectWidth - 1, rectHeight - 1);
			labelText = plotSeries.get(plotTime).getDescription();
			labelSize = gc.textExtent(labelText);
			gc.drawText(labelText, rectX + (rectWidth - labelSize.x) / 2, rectY + (rectHeight - labelSize.y) / 2,
					true);
			// count texts handling
			gc.setBackground(currentBackgroundColor);
			gc.setForeground(themeEngine.getColor(ThemeColor.WHITE));
			String countText = Translator.getMessage("misfiremonitor.count");
			// The caption is centred on half the image width and limited to the image width less
			// 40 scaled px.
			int maxTextWidth = offScreenImageWidth - DisplayScaling.scaleToDpiX(40);
			int x = offScreenImageWidth / 2;
			int y = offScreenImageHeight + DisplayScaling.scaleToDpiY(37);
			int height = DisplayScaling.scaleToDpiY(25);
			DisplayScaling.drawFittedText(gc, countText, x, y + height, maxTextWidth, -1, true);
		}
		// Leaves the foreground black on return; callers that need other colours set them
		// afterwards.
		gc.setForeground(themeEngine.getColor(ThemeColor.BLACK));
	}

	private boolean doubleEquals(double a, double b)
	{
		// Uses an absolute tolerance of 1e-8, so it suits tick values of ordinary magnitude.
		return Math.abs(a - b) < 1e-8;
	}

	/**
	 * Calculates the graph point for the given value on the numeric Y axis.
	 * 
	 * @param value
	 *            the value to get the Y coord for
	 * @return the y screen coord of the given value
	 */
	private int calcPlotViewY(XyPlotSeries series, double value)
	{
		// Flips the value so larger values get smaller Y, measured from the image top. Min -30,
		// range 40 and value 0 give 10 times the scale factor.
		double rangedValue = series.getYMin() + series.getYRange() - value;
		return (int) Math.round((rangedValue * series.getYScaleFactor()));
	}

	private void renderYAxisValue(XyPlotSeries series, GC gc, double value)
	{
		Color currentBackgroundColor = gc.getBackground();
		Color currentForegroundColor = gc.getForeground();
		Font currentFont = gc.getFont();

		gc.setForeground(themeEngine.getColor(ThemeColor.WHITE));

		gc.setFont(majorValueFont);

		XyPlotAxisInformationProvider yAxisInformationProvider = series.getYAxisInformationProvider();

		// Adds offScreenImageY because labels are drawn in canvas coordinates, not image
		// coordinates.
		int viewY = offScreenImageY + this.calcPlotViewY(series, value);
		String labelText = yAxisInformationProvider.valueToString(series, value);

		Point valueSize = gc.textExtent(labelText);
		// Right-aligns the text 15 scaled px left of the Y axis and centres it vertically on the
		// value's row.
		gc.drawText(labelText, yAxisAreaWidth - valueSize.x - DisplayScaling.scaleToDpiX(15), viewY - (valueSize.y / 2));
		gc.setBackground(currentBackgroundColor);
		gc.setForeground(currentForegroundColor);
		gc.setFont(currentFont);
	}

	/**
	 * Renders the Y-Axis labels with ticks
	 * 
	 * @param gc
	 *            the GraphicsContext to draw in
	 */
	public void renderYAxisLabels(GC gc)
	{
		// Only ticks equal to minCylDiff, maxCylDiff or 0 get a major tick and a text label; all
		// others get a minor tick. The axis line then runs from the image top to the canvas height
		// less the X axis area.
		List<Double> tickValues = plotSeries.get(0).getYTickValues();
		int tickLength;
		int viewY;
		for (double tickValue : tickValues)
		{
			viewY = offScreenImageY + this.calcPlotViewY(plotSeries.get(0), tickValue);

			tickLength = MINOR_TICK_LENGTH;
			// For Misfire Monitor
			if (doubleEquals(tickValue, minCylDiff) || doubleEquals(tickValue, maxCylDiff)
					|| doubleEquals(tickValue, 0.0))
			{
				tickLength = MAJOR_TICK_LENGTH;
				this.renderYAxisValue(plotSeries.get(0), gc, tickValue);
			}

			// draw the tick
			gc.drawLine(this.yAxisAreaWidth - 1 - tickLength, viewY, this.yAxisAreaWidth - 1, viewY);
		}
		gc.drawLine(this.yAxisAreaWidth - 1, this.offScreenImageY, this.yAxisAreaWidth - 1, this.getSize().y
				- this.xAxisAreaHeight);
	}

	/**
	 * @return the yAxisAreaWidth
	 */
	public final int getyAxisAreaWidth()
	{
		return yAxisAreaWidth;
	}

	public boolean isFadeHistoricalEnabled()
	{
		return fadeHistoricalEnabled;
	}

	/**
	 * While enabled, every render clears the image and draws fading history instead of replaying
	 * the last plot.
	 */
	public void setFadeHistoricalEnabled(boolean fadeHistoricalEnabled)
	{
		this.fadeHistoricalEnabled = fadeHistoricalEnabled;
	}

	public int getFadeSamplesCount()
	{
		return fadeSamplesCount;
	}

	/**
	 * Takes effect on the next render while fading is on; 0 or a negative value is treated as 1.
	 */
	public void setFadeSamplesCount(int fadeSamplesCount)
	{
		this.fadeSamplesCount = fadeSamplesCount;
	}

	/**
	 * Must precede setPlotSeries, which fixes numCylinders from the type. Changing the type
	 * afterwards leaves the column count from the old type.
	 */
	public void setGraphType(String type)
	{
		graphType = type;

	}

}
