package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.units.service.UnitConverter;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.WidgetHelper;
import com.melbevan.fdt.hmi.core.widgets.plots.Configuration;
import com.melbevan.fdt.hmi.core.widgets.plots.PlotsArea;
import com.melbevan.fdt.hmi.core.widgets.utils.MovingAverageCalculator;
import com.melbevan.fdt.hmi.core.widgets.utils.TextManipulation;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class which draws all transferred XY-Plots in one linked X-axis.
 */
public class XyPlotArea extends PlotsArea {
    private static final Logger LOG = LoggerFactory.getLogger(XyPlotArea.class);

    /**
     * The default plot area height.
     *
     * <p>
     * This value is available in the {@link PropertyManager} by the parameter name
     * "XyPlotArea.defaultHeight".
     */
    private int defaultPlotHeight = 40;

    /**
     * Defines the minimum height of the area if the size of the widget layout is changed at runtime.
     */
    private int defaultMinimumHeight = 40;

    /**
     * Defines the minimum height of the area if the size of the widget layout is changed at runtime
     * (DPI-scaled).
     */
    private int dpiScaledMinimumHeight;

    /** Defines the default text which is shown in overlong strings instead of a substring. */
    private static final String ELLIPSIS = "...";

    /** Defines the gap between the border of the widget and the start text position. */
    private static final int MARGIN_GAP = 2;

    /** The gap between the border of the widget and the start text position (DPI-scaled). */
    private int dpiScaledMarginGap;

    /** Foreground color for all grid line elements. */
    private Color fgGridLineCol;

    /** Determines the last X value of any point which has been rendered on the image. */
    private double allSeriesLastRenderedPointX = -1;

    /**
     * If <code>true</code> a full redraw is required at the next occurred paint of the widget control
     * and this means, that all elements of the widget are drawn new.
     */
    private boolean fullRedrawRequiredFlag = true;

    private double activeSeriesNewestPointY = 0;
    private double lastShiftXDbl = 0;

    /** The plot series rendered in this area. */
    private List<XyPlotSeries> xyPlotSeriesList;

    /** A reference to the current active plot. */
    private XyPlotSeries activeXyPlot = null;

    /** A map which holds for each plot series the rendering data. */
    private Map<XyPlotSeries, XyPlotSeriesRenderingData> seriesRenderingDataMap = new HashMap<XyPlotSeries, XyPlotSeriesRenderingData>();

    /** Controls whether the X indicator line is visible or not. */
    private boolean xIndicatorEnabled = false;

    /**
     * Stores the X position of the X indicator line in user units as the difference between the
     * X axis min value and the position of the X indicator line. For example, if the X indicator
     * line is positioned at { X + 3s } then the xIndicatorPosition member holds the value "3".
     */
    private double xIndicatorPosition = 0;

    private List<Double> spacedYTickValues = Collections.emptyList();

    /**
     * If <code>true</code> the spaced y ticks are recalculated at the next full redraw.
     */
    private boolean recalculateSpacedYTicks = true;

    private boolean yTicksChanged = false;

    private boolean showTimeStampPosition = false;
    private Point mousePoint;
    
    private static final int TIMESTAMP_OFFSET = 1;

    private Configuration.SeriesDescriptionMode seriesDescriptionMode;
    private boolean pvtFilterFlag = false;
    

