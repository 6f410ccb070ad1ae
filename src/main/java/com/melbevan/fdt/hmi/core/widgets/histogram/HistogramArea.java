package com.melbevan.fdt.hmi.core.widgets.histogram;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.variables.NumericVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.bargraph.BarStylePlotsArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the main area of plot display, in a bar style.
 */
public class HistogramArea extends BarStylePlotsArea {

    /** Color for old values. */
    private Color previousValueColor = theme.getColor(ThemeItem.WIDGET_HISTO_OLD_COLOR);
    
    /** Color for current values.*/
    private Color plotCol = theme.getColor(ThemeItem.WIDGET_HISTO_NEW_COLOR);

    /**
     * Constructor.
     * @param parent the SWT parent Composite.
     * @param style the SWT style to apply.
     */
    HistogramArea(Composite parent, int style) {
        super(parent, style, "HistogramArea.defaultHeight");
    }

    /**
     * This is the top level method that the controller calls to initiate all
     * series rendering.
     */
    @Override
    public void renderAllSeries() {

        // Rendering is skipped without a series, without an offscreen image, or after disposal.
        // Nothing is drawn and no repaint is requested in that case.
        if ((plotSeries != null) && (offScreenImage != null) && !(this.isDisposed())) {

            // Get a graphics context for updating the offscreen image.
            GC gc = new GC(offScreenImage);

            // Set full-screen single colors.
            gc.setBackground(bgPlotAreaCol); // background color
            gc.setForeground(fgPlotAreaCol); // color for drawing lines

            // Determine if the series is ready for rendering.
            boolean renderingPerformed = false;
            
            // When data is not ready, the empty or busy state is drawn instead of values.
            if (plotSeries.getPreferredDataBuffer().isDataReady()) {
                renderingPerformed = renderDataReadyHistogram(gc);
            } else {
                renderingPerformed = renderEmptyOrBusy(gc, true);
            }
            
            // Force a repaint if the rendering was performed.
            if (renderingPerformed) { 
                // Drawing goes to the offscreen image, so a repaint is needed to show it on
                // screen.
                redraw();
            }
            
            // Clean up the graphics context.
            gc.dispose();
        }
    }
    
    /**
     * Draw the updated content due to the just received x data point addition.
     * 
     * @param gc the graphics context for drawing.
     * 
     * @return true if rendering was performed.
     */
    private boolean renderDataReadyHistogram(GC gc) {
        
        double newValue = 0;
        boolean success = false;        
        DataBuffer dataBuffer = plotSeries.getPreferredDataBuffer();
        
        if (dataBuffer.hasDataPoints()) {
            
            // pick the x-axis point according to the current mode we are in
            XyPlotDataPoint point;
            // In x-indicator mode the value shown is the point at the indicator position. That
            // point is taken relative to the trigger when a trigger timestamp exists, otherwise
            // from the end of the buffer.
            if (xIndicatorEnabled) {
                if (dataBuffer.getTriggerTimestamp() != null) {
                    point = dataBuffer.getPointRelativeToTrigger(xIndicatorPosition);
                } else {
                    point = dataBuffer.getLastPoint(xIndicatorPosition);
                }
                newValue = point.getY();
            } else {
                // Without the indicator, the newest data point is the current value.
                point = dataBuffer.getLastDataPoint();
                newValue = point.getY();
            }
            success = true;
        }


        // If a value exists to render, update the graphics context.
        boolean renderingPerformed;
        if (success) {
             
            // Compute the plot area limits.
            int topY = plotAreaY + 1;
            // topY and bottomY stay one pixel inside the plot area so lines do not cover its
            // border.
            int bottomY = plotAreaY + plotAreaHeight - 1;

            // Set the image contents clip region to the plot area.
            Rectangle clipping = gc.getClipping();
            // The clip is inset one pixel on each side. For example, plotAreaX 10 and width 100
            // clip x to 11 through 108.
            gc.setClipping(plotAreaX + 1, plotAreaY + 1, plotAreaWidth - 2, plotAreaHeight - 2);

            // Redraw the previous values in the old color.
            if (fullRedrawRequiredFlag) {
                // A full redraw repaints every historical value in the old color. Otherwise only
                // the previous value's line is recolored.
                getFullRedrawRequiredFlagCheck(gc, dataBuffer, topY, bottomY);
            } else {
                clearPreviousLineCheck(gc, topY, bottomY);
            }
            
            // This must follow clearPreviousLineCheck, which reads the old lastRenderedPointY to
            // find the line to recolor.
            lastRenderedPointY = newValue;
            
            // Draw the new value as a line and recolor if the last value matched a range.
            getCalcPlotViewXCheck(gc, newValue, topY, bottomY);

            // Reset the previous clip region.
            gc.setClipping(clipping);

            // Redraw all controls if a full redraw was required.
            if (fullRedrawRequiredFlag) {
                
                // draw the x-axis values
                renderXAxis(plotSeries, gc, true);
            }

            // Draw all triggered times.
            drawTriggers(plotSeries, gc);

            // clear the full redraw flag
            fullRedrawRequiredFlag = false;

            // The full-redraw flag is cleared only on this path. An empty or busy render keeps it
            // set for the next data-ready pass.
            renderingPerformed = true;
        } else {
            // not ready, so just check for busy or empty and display that
            renderingPerformed = renderEmptyOrBusy(gc, true);
        }

        return renderingPerformed;
    }

