package com.melbevan.fdt.hmi.core.widgets.plots;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.service.UnitConverter;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.SocVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.utils.TextManipulation;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for rendering plot information on the uccs hmi.
 *
 * This base class provides common methods to render the plot area for the 2 types
 * of plot supported on the uccs hmi application - the binary plot for digital signals,
 * and the xy plot for analog signals.
 *
 */
public abstract class PlotsArea extends Canvas {

    private static final Logger LOG = LoggerFactory.getLogger(PlotsArea.class);

    private static final String ELLIPSIS = "...";

    /**
     * The default number of displayed value updates that are deferred before the
     * displayed signal value is updated.
     */
    public static final int DEFAULT_DEFERRED_DISPLAYED_VALUE_UPDATE_COUNT_LIMIT = 5;

    /** Default line width for drawing functions */
    protected static final int DEFAULT_LINE_WIDTH = 1;

    /** The gap to the right of the X axis plot area in pixels. */
    private static final int X_AXIS_RHS_GAP = 3;

    /** The length of the minor tick lines on the X axis in pixels. */
    private static final int MINOR_TICK_LENGTH = 5;

    /** The length of the major tick lines on the X axis in pixels. */
    private static final int MAJOR_TICK_LENGTH = 10;

    /** The padding between the tick lines on the X axis and the X axis values in pixels. */
    private static final int TICK_TO_VALUE_PADDING = 2;

    /** Padding between top edge of the canvas and the value text (for the X axis values) in pixels. */
    private static final int VALUE_TO_LEGEND_PADDING = 2;

    /** The lower gap between the bottom of the X axis plot area and the bottom of the canvas. */
    private static final int X_AXIS_LOWER_GAP = 2;

    /** The width of the gap to the right of the X axis plot area in DPI compatible pixels. */
    protected int dpiScaledXAxisRhsGap;

    /** The length of the minor tick lines on the X axis in DPI compatible pixels. */
    protected int dpiScaledMinorTickLength;

    /** The length of the major tick lines on the X axis in DPI compatible pixels. */
    protected int dpiScaledMajorTickLength;

    /** The padding between the tick lines on the X axis and the X axis values in DPI compatible pixels. */
    protected int dpiScaledTickToValuePadding;

    /** Padding between top edge of the canvas and the value text (for the X axis values) in DPI compatible pixels. */
    protected int dpiScaledValueToLegendPadding;

    /** The lower gap between the bottom of the X axis plot area and the bottom of the canvas in DPI compatible pixels. */
    protected int dpiScaledXAxisLowerGap;

    /** The zero origin of the application, and the recommended display object to use */
    protected Display display;

    /** The current active theme in use by the application */
    protected Theme theme = null;

    /** The color used within the plot area as filled background color (between trace and border) */
    protected Color bgPlotAreaCol;

    /** The color used within the plot area as foreground color */
    protected Color fgPlotAreaCol;

    /** The background color of the in-trigger-range area of digital plots */
    protected Color inRangeBgColor;

    /** The background color of the not-in-trigger-range area of digital plots */
    protected Color outRangeBgColor;

    /** The color used within the plot area as background color */
    protected Color bgTriggerAreaCol;

    /** The color used within the plot area as foreground color, polygon line color & etc. */
    protected Color fgTriggerAreaCol;

    /** The trigger area background color of the non-trigger area */
    protected Color bgNonTriggerAreaCol;

    /** The trigger area foreground color of the non-trigger area */
    protected Color fgNonTriggerAreaCol;

    /** The foreground color of the axes */
    protected Color fgAxisCol;

    /** Smaller, bold font used to render the legend information */
    protected Font  legendFont;

    /** Major font used to render the value information */
    protected Font  majorValueFont;

    /** Minor font used to render the value information */
    protected Font  minorValueFont;

    /** Font used to render the reason why the plot is Busy */
    private Font reasonFont;

    /** The width of the area where Y values are displayed */
    protected int yAxisAreaWidth;

    /** The white space between the value numbers of X axis and the X axis */
    protected int xAxisAreaHeight = 0;

    /** Reference to the offscreen image */
    protected Image offScreenImage = null;

    /** Current width of the offscreen to render to */
    protected int offScreenImageWidth = 0;

    /** Current height of the offscreen to render to */
    protected int offScreenImageHeight = 0;

    /** Current Y value of the offscreen to render to */
    protected int offScreenImageY = 0;

