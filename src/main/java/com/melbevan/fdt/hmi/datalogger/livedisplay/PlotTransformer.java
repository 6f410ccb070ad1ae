package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;

/**
 * PlotTransformer interface to decouple transforming from FdtPlotWidget.
 *
 *
 */
public interface PlotTransformer {

    /**
     * Transforms the specified widget into a digital widget.
     *
     * @param widget The widget to transform
     */
    void transformToDigital(FdtPlotWidget widget);

    /**
     * Transforms the specified widget into a bar graph widget.
     *
     * @param widget The widget to transform
     */
    void transformToBargraph(FdtPlotWidget widget);

    /**
     * Transforms the specified widget into a histogram widget.
     *
     * @param widget The widget to transform
     */
    void transformToHistogram(FdtPlotWidget widget);

    /**
     * Transforms the specified widget into an XY plot widget.
     *
     * @param widget The widget to transform
     */
    void transformToXyPlot(FdtPlotWidget widget);

}
