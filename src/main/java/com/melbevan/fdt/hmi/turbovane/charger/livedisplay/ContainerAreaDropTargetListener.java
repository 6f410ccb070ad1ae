/*
 * Handles drag and drop of plot widgets within the live display's plot container. While the
 * pointer moves, dragOver finds the first plot whose bottom edge lies below the pointer and shows
 * a yellow strip above it, or at the end when there is none. It rebuilds that strip only when the
 * target changes. dragLeave and drop remove the strip. drop reads the dragged object from
 * FdtWidgetTransfer and either moves the widget above the target plot or takes one series out of
 * an XY plot into a new XY plot. The SignalContainerListener is told after each highlight rebuild
 * and each drop.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.datalogger.livedisplay.SignalContainerEvent;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotWidget;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A drop listener for the plot widgets container area of the live display
 */
public class ContainerAreaDropTargetListener extends DropTargetAdapter {
    private static final transient Logger LOG = LoggerFactory.getLogger(ContainerAreaDropTargetListener.class);
    private PlotWidgetsContainer container;
    private SignalContainerListener signalContainerListener;
    protected Theme theme = null;
    /**
     * The yellow drop-position strip, a child of the container, or null when none is shown; at
     * most one exists at a time.
     */
    private Composite highlighter = null;
    /**
     * Plot the current strip sits above; null both when no strip exists and when the strip sits
     * after the last plot, which is why dragOver also checks highlighter for the null case.
     */
    private FdtPlotWidget lastLocationWidget = null;
    public ContainerAreaDropTargetListener(PlotWidgetsContainer container, SignalContainerListener signalContainerListener) {
        this.container = container;
        this.signalContainerListener = signalContainerListener;
        theme = ThemeFactory.getDefaultTheme();
    }
    
    
    
