package com.melbevan.fdt.hmi.core.widgets.xyplot;

/**
 * A Listener that reacts to the PlotTypeButton click.
 *
 */
public interface XyPlotCommandBarListener {
    
    /** Toggles the plot type between a standard line plot or shaded plot
     */
    void togglePlotType();
}
