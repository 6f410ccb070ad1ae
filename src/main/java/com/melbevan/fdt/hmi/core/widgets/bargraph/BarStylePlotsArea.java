package com.melbevan.fdt.hmi.core.widgets.bargraph;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.plots.Configuration;
import com.melbevan.fdt.hmi.core.widgets.plots.PlotsArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * This control provides the base rendering area for the 'bargraph' indicator.
 */
public abstract class BarStylePlotsArea extends PlotsArea
{
	/**
	 * This default value is used when the height property is not defined.
	 */
	private static final int DEFAULT_BAR_AREA_HEIGHT = 35;
	/**
	 * Floor for the configured height in the constructor, and the value returned by
	 * getMinimumHeight.
	 */
	private static final int MINIMUM_HEIGHT = 20; // must hold bar, bar edging and scale labels.
	
	/**
	 * Y value of the last bar drawn. invalidate resets it to 0.0, and paintArea falls back to it
	 * when no indicator point is found.
	 */
	protected double lastRenderedPointY = 0.0;
	protected XyPlotSeries plotSeries = null;
	
    /**
     * Used to indicate x position of timestamp.
     */
    protected  boolean xIndicatorEnabled = false;
	
    /**
     * Used to indicate x position of timestamp.
     */
    protected  double xIndicatorPosition = 0.0;

	/**
	 * Set true to indicate that the current contents of the off screen image are not valid and must be re- built.
	 * Each bar style series (Bargraph/Donut) manages this flag independently.
	 */
	protected boolean fullRedrawRequiredFlag = true;
	/**
	 * Read once when the area is constructed, so later changes to the configured mode do not reach
	 * this area.
	 */
	private Configuration.SeriesDescriptionMode seriesDescriptionMode = Configuration.getSeriesDescriptionMode();
	
	/**
	 * Forwards SWT paint events to the private paintControl of the outer class.
	 */
	class PaintListener implements org.eclipse.swt.events.PaintListener
	{
		public void paintControl(PaintEvent e)
		{
			BarStylePlotsArea.this.paintControl(e);
		}
	}

	class ControlListener extends ControlAdapter
	{
		/**
		 * invalidate runs first so the cached image state and stored width are cleared before
		 * sizes are recalculated for the new bounds.
		 */
		public void controlResized(ControlEvent e)
		{
			BarStylePlotsArea.this.invalidate();
			BarStylePlotsArea.this.recalcSizes();
		}
	}

	/**
	 * Construct a Bargraph plot area for showing all of the data for a set of bargraph data
	 * plot traces. All of the plot traces for the bargraph are supplied by a single bargraph series object.
	 *
	 * @param parent The parent composite.
	 * @param style  The composite style attributes.
	 * @param heightPropertyName The name of the property holding the default height.
	 */
	public BarStylePlotsArea(final Composite parent, int style, String heightPropertyName)
	{
		// Double buffering is always added to the caller's style bits, which avoids flicker when
		// the cached image is copied to screen.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		defaultHeight  = PropertyManager.getIntProperty(heightPropertyName, DEFAULT_BAR_AREA_HEIGHT);
		// A configured height below 20 is raised to 20; for example, a property value of 12 gives
		// 20.
		if (defaultHeight < MINIMUM_HEIGHT)
		{
			defaultHeight = MINIMUM_HEIGHT;	// not allowed to be too small.
		}

		this.addPaintListener(new PaintListener());	// this supplies the widgets paint method.
		addControlListener(new ControlListener());
	}

    /**
     * This method should be called to enable or disable certain graphic elements present on widget.
     *
     *
     * @param enabled true to enable, false to disable.
     *
     */
    public void setXIndicatorEnabled(boolean enabled){
        xIndicatorEnabled = enabled;
        redraw();
    }

    /**
     * This method should be called to set the position of certain graphic elements that need locating
     * on the widget.
     *
     *
     * @param position The position on the widget for the graphic element.
     */
    public void setXIndicatorPosition(double position)
    {
        xIndicatorPosition = position;
        redraw();
    }

