package com.melbevan.fdt.hmi.core.widgets.xyplot;

import java.util.List;

import org.eclipse.swt.graphics.Color;

/** Options an {@link XyPlotWidget} is created with. */
public class XyPlotOptions {

    /** Series colours; null lets the widget take the theme's plot colours. */
    private List<Color> plotColors = null;

    /** Minimum plot height in pixels; 0 keeps the plot area's default. */
    private int xyPlotHeight = 0;

    public List<Color> getPlotColors() {
        return plotColors;
    }

    public int getXyPlotHeight() {
        return xyPlotHeight;
    }

    public void setXyPlotHeight(int xyPlotHeight) {
        this.xyPlotHeight = xyPlotHeight;
    }
}
