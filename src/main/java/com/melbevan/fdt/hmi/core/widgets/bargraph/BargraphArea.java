package com.melbevan.fdt.hmi.core.widgets.bargraph;

import com.melbevan.fdt.hmi.core.variables.NumericVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * This control provides the rendering area for the 'bargraph' indicator.
 */
public class BargraphArea extends BarStylePlotsArea
{
	/**
	 * Construct a Bargraph plot area for showing all of the data for a set of bargraph data
	 * plot traces. All of the plot traces for the bargraph are supplied by a single bargraph series object.
	 *
	 * @param parent The parent composite.
	 * @param style  The composite style attributes.
	 */
	BargraphArea(final Composite parent, int style)
	{
		// The height comes from the BargraphArea.defaultHeight property.
		super(parent, style, "BargraphArea.defaultHeight");
	}

	/**
	 * Render all data points for the set of plot traces. Simply render the last plot value.
	 */
	@Override
	public void renderAllSeries()
	{
		boolean repaint = false;
		if ((plotSeries != null) && (offScreenImage != null) && !isDisposed())
		{
			// A new gc is created on the off screen image for each render and disposed at the end.
			GC gc = new GC(offScreenImage);
			gc.setBackground(bgPlotAreaCol);
			gc.setForeground(fgPlotAreaCol);
			// Until the buffer reports data ready, only the empty or busy state is drawn.
			if(plotSeries.getPreferredDataBuffer().isDataReady()){
			    repaint = this.renderDataReadyBargraph(gc);
			}
			else{
			    repaint = this.renderEmptyOrBusy(gc, false); 
			}
			// redraw is requested only when the off screen image changed.
			if (repaint)
			{
				redraw();
			}
			gc.dispose();
		}
	}
	
	private boolean renderDataReadyBargraph(GC gc){
	    boolean result;
	    boolean hasDataPoints = false;
	    double currentYValue = 0;
	    DataBuffer dataBuffer = plotSeries.getPreferredDataBuffer();
	    XyPlotDataPoint point = null;
	    if(dataBuffer.hasDataPoints()){
	        // With the indicator enabled, the bar shows the value at the indicator position;
	        // otherwise it shows the latest point.
	        if(xIndicatorEnabled){
	            if(dataBuffer.getTriggerTimestamp()!=null){
	                point = dataBuffer.getPointRelativeToTrigger(xIndicatorPosition);
	            }
	            else{
	                point = dataBuffer.getLastPoint(xIndicatorPosition);
	            }
	           currentYValue = point.getY();
	        }
	        else{
	            point = dataBuffer.getLastDataPoint(); 
	            currentYValue = point.getY();
	        }
	        hasDataPoints=true;
	    }
	    if (hasDataPoints)
	    {
	        int newX;
	        lastRenderedPointY = currentYValue;
	        gc.setBackground(bgPlotAreaCol);
	        // After a full invalidation the whole image is cleared. Otherwise only the plot area
	        // is cleared, which leaves the axis and labels in place.
	        if (fullRedrawRequiredFlag)
	        {
	            gc.fillRectangle(0, 0, offScreenImageWidth, offScreenImageHeight);	// clear image.
	        }
	        else
	        {
	            gc.fillRectangle(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);

	        }
	        Rectangle oldClipping = gc.getClipping();
	        // Clipping keeps a value above the y maximum from drawing outside the plot area.
	        gc.setClipping(plotAreaX, plotAreaY, plotAreaWidth, plotAreaHeight);
	        newX = calcPlotViewX(plotSeries, 0.0, currentYValue);
	        // Values at or below yMin produce no bar.
	        if (newX > plotAreaX)	// is there any positive data to show?
	        {

	            gc.setBackground(plotSeries.getColor());
	            Variable variable = plotSeries.getVariable();
	            // Trigger range colors replace the series color only for numeric variables with
	            // trigger monitoring enabled.
	            if (variable != null && variable.isTriggerMonitoringEnabled() && variable instanceof NumericVariable)
	            {
	                checkTriggerNumber(gc, variable);
	            }

	            gc.fillRectangle(plotAreaX, plotAreaY, newX - plotAreaX, plotAreaHeight);	// render the block.
	        }

	        gc.setClipping(oldClipping);
	        // The axis is drawn only on a full redraw. Triggers are drawn on every pass.
	        if (fullRedrawRequiredFlag)
	        {
	            renderXAxis(plotSeries, gc, false);
	        }
	        drawTriggers(plotSeries, gc);
	        fullRedrawRequiredFlag = false;

	        result = true;
	    }
	    else{
	        result = renderEmptyOrBusy(gc, false);

	    }
	    return result;

	}

	
	/**
	 * This method should be called to check if trigger was met for the series
	 * 
	 * @param gc
	 *            The graphic context for the plot area.
	 * @param variable
	 *            The variable for which trigger was checked
	 */
	private void checkTriggerNumber(GC gc, Variable variable)
	{
		NumericVariable animatedTrigger = (NumericVariable) variable;
		// Without a defined range, the series color set by the caller stays.
		if (animatedTrigger.isRangeDefined())
		{
			if (animatedTrigger.isValueInTriggerRange())
			{
				gc.setBackground(inRangeBgColor);
			}
			else
			{
				gc.setBackground(outRangeBgColor);
			}
		}
	}
}
