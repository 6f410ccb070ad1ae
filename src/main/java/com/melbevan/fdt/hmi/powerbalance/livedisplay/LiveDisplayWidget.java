package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

/**
 * Interface for the LiveDisplayWidget.
 *
 */
public interface LiveDisplayWidget {

	/**
	 * Remove an XY plot series from the plot.
	 *
	 * @param series
	 *            XY plot series
	 */
	void removeXyPlotSeries(final XyPlotSeries series);

	/**
	 * Returns a list of XY plot series used in the graph.
	 *
	 * @return the series
	 */
	List<XyPlotSeries> getXyPlotSeries();
}