    /** The number of pixels from the top of the canvas to the X axis plot area. */
    protected int topPaddingHeight;

    /** X position of the plot area origin */
    protected int plotAreaX = 0;

    /** Y position of the plot area origin */
    protected int plotAreaY = 0;

    /** The plot area width as the widget width minus the Y axis and the vertical line gap */
    protected int plotAreaWidth = 0;

    /** The plot area height as the widget height minus X axis values and upper gap */
    protected int plotAreaHeight = 0;

    /** If no explicit height set then we use this value */
    protected int defaultHeight;

    /** If true then vertical grid lines are rendered */
    protected boolean showGridLines = true;

    /** The most recently drawn (upper) trigger arrow polygon */
    protected int[] upperTriangle1;

    /** The most recently drawn lower trigger arrow polygon */
    protected int[] lowerTriangle1;

    /** If the plot description is too long to display in the plot info area it is
     * truncated to fit the available space. This variable stores the full description
     * that may appear as a tooltip when the user hovers on the plot canvas. */
    private String currentPlotDescription = null;

    /**
     * The truncated plot description.
     */
    private String truncatedDescription = "";

    /**
     * Flag used to determine whether or not the description should be regenerated
     * due to the plot window or size being resized since the last paint() call.
     */
    private boolean recalcTruncatedDescription = true;

    /**
     * Flag used to determine whether or not the plot description has been truncated.
     */
    private boolean descriptionHasBeenTruncated = false;

    /**
     * Constant Variable used for comparing the trigger elapse time
     * Value used to scale trigger elapse
     */
    private static final double SIX_SEC_DURATION = 6000000;

    /** Background color used for highlighting text pattern matches when filtering by search string */
    private Color searchMatchedBgCol;

    /** Foreground color used for highlighting text pattern matches when filtering by search string */
    private Color searchMatchedFgCol;

    /**
     * Public constructor for the Canvas object used to render the plot.
     *
     * @param parent the widget's parent
     * @param style the style of the widget to construct
     */
    public PlotsArea(Composite parent, int style) {
        super(parent, style);

        display = Display.getDefault();

        //Scale pixel length and widths of elements drawn on the the plot based on the DPI setting of the UI
        dpiScaledXAxisRhsGap = DisplayScaling.scaleToDpiX(X_AXIS_RHS_GAP);
        dpiScaledMinorTickLength = DisplayScaling.scaleToDpiX(MINOR_TICK_LENGTH);
        dpiScaledMajorTickLength = DisplayScaling.scaleToDpiX(MAJOR_TICK_LENGTH);
        dpiScaledTickToValuePadding = DisplayScaling.scaleToDpiX(TICK_TO_VALUE_PADDING);
        dpiScaledValueToLegendPadding = DisplayScaling.scaleToDpiX(VALUE_TO_LEGEND_PADDING);
        dpiScaledXAxisLowerGap = DisplayScaling.scaleToDpiY(X_AXIS_LOWER_GAP);
        yAxisAreaWidth = DisplayScaling.scaleToDpiX(72);
        topPaddingHeight = DisplayScaling.scaleToDpiY(20);

        theme = ThemeFactory.getDefaultTheme();

        // Initialize Colors
        bgPlotAreaCol             = theme.getColor(ThemeItem.WIDGET_XY_PLOT_AREA_BG_COLOR);
        fgPlotAreaCol             = theme.getColor(ThemeItem.WIDGET_XY_PLOT_AREA_FG_COLOR);
        inRangeBgColor            = theme.getColor(ThemeItem.WIDGET_DIG_IN_TRIGGER_RANGE_BG_COLOR);
        outRangeBgColor           = theme.getColor(ThemeItem.WIDGET_DIG_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        bgTriggerAreaCol          = theme.getColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_BG_COLOR);
        fgTriggerAreaCol          = theme.getColor(ThemeItem.WIDGET_XY_IN_TRIGGER_RANGE_FG_COLOR);
        bgNonTriggerAreaCol       = theme.getColor(ThemeItem.WIDGET_XY_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        fgNonTriggerAreaCol       = theme.getColor(ThemeItem.WIDGET_XY_NOT_IN_TRIGGER_RANGE_FG_COLOR);
        searchMatchedBgCol        = theme.getColor(ThemeItem.WIDGET_FOUND_BG_COLOR);
        searchMatchedFgCol        = theme.getColor(ThemeItem.WIDGET_FOUND_FG_COLOR);
        fgAxisCol                 = theme.getColor(ThemeItem.BLACK_COLOR);

        // Initialize Fonts
        legendFont       = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
        majorValueFont   = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
        minorValueFont   = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);
        reasonFont       = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_BOLD);

