/*
 * Holds one plotted signal: its full and visible x window, its y limits, the tick marks for both
 * axes, and the low- and optional high-resolution buffers its samples go into. Samples arrive
 * either as ready points or by reading the bound Variable at a timestamp, converted to the y axis
 * units, and each sampled write can also advance a shared LiveModeTimeSynchronizer. Live-mode
 * range changes keep the visible window ending at xMax, while the playback methods move a window
 * inside [xMin, xMax], and every window change recomputes the x ticks. The y ticks are recomputed
 * from yMin and yMax, except in a state series, whose integer ticks are fixed at construction.
 */
package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.WidgetHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XyPlotSeries
{
    private static final Logger LOG = LoggerFactory.getLogger(XyPlotSeries.class);
    /**
     * Upper bound on ticks per axis; x ticks always use it, while y ticks use maxYTickCount, which
     * starts at this value.
     */
    private static final int DEFAULT_MAX_TICK_COUNT = 30;
    /**
     * An interval of a whole order of magnitude that yields fewer ticks than this is rejected with
     * -1.
     */
    private static final int DEFAULT_MIN_TICKS = 5;
    
    /**
     * Linked series kept for callers; nothing in this class reads it.
     */
    private XyPlotSeries xyPlotSeriesHSS;

    public XyPlotSeries getXyPlotSeriesHSS()
    {
        return xyPlotSeriesHSS;
    }

    public void setXyPlotSeriesHSS(XyPlotSeries xyPlotSeriesHSS)
    {
        this.xyPlotSeriesHSS = xyPlotSeriesHSS;
    }

    private String title;
    private String description;
    private String tag;

    private double xMin;
    private double xVisibleMin;
    private double xMax;
    private double xVisibleMax;
    private double xRange;
    private double xVisibleRange;
    /**
     * Visible x range below which the high-resolution buffer is preferred even before it reports
     * data ready; -1 means no such threshold.
     */
    private double xVisibleRangeMinAllowedLowRes = -1.0;
    
    private double yMin;
    private double yMax;
    private double yRange;
    /**
     * When true, yMin and yMax are always ticks even if they are not multiples of the interval;
     * recalcYTicks keeps using this constructor value.
     */
    private boolean limitValueNeeded;

    private DataBuffer dataBuffer;
    private HighResolutionDataBuffer highResolutionDataBuffer;
    private Variable variable;

    private double xScaleFactor = 1.0;
    private double yScaleFactor = 1.0;
    
    private Color color;
    private Color preferredColor;
    
    /**
     * Both tick lists are filled by every constructor, so they are null only during construction.
     */
    private List<Double> xTickValues = null;
    private double xTickInterval = 0;
    
    private List<Double> yTickValues = null;
    private double yTickInterval = 0;

    private XyPlotAxisInformationProvider xAxisInformationProvider;
    private XyPlotAxisInformationProvider yAxisInformationProvider;

    private PlotType plotType = PlotType.LINE;

    private Map<String, Object> customData = new HashMap<>();
    
    /**
     * Plain string pairs kept apart from customData; a lookup of an absent key returns null.
     */
    private Map<String, String> staticSignalData = new HashMap<>();
    
    /**
     * Set only by the integer-tick constructor; it makes setYMinMax and recalcYTicks leave the y
     * limits and ticks untouched.
     */
    private boolean isState = false;
    private int maxYTickCount = DEFAULT_MAX_TICK_COUNT;

    private boolean isManualRecording = false;
    private String busyReason = null;

    private boolean isTriggerPlot = false;
    
    private LiveModeTimeSynchronizer liveModeTimeSynchronizer;
    
    /**
     * Empty by default, so both search checks match every series until a term is set.
     */
    private String searchString = "";
    
    
    public enum PlotType
    {
        LINE,
        FILL
    }

    public XyPlotSeries(String title, String description, String tag, double xMin, double xMax, double yMin, double yMax)
    {
        this(title, description, tag, xMin, xMax, yMin, yMax, false);
    }
    
    public XyPlotSeries(String title, String description, String tag, double xMin, double xMax, double yMin, double yMax, boolean limitValueNeeded)
    {
        super();
        this.title = title;
        this.description = description;
        this.tag = tag;

        this.xMin = xMin;
        xVisibleMin = xMin;
        this.xMax = xMax;
        xVisibleMax = xMax;

        this.yMin = yMin;
        this.yMax = yMax;
        this.limitValueNeeded = limitValueNeeded;
        
        // Ranges are derived once here; later limit changes must keep them in step, as
        // setXVisibleRange and setYMinMax do.
        xRange = xMax - xMin;
        yRange = yMax - yMin;

        // The buffer is sized to the whole x span, and setXVisibleRange widens it when a larger
        // range is requested.
        dataBuffer = new DefaultDataBufferImpl(xRange);

        // Visible range equals the full range here, so this only fixes the visible limits and
        // computes the first x ticks.
        setXVisibleRange(xRange);

        // Example: yMin 0 and yMax 250 give interval 10 and ticks 0, 10, …, 250.
        yTickInterval = calculateTickInterval(yMin, yMax, maxYTickCount);
        yTickValues = calculateTicks(yMin, yMax, yTickInterval, limitValueNeeded);
    }

    /**
     * Builds a state series whose y ticks are every integer from yMinValue to maxTickValue
     * inclusive, e.g. 0 and 3 give 0, 1, 2, 3; if maxTickValue is below yMinValue the list is
     * empty.
     */
    public XyPlotSeries(String title, String description, String tag, double xMin, double xMax, int yMinValue, int yMaxValue, int maxTickValue)
    {
        super();
        this.title = title;
        this.description = description;
        this.tag = tag;

        this.xMin = xMin;
        xVisibleMin = xMin;
        this.xMax = xMax;
        xVisibleMax = xMax;

        yMin = yMinValue;
        yMax = yMaxValue;

        xRange = xMax - xMin;
        yRange = (double) yMaxValue - yMinValue;

        dataBuffer = new DefaultDataBufferImpl(xRange);

        setXVisibleRange(xRange);

        // The interval is stored as maxTickValue - 1, e.g. 2.0 for a top tick of 3; the tick list
        // below is built without it.
        yTickInterval = maxTickValue - 1.0;
        yTickValues = new ArrayList<Double>();

        for (int tick = yMinValue; tick <= maxTickValue; tick++)
        {
            yTickValues.add((double) tick);
        }

        // Freezes the y axis against later setYMinMax and recalcYTicks calls.
        isState = true;
    }
    
    public Variable getVariable()
    {
        return variable;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public String getTag()
    {
        return tag;
    }

    public double getXMin()
    {
        return xMin;
    }

    public double getXVisibleMin()
    {
        return xVisibleMin;
    }

    public double getXMax()
    {
        return xMax;
    }

    public double getXVisibleMax()
    {
        return xVisibleMax;
    }

    public double getXRange()
    {
        return xRange;
    }

    public double getXVisibleRange()
    {
        return xVisibleRange;
    }

    /**
     * Live-mode window: a range wider than the full span grows the span and the buffer backwards
     * from xMax, while a narrower one never shrinks them. The visible window always ends at xMax,
     * e.g. xMax 1000 and range 250 give [750, 1000].
     */
    public void setXVisibleRange(double xVisibleRange)
    {
        this.xVisibleRange = xVisibleRange;
        if (xVisibleRange > xRange)
        {
            // The buffer is widened first so it can hold samples for the whole new span.
            dataBuffer.setXRange(xVisibleRange);
            xRange = xVisibleRange;
            xMin = xMax - xRange;
        }

        xVisibleMax = xMax;
        xVisibleMin = xVisibleMax - xVisibleRange;
        
        xTickInterval = calculateTickInterval(xVisibleMin, xVisibleMax);
        xTickValues = calculateTicks(xVisibleMin, xVisibleMax, xTickInterval);
    }
    
    public void setXVisibleRangeMinAllowedLowRes(double xVisibleRangeMinAllowedLowRes)
    {
        this.xVisibleRangeMinAllowedLowRes = xVisibleRangeMinAllowedLowRes;
    }

    /**
     * Used on Playback mode, allows setting the visible range according to the wanted value
     * @param xVisibleRange
     * @param xMiddle
     *            axis value that would be standing on the middle of the new
     *            range
     */
    public void setPlaybackXVisibleRange(double xVisibleRange, double xMiddle)
    {
        this.xVisibleRange = xVisibleRange;

        // Showing the full span ignores xMiddle and covers [xMin, xMax] exactly.
        if (Double.compare(xVisibleRange, xRange) == 0)
        {
            xVisibleMax = xMax;
            xVisibleMin = xMin;
        }
        else
        {
            LOG.info("XVisibleRange: " + xVisibleRange);

            double halfRange = xVisibleRange / 2;
            double orderofMagnitudeOfFraction = 10;
            double orderofMagnitude = Math.ceil(Math.log10(xVisibleRange));
            // The start is snapped to a multiple of ten raised to (digits of the range minus two):
            // range 250 gives step 10, so xMiddle 1003 gives start round(87.8) * 10 = 880 and
            // window [880, 1130].
            double fraction = Math.pow(orderofMagnitudeOfFraction, orderofMagnitude-2);

            xVisibleMin = Math.round((xMiddle - halfRange) / fraction) * fraction;
            xVisibleMax = xVisibleMin + xVisibleRange;

            // Clamping at the top and then at the bottom keeps the width unchanged; if the range
            // is wider than the span, the bottom clamp wins and the window runs past xMax.
            if (Double.compare(xVisibleMax, xMax) >= 0)
            {
                xVisibleMax = xMax;
                xVisibleMin = xVisibleMax - xVisibleRange;
            }

            if (Double.compare(xVisibleMin, xMin) < 0)
            {
                xVisibleMin = xMin;			
                xVisibleMax = xVisibleMin + xVisibleRange;
            }
        }
        
        xTickInterval = calculateTickInterval(xVisibleMin, xVisibleMax);
        xTickValues = calculateTicks(xVisibleMin, xVisibleMax, xTickInterval);
    }
    
    /**
     * Changes the Zoom segment according to the indicator's segment position
     * @param xSegmentPosition
     *            is the indicator's position
     */
    public boolean shiftPlaybackZoomSegment(double xSegmentPosition)
    {
        // Pages the zoomed window so it contains the indicator: passing the right edge advances
        // one whole window, and a position still beyond that is centred instead; passing the left
        // edge pages back the same way. With the whole span visible nothing moves and false is
        // returned. Example: window [100, 200] and position 350 first become [200, 300], then are
        // centred to [300, 400].
        double previouxVisibleMin = xVisibleMin;
        double previouxVisibleMax = xVisibleMax;
        boolean changed = false;

        //Check if the whole segment is being zoomed
        if (Double.compare(xVisibleRange, xRange) < 0)
        {
            //Normal case when moving the segment
            if (Double.compare(xSegmentPosition, xVisibleMax) > 0)
            {
                xVisibleMin = xVisibleMax;
                xVisibleMax += xVisibleRange;

                //Has the segment jumped more than 1 section? Then set the segment in a section
                //that contains the desired position
                if (Double.compare(xSegmentPosition, xVisibleMax) > 0)
                {
                    xVisibleMin = (xSegmentPosition - (xVisibleRange/2));
                    xVisibleMax = xVisibleMin + xVisibleRange;
                }
            }
            //Normal case when moving the segment backwards
            else if (Double.compare(xSegmentPosition, xVisibleMin) < 0)
            {
                // Pages back by one window, or centres on the position if one page is not enough.
                getPlaceIndicatorInMiddle(xSegmentPosition);
            }

            //Max limit cap
            if (Double.compare(xVisibleMax, xMax) >= 0 )
            {
                // The window is narrower than the span in this branch, so the two caps below
                // cannot undo each other.
                xVisibleMax = xMax;
                xVisibleMin = xVisibleMax - xVisibleRange;
            }

            //Min limit cap
            if (Double.compare(xVisibleMin, xMin) < 0)
            {
                xVisibleMin = xMin;
                xVisibleMax = xVisibleMin + xVisibleRange;
            }

            // Did anything change?
            //Using compare to avoid a problem with the double data type
            changed = (Double.compare(previouxVisibleMax, xVisibleMax) != 0) || (Double.compare(previouxVisibleMin, xVisibleMin) != 0);
            
            if (changed)
            {
                // Ticks are rebuilt only when the window moved, so an unchanged window keeps its
                // tick list object.
                xTickInterval = calculateTickInterval(xVisibleMin, xVisibleMax);
                xTickValues = calculateTicks(xVisibleMin, xVisibleMax, xTickInterval);
            }
        }
        
        return changed;
    }
    
    /**
     * Moves the segment so that the indicator's position gets in the center of
     * it according to recorded values
     * @param xSegmentPosition
     *            is the indicator's position
     */
    private void getPlaceIndicatorInMiddle(double xSegmentPosition)
    {
        // The previous start becomes the new end. Example: window [300, 400], range 100, position
        // 120: paging gives [200, 300], still past it, so it is recentred to [70, 170].
        xVisibleMax = xVisibleMin;
        xVisibleMin -= xVisibleRange;

        //If the segment is below the minimum allowed, put the segment in position
        if (Double.compare(xSegmentPosition, xVisibleMin) < 0)
        {
            xVisibleMax = xSegmentPosition + (xVisibleRange/2);
            xVisibleMin = xVisibleMax - xVisibleRange;
        }
    }

    public double getYMin()
    {
        return yMin;
    }

    public double getYMax()
    {
        return yMax;
    }

    public double getYRange()
    {
        return yRange;
    }

    public List<Double> getXTickValues()
    {
        return xTickValues;
    }

    public double getXTickInterval()
    {
        return xTickInterval;
    }

    public List<Double> getYTickValues()
    {
    	return yTickValues;
    }
    
    public double getYTickInterval()
    {
        return yTickInterval;
    }
    
    public int getMaxYTickCount()
    {
    	return maxYTickCount;
    }
    
    /**
     * Only the stored count is reset; the y ticks keep their values until recalcYTicks or
     * setYMinMax runs.
     */
    public void resetMaxYTickCount()
    {
    	maxYTickCount = DEFAULT_MAX_TICK_COUNT;
    }
    
    public double calculateTickInterval(double min, double max)
    {
    	return calculateTickInterval(min, max, DEFAULT_MAX_TICK_COUNT);
    }
    
    /**
     * Tries one tenth of the range's order of magnitude first and, if that gives more than
     * maxTickCount ticks, the whole order of magnitude; -1 means neither fits. With the default
     * 30: range 250 gives 10 (25 ticks), 500 gives 100 (5 ticks), 3500 gives -1 (3 ticks, below
     * 5). A zero range yields 0, which calculateTicks treats as no interval.
     */
    public double calculateTickInterval(double min, double max, int maxTickCount)
    {
    	double range = max - min;
        double tickInterval = -1;

        double order = Math.floor(Math.log10(range));

        tickInterval = Math.pow(10, order - 1);
        if (range / tickInterval > maxTickCount)
        {
            tickInterval = Math.pow(10, order);
            int ticks = (int) (range / tickInterval);
            if ((ticks > maxTickCount) || (ticks < DEFAULT_MIN_TICKS))
            {
                tickInterval = -1;
            }
        }
        
        return tickInterval;
    }
    
    public List<Double> calculateTicks(double min, double max, double tickInterval)
    {
    	return calculateTicks(min, max, tickInterval, false);
    }
    
    /**
     * Collects min and max (always when limitValueNeeded, otherwise only if they are exact
     * multiples of the interval), zero when the range crosses it, and the interval multiples
     * strictly inside the range, then sorts ascending. With an interval of -1, divisibility is
     * tested against 1, so only whole-number limits are kept. Example: min -7, max 25, interval 10
     * gives [0, 10, 20].
     */
    public List<Double> calculateTicks(double min, double max, double tickInterval, boolean limitValueNeeded)
    {
    	List<Double> ticks = new ArrayList<Double>();
        
        if (!limitValueNeeded)
        {
            if (isNumberDivisible(min, tickInterval))
            {
            	ticks.add(min);
            }
            
            if (isNumberDivisible(max, tickInterval))
            {
            	ticks.add(max);
            }
        }
        else
        {
           ticks.add(min);
           ticks.add(max);
        }
        
        if (min < 0 && max > 0)
        {
        	// The interval walk never adds zero, so a range crossing zero receives it here exactly
        	// once.
        	ticks.add(0d);
        }
        
        if (tickInterval > 0)
        {
        	getRoundIntervalsOfTicks(min, max, tickInterval, ticks);
        }
        
        Collections.sort(ticks);
        return ticks;
    }

	/**
	 * Adds each multiple of tickInterval strictly between min and max except zero. The start index
	 * rounds min / tickInterval and steps up once if that multiple is not above min, e.g. min -7,
	 * interval 10: round(-0.7) = -1 and -10 ≤ -7, so the walk starts at 0 (skipped) and goes on
	 * 10, 20 while below max. Multiplying the BigDecimal step by the index, rather than adding the
	 * interval repeatedly, keeps rounding error from building up along the walk.
	 */
	private void getRoundIntervalsOfTicks(double min, double max, double tickInterval, List<Double> ticks)
	{
		BigDecimal step = BigDecimal.valueOf(tickInterval);
		long index = Math.round(min / tickInterval);
		double initialMinusRoundingError = step.multiply(BigDecimal.valueOf(index)).doubleValue();
		if (initialMinusRoundingError <= min)
		{
		    index++;
		}
		
		for (double tick = step.multiply(BigDecimal.valueOf(index)).doubleValue(); tick < max; tick = step.multiply(BigDecimal.valueOf(++index)).doubleValue())
		{
		    // Exclude ticks that are zero, since they could cause duplicates
		    // Also, when dividing the values such as 1000 by 3 (could be also min)
		    // you would get 333.33333333333337 which would cause it not to be compared correctly to 0
		    if (Double.compare(tick, 0d) != 0)
		    {
		        ticks.add(tick);
		    }
		}
	}
    
    /**
     * This method is used when calculating one of the axis' tick values
     * @param numerator
     *            first parameter of the operation
     * @param denominator
     *            second parameter of the operation
     * @return whether the division of the given parameters leaves no
     *         remainder
     */
    private boolean isNumberDivisible(double numerator, double denominator)
    {
        if (Double.compare(denominator, 0d) == 0)
        {
            LOG.error("Denominator is zero, division is undefined.");
            return false;
        }

        // BigDecimal.valueOf goes through each double's shortest decimal string, so 0.3 against
        // 0.1 leaves remainder exactly 0, whereas the double % operator would not. Signs are
        // dropped, so -20 counts as divisible by 10.
        BigDecimal top = BigDecimal.valueOf(Math.abs(numerator));

        BigDecimal bottom = BigDecimal.valueOf(Math.abs(denominator));
        BigDecimal remainder = top.remainder(bottom);

        return remainder.compareTo(new BigDecimal("0")) == 0;
    }

    public DataBuffer getDataBuffer()
    {
        return dataBuffer;
    }

    /**
     * The incoming buffer takes the current buffer's x range, so replacing a buffer never changes
     * the series' span; a current buffer must already exist.
     */
    public void setDataBuffer(DataBuffer dataBuffer)
    {
        if (Double.compare(this.dataBuffer.getXRange(), dataBuffer.getXRange()) != 0)
        {
            dataBuffer.setXRange(this.dataBuffer.getXRange());
        }

        this.dataBuffer = dataBuffer;
    }
    
    public HighResolutionDataBuffer getHighResolutionDataBuffer()
	{
		return highResolutionDataBuffer;
	}
    
    /**
     * The high-resolution buffer takes its x range from the low-resolution buffer.
     */
    public void setHighResolutionDataBuffer(HighResolutionDataBuffer highResolutionDataBuffer)
    {
        if (Double.compare(dataBuffer.getXRange(), highResolutionDataBuffer.getXRange()) != 0)
        {
        	highResolutionDataBuffer.setXRange(dataBuffer.getXRange());
        }

        this.highResolutionDataBuffer = highResolutionDataBuffer;
    }
    
    /**
     * The high-resolution buffer wins when it reports data ready; with a threshold set (not -1),
     * it also wins whenever the visible range is narrower than the threshold, ready or not.
     * Example: threshold 60 and visible 30 pick high-res; visible 120 with no data ready picks
     * low-res. Without a high-resolution buffer the low-resolution one is returned.
     */
    public DataBuffer getPreferredDataBuffer()
	{
		DataBuffer preferredSource;
		if (highResolutionDataBuffer != null)
		{
			if (Double.compare(xVisibleRangeMinAllowedLowRes, -1) == 0)
			{
				preferredSource = highResolutionDataBuffer.isDataReady() ? (highResolutionDataBuffer) : dataBuffer;
			}
			else
			{
				preferredSource = ((xVisibleRange < xVisibleRangeMinAllowedLowRes) || (highResolutionDataBuffer.isDataReady())) ? 
						(highResolutionDataBuffer) : dataBuffer;
			}
		}
		else
		{
			preferredSource = dataBuffer;
		}
		
		return preferredSource;
	}

    public double getXScaleFactor()
    {
        return xScaleFactor;
    }

    public void setXScaleFactor(double xScaleFactor)
    {
        this.xScaleFactor = xScaleFactor;
    }

    public double getYScaleFactor()
    {
        return yScaleFactor;
    }

    public void setYScaleFactor(double yScaleFactor)
    {
        this.yScaleFactor = yScaleFactor;
    }
    
    public Color getColor()
    {
        return color;
    }
    
    public void setColor(Color color)
    {
        this.color = color;
    }
    
    public Color getPreferredColor() 
    {
		return preferredColor;
	}

	public void setPreferredColor(Color preferredColor) 
	{
		this.preferredColor = preferredColor;
	}

	public XyPlotAxisInformationProvider getXAxisInformationProvider()
    {
        return xAxisInformationProvider;
    }
    
    public void setXAxisInformationProvider(XyPlotAxisInformationProvider xAxisInformationProvider)
    {
        this.xAxisInformationProvider = xAxisInformationProvider;
    }
    
    public XyPlotAxisInformationProvider getYAxisInformationProvider()
    {
        return yAxisInformationProvider;
    }

    public PlotType getPlotType()
    {
        return plotType;
    }

    public void setPlotType(PlotType plotType)
    {
        this.plotType = plotType;
    }

    public void setYAxisInformationProvider(XyPlotAxisInformationProvider yAxisInformationProvider)
    {
        this.yAxisInformationProvider = yAxisInformationProvider;
    }

    public void addXyPlotDataPoint(XyPlotDataPoint xyPlotDataPoint)
    {
        dataBuffer.add(xyPlotDataPoint);
    }

    public void bind(Variable variable)
    {
        this.variable = variable;
    }

    /**
     * Adds a prepared point straight to the low-resolution buffer, unlike the timestamp overloads,
     * which sample the bound variable.
     */
    public void refreshSeries(XyPlotDataPoint point)
    {
        dataBuffer.add(point);
        
        if (liveModeTimeSynchronizer != null)
        {
        	liveModeTimeSynchronizer.checkAndUpdateNewestTimestamp(point.getX());
        }
    }
    
    public void refreshSeries(double timestamp)
    {
        refreshSeries(timestamp, false);
    }

    /**
     * Samples the bound variable into the low-resolution buffer; dropMode is passed to the buffer
     * unchanged.
     */
    public void refreshSeries(double timestamp, boolean dropMode)
    {
        if (dataBuffer != null)
        {
        	refreshSeries(dataBuffer, timestamp, dropMode);
        }
    }
    
    public void refreshSeriesHighResolution(double timestamp, boolean dropMode)
    {
        if (highResolutionDataBuffer != null)
        {
        	refreshSeries(highResolutionDataBuffer, timestamp, dropMode);
        }
    }
    
    /**
     * The y axis provider is read before the type check, so it must be set even for state
     * variables. Float values go through WidgetHelper.rescaleUnits with the provider's units
     * literal and native-units flag; state values are stored as their integer. Any other variable
     * type, or none bound, adds nothing but still advances the synchronizer to this timestamp.
     */
    private void refreshSeries(DataBuffer targetDataBuffer, double timestamp, boolean dropMode)
    {
        double value = 0;
        String yAxisUnitLiteral = getYAxisInformationProvider().getUnitsLiteral();
        if (variable instanceof FloatVariable)
        {
            FloatVariable floatVariable = (FloatVariable) variable;
            FloatVariable convertedVariable = WidgetHelper.rescaleUnits(floatVariable, yAxisUnitLiteral, getYAxisInformationProvider().useNativeUnits());

            // Variable "4196" is plotted as the reciprocal of its unconverted value
            if (convertedVariable.getName().equals("4196"))
            {
                value = 1.0 / floatVariable.getValue();
                targetDataBuffer.add(timestamp, value, dropMode);
            }
            else
            {
                value = convertedVariable.getValue();
                targetDataBuffer.add(timestamp, value, dropMode);
            }
        }
        else if (variable instanceof StateVariable)
        {
            StateVariable stateVariable = (StateVariable) variable;
            int intState = stateVariable.getValue();

            targetDataBuffer.add(timestamp, intState, dropMode);
        }

        if (liveModeTimeSynchronizer != null)
        {
        	liveModeTimeSynchronizer.checkAndUpdateNewestTimestamp(timestamp);
        }
    }

    /**
     * Only the low-resolution buffer is emptied, and the synchronizer's newest timestamp is
     * cleared to null.
     */
    public void clear()
    {
        dataBuffer.clear();
        if (liveModeTimeSynchronizer != null)
        {
        	liveModeTimeSynchronizer.setNewestTimestamp(null);
        }
    }

    @Override
    public String toString()
    {
        return String.format("X-Axis=[Min:%f, Max:%f, Range:%f] Y-Axis=[Min:%f, Max:%f, Range:%f], ", xMin, xMax, xRange, yMin, yMax, yRange);
    }

    /**
     * Ignored for a state series. The limitValueNeeded2 flag applies to this recalculation only;
     * recalcYTicks later uses the constructor's flag again.
     */
    public void setYMinMax(double yMin2, double yMax2, boolean limitValueNeeded2)
    {
        if (!isState)
        {
            this.yMin = yMin2;
            this.yMax = yMax2;
            this.yRange = this.yMax - this.yMin;
            this.yTickInterval = calculateTickInterval(this.yMin, this.yMax, maxYTickCount);
            this.yTickValues = calculateTicks(this.yMin, this.yMax, yTickInterval, limitValueNeeded2);
        }
    }

    /**
     * The new count is stored even for a state series, whose ticks stay fixed.
     */
    public void recalcYTicks(int maxTickCount)
    {
    	this.maxYTickCount = maxTickCount;
        
        if (!isState)
        {
            this.yRange = this.yMax - this.yMin;
            this.yTickInterval = calculateTickInterval(this.yMin, this.yMax, maxYTickCount);
            this.yTickValues = calculateTicks(this.yMin, this.yMax, yTickInterval, limitValueNeeded);
        }
    }
    
    public String getstaticSignalData(String key)
	{
        return staticSignalData.get(key);
    }

    public void setstaticSignalData(String key, String obj)
	{
        staticSignalData.put(key, obj);
    }
    
    /**
     * Custom data which can be used to store random signal data
     *
     * @param key entries key (name) within the HashMap
     * @return content / Value connected to this key
     */
    public Object getCustomData(String key)
	{
        return customData.get(key);
    }

    /**
     * Custom data which can be used to store random signal data
     *
     * @param key entries key (name) within the HashMap
     * @param obj content / Value connected to this key
     */
    public void setCustomData(String key, Object obj)
	{
        customData.put(key, obj);
    }

	public boolean isState()
	{
		return isState;
	}
	
	/**
	 * Sets only yMax; yRange and the y ticks stay as they were until recalcYTicks or setYMinMax
	 * runs.
	 */
	public void setyMax(double yMax)
	{
		this.yMax = yMax;
	}

	/**
	 * Trigger times are read from the low-resolution buffer but written to both buffers when a
	 * high-resolution one is present.
	 */
	public Double getTriggerTimestamp()
	{
		return dataBuffer.getTriggerTimestamp();
	}
	
	public void setTriggerTimestamp(Double triggerTimestamp)
	{
		dataBuffer.setTriggerTimestamp(triggerTimestamp);
		if (highResolutionDataBuffer != null)
		{
			highResolutionDataBuffer.setTriggerTimestamp(triggerTimestamp);
		}
	}
	
	public Double getTriggerArmedTimestamp()
	{
		return dataBuffer.getTriggerArmedTimestamp();
	}
	
	public void setTriggerArmedTimestamp(Double triggerArmedTimestamp)
	{
		dataBuffer.setTriggerArmedTimestamp(triggerArmedTimestamp);
		if (highResolutionDataBuffer != null)
		{
			highResolutionDataBuffer.setTriggerArmedTimestamp(triggerArmedTimestamp);
		}
	}

	public boolean isManualRecording()
	{
		return isManualRecording;
	}

	public void setManualRecording(boolean isManualRecording)
	{
		this.isManualRecording = isManualRecording;
	}

	public String getBusyReason()
	{
		return busyReason;
	}

	public void setBusyReason(String busyReason)
	{
		this.busyReason = busyReason;
	}

	public boolean isTriggerPlot()
	{
		return isTriggerPlot;
	}

	public void setTriggerPlot(boolean isTriggerPlot)
	{
		this.isTriggerPlot = isTriggerPlot;
	}
	
	public LiveModeTimeSynchronizer getLiveModeTimeSynchronizer()
	{
		return liveModeTimeSynchronizer;
	}

	public void setLiveModeTimeSynchronizer(LiveModeTimeSynchronizer liveModeTimeSynchronizer)
	{
		this.liveModeTimeSynchronizer = liveModeTimeSynchronizer;
	}

	public String getSearchString()
	{
		return searchString;
	}
	
	public void setSearchString(String searchString)
	{
		this.searchString = searchString;
	}
	
	/**
	 * Case-insensitive match using the default locale; an empty search string matches every
	 * series.
	 */
	public boolean descriptionContainsSearchString()
	{
		return description.toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault()));
	}
	
	public boolean titleContainsSearchString()
	{
		return title.toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault()));
	}
}