    private void getCalcPlotViewXCheck(GC gc, double newValue, int topY, int bottomY) {
        int plotViewX = calcPlotViewX(plotSeries, 0, newValue);
        // A non-positive x is not drawn.
        if (plotViewX > 0) {
            checkTriggersForNumeric(gc, topY, bottomY, plotViewX);
        }
    }

    private void checkTriggersForNumeric(GC gc, int topY, int bottomY, int plotViewX) {
        // Draw the new value and recolor if the last value matched a range.
        gc.setForeground(plotCol);
        Variable variable = plotSeries.getVariable();
        if (variable != null) {
            if (variable.isTriggerMonitoringEnabled() && (variable instanceof NumericVariable)) {
                NumericVariable numericVariable = (NumericVariable) variable;
                if (numericVariable.isRangeDefined()) {
                    if (numericVariable.isValueInTriggerRange()) {
                        gc.setForeground(inRangeBgColor); // color for drawing lines
                    } else {
                        gc.setForeground(outRangeBgColor); // color for drawing lines
                    }
                }
            }
        }

        // Lines are drawn one pixel right of the computed x, the same offset used when they are
        // recolored.
        gc.drawLine(plotViewX + 1, topY, plotViewX + 1, bottomY);
    }

    private void clearPreviousLineCheck(GC gc, int topY, int bottomY) {
        int plotViewX = calcPlotViewX(plotSeries, 0, lastRenderedPointY);
        if (plotViewX > 0) {
            // The previous value's line is painted over in the old color, leaving it as history.
            gc.setForeground(previousValueColor); // color for drawing lines
            gc.drawLine(plotViewX + 1, topY, plotViewX + 1, bottomY);
        }
    }

    private void getFullRedrawRequiredFlagCheck(GC gc, DataBuffer dataBuffer, int topY, int bottomY) {
        // Redraw all historical values of the histogram in the old color.
        gc.setForeground(previousValueColor); // color for drawing lines
        List<XyPlotDataPoint> lastPoints;
        
        if (xIndicatorEnabled) {
            // In x-indicator mode only points up to the indicator position count as history.
            lastPoints = dataBuffer.getPointsTo(xIndicatorPosition);
        } else {
            lastPoints = dataBuffer.getLastPoints(-1);
        }
        for (XyPlotDataPoint point : lastPoints) {
            
            double prevValue = point.getY();
            int oldPlotViewX = calcPlotViewX(plotSeries, 0, prevValue);
            // Only values right of the y-axis area are redrawn.
            if (oldPlotViewX > yAxisAreaWidth) {
                // Redraw post scroll values as the old color.
                gc.drawLine(oldPlotViewX + 1, topY, oldPlotViewX + 1, bottomY);
            }
        }
    }
    
    public void setPlotCol(Color plotCol) {
        // This replaces the theme's new-value color. HistogramWidget calls it when the series has
        // a preferred color.
        this.plotCol = plotCol;
    }
}
