/*
 * Describes an x axis that shows no text: every label, legend, unit, acronym and formatter string
 * is empty, and the series tag is null. Values are treated as floating point without native units.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

/**
 * simple implementation SoC time scale
 */
public class SocXAxisInformationProvider implements XyPlotAxisInformationProvider {

    public String valueToString(XyPlotSeries series, double value) {
        return "";
    }

    public String getLegendString(XyPlotSeries series) {
       return "";
    }

    public String getSeriesTag(XyPlotSeries series) {
        // Returns null rather than an empty string, so callers must cope with a missing tag.
        return null;
    }

    public String getUnitsLiteral() {
        return "";
    }

    public String getModuleAcronym() {
        return "";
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