    @Override
    //draw the yellow highlight window
    public void dragOver(DropTargetEvent e) {
    	// DropTargetEvent coordinates are display-relative, matching the toDisplay positions the
    	// helper compares against.
    	FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, e.y);
    	boolean drawHighLight = false;
    	// Rebuild the highlight only when the target plot changes, or when pointing past the last
    	// plot with no highlight shown there yet, so ordinary mouse moves do not relayout the container.
    	if(locationWidget == null && (lastLocationWidget != null || highlighter == null)) {
    		drawHighLight = true;
        } else if(locationWidget != null && !locationWidget.equals(lastLocationWidget)) {
        	drawHighLight = true;
        }
        if(drawHighLight) {
        	// The old strip is disposed before a new one is made, so only one ever exists.
        	if(highlighter!=null) {
        		highlighter.dispose();
        		highlighter = null;
        		lastLocationWidget = null;
        	}
        	lastLocationWidget = locationWidget;
        	// A new Composite is appended as the container's last child, so without moveAbove it
        	// marks a drop after the last plot.
        	highlighter = new Composite(container, SWT.NONE);
        	highlighter.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
        	GridData gd = new GridData();
        	gd.grabExcessHorizontalSpace = true;
        	gd.horizontalAlignment = GridData.FILL; 
        	// The strip is at least 2 pixels high (DPI-scaled) and asks for 50.
        	gd.minimumHeight = DisplayScaling.scaleToDpiY(2);
        	gd.heightHint=DisplayScaling.scaleToDpiY(50);
        	highlighter.setLayoutData(gd);
        	if(locationWidget != null) {
        		highlighter.moveAbove((Control) locationWidget);
        	}
        	SignalContainerEvent event = new SignalContainerEvent(container);
        	signalContainerListener.signalAdded(event);
        	// Relayout of the container and its descendants gives the strip its space and shifts
        	// the plots below it.
        	container.layout(true, true);
        }
    }
    
  //start the drop process
    public void drop(DropTargetEvent event) {
    	// The strip is removed first so it is not the last child used as the moveBelow anchor, and
    	// the plot positions are measured without it.
    	if(highlighter!=null) {
    		highlighter.dispose();
    		highlighter = null;
    		lastLocationWidget = null;
    		container.layout(true, true);
    	}
    	FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, event.y);
    	
        Object obj = FdtWidgetTransfer.getData();

        if(obj  instanceof LiveDisplayXyPlotWidget) {
        	LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) FdtWidgetTransfer.getData();
            XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();
            // With no anchor nothing is moved, but the listener is still notified below.
            if(sourceXyPlotDragAnchor != null) {
	        	// Dragging by the primary anchor moves the whole widget; any other anchor takes
	        	// out just that anchor's series.
	        	if (sourceXyPlotDragAnchor.isPrimaryAnchor()) {
		            sourceXyPlotWidget.setMoved(false);
		            // A null target means the pointer is below every plot, so the widget goes
		            // after the container's last child.
		            if (locationWidget != null) {
		                ((Control) sourceXyPlotWidget).moveAbove((Control) locationWidget);
		            } else {
		                ((Control) sourceXyPlotWidget).moveBelow(container.getChildren()[container.getChildren().length - 1]);
		            }
	        	} else
	        	{
	                XyPlotSeries sourceXyPlotSeries = sourceXyPlotDragAnchor.getXyPlotSeries();
	                sourceXyPlotWidget.removeXyPlotSeries(sourceXyPlotSeries);
	                sourceXyPlotWidget.setMoved(true);
	                // The series carries its HmiSignal as custom data keyed by the HmiSignal class
	                // name.
	                HmiSignal hmiSignal = (HmiSignal)sourceXyPlotSeries.getCustomData(HmiSignal.class.getName());
	                
	                XyPlotSeries xyPlotSeries = sourceXyPlotSeries;
	                // Stores the signal's previous display type on the moved series before the
	                // signal is switched to XY.
	                xyPlotSeries.setCustomData("LAST_PLOT_TYPE", hmiSignal.getDisplayType());
	                hmiSignal.setDisplayType("XY");
	                XyPlotWidget newplot = container.createXYPlot(sourceXyPlotSeries);
		            
	                // Without a target plot, the new plot keeps the position createXYPlot gave it.
	                if (locationWidget != null) {
		                newplot.moveAbove((Control) locationWidget);
		            }
		            newplot.beep();
		            newplot.setSelection(true, true);
	        	}
            }
        } else if(obj  instanceof LiveDisplayPlots) {
        	LiveDisplayPlots sourcePlot = (LiveDisplayPlots)obj;
            sourcePlot.setMoved(false);
            if (locationWidget != null) {
                ((Control)sourcePlot).moveAbove((Control) locationWidget);
            } else {
                ((Control)sourcePlot).moveBelow(container.getChildren()[container.getChildren().length - 1]);
            }
        } else {
        	// Unsupported objects are only logged; the notification below still fires.
        	LOG.error("Unsupported type: " + obj);
        }
        SignalContainerEvent e = new SignalContainerEvent(container);
        signalContainerListener.signalAdded(e);
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);

        // Leaving the drop area removes the strip and restores the layout.
        if(highlighter!=null) {
        	highlighter.dispose();
        	highlighter = null;
        	lastLocationWidget = null;
        	container.layout(true, true);
        }
    }
    
    /**
     * Walks the children in order, skipping non-plot controls such as the strip, and returns the
     * first plot whose bottom edge is below y, or null if none is. Example: a plot whose top is at
     * display y 100 and is 200 high gives the threshold 101 + 200 = 301. So y = 300 returns it,
     * and y = 301 moves on to the next plot.
     */
    private FdtPlotWidget getWidgetBelowNewWidget(PlotWidgetsContainer container, int y) {
    	Control control;
    	FdtPlotWidget plot;
    	for(int i = 0; i < container.getChildren().length; i++) {
    		control = container.getChildren()[i];
    		if(control instanceof FdtPlotWidget) {
    			plot = ((FdtPlotWidget) container.getChildren()[i]);
    			Point location = ((Control) plot).toDisplay(1, 1);
	    		int locationy = location.y;
	    		int boundy = ((Control) plot).getSize().y;
	    		if(y < locationy + boundy) {
	    			return plot;
	    		}
	    	}
    	}
    	return null;
    
    
    }
}