    /**
	 * Handle the widgets paint handler. If the current graphic image content are still valid, simply transfer them to
	 * the given gc. If they are not valid, recalculate the sizes.
	 *
	 * @param e Defines the area that needs to be painted. This in- cludes the graphic context to be used for the paint operation.
	 */
	private void paintControl(PaintEvent e)
	{
		// Painting is skipped entirely until both an off screen image and a series exist.
		if ((offScreenImage != null) && (plotSeries != null) )	// if we have our offScreenImage and have a series, we can deal with paint.
		{
			Point size = this.getSize();
			// A width that differs from the cached image width means the image was built for
			// another size, so it is rebuilt instead of painting stale content.
			if ((size.x != 0) && (size.y != 0) && (size.x != offScreenImageWidth))	// suspect that if x is zero, we caught the widget in a transient state.
			{	// then the width of the widget does not match the width of the offScreenImage. Something
				// happened, maybe a resize that we did not notice get recalced. Just do it now.
				invalidate();
				recalcSizes();
			}
			else
			{
				paintArea(e);
			}
		}
	}

	/**
	 * Do the work on paint.
	 * @param e Defines the area that needs to be painted. This in- cludes the graphic context to be used for the paint operation.
	 */
	protected void paintArea(PaintEvent e)
	{
		// The cached image is copied first. Descriptions and trigger information are drawn over it
		// on every paint and never go into the image.
		e.gc.drawImage(offScreenImage, 0, 0);	// put image onto screen.

		// Descriptions always show in PLAYBACK_AND_LIVE_DISPLAY mode. In PLAYBACK mode they show
		// only while the x indicator is enabled.
		boolean modeAllowsDescriptionOnPlotInfoArea = (seriesDescriptionMode == Configuration.SeriesDescriptionMode.PLAYBACK_AND_LIVE_DISPLAY)
				|| ((seriesDescriptionMode == Configuration.SeriesDescriptionMode.PLAYBACK) && xIndicatorEnabled);

		if (modeAllowsDescriptionOnPlotInfoArea)
		{
			renderDescriptionToPlotInfoArea(e.gc, plotSeries);
		}

		if (xIndicatorEnabled){
		    DataBuffer buffer = plotSeries.getPreferredDataBuffer();
		    XyPlotDataPoint point;

		    
		    // With a trigger timestamp the indicator position is read relative to the trigger;
		    // otherwise it is passed to getLastPoint.
		    if(buffer.getTriggerTimestamp()!=null)
		    {
		    
		    	point = buffer.getPointRelativeToTrigger(xIndicatorPosition);
		    }
		    else
		    {
		    	point = buffer.getLastPoint(xIndicatorPosition);
		    }
		    // When no point exists at the indicator position, the last rendered bar value is shown
		    // instead.
		    if (point != null)
		    {
		    	double currentY = point.getY();
	            renderDisplayedTriggerInformation(plotSeries, e.gc, currentY, xIndicatorPosition, xIndicatorEnabled);
		    }
		    else
		    {
		    	 renderDisplayedTriggerInformation(plotSeries, e.gc, lastRenderedPointY, xIndicatorPosition, xIndicatorEnabled);
		    }
		   

		}
		else
		{
			renderDisplayedTriggerInformation(plotSeries, e.gc, lastRenderedPointY, xIndicatorPosition, xIndicatorEnabled);
		}
	}

    @Override
	public void recalcScaleFactor()
	{
		Point size = this.getSize();
		// While the widget has no size, the previous scale factor is kept.
		if ((size.x != 0) && (size.y != 0))	// suspect that if x is zero, we caught the widget in a transient state.
		{
			// Maps the y range onto the plot width in pixels. For example, width 201 and a y range
			// of 50 give 4.0 pixels per unit. The series' y values run along the x axis here.
			double scaleFactor = (double)(plotAreaWidth-1) / plotSeries.getYRange();
			plotSeries.setXScaleFactor(scaleFactor);
		}
	}

	/**
	 * Render all data points for the set of plot traces. Simply render the last plot value.
	 */
	public abstract void renderAllSeries();

