/*
 * Provides the Y-axis text for a power balance plot. Values print with one decimal, the legend
 * shows the series' tick interval per tick, and the tag comes from the series itself. The units
 * literal is the constructor's unit, or "RPM" when the no-argument constructor is used.
 */
package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.text.DecimalFormat;

/**
 * Information provider for the PowerBalance Y-axis.
 */
public class YAxisInformationProvider implements XyPlotAxisInformationProvider {
    /**
     * Used only with the no-argument constructor; the one-argument constructor overwrites it.
     */
    private String defaultUnit = "RPM";

    /**
     * Instantiates a new instance of the provider.
     * @param unit The default units.
     */
    public YAxisInformationProvider(String unit) {
        defaultUnit = unit;
    }
    
    public YAxisInformationProvider() {}

    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value) {
        // Always one decimal, using the default locale's separator, so 812.46 becomes "812.5"
        // whatever getDecimalFormatter returns.
        return String.format("%.1f", value);
    }

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries) {
        double yTickInterval = xyPlotSeries.getYTickInterval();
        // Keeps at most two decimals and drops trailing zeros, so an interval of 2.5 gives "2.5 /
        // Tick" and 10.0 gives "10 / Tick".
        DecimalFormat df = new DecimalFormat("#.##");
        String yTickIntervalString = df.format(yTickInterval);
        return String.format("%s / Tick", yTickIntervalString);
    }

    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries) {
        return xyPlotSeries.getTag();
    }

    @Override
    public String getUnitsLiteral() { return defaultUnit; }

    @Override
    public String getModuleAcronym() { return " "; }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries,
            double value, boolean useTranslatedText) {
        return "";
    }

    @Override
    public boolean isFloat() {
        return true;
    }

    @Override
    public String getDecimalFormatter() {
        return "";
    }

    @Override
    public boolean useNativeUnits() {
        return false;
    }
}
