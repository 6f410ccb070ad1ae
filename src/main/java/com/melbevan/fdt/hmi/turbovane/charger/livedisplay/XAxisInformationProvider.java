/*
 * Formats x-axis values and the x legend of an XY plot, passing each value through
 * TimeConverter.microSecondsToSeconds before formatting it with a DecimalFormat pattern. The
 * pattern is held as state and chosen by setZoomRange, so it follows the last zoom range given;
 * the constructor seeds it through that same method. The remaining provider methods return fixed
 * answers: no module acronym, no units literal, no series tag, an empty translated text, and float
 * values without native units.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

public class XAxisInformationProvider implements XyPlotAxisInformationProvider  {
    private String decimalFormatter;
    
    /**
     * constructor for XAxisInformationProvider object
     */
    XAxisInformationProvider() {
        // A negative range takes the fallback branch, so the pattern starts as "#.#" and is never
        // null before the first zoom.
        setZoomRange(-1.0);
    }

    /**
     * Method to return the decimal formatter for the x-axis
     * @return the decimal formatter
     */
    public String getDecimalFormatter() {
        return decimalFormatter;
    }
    
    /**
     * Method to set the x axis decimal formatter used 
     *             for axis labels, and value display
     * @param zoomRange  the zoomed range
     */
    public void setZoomRange(double zoomRange) {
        // Zero, negative and NaN ranges all fail this test and get one decimal place.
        if(zoomRange > 0.0) {
        // Decimal places step down as the range's power of ten grows: 500 gives ceil(2.699) = 3
        // and "#.#####", while 100 gives exactly 2 and "#.######".
        double logZoomRange = Math.ceil(Math.log10(zoomRange));
            // the wider the range, the fewer decimal places
            if(logZoomRange <= 2) {
                decimalFormatter = "#.######";
            }
            else if(logZoomRange <= 3) {
                decimalFormatter = "#.#####";
            }

            else if(logZoomRange <= 4) {
                decimalFormatter = "#.####";
            }

            else if(logZoomRange <= 6) {
                decimalFormatter = "#.###";
            }

            else if(logZoomRange <= 8) {
                decimalFormatter = "#.##";
            }
            else {
                decimalFormatter = "#.#";
            }
        }
        else {
            decimalFormatter = "#.#";
        }
    }
    
    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value) {
        DecimalFormat df = new DecimalFormat(decimalFormatter);
        // A new DecimalFormat is built on each call from the current pattern, so a zoom change
        // applies to the next label.
        return df.format(TimeConverter.microSecondsToSeconds(value));
    }
    
    @Override
    public String getModuleAcronym() {
        return "";
    }
    
    @Override
    public String getUnitsLiteral() {
        return null;
    }
    

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries) {
        double xTickIntervalSeconds = TimeConverter.microSecondsToSeconds(xyPlotSeries.getXTickInterval());
        DecimalFormat df = new DecimalFormat(decimalFormatter);
        String xTickIntervalString = df.format(xTickIntervalSeconds);
        return String.format("Time: %s %s / Tick", xTickIntervalString, "S");
    }



    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries) {
        return null;
    }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText){
        return "";
    }
    
    @Override
    public boolean isFloat() {
        return true;
    }

    @Override
    public boolean useNativeUnits() {
        return false;
    }

}
