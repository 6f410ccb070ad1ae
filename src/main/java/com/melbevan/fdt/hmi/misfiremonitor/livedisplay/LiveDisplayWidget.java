package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

/**
 * A widget whose plot series can be listed and removed one at a time.
 */
public interface LiveDisplayWidget {

	/**
	 * Remove XyPlotSeries from the widget
	 * 
	 * @param xyPlotSeries the XyPlotseries argument
	 * 
	 */
    public void removeXyPlotSeries(XyPlotSeries xyPlotSeries);

	/**
	 * Get the XyPlotSeries list for widget
	 * 
	 * @return XyPlotSeries the list of XyPlot series
	 */
	public List<XyPlotSeries> getXyPlotSeries();
	
}
