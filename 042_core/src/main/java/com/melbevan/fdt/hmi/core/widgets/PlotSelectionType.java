package com.melbevan.fdt.hmi.core.widgets;

/**
 * Kind of plot a {@link FdtPlotWidget} shows.
 */
public enum PlotSelectionType {
    XY,
    BAR,
    HISTO,
    DIGITAL,
    TABLE_ITEM
}