	/**
	 * Convert the given x value (within the x- range of the given series) to
	 * the view coordinated of the bargraph area.
	 * 
	 * @param series The series that owns the x- range.
	 * @param startX unused.
	 * @param value The value to convert.
	 * @return The x value of the original point value in view coordinates.
	 */
    @Override
	protected int calcPlotViewX(XyPlotSeries series, double startX, double value)
	{
		// Bars grow horizontally, so y values become x positions and yMin maps to plotAreaX. For
		// example, yMin 0, scale 4.0 and value 12.3 give plotAreaX + 49.
		return plotAreaX + (int)Math.round((value - series.getYMin()) * series.getXScaleFactor());
	}
	
    /**
     * Render the x- axis tick values and ticks with labels.
     * 
     * @param series The series to render the x- axis for.
     * @param gc The graphic context to use.
     * @param invertedLabels true to draw a frame around the whole plot area instead of the axis line.
     */
    protected void renderXAxis(XyPlotSeries series, GC gc, boolean invertedLabels)
    {
		// Colors and font are saved here and restored at the end, so the caller's gc state is
		// unchanged.
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		Font  oldFont       = gc.getFont();
	 
		gc.setBackground(bgPlotAreaCol);
		gc.setForeground(fgAxisCol);
		
		// Ticks hang below the bottom edge of the plot area.
		int xAxisHeight = plotAreaHeight;
		int y = plotAreaY + xAxisHeight;
	
		XyPlotAxisInformationProvider informationProvider = series.getYAxisInformationProvider();
	
		// Y tick values label the horizontal axis because the bar runs left to right.
		for (Double yTickValue : series.getYTickValues())
		{
			double tickValue = yTickValue.doubleValue();
			int x = this.calcPlotViewX(series, 0.0, tickValue);

			int tickLength  = dpiScaledMinorTickLength;
	
			renderXAxisValue(series, gc, tickValue, false, informationProvider);
			gc.drawLine(x, y, x, y+tickLength);
		}
	
		if (invertedLabels)
		{
	        gc.drawRectangle(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);
	    }
	    else
		{
			gc.drawLine(plotAreaX, y, plotAreaX+plotAreaWidth-1, y);
		}

		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		gc.setFont(oldFont);
    }

    /**
     * Render the busy reason text when the series has nothing to show.
     * Clear the off screen image.
     * 
     * @param gc The graphic context to render with.
     * @param invertedLabels Passed on to renderXAxis.
     * @return true if the off screen image was re- drawn.
     */
    protected boolean renderEmptyOrBusy(GC gc, boolean invertedLabels)
    {
        boolean result = false;
        // Draws only when a full redraw is pending. Otherwise the image is left untouched and
        // false is returned, so the caller requests no repaint.
        if (fullRedrawRequiredFlag)
        {
        	gc.setBackground(bgPlotAreaCol);
            gc.fillRectangle(0, 0, offScreenImageWidth, offScreenImageHeight);	// clear image.
            renderXAxis(plotSeries, gc, invertedLabels);
            drawTriggers(plotSeries, gc);
            String busyReason = plotSeries.getBusyReason();
            if (busyReason != null)
            {
                renderBusyReasonText(gc, busyReason);
            }
            fullRedrawRequiredFlag = false;
            result = true;
        }
        return result;
    }

	/**
	 * Redraw the entire scope plot area. Basically just indicate that the current
	 * off screen image cached data is not valid so that it must be re- built before being shown again.
	 */
    @Override
	public void invalidate()
	{
		super.invalidate();
		// redraw must not be called on a disposed control.
		if (!isDisposed())
		{
			fullRedrawRequiredFlag = true;
			lastRenderedPointY = 0.0;
			// A zero width makes the size check in paintControl mismatch, so the next paint calls
			// recalcSizes.
			offScreenImageWidth = 0;
			redraw();
		}
	}

	/**
	 * Return the minimal height in of offScreenImage in pixels.
	 * 
	 * @return minimum height in of offScreenImage in pixels
	 */
	@Override
	public int getMinimumHeight()
	{
		return(MINIMUM_HEIGHT);
	}

    public void setPlotSeries(XyPlotSeries plotSeries)
    {
        this.plotSeries = plotSeries;
        // The series must not be null, since it is used straight away. Its tick count is reset and
        // the ticks recalculated before the first render.
        this.plotSeries.resetMaxYTickCount();
        this.plotSeries.recalcYTicks(this.plotSeries.getMaxYTickCount());
    }
}
