/*
 * Lets live display code list a plot's XY series and remove one of them.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

public interface LiveDisplayWidget {
    void removeXyPlotSeries(XyPlotSeries xyPlotSeries);

    List<XyPlotSeries> getXyPlotSeries();
}
