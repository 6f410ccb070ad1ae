package com.melbevan.fdt.hmi.core.widgets;

/**
 * Kind of plot a {@link FdtPlotWidget} shows, in the order of the settings popup's plot types
 * (the popup picks its plot type by this ordinal).
 */
public enum PlotSelectionType {
    DIGITAL,
    XY,
    HISTO,
    BAR,
    TABLE_ITEM
}
