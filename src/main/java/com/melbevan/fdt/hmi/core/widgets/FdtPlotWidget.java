package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

/**
 * Base interface for Plot widgets
 *
 */
public interface FdtPlotWidget extends FdtWidget
{
	/**
	 * Gets the XYPlot
	 */
	public List<XyPlotSeries> getXyPlotSeries();

	/**
	 * Removes an XYPlot
	 */
	public void removeXyPlotSeries( XyPlotSeries series );

	/**
	 * Gets the active XYPlot
	 */
	public XyPlotSeries getActiveXyPlotSeries();

	/**
	 * Adds the XYPlot
	 */
	public void addXyPlotSeries( XyPlotSeries series );

	/**
	 * Render Plot
	 */
	public void renderPlot();

	/**
	 * Set XVisible Range
	 */
	public void setXVisibleRange( double range );

	/**
	 * Shift the PlayBack Zoom Segment
	 */
	public void shiftPlaybackZoomSegment();

	/**
	 * Set Selection
	 */
	public void setSelection( boolean isSelected );

	/**
	 * Set Selection
	 */
	public void setSelection( boolean isSelected, boolean updateRelated );

	/**
	 * Clear
	 */
	public void clear();

	/**
	 * Invalidate
	 */
	public void invalidate();

	/**
	 * Get Plot Area Height
	 */
	public int getPlotAreaHeight();

	/**
	 * Set Plot Area Height
	 */
	public void setPlotAreaHeight( int plotAreaHeight );

	/**
	 * Gets the selection
	 */
	public boolean getSelection();

	/**
	 * Returns true if the XIndicator is enabled
	 */
	public boolean isXIndicatorEnabled();

	/**
	 * Set XIndicator Enabled
	 */
	public void setXIndicatorEnabled( boolean isEnabled );

	/**
	 * Set XIndicator Position
	 */
	public void setXIndicatorPosition( double xIndicatorPos );

	/**
	 * Get Plot Type
	 */
	public PlotSelectionType getPlotType();

	/**
	 * Gets the XYPlotArea
	 */
	public XyPlotArea getXyPlotArea();
}
