/*
 * Formats the time axis of an XY plot in seconds. The number of decimals depends on the zoom range
 * given to setZoomRange, and values pass through TimeConverter before they are formatted. Tag and
 * units are null, and acronym and translated text are empty, so only tick labels and the legend
 * carry text.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

public class XAxisInformationProvider implements XyPlotAxisInformationProvider
{
    private String decimalFormatter;

    /**
     * Package-private. It starts with the coarsest pattern, "#.#", until a positive zoom range is
     * set.
     */
    XAxisInformationProvider()
    {
        setZoomRange(-1);
    }

    @Override
    public String getDecimalFormatter()
    {
        return decimalFormatter;
    }

    /**
     * A wider range gets fewer decimals. For example, 500 gives ceil(log10 500) = 3 and "#.#####",
     * 100 gives 2 and "#.######", and 1e7 gives 7 and "#.##". Zero, negative, NaN and infinite
     * ranges all end at "#.#".
     */
    public void setZoomRange(double zoomRange)
    {
        if (zoomRange > 0)
        {
            double logZoomRange = Math.ceil(Math.log10(zoomRange));

            // figure out proper resolution value for X
            if (logZoomRange <= 2)
                decimalFormatter = "#.######";
            else if (logZoomRange <= 3)
                decimalFormatter = "#.#####";
            else if (logZoomRange <= 4)
                decimalFormatter = "#.####";
            else if (logZoomRange <= 6)
                decimalFormatter = "#.###";
            else if (logZoomRange <= 8)
                decimalFormatter = "#.##";
            else
                decimalFormatter = "#.#";
        }
        else
        {
            decimalFormatter = "#.#";
        }
    }

    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value)
    {
        // A new DecimalFormat is built on each call, so a pattern changed by setZoomRange applies
        // to the next label. With "#.###", 1.23456 becomes "1.235" and 2.0 becomes "2".
        DecimalFormat df = new DecimalFormat(decimalFormatter);

        // convert microseconds to seconds in time in string
        return df.format(TimeConverter.microSecondsToSeconds(value));
    }

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries)
    {
        double xTickIntervalSeconds = TimeConverter.microSecondsToSeconds(xyPlotSeries.getXTickInterval());

        DecimalFormat df = new DecimalFormat(decimalFormatter);
        String xTickIntervalString = df.format(xTickIntervalSeconds);
        // For example, a 0.5-second interval yields "Time: 0.5 S / Tick".
        return String.format("Time: %s %s / Tick", xTickIntervalString, "S");
    }

    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries)
    {
        return null;
    }

    public String getUnitsLiteral()
    {
        return null;
    }

    @Override
    public String getModuleAcronym()
    {
        return "";
    }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText)
    {
        return "";
    }

    @Override
    public boolean isFloat()
    {
        return true;
    }

    @Override
    public boolean useNativeUnits()
    {
        return false;
    }

}
