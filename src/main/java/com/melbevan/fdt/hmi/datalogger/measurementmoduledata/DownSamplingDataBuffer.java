package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.hmi.core.widgets.xyplot.DefaultDataBufferImpl;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Makes buffer[memory] usage suitable for displays.
 * 
 * <p>
 * For every timeSlot, calculates and stores only the extreme data points[MinimumY, MaximumY], to be plotted on
 * the screen, because anything other than these extreme points cant be plotted on a given display[graph] as it
 * takes less than 1 pixel of screen space and will be overlapped with other equally less than one pixel wide
 * points in that time slot.
 * </p>
 * 
 * <p>
 * Converts the original Data Buffer into an Extreme-Point-Buffer
 * </p>
 * 
 * <p>
 * Slots sizes[in units of time] is determined by division of actual dataCapture window[in time units of
 * seconds, milliseconds, microseconds] by the max monitor width[in pixels].
 * </p>
 */
public class DownSamplingDataBuffer extends DefaultDataBufferImpl
{
    /** Slf4j Logger */
    private static final Logger LOG = LoggerFactory.getLogger(DownSamplingDataBuffer.class);

    /** Divides actual dataCapture window[in time units] into slots spaced by timeUnitsPerPixel */
    private double timeUnitsPerPixel;

    /** Minimum data point in a timeSlot that is yet to be stored in the buffer */
    private XyPlotDataPoint minPointInTimeSlot = null;

    /** Maximum data point in a timeSlot that is yet to be stored in the buffer. */
    private XyPlotDataPoint maxPointInTimeSlot = null;

    /** Current Active TimeSlot */
    private long currentTimeSlotNumber = 0;

    /** Has First Signal timestamp being set */
    private boolean firstSignalProcessed = false;

    /** First Signal's timestamp. */
    private double firstSignalTimeStamp = 0;

    /** Resize data-buffer to accommodate additional data samples */
    private boolean autoRangeBufferToAccomodateSamples = false;

    /** Widget's width or down sampling pixel width. */
    private double widestMonitorWidth = 0;

    /** Down sampling zoom range. */
    private double downSamplingZoomRange = -1;

    /**
     * Constructor of specific time range.
     * 
     * @param widestMonitorWidth DownSampling Pixel Width.
     * @param downSamplingZoomRange Down Sampling Zoom Range.
     */
    public DownSamplingDataBuffer(double downSamplingZoomRange, double widestMonitorWidth)
    {
        // Scale worked example: a zoom range of 10000 over a width of 2000 gives 5 time units per
        // slot.
        super(-1);
        this.widestMonitorWidth = widestMonitorWidth;
        setDownSamplingZoomRange(downSamplingZoomRange);
    }

    /**
     * Constructor without a down sampling zoom range.
     * 
     * @param widestMonitorWidth DownSampling Pixel Width.
     */
    public DownSamplingDataBuffer(double widestMonitorWidth)
    {
        // Without a zoom range, timeUnitsPerPixel stays 0 until setDownSamplingZoomRange is
        // called.
        super(-1);
        this.widestMonitorWidth = widestMonitorWidth;
    }

    /**
     * Gets the downSampling zoomRange.
     * 
     * @return Zoom Range of Down Sampling.
     */
    public synchronized double getDownSamplingZoomRange()
    {
        return downSamplingZoomRange;
    }

    /**
     * Sets the downSamplingZoom Range.
     * 
     * @param downSamplingZoomRange the new down sampling zoom range.
     */
    public synchronized void setDownSamplingZoomRange(double downSamplingZoomRange)
    {
        // Flush before changing ranges.
        flush();
        minPointInTimeSlot = null;
        maxPointInTimeSlot = null;
        currentTimeSlotNumber = -1;

        // Each slot spans zoomRange / width time units, e.g. 10000 / 2000 = 5, so each pixel
        // column keeps at most a min and a max point.
        this.downSamplingZoomRange = downSamplingZoomRange;
        this.timeUnitsPerPixel = downSamplingZoomRange / widestMonitorWidth;
        LOG.trace(String.format("downSamplingZoomRange = %f, widestMonitorWidth = %f, timeUnitsPerPixel = %f",
                        downSamplingZoomRange, widestMonitorWidth, timeUnitsPerPixel));
    }

    /**
     * Enable or disable automatic resizing of the buffer to accommodate additional data samples. Default is
     * 'false'.
     * 
     * @param autoRangeBufferToAccomodateSamples Enable or disable automatic resizing of the buffer.
     */
    protected synchronized void setAutoRangeBufferToAccomodateSamples(boolean autoRangeBufferToAccomodateSamples)
    {
        this.autoRangeBufferToAccomodateSamples = autoRangeBufferToAccomodateSamples;
    }

