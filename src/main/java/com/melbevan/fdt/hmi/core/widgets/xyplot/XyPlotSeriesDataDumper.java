/*
 * Writes the samples of one series, taken from whichever buffer getPreferredDataBuffer picks, to a
 * CSV file named after the series tag in the installation's data directory, with a header row and
 * one time-value row per point. The point list is reversed before writing, an existing file of
 * that name is overwritten, and failures to open it are logged rather than thrown.
 */
package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XyPlotSeriesDataDumper
{
    private static final transient Logger LOG = LoggerFactory.getLogger(XyPlotSeriesDataDumper.class);

    public static void dump(XyPlotSeries series)
    {
        List<XyPlotDataPoint> points = series.getPreferredDataBuffer().getLastPoints(-1d);
        Collections.reverse(points);

        File directory = Installation.getDataDirectory();
        String fileName = series.getTag() + ".csv";
        File file = new File(directory, fileName);

        try
        {
            // PrintWriter does not throw on later write errors, so only failures to open or encode
            // the file are caught below.
            PrintWriter writer = new PrintWriter(file, "UTF-8");
            writer.println("Time, Value");
            for (XyPlotDataPoint point:points)
            {
                // %f prints six decimals in the root locale.
                String line = String.format(Locale.ROOT, "%f, %f", point.getX(), point.getY());
                writer.println(line);
            }
            writer.close();
        }
        catch (FileNotFoundException | UnsupportedEncodingException e)
        {
            LOG.error("Could not write to file!", e);
        }
    }
}
