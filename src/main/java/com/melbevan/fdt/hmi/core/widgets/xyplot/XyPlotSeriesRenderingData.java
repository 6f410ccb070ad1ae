/*
 * Keeps the last data point rendered for a series and its pixel position, both null until set.
 */
package com.melbevan.fdt.hmi.core.widgets.xyplot;

import org.eclipse.swt.graphics.Point;

public class XyPlotSeriesRenderingData
{
	private XyPlotDataPoint lastRenderedPoint = null;
	private Point lastRenderedPixel = null;
	
	public XyPlotDataPoint getLastRenderedPoint()
	{
		return lastRenderedPoint;
	}
	public void setLastRenderedPoint(XyPlotDataPoint lastRenderedPoint)
	{
		this.lastRenderedPoint = lastRenderedPoint;
	}
	public Point getLastRenderedPixel()
	{
		return lastRenderedPixel;
	}
	public void setLastRenderedPixel(Point lastRenderedPixel)
	{
		this.lastRenderedPixel = lastRenderedPixel;
	}
	
	/**
	 * Shifts the stored Point object in place, so any other holder of that same Point sees the
	 * change; nothing happens while no pixel is set.
	 */
	public void applyPixelShiftX(int xPixelShift)
    {
        if (lastRenderedPixel != null)
        {
            this.lastRenderedPixel.x += xPixelShift;
        }
    }
}