    /**
     * Returns units of time in which this down-sampling data buffer organises it's storage slots.
     * 
     * @return the time units per slot
     */
    public synchronized double getTimeUnitsPerPixel()
    {
        return timeUnitsPerPixel;
    }

    /**
     * Only the x/y overload is supported. Point objects are always refused.
     */
    public synchronized void add(XyPlotDataPoint dataPoint)
    {
        throw new UnsupportedOperationException("");
    }

    @Override
    public synchronized void add(double x, double y, boolean compressEqualPoints)
    {
        // Set First Signal Timestamp
        if (!firstSignalProcessed)
        {
            // Identify Signal Timestamp.
            currentTimeSlotNumber = -1;

            // Set First Signal timestamp, to use it in down sampling signals further.
            firstSignalTimeStamp = x;

            // First Signal processed
            firstSignalProcessed = true;
        }

        // New Signal TimeStamp
        double relativeTimeStamp = x - firstSignalTimeStamp;

        // Extend the buffer's range when the sample lies beyond it
        if (autoRangeBufferToAccomodateSamples && (relativeTimeStamp > getXRange()))
        {
            // resize the data-buffer
            LOG.trace("Recording longer than expected, resizing data-buffer to accommodate!!");

            // The range grows to the sample's relative time, so later samples up to that time do
            // not trigger another resize.
            setXRange(relativeTimeStamp);
        }

        // Slots are counted from the first sample's timestamp. With 5 units per slot, a relative
        // time of 12 lands in slot 2.
        long newSignalSlotNumber = (long) (relativeTimeStamp / this.timeUnitsPerPixel);
        if (newSignalSlotNumber != currentTimeSlotNumber)
        {
            // new timeSlot found
            flush();
            currentTimeSlotNumber = newSignalSlotNumber;
            minPointInTimeSlot = new XyPlotDataPoint(x, y);
            maxPointInTimeSlot = new XyPlotDataPoint(x, y);
        }
        else
        {
            // old timeSlot
            if (y < minPointInTimeSlot.getY())
            {
                minPointInTimeSlot.setX(x);
                minPointInTimeSlot.setY(y);
            }
            else if (y > maxPointInTimeSlot.getY())
            {
                maxPointInTimeSlot.setX(x);
                maxPointInTimeSlot.setY(y);
            }
        }
    }

    /**
     * Stores minimum and maximum points in the 'previous' time-slot into the dataBuffer , in the correct time
     * sequence not unlike a buffer flush operation.
     */
    protected synchronized void flush()
    {
        // There is nothing to write before the first sample or after a clear.
        if ((minPointInTimeSlot == null) || (maxPointInTimeSlot == null))
        {
            return;
        }

        // if minimum and maximum points in a timeSlot are the same point then add only one point
        if (minPointInTimeSlot.equals(maxPointInTimeSlot))
        {
            super.add(minPointInTimeSlot.getX(), minPointInTimeSlot.getY(), true);
        }
        else
        {
            // min and max points are in correct time order and can be added to buffer directly
            if (minPointInTimeSlot.getX() < maxPointInTimeSlot.getX())
            {
                super.add(minPointInTimeSlot.getX(), minPointInTimeSlot.getY(), true);
                super.add(maxPointInTimeSlot.getX(), maxPointInTimeSlot.getY(), true);
            }
            // min and max points are not in correct time order so add them in reverse order to keep
            // the buffer sorted by time
            else
            {
                super.add(maxPointInTimeSlot.getX(), maxPointInTimeSlot.getY(), true);
                super.add(minPointInTimeSlot.getX(), minPointInTimeSlot.getY(), true);
            }
        }
    }

    @Override
    public synchronized void clear()
    {
        // Resetting the flag makes the next sample the new time origin and open a fresh slot.
        firstSignalProcessed = false;
        minPointInTimeSlot = null;
        maxPointInTimeSlot = null;
        super.clear();
    }

    /**
     * Reprocess existing data-points.
     */
    protected synchronized void reprocessExistingDataPoints()
    {
        // The old list is taken before a new container is made, so the old points can be replayed
        // through the down-sampling add. The last slot's extremes stay pending until the next
        // flush.
        List<XyPlotDataPoint> oldPoints = getDataPointsContainer();
        firstSignalProcessed = false;
        minPointInTimeSlot = null;
        maxPointInTimeSlot = null;
        createNewDataPointsContainer();
        for (XyPlotDataPoint oldPoint : oldPoints)
        {
            add(oldPoint.getX(), oldPoint.getY(), true);
        }
    }
}
