/*
 * Describes a percentage y axis for plots. Values print as whole numbers, the legend shows the
 * series' tick interval, the tag comes from the series and the unit is '%'.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

/**
 * simple implementation SoC value scale
 */
public class SocYAxisInformationProvider implements XyPlotAxisInformationProvider {

    public String valueToString(XyPlotSeries series, double value) {
        // %.0f rounds half up, so 42.5 prints as "43" and 42.4 as "42".
        return String.format("%.0f", value);
    }

    public String getLegendString(XyPlotSeries series) {
        double interval = series.getYTickInterval();
        // The "#" pattern drops decimals with half-even rounding, so an interval of 12.5 gives "12
        // / Tick" and 10 gives "10 / Tick".
        DecimalFormat df = new DecimalFormat("#");
        String formattedInterval = df.format(interval);
        return String.format("%s / Tick", formattedInterval);
    }

    public String getSeriesTag(XyPlotSeries series) {
        return series.getTag();
    }

    public String getUnitsLiteral() {
        return "%";
    }

    public String getModuleAcronym() {
        // A single space rather than the empty string the x-axis provider returns.
        return " ";
    }

    public String valuetoTranslatedTextString(XyPlotSeries series,
            double value, boolean isStatusLabel) {
        return "";
    }

    public boolean isFloat() {
        return true;
    }

    public String getDecimalFormatter() {
        return "";
    }

	public boolean useNativeUnits() {
		return false;
	}
};
