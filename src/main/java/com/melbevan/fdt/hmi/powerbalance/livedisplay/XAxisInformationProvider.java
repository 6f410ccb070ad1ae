package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;

/**
 * This class is used to adapt the X axis series information to the
 * hmi library. It returns the values for the X axis when the
 * power balance session is under way.
 */
public class XAxisInformationProvider implements XyPlotAxisInformationProvider {
    private PBScreenConfiguration pbScreenConfiguration;

    /**
     * Power balance screen configuration.
     *
     * @param pbScreenConfiguration The power balance screen configuration.
     */
    public XAxisInformationProvider(PBScreenConfiguration pbScreenConfiguration) {
        this.pbScreenConfiguration = pbScreenConfiguration;
    }

    @Override
    public String valueToString(XyPlotSeries xyPlotSeries, double value) {
        // The X value is truncated to an index into the cylinder number list: 2.0 gives the third
        // entry. An index outside the list throws.
        int cylNum = pbScreenConfiguration.getCylinderNumbers().get((int) value);
        return Integer.toString(cylNum);
    }

    @Override
    public String getLegendString(XyPlotSeries xyPlotSeries) {
        // The legend is fixed and does not depend on the series.
        return "Cylinder Number";
    }

    @Override
    public String getSeriesTag(XyPlotSeries xyPlotSeries) {
        // A null tag is returned for every series.
        return null;  //not supported
    }

    @Override
    public String getUnitsLiteral() { return ""; }

    @Override
    public String getModuleAcronym() { return ""; }

    @Override
    public String valuetoTranslatedTextString(XyPlotSeries xyPlotSeries, double value, boolean useTranslatedText) {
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