        // Initialize background and foreground colors
        setBackground(bgPlotAreaCol);
        setForeground(fgPlotAreaCol);

        // Releases the offscreen image when the canvas is disposed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                PlotsArea.this.widgetDisposed();
            }
        });

        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent event) {
                onPlotAreaMouseMove(event);
            }
        });
    }

    /**
     * The widget disposed event here is used for disposing resources and clean-up.
     */
    private void widgetDisposed() {
        if (offScreenImage != null) {
            offScreenImage.dispose();
            offScreenImage = null;
        }
    }

    @Override
    public Point computeSize (int wHint, int hHint, boolean changed) {
        final GC gc = new GC(this);
        gc.setFont(majorValueFont);
        // The ten digits are measured so the value row is as tall as any numeric X axis label in
        // the major font.
        final Point digitsExtent = gc.stringExtent("0123456789");
        gc.dispose();

        // x-axis height is calc on global font characteristics
        xAxisAreaHeight = dpiScaledMajorTickLength + dpiScaledTickToValuePadding + digitsExtent.y + dpiScaledXAxisLowerGap;

        // The preferred width is the Y axis area plus 400 scaled pixels, for example 72 + 400 =
        // 472 at 100% scaling. defaultHeight stays 0 until setDefaultHeight is called.
        return new Point(yAxisAreaWidth + DisplayScaling.scaleToDpiX(400), xAxisAreaHeight + topPaddingHeight + defaultHeight);
    }

    /**
     * Recalculates the plot area and offscreen image size to match the current canvas widget's size.
     */
    public void recalcSizes() {
        Point p = getSize();
        // A zero width or height leaves the previous image and sizes in place. SWT refuses to
        // create an Image with a zero dimension.
        if ((p.x == 0) || (p.y == 0)) {
            return;
        }

        offScreenImageWidth = p.x;
        offScreenImageHeight = p.y;

        // plot area is enclosed by y-axis, top and x-axis areas
        plotAreaX = yAxisAreaWidth;
        plotAreaY = topPaddingHeight;

        plotAreaWidth = offScreenImageWidth - yAxisAreaWidth - dpiScaledXAxisRhsGap;
        plotAreaHeight = offScreenImageHeight - xAxisAreaHeight - topPaddingHeight;

        if (offScreenImageHeight > 0) {
            // The old image holds an operating system resource and must be disposed before it is
            // replaced.
            if (offScreenImage != null) {
                offScreenImage.dispose();
                offScreenImage = null;
            }
            offScreenImage = new Image(display, offScreenImageWidth, offScreenImageHeight);
            LOG.trace("Recalculating plot size parameters [imageWidth={}, imageHeight={}]", offScreenImageWidth, offScreenImageHeight);
            // Subclasses recompute their scale from the plot area fields, so those fields must be
            // updated before this call.
            recalcScaleFactor();
            redraw();
        }
    }

    /**
     * Abstract method that is implemented by subclasses to recalculate the scaling factor when the
     * widget size changes.
     */
    public abstract void recalcScaleFactor();

    /**
     * Implements an 'invalidate' method to be invoked whenever the cached truncated description is invalidated.
     */
    public void invalidate() {
        recalcTruncatedDescription = true;
    }

    /**
     * Calc scaled view convert x value to x axis position of content area
     * @param series - the series to caclulate the coordinate
     * @param xRangeMin xRangeMin value to use in calc
     * @param xValue x value to be converted
     * @return the x position on the x axis
     */
    protected abstract int calcPlotViewX(XyPlotSeries series, double xRangeMin, double xValue);

    /**
     * Return minimum required height of object
     * Subclasses must extend
     *
     * @return the widget's minimum height
     */
    public abstract int getMinimumHeight();

    /**
     * Render the values for the x axis.
     *
     * @param series the plot series
     * @param offscreenGc graphical context for rendering
     * @param xValue value for x axis
     * @param majorTick whether or not the tick is major or minor
     * @param xInfoProvider the XYPlot X axis information provider for this plot.
     */
    protected void renderXAxisValue(XyPlotSeries series, GC offscreenGc, double xValue, boolean majorTick, XyPlotAxisInformationProvider xInfoProvider) {
        Color plotOriginalBgCol = offscreenGc.getBackground();
        Color plotOriginalFgCol = offscreenGc.getForeground();
        Font plotOriginalFont = offscreenGc.getFont();

        offscreenGc.setForeground(series.getColor());

        if (majorTick) {
            offscreenGc.setFont(majorValueFont);
        } else {
            offscreenGc.setFont(minorValueFont);
        }

        // X positions for axis values are computed with a range minimum of 0.
        int x = calcPlotViewX(series, 0, xValue);

        String xValueString = xInfoProvider.valueToString(series, xValue);

        // centre Justify the value display about it's xValue position, keeping it inside the plot area
        Point valueExtent = offscreenGc.textExtent(xValueString);
        int yValuePos = plotAreaY + plotAreaHeight + dpiScaledMajorTickLength + dpiScaledTickToValuePadding;
        // The value is centred on its tick and pulled left if it would pass the right edge of the
        // plot area. For example, a tick at x=100 with a 40-pixel label gives 80. With maxX=110
        // the label ends at 120, so it moves to 70. The left edge is not clamped.
        int xValuePos = x - (valueExtent.x / 2);
        int maxX = plotAreaX + plotAreaWidth - 1;
        if ((xValuePos + valueExtent.x) > maxX) {
            xValuePos = maxX - valueExtent.x;
        }
        offscreenGc.drawText(xValueString, xValuePos, yValuePos);

        // The GC's colours and font are restored so later rendering on the shared offscreen GC is
        // unaffected.
        offscreenGc.setBackground(plotOriginalBgCol);
        offscreenGc.setForeground(plotOriginalFgCol);
        offscreenGc.setFont(plotOriginalFont);
    }

    /**
     * The default height that this composite should grow to
     *
     * @param defaultHeight - size of the widget
     */
    public void setDefaultHeight(int defaultHeight) {
        // Heights below the subclass minimum are raised to that minimum.
        if (defaultHeight > getMinimumHeight()) {
            this.defaultHeight = defaultHeight;
        } else {
            this.defaultHeight = getMinimumHeight();
        }
    }

    /**
     * Accessor method for the default height value.
     * @return the default height
     */
    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Shows the full plot description as a tooltip when the mouse moves over a truncated
     * plot description, and clears the tooltip otherwise.
     *
     * @param e The mouse motion event
     */
    private void onPlotAreaMouseMove(MouseEvent e) {
        String currentTooltipText = getToolTipText();
        // currentPlotDescription is set in the same step that sets descriptionHasBeenTruncated. It
        // is therefore non-null whenever this branch is taken.
        if (descriptionHasBeenTruncated && isMouseEventOnTruncatedPlotDescription(e)) {

            // The tooltip is only set when it differs, so repeated mouse moves over the
            // description do not reset it.
            if (currentTooltipText == null || !currentPlotDescription.equals(currentTooltipText)) {
                setToolTipText(currentPlotDescription);
            }
        } else if (currentTooltipText != null) {
            setToolTipText(null);
        }
    }

    /**
     * Tests whether or not the mouse event occurred on the truncated plot description.
     *
     * @param mouseEvent - The mouse motion event
     * @return true if the mouse event occurred on the description string area of the canvas
     */
    private boolean isMouseEventOnTruncatedPlotDescription(MouseEvent mouseEvent) {
        Point size = getSize();
        // The hit area runs from the top edge down to plotAreaY, and from yAxisAreaWidth to the
        // middle of the space right of the Y axis. For example, a 600-pixel-wide canvas with a
        // 72-pixel Y axis gives x from 72 to 336.
        return mouseEvent.y >= 0 && mouseEvent.y <= plotAreaY && mouseEvent.x >= yAxisAreaWidth && mouseEvent.x <= yAxisAreaWidth + ((size.x - yAxisAreaWidth) / 2);
    }

    /**
     * Render the text in the plot information area.
     *
     * @param offscreenGc graphical context for rendering
     * @param series the plot series
     */
    protected void renderDescriptionToPlotInfoArea(GC offscreenGc, XyPlotSeries series) {
        String description = series.getDescription();
        if ((description != null) && (!description.isEmpty())) {
            Color plotOriginalBgCol = offscreenGc.getBackground();
            Color plotOriginalFgCol = offscreenGc.getForeground();
            Font plotOriginalFont = offscreenGc.getFont();

            offscreenGc.setForeground(series.getColor());
            offscreenGc.setFont(legendFont);

            // The truncation is cached and only recomputed after invalidate(). A new description
            // or a resize that does not call invalidate() keeps drawing the old truncated text,
            // and the tooltip keeps showing the old full text.
            if (recalcTruncatedDescription) {
                // Keep the full description for the tooltip shown over the truncated text
                currentPlotDescription = description;

                // The description may use only the left half of the area right of the Y axis. The
                // right half belongs to the trigger and offscale text drawn from legendXPos.
                // isMouseEventOnTruncatedPlotDescription uses the same bounds, so the two must
                // change together.
                truncatedDescription = TextManipulation.shortenTextToAvailableWidth(offscreenGc, ((getSize().x - yAxisAreaWidth) / 2), description, true);
                descriptionHasBeenTruncated = !description.equals(truncatedDescription);
                recalcTruncatedDescription = false;
            }

            // The description is drawn in the top strip above the plot area, starting at the Y
            // axis edge.
            offscreenGc.drawText(truncatedDescription, yAxisAreaWidth, 0);

            // apply search string highlighting
            if (series.descriptionContainsSearchString()) {
                offscreenGc.setForeground(searchMatchedFgCol);
                offscreenGc.setBackground(searchMatchedBgCol);

                String searchString = series.getSearchString();
                // Both strings are lowercased in the default locale so the match ignores case. The
                // index found in the lowercased copy is then applied to the original truncated
                // text.
                String matchedString = truncatedDescription.toLowerCase(Locale.getDefault());
                searchString = searchString.toLowerCase(Locale.getDefault());

                String writtenString = ELLIPSIS;

                int searchIndex = matchedString.indexOf(searchString);

                // Must be the ellipses matching it
                if (searchIndex == (-1)) {
                    // When the lowercased search string is not found in the truncated text, the
                    // match is taken to lie in the part cut off by truncation. The highlight is
                    // then drawn as ELLIPSIS, placed after the first length-4 characters of the
                    // truncated text. For example, a 13-character truncated description puts the
                    // highlight after its first 9 characters.
                    searchIndex = truncatedDescription.length() - 4;
                } else {
                    // The highlight redraws the matched characters over the same glyphs. Its x
                    // position comes from the width of the preceding text in the legend font, so
                    // the highlight only lines up while that font stays set on the GC.
                    writtenString = truncatedDescription.substring(searchIndex, searchIndex + series.getSearchString().length());
                }

                String startString = truncatedDescription.substring(0, searchIndex);
                Point startStringExtent = offscreenGc.stringExtent(startString);
                offscreenGc.drawText(writtenString, yAxisAreaWidth + startStringExtent.x, 0);
            }

            offscreenGc.setFont(plotOriginalFont);
            offscreenGc.setBackground(plotOriginalBgCol);
            offscreenGc.setForeground(plotOriginalFgCol);            
        }
    }

    /**
     * Render the text in the trigger area for digital and analog plots.
     *
     * @param series The XyPlot series
     * @param gc Graphics Context
     * @param signalData The digital or analog data point
     * @param elapseTime The elapsed time of trigger
     * @param displayOffscaleMessage flag to determine whether the off scale message should be displayed.
     */
    protected void renderDisplayedTriggerInformation(XyPlotSeries series, GC gc, double signalData, double elapseTime, boolean displayOffscaleMessage) {
        String offscaleMessage = "";
        double currentValue = 0;

        // retrieve the YAxisInformationProvider for the specified PlotsSeries
        XyPlotAxisInformationProvider plotSeriesInformationProvider = series.getYAxisInformationProvider();

        // if unable to retrieve the YAxisInformationProvider bail out early
        if (plotSeriesInformationProvider == null) {
            return;
        }

        Color plotOriginalBgCol = gc.getBackground();
        Color plotOriginalFgCol = gc.getForeground();
        Font plotOriginalFont = gc.getFont();

        gc.setBackground(bgPlotAreaCol);
        gc.setForeground(bgPlotAreaCol);
        Point p = getSize();
        // The legend area is the right half of the space beside the Y axis. For example, a
        // 600-pixel canvas with a 72-pixel Y axis gives legendXPos 336 and legendWidth 264.
        int legendXPos = yAxisAreaWidth + ((p.x - yAxisAreaWidth) / 2);
        int legendWidth = p.x - legendXPos;
        // The right half of the top strip is cleared first so text from the previous paint does
        // not show through. The rectangle is wider than needed and is clipped at the canvas edge.
        gc.fillRectangle(legendXPos, 0, p.x, topPaddingHeight);

        gc.setForeground(series.getColor());
        gc.setFont(legendFont);

        // Get title and translate it to generate display string
        String title = series.getTitle();

        String offScaleString = Translator.getMessage("xyplot.offscale");
        // The translated offscale message takes the series title as its format argument.
        String offscaleText = String.format(offScaleString, title);

        Variable variable = series.getVariable();
        String staticSignal = series.getstaticSignalData(series.getTitle());

        // For series whose static signal data is "SS" or "FF", the offscale test uses the
        // variable's current value instead of signalData. A variable that is neither float nor
        // state leaves currentValue at 0.
        if (staticSignal != null && (staticSignal.equals("SS") || staticSignal.equals("FF"))) {
            // Then grab that value from the selectedVariable
            if (variable instanceof FloatVariable) {
                currentValue = ((FloatVariable) variable).getValue();
            }

            if (variable instanceof StateVariable) {
                currentValue = ((StateVariable) variable).getValue();
            }

            // Then evaluate the most recent value vs the series Y extents.
            if ((variable != null) && (variable.isValueDefined())) {
                if ((currentValue < series.getYMin()) || (currentValue > series.getYMax())) {
                    offscaleMessage = offscaleText;
                }
            }
        } else {
            // Otherwise evaluate the supplied data point vs the series Y extents.
            if ((variable != null) && (variable.isValueDefined())) {
                if ((signalData < series.getYMin()) || (signalData > series.getYMax())) {
                    offscaleMessage = offscaleText;
                }
            }
        }

        // Only display trigger information if we have a variable and it's enabled for trigger monitoring
        if ((variable != null) && (variable.isTriggerMonitoringEnabled())) {
            // Extent of the triggered marker text, used to position the trigger condition text
            String trigStrTemp = "*** TRIGGERED ***";
            // The marker width is always reserved. The condition text therefore sits left of where
            // "*** TRIGGERED ***" would appear, whether or not it is drawn.
            Point trigStrExtent = gc.stringExtent(trigStrTemp);

            // Determine if Trigger Data Range values should be displayed and are in range...
            boolean isTriggered = false;
            String sData = "";
            if (variable instanceof FloatVariable) {
                FloatVariable floatVar = (FloatVariable) variable;
                double upperLimit = floatVar.getUpperRangeLimit();
                double lowerLimit = floatVar.getLowerRangeLimit();
                RangeLimitsType rangeType = floatVar.getRangeType();

                // Manually recorded series are never shown as triggered.
                if (!series.isManualRecording()) {
                    // With displayOffscaleMessage set, a triggered state only shows the marker
                    // while elapseTime is within SIX_SEC_DURATION.
                    if (displayOffscaleMessage && floatVar.isTriggeredState()) {
                        isTriggered = checkxIndicatorInTriggerRange(elapseTime);
                    } else {
                        isTriggered = floatVar.isTriggeredState();
                    }
                }
                switch (rangeType) {
                    case UPPER :
                        sData = plotSeriesInformationProvider.valueToString(series, upperLimit);
                        sData = String.format(Translator.getMessage("xyplot.trigger.greaterthanorequals"), sData);
                        break;
                    case LOWER :
                        sData = plotSeriesInformationProvider.valueToString(series, lowerLimit);
                        sData = String.format(Translator.getMessage("xyplot.trigger.lesserthanorequals"), sData);
                        break;
                    case INSIDE :
                        String lowerLimitValString = plotSeriesInformationProvider.valueToString(series, lowerLimit);
                        String upperLimitValString = plotSeriesInformationProvider.valueToString(series, upperLimit);
                        sData = String.format(Translator.getMessage("xyplot.trigger.inside"), lowerLimitValString, upperLimitValString);
                        break;
                    case OUTSIDE :
                        String lowerLimitString = plotSeriesInformationProvider.valueToString(series, lowerLimit);
                        String upperLimitString = plotSeriesInformationProvider.valueToString(series, upperLimit);
                        sData = String.format(Translator.getMessage("xyplot.trigger.outside"), lowerLimitString, upperLimitString);
                        break;
                    default :
                }
            } else if (variable instanceof StateVariable) {
                StateVariable stateVariable = (StateVariable) variable;
                Set states = stateVariable.getTriggerStates();

                if (!series.isManualRecording()) {
                    if (displayOffscaleMessage && stateVariable.isTriggeredState()) {
                        isTriggered = checkxIndicatorInTriggerRange(elapseTime);
                    } else {
                        isTriggered = stateVariable.isTriggeredState();
                    }
                }

                Iterator iterator = states.iterator();
                // With more than one trigger state, the condition is shown as "not equal" to the
                // state the variable reports as not selected. With exactly one state, it is shown
                // as "equal" to that state. At least one trigger state is expected.
                if (states.size() > 1) {
                    Integer notTriggeredState = stateVariable.notSelectedState();
                    String message = stateVariable.getStateValue(notTriggeredState);
                    sData = String.format(Translator.getMessage("xyplot.trigger.notequal"), message);
                } else {
                    Integer triggerState = (Integer) iterator.next();
                    String message = stateVariable.getStateValue(triggerState);
                    sData = String.format(Translator.getMessage("xyplot.trigger.equal"), message);
                }
            }

            if (!sData.isEmpty()) {
                Point sDataExt = gc.stringExtent(sData);
                // The condition text is right-aligned before the marker area, with two gaps. Its x
                // is the right edge, minus its own width, minus the marker width, minus 2 ×
                // dpiScaledXAxisRhsGap.
                gc.drawText(sData, legendXPos + legendWidth - sDataExt.x - trigStrExtent.x - (dpiScaledXAxisRhsGap * 2), 0);
            }

            // Display Trigger capture information
            if (isTriggered && Double.compare(elapseTime, 0) >= 0 && series.isTriggerPlot()) {

                gc.setBackground(fgTriggerAreaCol);
                gc.setForeground(bgTriggerAreaCol);
                gc.drawText("*** TRIGGERED ***", legendXPos + legendWidth - trigStrExtent.x - dpiScaledXAxisRhsGap, 0);
            }
        }

        // Display offscale display information
        if (!"".equals(offscaleMessage)) {
            gc.setBackground(fgTriggerAreaCol);
            gc.setForeground(bgTriggerAreaCol);
            gc.drawText(offscaleMessage, legendXPos, 0);
        }

        gc.setFont(plotOriginalFont);
        gc.setBackground(plotOriginalBgCol);
        gc.setForeground(plotOriginalFgCol);
    }

    /**
     * Draw the triggers for digital and analog plots.
     *
     * @param series Thr XyPlot series.
     * @param gc Graphics Context.
     */
    protected void drawTriggers(XyPlotSeries series, GC gc) {

        int xPos;
        int yPos = plotAreaY + plotAreaHeight;
        int halfHeight;
        int width;
        int triangleHeight;
        int triangleWidth;
        double upperLimit;
        double lowerLimit;
        RangeLimitsType rangeType;
        UnitConverter converter;

        Variable var = series.getVariable();

        // If trigger monitoring is disabled, erase any previously drawn trigger arrows
        if ((var != null) && (!var.isTriggerMonitoringEnabled())) {
            if ((upperTriangle1 != null) && (upperTriangle1.length > 0)) {
                // Erase the previous triangle as it's no longer valid
                gc.setBackground(bgPlotAreaCol);
                gc.fillPolygon(upperTriangle1);
                gc.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
                gc.drawLine(upperTriangle1[0], upperTriangle1[1], upperTriangle1[2], upperTriangle1[1]);

                // Set the upper triangle null once its being erased
                upperTriangle1 = null;

                // The lower arrow is only erased when an upper arrow was also recorded.
                if ((lowerTriangle1 != null) && (lowerTriangle1.length > 0)) {
                    // Erase the previous triangle as it's no longer valid
                    gc.setBackground(bgPlotAreaCol);
                    gc.fillPolygon(lowerTriangle1);
                    gc.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
                    gc.drawLine(lowerTriangle1[0], lowerTriangle1[1], lowerTriangle1[2], lowerTriangle1[1]);

                    // Set the lower triangle null once its being erased
                    lowerTriangle1 = null;
                }
            }
        }

        // Only data points that are float variables that trigger monitoring enabled should be plotted with arrows
        if ((var != null) && (var.isTriggerMonitoringEnabled()) && (var instanceof FloatVariable)) {
            FloatVariable floatVariable = (FloatVariable) var;
            // Convert the range limits
            converter = (UnitConverter) series.getCustomData(UnitConverter.class.getName());
            upperLimit = converter.convertValueMdxToUserUnits(floatVariable.getUpperRangeLimit());
            lowerLimit = converter.convertValueMdxToUserUnits(floatVariable.getLowerRangeLimit());
            rangeType = floatVariable.getRangeType();
            gc.setBackground(theme.getColor(ThemeItem.BLACK_COLOR));
            width = DisplayScaling.scaleToDpiX(8);
            halfHeight = DisplayScaling.scaleToDpiX(5);
            int[] polygon1;
            int[] polygon2;

            // Each arrow has its tip at the limit on the X axis line, with its base width pixels
            // to one side. UPPER extends right and LOWER extends left. INSIDE points both arrows
            // inward and OUTSIDE points them outward. At 100% scaling, xPos=200 and yPos=300 give
            // (200,300), (208,305), (208,295) for a right-extending arrow.
            switch (rangeType) {
                case UPPER :
                    xPos = calcPlotViewX(series, 0, upperLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos + width;
                    int[] polygon = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    upperTriangle1 = polygon;
                    gc.fillPolygon(polygon);
                    break;
                case LOWER :
                    xPos = calcPlotViewX(series, 0, lowerLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos - width;
                    polygon = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    // UPPER and LOWER both record their arrow in upperTriangle1. Only INSIDE and
                    // OUTSIDE record lowerTriangle1.
                    upperTriangle1 = polygon;
                    gc.fillPolygon(polygon);
                    break;
                case INSIDE :
                    xPos = calcPlotViewX(series, 0, upperLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos - width;
                    polygon1 = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    gc.fillPolygon(polygon1);
                    upperTriangle1 = polygon1;
                    xPos = calcPlotViewX(series, 0, lowerLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos + width;
                    polygon2 = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    gc.fillPolygon(polygon2);
                    lowerTriangle1 = polygon2;
                    break;
                case OUTSIDE :
                    xPos = calcPlotViewX(series, 0, upperLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos + width;
                    polygon1 = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    gc.fillPolygon(polygon1);
                    upperTriangle1 = polygon1;
                    xPos = calcPlotViewX(series, 0, lowerLimit);
                    triangleHeight = yPos;
                    triangleWidth = xPos - width;
                    polygon2 = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
                    gc.fillPolygon(polygon2);
                    lowerTriangle1 = polygon2;
                    break;
                default :
            }
        }

        // SOC variables get an arrow at their SOC value
        if ((var != null) && (var instanceof SocVariable)) {
            width = DisplayScaling.scaleToDpiX(8);
            halfHeight = DisplayScaling.scaleToDpiX(5);
            // Set the color
            gc.setBackground(theme.getColor(ThemeItem.BLACK_COLOR));

            // Compute the location of the triangle
            xPos = calcPlotViewX(series, 0, ((SocVariable) var).getSocValue());
            triangleHeight = yPos;
            triangleWidth = xPos - width;

            // Draw the triangle
            int[] polygon = new int[] {xPos, triangleHeight, triangleWidth, yPos + halfHeight, triangleWidth, yPos - halfHeight};
            gc.fillPolygon(polygon);
            upperTriangle1 = polygon;
        }
    }

    /**
     * Check if X indicator is in the trigger range or not
     * @param elapseTime Time elapsed since trigger range
     * @return true if xLimit is in the trigger range
     */
    private boolean checkxIndicatorInTriggerRange(double elapseTime) {
        // Last 6s  should be highlighted in plot if trigger fired.
        return (Double.compare(elapseTime, SIX_SEC_DURATION) <= 0);
    }

    /**
     * Render the busy reason text centred in the plot area.
     *
     * @param gc Graphics Context.
     * @param reason Busy reason
     */
    protected void renderBusyReasonText(GC gc, String reason) {

        Color plotOriginalBgCol = gc.getBackground();
        Color plotOriginalFgCol = gc.getForeground();
        Font plotOriginalFont = gc.getFont();

        gc.setBackground(bgPlotAreaCol);
        gc.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        gc.setFont(reasonFont);
        Point valueExtent = gc.stringExtent(reason);
        // The text is centred in the plot area. For example, 100-pixel text in a 400-pixel area
        // starts 150 pixels right of plotAreaX. Text wider than the area starts left of plotAreaX.
        gc.drawString(reason, plotAreaX + ((plotAreaWidth - valueExtent.x) / 2), plotAreaY + ((plotAreaHeight - valueExtent.y) / 2));
        gc.setFont(plotOriginalFont);
        gc.setBackground(plotOriginalBgCol);
        gc.setForeground(plotOriginalFgCol);
    }
}