    @SuppressFBWarnings(value ="ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    XyPlotArea(Composite parent, int style, List<XyPlotSeries> xyPlotSeriesList,
               int defaultMinimumHeight) {

        // SWT.DOUBLE_BUFFERED is to disable GUI refresh blinking
        super(parent, style | SWT.DOUBLE_BUFFERED);
        
	    // The property is compared case-insensitively with "true".
	    pvtFilterFlag = SystemProperties.getProperty(SystemPropertyType.PVT_FILTER_ON).equalsIgnoreCase("true");

        // A non-positive argument keeps 40 as both the minimum and the default height.
        if (defaultMinimumHeight > 0) {
            this.defaultMinimumHeight = defaultMinimumHeight;
            this.defaultPlotHeight = defaultMinimumHeight;
        }

        // Must be set before getStartupDefaultHeight runs, because that method clamps to this
        // value.
        dpiScaledMinimumHeight = DisplayScaling.scaleToDpiY(this.defaultMinimumHeight);
        dpiScaledMarginGap = DisplayScaling.scaleToDpiX(MARGIN_GAP);

        seriesDescriptionMode = Configuration.getSeriesDescriptionMode();
        // Depends on dpiScaledMinimumHeight and defaultPlotHeight set above.
        defaultHeight = getStartupDefaultHeight();
        showGridLines = PropertyManager.getIntProperty("XyPlotArea.showGridLines", 1) != 0;

        this.xyPlotSeriesList = xyPlotSeriesList;
        bgTriggerAreaCol = theme.getColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_BG_COLOR);
        fgTriggerAreaCol = theme.getColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_FG_COLOR);
        fgGridLineCol = theme.getColor(ThemeItem.WIDGET_XY_GRID_LINE_FG_COLOR);

        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                XyPlotArea.this.paintControl(e);
            }
        });

        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                onMouseMove(e);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Both mouse down and mouse up hide the timestamp readout until the next move.
                onMouseClick();
            }

            @Override
            public void mouseUp(MouseEvent e) {
                onMouseClick();
            }
        });

        addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                onMouseMove(e);
            }

            @Override
            public void mouseExit(MouseEvent e) {
                // Enter and exit are routed through the same check, so leaving the control hides
                // the readout.
                onMouseMove(e);
            }
        });

        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {

                invalidate(true);
                recalcSizes();
            }
        });

    }

    private void onMouseMove(MouseEvent e) {

        // The readout is hidden on every mouse event and shown again only for a position inside
        // the plot area while the indicator is enabled.
        showTimeStampPosition = false;
        if (activeXyPlot != null) {
            activeXyPlot.setCustomData("TIMESTAMP_POSITION", null);
        }

        if (xIndicatorEnabled && isMouseEventInPlotArea(e)) {
            showTimeStampPosition = true;
            mousePoint = new Point(e.x, e.y);
        }

        redraw();
    }
    
    private boolean isMouseEventInPlotArea(MouseEvent e){
    	
    	// Bounds are inclusive; the last plot pixel is at X + width − 1.
    	return e.x >= plotAreaX && e.x <= plotAreaX + plotAreaWidth - 1 &&
    		   e.y >= plotAreaY && e.y <= plotAreaY + plotAreaHeight - 1;
    }

    private void onMouseClick() {
        showTimeStampPosition = false;
        redraw();
    }

    /**
     * Returns the current active plot.
     *
     * @return the {@link XyPlotSeries} class reference or <code>null</code>, if no active plot
     */
    public XyPlotSeries getActiveXyPlotSeries() {
        return activeXyPlot;
    }

    public void setActiveXyPlotSeries(XyPlotSeries activeXyPlot) {
        this.activeXyPlot = activeXyPlot;
        invalidate();
        redraw();
    }

    public void setXIndicatorEnabled(boolean xIndicatorEnabled) {
        this.xIndicatorEnabled = xIndicatorEnabled;
        redraw();
    }

    public void setXIndicatorPosition(double xIndicatorPosition) {
        this.xIndicatorPosition = xIndicatorPosition;
        redraw();
    }

    /**
     * Return <code>true</code> if we are in Playback mode, or <code>false</code> if we are in Live mode
     *
     * @return <code>true</code> if we are in Playback mode, or <code>false</code> if we are in Live mode
     */
    private boolean isPlaybackMode() {
        // We are in Playback mode if the X indicator is enabled
        return xIndicatorEnabled;
    }

    private void paintControl(PaintEvent e) {
        if (offScreenImage != null && activeXyPlot != null) {
            Point size = getSize();

            // A width that differs from the off-screen image, including the 0 set by invalidate,
            // triggers a rebuild. Nothing is drawn in this paint event; the redraw requested by
            // invalidate paints the new image.
            if (size.x != 0 && size.y != 0 && size.x != offScreenImageWidth) {

                invalidate(true);
                recalcSizes();
            } else {
                // Indicators and texts are drawn on the paint GC above the copied image, so moving
                // the indicator or the mouse needs no off-screen render.
                e.gc.drawImage(offScreenImage, 0, 0);
                if (activeXyPlot != null) {
                    paintActiveSeriesIndicatorsAndInformation(e);
                }
            }
        }
    }

    private void paintActiveSeriesIndicatorsAndInformation(PaintEvent event) {

        Color bgColors = event.gc.getBackground();
        Color fgColor = event.gc.getForeground();
        Font drawFont = event.gc.getFont();

        boolean renderDescriptionFlag =
            (seriesDescriptionMode == Configuration.SeriesDescriptionMode.PLAYBACK_AND_LIVE_DISPLAY) ||
            (seriesDescriptionMode == Configuration.SeriesDescriptionMode.PLAYBACK && xIndicatorEnabled);

        if (renderDescriptionFlag) {
            renderDescriptionToPlotInfoArea(event.gc, activeXyPlot);
        }

        if (xIndicatorEnabled) {
            // The active series is not null on this path, because paintControl checks it.
            DataBuffer preferredDataBuffer = activeXyPlot.getPreferredDataBuffer();
            XyPlotDataPoint point;

            // With a trigger, the indicator position is an offset from the trigger time; without
            // one, it is passed to getLastPoint.
            if (preferredDataBuffer.getTriggerTimestamp() != null) {
                point = preferredDataBuffer.getPointRelativeToTrigger(xIndicatorPosition);
            } else {
                point = preferredDataBuffer.getLastPoint(xIndicatorPosition);
            }

            if (point != null) {
                double value = point.getY();
                renderDisplayedTriggerInformation(
                        activeXyPlot, event.gc, value, xIndicatorPosition, xIndicatorEnabled);
            }

            renderXIndicator(activeXyPlot, event.gc);
        } else {
            // In live mode the newest Y of the active series, cached during rendering, is shown;
            // it stays 0 until a point has been seen after an invalidate.
            renderDisplayedTriggerInformation(activeXyPlot, event.gc, activeSeriesNewestPointY, xIndicatorPosition,
                    xIndicatorEnabled);
        }

        if(showTimeStampPosition){
            showTimeStampValue(event.gc);
        }

        event.gc.setBackground(bgColors);
        event.gc.setForeground(fgColor);
        event.gc.setFont(drawFont);
    }

    private void showTimeStampValue(GC gc){

        if (activeXyPlot != null){

            Color bgColors = gc.getBackground();
            Color fgColor = gc.getForeground();
            Font drawFont = gc.getFont();
            LineAttributes lineAttributes = gc.getLineAttributes();

            gc.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD));
            gc.setForeground(ThemeEngine.getInstance().getColor(ThemeColor.BLACK));
            double plotValue = calcPlotValue(mousePoint.x);
            XyPlotAxisInformationProvider xAxisInformationProvider = activeXyPlot.getXAxisInformationProvider();
            String timestamp = xAxisInformationProvider.valueToString(activeXyPlot,plotValue);
            Point size = gc.stringExtent(timestamp);
            // The box ends just left of the cursor line, at the top of the control, 18 pixels
            // high; the text is drawn 2 pixels inside it.
            Rectangle rect = new Rectangle(mousePoint.x - size.x - 4, 1, size.x + 5, 18);
            gc.drawRectangle(rect);
            // The cursor line is dashed to set it apart from the solid X indicator.
            gc.setLineAttributes(new LineAttributes(0.5f,SWT.CAP_FLAT,SWT.JOIN_MITER,SWT.LINE_DASH,null,0.0f,10f));
            gc.drawLine(mousePoint.x, plotAreaY, mousePoint.x, plotAreaY + plotAreaHeight - 1);
            gc.setBackground(ThemeEngine.getInstance().getColor(ThemeColor.GREY_LIGHT));
            gc.fillRectangle(rect.x + 1, rect.y+1, rect.width-1, rect.height-1);

            gc.drawString(timestamp, mousePoint.x - size.x - 2, 3);

            gc.setBackground(bgColors);
            gc.setForeground(fgColor);
            gc.setFont(drawFont);
            gc.setLineAttributes(lineAttributes);
            // The hovered X value is published on the active series. onMouseMove removes it first,
            // so it exists only while the readout is shown.
            activeXyPlot.setCustomData("TIMESTAMP_POSITION",plotValue);
        }

    }

    /**
     * Inverse of calcPlotViewX with endPointX 0: the pixel at plotAreaX gives xVisibleMax minus
     * the visible range, and the last plot pixel gives xVisibleMax.
     */
    private double calcPlotValue(double x) {
        return (x - plotAreaX) / activeXyPlot.getXScaleFactor() -
            activeXyPlot.getXVisibleRange() + activeXyPlot.getXVisibleMax();
    }

    public void recalcScaleFactor() {
        // do it for all plots
        for (XyPlotSeries s : xyPlotSeriesList) {
            // Uses width − 1 and height − 1 so that the full visible range spans from the first to
            // the last pixel inclusive. Both factors must be recalculated after every size change.
            s.setXScaleFactor((plotAreaWidth - 1) / s.getXVisibleRange());
            s.setYScaleFactor((plotAreaHeight - 1) / s.getYRange());
        }
    }

    /**
     * Returns the x value on the widget to draw a plot point at the passed position.
     *
     * @param series specifies the series to use in order to calculation the x position
     * @param endPointX defines the last value for the x plot area axis which is the reference for the others
     * @param pointX defines the current x value of the plot point which must be drawn 
     *
     * @return the x value on the widget to draw a plot point at the passed position
     */
    protected int calcPlotViewX(XyPlotSeries series, double endPointX, double pointX) {
	// Maps pointX so that a point equal to endPointX with xVisibleMax 0 lands on the last plot
	// pixel. With range 10, a plot width of 301 (scale 30) and xVisibleMax 0, a point 4 units
	// older than endPointX gives (10 − 4) × 30 = 180, i.e. plotAreaX + 180.
	Long l = Math.round((series.getXVisibleRange() - (endPointX - pointX) - series.getXVisibleMax())
                 * series.getXScaleFactor());
	if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
	    l = (l % Integer.MAX_VALUE);
        return plotAreaX + l.intValue();
    }

    /**
     * Returns the y value on the widget to draw a plot point at the passed position.
     *
     * @param series specifies the series to use in order to calculation the y position
     * @param pointY defines the current y value of the plot point which must be drawn
     *
     * @return the y value on the widget to draw a plot point at the passed position
     */
    private int calcPlotViewY(XyPlotSeries series, double pointY) {
        // The top of the range (yMin + yRange) maps to plotAreaY and yMin maps to the last plot
        // row. With yMin 0, range 100 and scale 2, a value of 25 gives plotAreaY + 150.
        return plotAreaY +
                (int)Math.round((series.getYMin() + series.getYRange() - pointY) * series.getYScaleFactor());
    }

    /**
     * Plots all points of all series to the offscreen image.
     * Cyclically renders all new points from the last rendered point of each series to
     * the xVisibleMax value.
     */
    public void renderAllSeries() {
        if (!xyPlotSeriesList.isEmpty() && offScreenImage != null && !isDisposed()) {
            GC gc = new GC(offScreenImage);
            gc.setAntialias(SWT.OFF);

            gc.setBackground(bgPlotAreaCol);
            gc.setForeground(fgPlotAreaCol);

            boolean dataReady = true;

            for (XyPlotSeries series : xyPlotSeriesList) {
                // A single series that is not ready switches the whole area to the empty/busy
                // rendering.
                if (!series.getPreferredDataBuffer().isDataReady()) {
                    dataReady = false;
                    break;
                }
            }

            boolean contentsChanged;

            if (dataReady) {
                contentsChanged = renderDataReadyPlot(gc);
            } else {
                contentsChanged = renderEmptyOrBusyPlot(gc);
            }

            if (contentsChanged) {
                redraw();
            }

            gc.dispose();
        }

        // Tick spacing changed during this render; a full redraw draws the axis and grid again
        // with the reduced tick set. invalidate(true) leaves the spacing flag alone, so the ticks
        // are not recalculated again.
        if (yTicksChanged) {
            invalidate(true);
        }
    }

    private double calculateAllSeriesNewestPointX() {
        // Find out the X value of the newest point of all series
        double allSeriesNewestPointX = 0;

        // The caller ensures the active series is set. With a synchronizer, only its timestamp
        // counts and the series buffers are not scanned.
        LiveModeTimeSynchronizer liveModeTimeSynchronizer = activeXyPlot.getLiveModeTimeSynchronizer();
        if (liveModeTimeSynchronizer != null) {
            // Use the newest timestamp provided by the live mode time synchronizer.
            Double newestTimestamp = liveModeTimeSynchronizer.getNewestTimestamp();
            if (newestTimestamp != null) {
                allSeriesNewestPointX = newestTimestamp;
            }
        } else {
            // Starts at 0, so negative X values never raise the result, and no data gives 0.
            for (XyPlotSeries series : xyPlotSeriesList) {
                DataBuffer preferredDataBuffer = series.getPreferredDataBuffer();
                if (preferredDataBuffer.hasDataPoints()) {
                    XyPlotDataPoint lastDataPoint = preferredDataBuffer.getLastDataPoint();
                    double x = lastDataPoint.getX();
                    if (x > allSeriesNewestPointX) {
                        allSeriesNewestPointX = x;
                    }
                }
            }
        }

        return allSeriesNewestPointX;
    }

    /**
     * Handles the case when the Data Buffer is ready and there are or were data points, i.e. renders
     * the plot in all its different configurations.
     *
     * @param gc defines the graphics context of the plot area.
     * @return true if the plot was redrawn; false if not
     */
    private boolean renderDataReadyPlot(GC gc) {

        // Check if new PlotSeries entry have been added and update the collections
        for (XyPlotSeries series : xyPlotSeriesList) {

            // Rendering data is created here for each series before any live-mode render, which
            // reads the map without a null check.
            XyPlotSeriesRenderingData renderingData = seriesRenderingDataMap.get(series);

            if (renderingData == null) {
                renderingData = new XyPlotSeriesRenderingData();
                seriesRenderingDataMap.put(series, renderingData);
            }
        }

        XyPlotDataPoint newestPoint;
        double allSeriesNewestPointX = 0;
        double xScaleFactor = 1;

        if (activeXyPlot != null) {

            allSeriesNewestPointX = calculateAllSeriesNewestPointX();
            xScaleFactor = activeXyPlot.getXScaleFactor();

            DataBuffer preferredDataBuffer = activeXyPlot.getPreferredDataBuffer();

            if (preferredDataBuffer.hasDataPoints()) {

                // If we are still able to get the last data point, just assign the Y value
                // of this point to the local variable. If we are not able to get the last
                // data point, leave the value from the previous iteration.
                newestPoint = preferredDataBuffer.getLastDataPoint();
                // Keeps the previous Y when the buffer has no points.
                activeSeriesNewestPointY = newestPoint.getY();
            }
        }

        // Renders only if the newest X advanced since the last render. Otherwise the empty/busy
        // path runs, which draws only when a full redraw is pending.
        boolean contentsChanged;

        // Render the off-screen image only if there was a change in data
        if (allSeriesNewestPointX > allSeriesLastRenderedPointX) {
            int pixelShiftX = shiftOffScreenImage(gc, allSeriesNewestPointX, xScaleFactor);

            Rectangle oldClipping = gc.getClipping();
            // limit clipping to a plot area
            gc.setClipping(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);

            if (activeXyPlot != null) {
                checkYTicksSpacing(activeXyPlot);
                renderPlotAreaBackgroundComponents(gc, pixelShiftX);
            }

            renderNonActiveSeries(gc, allSeriesNewestPointX);
            renderActiveSeries(gc, allSeriesNewestPointX);

            // restore clipping to initial values
            gc.setClipping(oldClipping);

            // Draw the y-Axis at the left side of the plot view if required.
            if (activeXyPlot != null && fullRedrawRequiredFlag) {
                // Axes are drawn only on a full redraw; the incremental shift copies and clears
                // the plot area only, so the axes stay intact.
                renderYAxis(activeXyPlot, gc);
                renderXAxis(activeXyPlot, gc);
            }

            allSeriesLastRenderedPointX = allSeriesNewestPointX;
            fullRedrawRequiredFlag = false;
            contentsChanged = true;
        } else {
            contentsChanged = renderEmptyOrBusyPlot(gc);
        }

        return contentsChanged;
    }

    /**
     * Handles the case when the Data Buffer status is Empty or Busy or the Data Buffer is ready, but
     * there are no new data points, and a full redraw is required.
     *
     * @param gc defines the graphics context of the plot area.
     * @return true if the plot was redrawn; false if not
     */
    private boolean renderEmptyOrBusyPlot(GC gc) {
        boolean needsRedraw = false;

        // Draws only when a full redraw is pending, so repeated calls while waiting for data do
        // not repaint the same picture.
        if (activeXyPlot != null && fullRedrawRequiredFlag) {
            gc.setBackground(bgPlotAreaCol);
            gc.fillRectangle(0, 0, offScreenImageWidth, offScreenImageHeight);

            Rectangle oldClipping = gc.getClipping();
            // limit clipping to a plot area
            gc.setClipping(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);

            checkYTicksSpacing(activeXyPlot);
            renderPlotAreaBackgroundComponents(gc, 0);

            // restore clipping to initial values
            gc.setClipping(oldClipping);

            renderYAxis(activeXyPlot, gc);
            renderXAxis(activeXyPlot, gc);

            String busyReason = getBusyReason();
            if (busyReason != null) {
                renderBusyReasonText(gc, busyReason);
            }

            fullRedrawRequiredFlag = false;
            needsRedraw = true;
        }

        return needsRedraw;
    }

    /**
     * Gets the reason why waiting for data, if any.
     *
     * @return string with reason or null if no reason is defined
     */
    private String getBusyReason() {
        String reason = null;
        // The first series in list order that reports a reason wins.
        for (XyPlotSeries series : xyPlotSeriesList) {
            reason = series.getBusyReason();
            if (reason != null) {
                break;
            }
        }
        return reason;
    }

    private void renderNonActiveSeries(GC gc, double allSeriesNewestPointX) {
        for (XyPlotSeries series : xyPlotSeriesList) {
            // Render only if not active series.
            if (series != activeXyPlot) {
                gc.setForeground(series.getColor());
                if (isPlaybackMode()) {
                    renderSeriesPlaybackMode(series, gc);
                } else {
                    renderSeriesLiveMode(series, gc, allSeriesNewestPointX);
                }
            }
        }
    }

    private void renderActiveSeries(GC gc, double allSeriesNewestPointX) {
        if (activeXyPlot != null) {
            gc.setForeground(activeXyPlot.getColor());
            if (isPlaybackMode()) {
                renderSeriesPlaybackMode(activeXyPlot, gc);
            } else {
                renderSeriesLiveMode(activeXyPlot, gc, allSeriesNewestPointX);
            }
        }
    }

    /**
     * Shifts the offscreen image for all series to the left by the number of pixels which is proportional to the
     * difference between the allSeriesNewestPointX value and the allSeriesLastRenderedPointX value.
     *
     * @param gc defines the graphics which is attached to the offScreenImage
     * @param allSeriesNewestPointX defines the max value of the xVisibleMax value of all series
     * @param xScaleFactor defines the current X scale factor to use for calculation of all series (has to be previously
     *                     calculated in {@link PlotsArea#recalcScaleFactor()})
     *
     * @return The number of shifted pixels
     */
    private int shiftOffScreenImage(GC gc, double allSeriesNewestPointX, double xScaleFactor) {
        int pixelShiftX = 0;
        Rectangle oldClipping = gc.getClipping();
        // limit clipping to a plot area
        gc.setClipping(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);
        int clearFromPixelPosX, clearFromPixelPosY, clearWidthPixel, clearHeightPixel;

        // reset from previous calculations
        if (fullRedrawRequiredFlag) {

            clearFromPixelPosX = 0;
            clearFromPixelPosY = 0;
            clearWidthPixel = offScreenImageWidth;
            clearHeightPixel = offScreenImageHeight;

        } else { //calculate diff

            // Carries the rounding remainder of the previous shift forward so fractional pixels
            // add up instead of being lost. With xScaleFactor 2.4 and one new X unit per cycle,
            // the shifts are 2.4 → 2 (remainder +0.4), 2.8 → 3 (remainder −0.2), 2.2 → 2. That
            // gives 7 pixels for 7.2 pixels of data.
            double optimalShiftDbl = (allSeriesNewestPointX - allSeriesLastRenderedPointX) * xScaleFactor +
                    (lastShiftXDbl - Math.round(lastShiftXDbl));

            // Rounded shift in pixels. It is zero or positive as long as the newest X only grows
            // between full redraws.
            pixelShiftX = (int) Math.round(optimalShiftDbl);
            lastShiftXDbl = optimalShiftDbl;

            // A shift of at least the plot width leaves no old pixel in view, so the whole plot
            // area is cleared instead of copied.
            if (pixelShiftX < plotAreaWidth) {
                if (pixelShiftX > 0) {
                    gc.copyArea(plotAreaX + pixelShiftX, plotAreaY, plotAreaWidth - pixelShiftX, plotAreaHeight, plotAreaX, plotAreaY);
                }

                // Only the strip uncovered at the right edge is cleared. With plotAreaX 50, width
                // 300 and a shift of 3, the cleared columns are 347 to 349.
                clearFromPixelPosX = plotAreaX + plotAreaWidth - pixelShiftX;
                clearWidthPixel = pixelShiftX;
            } else {
                clearFromPixelPosX = plotAreaX;
                clearWidthPixel = plotAreaWidth;
            }

            clearFromPixelPosY = plotAreaY;
            clearHeightPixel = plotAreaHeight;

            // Shift the stored last X positions to the left.
            // Use the same pixelShift value which is used for screen shift. Positive values mean shift to the left.
            for (XyPlotSeriesRenderingData renderingData : seriesRenderingDataMap.values()) {
                // Moves the stored last pixel of every series by the same amount as the image, so
                // the next incremental line still starts where the old line ended.
                renderingData.applyPixelShiftX(-pixelShiftX);
            }
        }

        // empty the off screen image

        if (clearWidthPixel > 0) {
            gc.setBackground(bgPlotAreaCol);
            gc.fillRectangle(clearFromPixelPosX, clearFromPixelPosY, clearWidthPixel, clearHeightPixel);
        }


        // restore clipping to initial values
        gc.setClipping(oldClipping);

        return pixelShiftX;
    }

    /**
     * Helper method for renderDataReadyPlot which renders the trigger area and grid lines of the active
     * series.
     *
     * @param gc defines the graphics context attached to the offScreenImage
     * @param pixelShiftX defines the number of pixels which was used to shift the image to the left
     */
    private void renderPlotAreaBackgroundComponents(GC gc, int pixelShiftX) {

        int minTriggerPosX;

        boolean backgroundComponentReRenderingRequired;

        // recalculate and render only necessary areas
        if (fullRedrawRequiredFlag) {
            // On a full redraw the trigger area and grid start at the left plot edge; after a
            // shift, only the newly exposed strip is drawn.
            minTriggerPosX = this.plotAreaX;
            backgroundComponentReRenderingRequired = true;
        } else if (pixelShiftX > 0) {
            minTriggerPosX = this.plotAreaX + plotAreaWidth - pixelShiftX;
            backgroundComponentReRenderingRequired = true;
        } else {
            minTriggerPosX = 0; // this value will be not used in further calculations
            backgroundComponentReRenderingRequired = false;
        }

        if (backgroundComponentReRenderingRequired && activeXyPlot != null) {
            DataBuffer preferredDataBuffer = activeXyPlot.getPreferredDataBuffer();

            Double triggerArmedTimestamp = preferredDataBuffer.getTriggerArmedTimestamp();
            int maxTriggerPosX = minTriggerPosX;

            if (triggerArmedTimestamp != null) {
                Double time = preferredDataBuffer.getTriggerTimestamp();

                if (time != null) {
                    // Pixel of the armed timestamp, with the trigger time as reference. It is
                    // clamped so the trigger colouring never starts left of the strip being
                    // redrawn.
                    maxTriggerPosX = calcPlotViewX(activeXyPlot, time, triggerArmedTimestamp);
                    if (maxTriggerPosX < minTriggerPosX) {
                        maxTriggerPosX = minTriggerPosX;
                    }
                }
            }

            renderTriggerArea(activeXyPlot, gc, maxTriggerPosX);

            if (showGridLines) {
                renderGridLines(activeXyPlot, gc, minTriggerPosX);
            }
        }
    }

    private void renderSeriesLiveMode(XyPlotSeries xyPlotSeries, GC plotAreaGC, double allSeriesNewestPointX) {

        DataBuffer preferredDataBuffer = xyPlotSeries.getPreferredDataBuffer();
        int prevLineWidth = plotAreaGC.getLineWidth();
        plotAreaGC.setLineWidth(PropertyManager.getIntProperty("XyPlotArea.defaultLineWidth", DEFAULT_LINE_WIDTH));

        if (preferredDataBuffer.hasDataPoints()) {
            XyPlotSeriesRenderingData renderingData = seriesRenderingDataMap.get(xyPlotSeries);

            // the latest timestamp of this series in respect to the visible maximum
            double seriesNewestPointX = xyPlotSeries.getXMax() - xyPlotSeries.getXVisibleMax();

            // Requests enough history to cover the visible range plus the distance between the
            // series maximum and the visible maximum.
            List list = preferredDataBuffer.getLastPoints(xyPlotSeries.getXVisibleRange() + seriesNewestPointX);

            int prevX = 0;
            int prevY = 0;
            boolean lastPixelCalculated = false;
            XyPlotDataPoint lastPoint = null;
            XyPlotDataPoint lastRenderedPoint = renderingData.getLastRenderedPoint();
            Point lastPixelPoint = renderingData.getLastRenderedPixel();
	    int x = 0;
	    int y = 0;
            // Points come newest first. Each point is joined to the newer point before it, and the
            // loop walks back to the left until it reaches already rendered data or leaves the
            // view.
            for (Object o : list) {
                XyPlotDataPoint p = (XyPlotDataPoint) o;
                int xPixelPoint;
                int yPixelPoint;

                if (!lastPixelCalculated) {

                    lastPixelCalculated = true;
                    lastPoint = p;
                    // clamp the pixel coordinates to a bounded range
                    xPixelPoint = boundNumber(calcPlotViewX(xyPlotSeries, allSeriesNewestPointX, p.getX()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                    yPixelPoint = boundNumber(calcPlotViewY(xyPlotSeries, p.getY()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
		    x = xPixelPoint;
		    y = yPixelPoint;
                } else {
                    // clamp the pixel coordinates to a bounded range
                    xPixelPoint = boundNumber(calcPlotViewX(xyPlotSeries, allSeriesNewestPointX, p.getX()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                    yPixelPoint = boundNumber(calcPlotViewY(xyPlotSeries, p.getY()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);

                    if (lastPixelPoint != null && lastRenderedPoint != null) {

                        // Reaching a point older than the last rendered one means the rest is
                        // already on the image. The new segment is joined to the stored, shifted
                        // pixel of that point and the walk ends.
                        if (p.getX() < lastRenderedPoint.getX()) {
                            // Draw the previous (last before change) point to the last point of the old ring buffer
                            renderPlotLine(xyPlotSeries, plotAreaGC, lastPixelPoint.x, lastPixelPoint.y, prevX, prevY);

                            break;
                        } else {
                            renderPlotLine(xyPlotSeries, plotAreaGC, xPixelPoint, yPixelPoint, prevX, prevY);
                        }
                    } else {
                        // Normal drawing - just the consecutive point
                        renderPlotLine(xyPlotSeries, plotAreaGC, xPixelPoint, yPixelPoint, prevX, prevY);
                    }
                }


                prevX = xPixelPoint;
                prevY = yPixelPoint;

                // stop once the points are left of the visible area
                if (xPixelPoint < 0) {
                    break;
                }
            }

            // Save the X, Y values of the last point and the corresponding screen coordinates
            renderingData.setLastRenderedPoint(lastPoint);
            // Remembers the newest point and its pixel, so the next cycle only draws what arrived
            // after it.
            renderingData.setLastRenderedPixel(new Point(x, y));
        }
        plotAreaGC.setLineWidth(prevLineWidth);
    }

    private void renderSeriesPlaybackMode(XyPlotSeries xyPlotSeries, GC plotAreaGC) {

        DataBuffer preferredDataBuffer = xyPlotSeries.getPreferredDataBuffer();
        int prevLineWidth = plotAreaGC.getLineWidth();
        plotAreaGC.setLineWidth(PropertyManager.getIntProperty("XyPlotArea.defaultLineWidth", DEFAULT_LINE_WIDTH));

        if (preferredDataBuffer.hasDataPoints()) {

            // render the points of the visible range relative to the trigger
            double newRangeMin = xyPlotSeries.getXVisibleMin();
            double newRangeMax = xyPlotSeries.getXVisibleMax();

	    List listOfPoints;
	    // The moving average is applied only when the filter flag is on and the series title
	    // contains "PVT_Pressure"; all other series are drawn unfiltered.
	    if (pvtFilterFlag && xyPlotSeries.getTitle() != null && xyPlotSeries.getTitle().contains("PVT_Pressure")){
		listOfPoints = MovingAverageCalculator.calculateMovingAverage(
			preferredDataBuffer.getPointsRelativeToTrigger(newRangeMin, newRangeMax));

	    } else {
		listOfPoints = preferredDataBuffer.getPointsRelativeToTrigger(newRangeMin, newRangeMax);
	    }

            // endPointX is the trigger time (if available) of the series moved to the origin
            double endPointX = preferredDataBuffer.getTriggerTimestamp() != null ?
                    preferredDataBuffer.getTriggerTimestamp() :
                    0;

            // The first point only seeds prevX/prevY; lines start from the second point on.
            boolean firstPointIsRead = false;
            int prevX = 0;
            int prevY = 0;
            // The previous point is passed as the left end of each segment, so this list is
            // expected in ascending X order, unlike live mode.
            for (Object o : listOfPoints) {
                XyPlotDataPoint p = (XyPlotDataPoint) o;

                int xPixelPoint;
                int yPixelPoint;
                if (!firstPointIsRead) {
                    firstPointIsRead = true;
                    // clamp the pixel coordinates to a bounded range
                    xPixelPoint = boundNumber(calcPlotViewX(xyPlotSeries, endPointX, p.getX()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                    yPixelPoint = boundNumber(calcPlotViewY(xyPlotSeries, p.getY()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                } else {
                    // clamp the pixel coordinates to a bounded range
                    xPixelPoint = boundNumber(calcPlotViewX(xyPlotSeries, endPointX, p.getX()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                    yPixelPoint = boundNumber(calcPlotViewY(xyPlotSeries, p.getY()), Integer.MIN_VALUE >> 12, Integer.MAX_VALUE >> 12);
                    renderPlotLine(xyPlotSeries, plotAreaGC, prevX, prevY, xPixelPoint, yPixelPoint);
                }

                prevX = xPixelPoint;
                prevY = yPixelPoint;
            }
        }

        plotAreaGC.setLineWidth(prevLineWidth);
    }

    /**
     * Makes it easy to bound data points to fixed limits.
     * 
     * @param number          The number to make sure is within the min and max limits
     * @param minLimit        The minimum supported limit of the data point (smallest number supported)
     * @param maxLimit        The maximum supported limit of the data point (largest number supported)
     * @return int The number reflecting the minimum value, maximum value, or the data point value
     */
    private int boundNumber(int number, int minLimit, int maxLimit) {
        // Callers clamp to Integer.MIN_VALUE >> 12 .. Integer.MAX_VALUE >> 12, i.e. −524288 ..
        // 524287. A point far outside the view still gives a line that reaches into the plot area.
        return Math.max(minLimit, Math.min(number, maxLimit));
    }

    /**
     * Renders the trigger area of the passed series data buffer from the startX position up to the end of the plot area.
     *
     * @param series defines the series which variable propagates the trigger definition
     * @param gc defines the GC for all refresh operations
     * @param startX defines the X position on the widget to start the trigger position drawing
     */
    private void renderTriggerArea(XyPlotSeries series, GC gc, int startX) {
        Variable variable = series.getVariable();
        if (variable != null) {
            if (variable.isTriggerMonitoringEnabled() && variable instanceof FloatVariable) {
                Color prevBgCol = gc.getBackground();
                Color prevFgCol = gc.getForeground();
                int prevLineWidth = gc.getLineWidth();
                gc.setLineWidth(1);

                FloatVariable floatVariable = (FloatVariable) variable;
                RangeLimitsType rangeType = floatVariable.getRangeType();
                UnitConverter unitConverter =
                        (UnitConverter) series.getCustomData(UnitConverter.class.getName());
                double upperLimit = unitConverter.convertValueMdxToUserUnits(floatVariable.getUpperRangeLimit());
                double lowerLimit = unitConverter.convertValueMdxToUserUnits(floatVariable.getLowerRangeLimit());
                int x0 = startX;
                // This is a width, not an end X. With plotAreaX 50, width 300 and start 347, it is
                // 4, one column beyond the plot edge, which the caller's clipping cuts off.
                int x1 = plotAreaX + plotAreaWidth - x0 + 1;

                // The trigger colour marks the monitored region: above the upper limit (UPPER),
                // below the lower limit (LOWER), outside both (OUTSIDE) or between them (INSIDE).
                switch (rangeType) {
                    case OUTSIDE:
                        renderOutside(series, gc, upperLimit,
                                lowerLimit, x0, x1);
                        break;
                    case UPPER:
                        renderUpper(series, gc, upperLimit,
                                x0, x1);
                        break;
                    case LOWER:
                        renderLower(series, gc, lowerLimit,
                                x0, x1);
                        break;
                    case INSIDE:
                        renderInside(series, gc, upperLimit,
                                lowerLimit, x0, x1);
                        break;
                    default:
                        break;
                }

                gc.setBackground(prevBgCol);
                gc.setForeground(prevFgCol);
                gc.setLineWidth(prevLineWidth);
            }
        }
    }

    private void renderOutside(XyPlotSeries series, GC gc, double upperRange, double lowerRange, int x0, int x1) {
        // fill the whole visible area and draw the inner rectangle
        gc.setBackground(bgTriggerAreaCol);
        gc.setForeground(fgTriggerAreaCol);
        int y0 = calcPlotViewY(series, upperRange);
        int y1 = y0 - plotAreaY;
        gc.fillRectangle(x0, plotAreaY, x1, y1);
        int y2 = calcPlotViewY(series, lowerRange);
        int y3 = plotAreaY + plotAreaHeight - y2;
        gc.fillRectangle(x0, y2, x1, y3);

        // surround with frames
        gc.drawLine(x0, y0, x0 + x1, y0);
        gc.drawLine(x0, y2, x0 + x1, y2);

        // middle non-trigger rectangle
        gc.setBackground(bgNonTriggerAreaCol);
        gc.setForeground(fgNonTriggerAreaCol);
        // The middle band starts one row below the upper limit line, so the frame line stays
        // visible.
        gc.fillRectangle(x0, y0 + 1, x1, y2 - 1 - y0);
    }

    private void renderInside(XyPlotSeries series, GC gc, double upperRange, double lowerRange, int x0, int x1) {
        gc.setBackground(bgNonTriggerAreaCol);
        gc.setForeground(fgNonTriggerAreaCol);
        int y0 = calcPlotViewY(series, upperRange);
        int y1 = y0 - plotAreaY;
        gc.fillRectangle(x0, plotAreaY, x1, y1);
        int y2 = calcPlotViewY(series, lowerRange);
        int y3 = plotAreaY + plotAreaHeight - y2;
        gc.fillRectangle(x0, y2, x1, y3);

        gc.setBackground(bgTriggerAreaCol);
        gc.setForeground(fgTriggerAreaCol);
        gc.fillRectangle(x0, y0, x1, y2 - y0);

        // surround with frames
        gc.drawLine(x0, y0, x0 + x1, y0);
        gc.drawLine(x0, y2, x0 + x1, y2);
    }

    private void renderUpper(XyPlotSeries series, GC gc, double upperRange, int x0, int x1) {
        gc.setBackground(bgTriggerAreaCol);
        gc.setForeground(fgTriggerAreaCol);
        int y0 = calcPlotViewY(series, upperRange);
        // Height reaches down to and including the limit row, which the following line then
        // frames.
        int y1 = y0 + 1 - plotAreaY;
        gc.fillRectangle(x0, plotAreaY, x1, y1);
        gc.drawLine(x0, y0, x0 + x1, y0);

        gc.setBackground(bgNonTriggerAreaCol);
        gc.setForeground(fgNonTriggerAreaCol);
        int y2 = plotAreaY + plotAreaHeight - y0;
        gc.fillRectangle(x0, y0 + 1, x1, y2);
    }

    private void renderLower(XyPlotSeries series, GC gc, double lowerRange, int x0, int x1) {
        gc.setBackground(bgNonTriggerAreaCol);
        gc.setForeground(fgNonTriggerAreaCol);
        int y0 = calcPlotViewY(series, lowerRange);
        int y1 = y0 + 1 - plotAreaY;
        gc.fillRectangle(x0, plotAreaY, x1, y1);

        gc.setBackground(bgTriggerAreaCol);
        gc.setForeground(fgTriggerAreaCol);
        int y2 = plotAreaY + plotAreaHeight - y0;
        gc.fillRectangle(x0, y0 + 1, x1, y2);

        // surround with frames
        gc.drawLine(x0, y0, x0 + x1, y0);
    }

    /**
     * Renders the grid lines of the passed series from startX to the end of the plot area.
     * The grid lines at the lower and upper variable limits are skipped.
     *
     * @param series defines the series which variable propagates the trigger definition
     * @param gc     defines the GC for all refresh operations
     * @param startX defines the X position on the widget to start the grid line drawing
     */
    private void renderGridLines(XyPlotSeries series, GC gc, int startX) {
        Color prevBgCol = gc.getBackground();
        Color prevFgCol = gc.getForeground();
        int prevLineWidth = gc.getLineWidth();
        gc.setLineWidth(1);
        gc.setForeground(fgGridLineCol);

        // Draw the grid lines.
        int x0 = startX;
        int x1 = plotAreaX + plotAreaWidth - 1;
        // A one-pixel strip, as left by a one-pixel shift, is drawn with points instead of lines.
        boolean drawAsLine = x0 != x1;

        boolean skipUpperLine = false;
        boolean skipLowerLine = false;
        double upperRange = 0;
        double lowerRange = 0;

        Variable variable = series.getVariable();
        if (variable != null) {
            if (variable.isTriggerMonitoringEnabled() && variable instanceof FloatVariable) {
                FloatVariable floatVariable = (FloatVariable) variable;
                UnitConverter unitConverter =
                        (UnitConverter) series.getCustomData(UnitConverter.class.getName());
                // Expects the series to hold a UnitConverter under its class name whenever trigger
                // monitoring is on; the limits are compared with ticks in user units.
                upperRange = unitConverter.convertValueMdxToUserUnits(floatVariable.getUpperRangeLimit());
                lowerRange = unitConverter.convertValueMdxToUserUnits(floatVariable.getLowerRangeLimit());

                // We are going to skip certain lines in the deadband area because they are separately
                // drawn as "limits"
                RangeLimitsType rangeType = floatVariable.getRangeType();
                switch (rangeType) {
                    case UPPER:
                        skipUpperLine = true;
                        break;
                    case LOWER:
                        skipLowerLine = true;
                        break;
                    case INSIDE:
                    case OUTSIDE:
                        skipUpperLine = true;
                        skipLowerLine = true;
                        break;
                    default:
                        break;
                }
            }
        }

        List yTicksValues = series.getYTickValues();
        for (Object gridLine : yTicksValues) {
            double txt = (Double) gridLine;

            boolean renderLine = true;

            // Skips grid lines lying on a monitored limit, because the trigger area already draws
            // a frame line there.
            if ((skipUpperLine && WidgetHelper.doubleEquals(txt, upperRange)) ||
                    (skipLowerLine && WidgetHelper.doubleEquals(txt, lowerRange))) {
                renderLine = false;
            }

            if (renderLine) {
                int y = calcPlotViewY(series, txt);
                if (drawAsLine) {
                    gc.drawLine(x0, y, x1, y);
                } else {
                    gc.drawPoint(x0, y);
                }
            }
        }

        // restore original properties
        gc.setBackground(prevBgCol);
        gc.setForeground(prevFgCol);
        gc.setLineWidth(prevLineWidth);
    }

    /**
     * Draws a line from [x1,y1] to [x2,y2] based on the plot type of the series.
     *
     * @param series     defines the series which plot type propagates the plot line type
     * @param gc         defines the {@link org.eclipse.swt.graphics.GC} of the plot area
     * @param x1         defines the start point coordinate (left side of the line) using the
     *                   {@link org.eclipse.swt.widgets.Widget} coordinate system
     * @param y1         defines the start point coordinate (left side of the line) using the
     *                   {@link org.eclipse.swt.widgets.Widget} coordinate system
     * @param x2         defines the end point coordinate (right side of the line) using the
     *                   {@link org.eclipse.swt.widgets.Widget} coordinate system
     * @param y2         defines the end point coordinate (right side of the line) using the
     *                   {@link org.eclipse.swt.widgets.Widget} coordinate system
     */
    private void renderPlotLine(XyPlotSeries series, GC gc, int x1, int y1, int x2, int y2) {
        XyPlotSeries.PlotType plotType = series.getPlotType();
        Color bgColors = gc.getBackground();
        Color fgColor = gc.getForeground();
        
        if (plotType == XyPlotSeries.PlotType.FILL) {
            gc.setBackground(series.getColor());
            gc.fillPolygon(new int[]{
                    x2, y2, x1, y1, x1, plotAreaY + plotAreaHeight, x2, plotAreaY + plotAreaHeight});
        } else { //plotType == PlotType.LINE
            gc.drawLine(x1, y1, x2, y2);
        }

        gc.setBackground(bgColors);
        gc.setForeground(fgColor);
    }

    private void renderXAxis(XyPlotSeries series, GC gc) {
        Color bgColors = gc.getBackground();
        Color fgColor = gc.getForeground();
        Font prevFont = gc.getFont();

        gc.setForeground(fgAxisCol);

        int xAxisStartX = this.plotAreaX;

        double xPlotMin = series.getXVisibleMin();
        double xPlotMax = series.getXVisibleMax();

        XyPlotAxisInformationProvider xAxisInformationProvider = series.getXAxisInformationProvider();

        int x0 = xAxisStartX;
        int y0 = plotAreaY + plotAreaHeight;
        List xTickValues = series.getXTickValues();
        for (Object xTickValue : xTickValues) {
            Double s = (Double) xTickValue;

            // X ticks are placed with endPointX 0, i.e. directly in the visible-range coordinates.
            int x = calcPlotViewX(series, 0, s);
            int tickLength = dpiScaledMinorTickLength;

            // The ticks at the visible minimum, the visible maximum and 0 get the major length.
            boolean renderXAxisValueFlag = !WidgetHelper.doubleEquals(s, xPlotMin)
                    && !WidgetHelper.doubleEquals(s, xPlotMax)
                    && !WidgetHelper.doubleEquals(s, 0);

            if (!renderXAxisValueFlag) {
                tickLength = dpiScaledMajorTickLength;
            }

            if (xAxisInformationProvider != null) {
                renderXAxisValue(series, gc, s, !renderXAxisValueFlag, xAxisInformationProvider);
            }

            // draw the tick
            gc.drawLine(x, y0, x, y0 + tickLength);
        }

        // X-Axis line
        gc.drawLine(x0, y0, x0 + plotAreaWidth - 1, y0);

        // restore original properties
        gc.setBackground(bgColors);
        gc.setForeground(fgColor);
        gc.setFont(prevFont);
    }

    private void checkYTicksSpacing(XyPlotSeries series) {

        // Tick spacing depends on pixel distances, so it is recomputed only on a full redraw, on
        // request, and never for state plots.
        if (fullRedrawRequiredFlag && recalculateSpacedYTicks && !series.isState()) {
            series.resetMaxYTickCount();
            series.recalcYTicks(series.getMaxYTickCount());
            spacedYTickValues = calculateSpacedTicks(series, series.getYTickValues());
            recalculateSpacedYTicks = false;
        }
    }
    /**
     * Draws the y-axis area of the passed series including the following elements:
     * <li>the y-axis line
     * <li>the tick labels
     * <li>the tick lines.
     *
     * @param series is a reference to a valid series structure with fully calculated <code>xTickValues</code>, ...
     * @param gc     is the {@link org.eclipse.swt.graphics.GC} attached to the offScreenImage
     */
    private void renderYAxis(XyPlotSeries series, GC gc) {
        // State plots use their own tick values; all others use the thinned list from
        // calculateSpacedTicks.
        List<Double> yTicksValues = series.isState() ? series.getYTickValues() : spacedYTickValues;

        Color bgColors = gc.getBackground();
        Color fgColor = gc.getForeground();
        Font prevFont = gc.getFont();
        gc.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));

        int yAxisStartX = yAxisAreaWidth - 1;

        Point size = getSize();
        double cutMax = series.getYMax();
        double cutMin = series.getYMin();

        // In case of a state plot only the top and the bottom ticks are drawn.
        if (!series.isState()) {
            for (Double aYTickValues : yTicksValues) {
                renderYTicks(series, gc, aYTickValues, cutMax, cutMin, prevFont);
            }
        } else {
            // State plots show only the top and bottom values.
            renderYTicks(series, gc, cutMax, cutMax, cutMin, prevFont);
            renderYTicks(series, gc, cutMin, cutMax, cutMin, prevFont);
        }


        // Y-Axis line
        gc.drawLine(yAxisStartX, topPaddingHeight, yAxisStartX, size.y - xAxisAreaHeight);

        if (series.getYAxisInformationProvider() != null) {
            gc.setFont(legendFont);
            gc.setForeground(series.getColor());
            Transform leftRotation = new Transform(display);
            float cosAngle = (float) Math.cos(Math.PI / 2);
            float sinAngle = (float) Math.sin(Math.PI / 2);
            leftRotation.setElements(-cosAngle, -sinAngle, sinAngle,
                    cosAngle, 4, xAxisAreaHeight + offScreenImageHeight);
            gc.setTransform(leftRotation);
            gc.setTransform(null);
            leftRotation.dispose();
        }

        // restore original properties
        gc.setBackground(bgColors);
        gc.setForeground(fgColor);
        gc.setFont(prevFont);
    }

    private List<Double> calculateSpacedTicks(XyPlotSeries series, List<Double> yTicksValues) {
	List<Double> returnValues = yTicksValues;
        if (yTicksValues.size() > 2) {
            int y1 = calcPlotViewY(series, yTicksValues.get(1));
            int y2 = calcPlotViewY(series, yTicksValues.get(2));
            // Halves the tick count while the second and third ticks are less than 5 pixels apart.
            // Counts of 10 or below drop straight to 2, e.g. 40 → 20 → 10 → 2.
            while (y1 - y2 < 5) {
                int maxYTickCount = series.getMaxYTickCount();
                // Set the number of ticks to something smaller
                series.recalcYTicks(maxYTickCount > 10 ? maxYTickCount / 2 : 2);
                returnValues = series.getYTickValues();

                yTicksChanged = true;

                // Stops once at most two ticks remain, or three ticks that include 0, since these
                // need no further thinning.
                if (returnValues.size() <= 2) {
                    return returnValues;
                }
                if (returnValues.contains(0D) && returnValues.size() == 3) {
                    return returnValues;
                }

                y1 = calcPlotViewY(series, returnValues.get(1));
                y2 = calcPlotViewY(series, returnValues.get(2));
            }
        }
        return returnValues;
    }

    private void renderYTicks(XyPlotSeries series, GC gc, double yTickValue, double cutMax, double cutMin,
                              Font prevFont) {
        int yAxisStartX = yAxisAreaWidth - 1;

        int y0 = calcPlotViewY(series, yTickValue);
        int tickLength = dpiScaledMinorTickLength;

        boolean renderYAxisValueFlag =
                WidgetHelper.doubleEquals(yTickValue, cutMin)
            || WidgetHelper.doubleEquals(yTickValue, cutMax);

        if (renderYAxisValueFlag ) {
            tickLength = dpiScaledMajorTickLength;
            renderYAxisValue(series, gc, yTickValue);
        }

        if (WidgetHelper.doubleEquals(yTickValue, 0)) {
            // render the y axis value for 0 only if it does not overlap the min and max values
            int miny = calcPlotViewY(series, cutMin);
            int maxy = calcPlotViewY(series, cutMax);

            gc.setFont(majorValueFont);
            int middleValueTextHeight = gc.getFontMetrics().getHeight();
            gc.setFont(prevFont);

            // Zero is labelled only if it lies more than one text height from both the min and max
            // labels. With a text height of 12, max at y 10 and min at y 210, a zero at y 110 is
            // labelled.
            if (maxy < y0 - middleValueTextHeight &&
                    y0 < miny - middleValueTextHeight) {
                tickLength = dpiScaledMajorTickLength;
                renderYAxisValue(series, gc, yTickValue);
            }
        }

        // draw the tick
        gc.drawLine(yAxisStartX - tickLength, y0, yAxisStartX, y0);
    }

    /**
     * Displays a Y axis value.
     *
     * @param series <code>XyPlotSeries</code> object handling the y axis
     * @param gc     <i>gc</i> of the plot area in which the y axis value must be rendered
     * @param value  y axis value
     */
    private void renderYAxisValue(XyPlotSeries series, GC gc, double value) {
        Color bgColors = gc.getBackground();
        Color fgColor = gc.getForeground();
        Font prevFont = gc.getFont();
        gc.setForeground(series.getColor());
        gc.setFont(majorValueFont);

        XyPlotAxisInformationProvider axisInformationProvider = series.getYAxisInformationProvider();
        int y = calcPlotViewY(series, value);
        String tickValueStr = axisInformationProvider.valuetoTranslatedTextString(series, value, true);
	
	Point chSize = gc.stringExtent("H");
        // The maximum number of characters is the label width divided by the width of "H". For
        // example, (60 − 2) / 7 gives 8 characters.
        String txt = TextManipulation.shortenText(tickValueStr, (yAxisAreaWidth - dpiScaledMarginGap) / chSize.x, ELLIPSIS);

	Point size = gc.textExtent(txt);

        // draw the text
        if (axisInformationProvider.isFloat()) {
            // Float values are right-aligned at a scaled gap of 15 from the axis area edge; other
            // values start at a scaled x of 10.
            gc.drawText(txt, yAxisAreaWidth - size.x -  DisplayScaling.scaleToDpiX(15), y - size.y / 2);
        } else {
            gc.drawText(txt, yAxisAreaWidth - (yAxisAreaWidth - DisplayScaling.scaleToDpiX(10)), y - size.y / 2);
        }

        // restore original properties
        gc.setBackground(bgColors);
        gc.setForeground(fgColor);
        gc.setFont(prevFont);
    }

    /**
     * Renders the X indicator for Playback mode. The X indicator is a vertical line at the X indicator position.
     *
     * @param series  defines the series whose color and scaling are used for the X indicator
     * @param gc      GC for the X Indicator.
     */
    private void renderXIndicator(XyPlotSeries series, GC gc) {
        Color bgColors = gc.getBackground();
        Color fgColor = gc.getForeground();
        Font prevFont = gc.getFont();

        gc.setForeground(series.getColor());
        // The indicator uses endPointX 0, like the X ticks, so it lines up with the axis labels.
        int x = calcPlotViewX(series, 0, xIndicatorPosition);
        gc.drawLine(x, plotAreaY, x, plotAreaY + plotAreaHeight - 1);

        // restore original properties
        gc.setBackground(bgColors);
        gc.setForeground(fgColor);
        gc.setFont(prevFont);
    }

    /**
     * Calculates the default plot height in pixel.
     */
    public void updatePlotHeight() {
        // Height grows with the number of series; three series get three times the startup height.
        defaultHeight = xyPlotSeriesList.size() * getStartupDefaultHeight();
    }

    /**
     * Sets the flag which force a full redraw at the next paint process and redraws the whole widget.
     */
    @Override
    public void invalidate() {
        invalidate(false);
    }

    private void invalidate(boolean isEnlarged) {
        super.invalidate();

	// super.invalidate() still runs on a disposed control, but no state is reset and no redraw is
	// requested.
	if (isDisposed()){
	    return;
	}
	
        fullRedrawRequiredFlag = true;

        // Cleared so that the invalidate(true) issued by renderAllSeries after a tick change runs
        // once, not on every cycle.
        yTicksChanged = false;
        // On a resize, spaced y ticks are kept here; recalcSizes requests their recalculation only
        // if the height changed, since only the height affects tick spacing.
        if (!isEnlarged) {
            recalculateSpacedYTicks = true;
        }

        // −1 lies below the 0 returned for series without points, so the first render after an
        // invalidate always runs the data-ready branch, even with no data.
        allSeriesLastRenderedPointX = -1;

        for (XyPlotSeriesRenderingData renderingData : seriesRenderingDataMap.values()) {
            renderingData.setLastRenderedPoint(null);

            renderingData.setLastRenderedPixel(null);
        }
        lastShiftXDbl = 0;
        activeSeriesNewestPointY = 0;

        // A zero width never matches the control width, so the next paint takes the rebuild branch
        // of paintControl instead of copying the stale image.
        offScreenImageWidth = 0;

        redraw();
    }

    public void recalcSizes() {
        int height = offScreenImageHeight;
        super.recalcSizes();
        // Only a height change requests new spaced y ticks; a width-only resize keeps them.
        if (height != offScreenImageHeight) {
            LOG.trace("Recalculation of spaced y-ticks required...");
           recalculateSpacedYTicks = true;
        }
    }

    /**
     * Defines the minimum height of the area if the size of the widget layout is changed at runtime.
     *
     * @return defines the minimum height value of the widget or in other words the minimum layout
     *         height of the widget.
     */
    @Override
    public int getMinimumHeight() {
        return dpiScaledMinimumHeight;
    }

    /**
     * The default plot height as a DPI-scaled value defined in the {@link PropertyManager} by the parameter
     * "XyPlotArea.defaultHeight", falling back to the default plot height and never below the minimum height.
     *
     * @return the default plot height as a DPI-scaled value
     */
    private int getStartupDefaultHeight() {
        int height = DisplayScaling.scaleToDpiY(
                PropertyManager.getIntProperty("XyPlotArea.defaultHeight", defaultPlotHeight));

        // A configured height below the scaled minimum is raised to the minimum.
        if (height < dpiScaledMinimumHeight) {
            height = dpiScaledMinimumHeight;
        }
        return height;
    }

    public double getXIndicatorPosition() {
        return xIndicatorPosition;
    }

    public int getXYplotYAxisAreaWidth(){
        return yAxisAreaWidth;
    }

    public boolean isPvtFilterFlag() {
	return pvtFilterFlag;
    }

    @SuppressFBWarnings(value ="ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void setPvtFilterFlag(boolean pvtFilterFlag) {
	this.pvtFilterFlag = pvtFilterFlag;
    }
}
