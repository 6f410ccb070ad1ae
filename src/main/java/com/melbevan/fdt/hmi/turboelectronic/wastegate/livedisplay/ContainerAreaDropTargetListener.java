/*
 * Handles drag-and-drop of plot widgets and single plot series inside a PlotWidgetsContainer.
 * While dragging, a yellow bar marks the insert point above the plot under the cursor, or after
 * all plots. That bar and the plot it marks are held in highlighter and lastLocationWidget, which
 * dragOver replaces and drop and dragLeave clear. On drop, the dragged object is either moved, or
 * has one series split off into a new XY plot. The SignalContainerListener is told through
 * signalAdded after each bar rebuild and each drop.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.datalogger.livedisplay.SignalContainerEvent;
import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.LiveDisplayXyPlotWidget;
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
 * Drop target listener associated with the container area.
 */
public class ContainerAreaDropTargetListener extends DropTargetAdapter {
    /**
     * Used only to report dropped objects of unsupported types.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(ContainerAreaDropTargetListener.class);

    private PlotWidgetsContainer container;
    private SignalContainerListener signalContainerListener;
    protected Theme theme = null;
    /**
     * The insert-point bar added as a child of the container; null whenever no bar is shown.
     */
    private Composite highlighter = null;
    /**
     * The plot the current bar sits above; null when the bar is at the end or absent.
     */
    private FdtPlotWidget lastLocationWidget = null;
    /**
     * Constructor.
     * 
     * @param container the container holding the plot widgets
     * @param signalContainerListener listener notified when the container changes
     */
    public ContainerAreaDropTargetListener(PlotWidgetsContainer container, SignalContainerListener signalContainerListener) {
        this.container = container;
        this.signalContainerListener = signalContainerListener;
        theme = ThemeFactory.getDefaultTheme();
    }
    
    /**
     * {@inheritDoc}
     */
    public void dragOver(DropTargetEvent e) {
        // The bar is rebuilt only when the widget under the cursor changes, or once when the
        // cursor moves below all plots and no bar is shown there yet.
        FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, e.y);
        boolean drawHighLight = false;
        if (locationWidget == null && (lastLocationWidget != null || highlighter == null)) {
            drawHighLight = true;
        } else if (locationWidget != null && !locationWidget.equals(lastLocationWidget)) {
            drawHighLight = true;
        }
       
        if (drawHighLight) {
            // The old bar is disposed before a new one is made, so at most one bar exists at a
            // time.
            if (highlighter != null) {
                highlighter.dispose();
                highlighter=null;
                lastLocationWidget = null;
            }
            lastLocationWidget = locationWidget;
            // A new child is appended last, so without the moveAbove below it marks an insert
            // after all plots.
            highlighter = new Composite(container, SWT.NONE);
            highlighter.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            // Sizes are scaled to the screen DPI, with a 2-pixel minimum and a 50-pixel preferred
            // height before scaling.
            gd.minimumHeight = DisplayScaling.scaleToDpiY(2);
            gd.heightHint = DisplayScaling.scaleToDpiY(50);
            highlighter.setLayoutData(gd);
            if (locationWidget != null) {
                highlighter.moveAbove((Control) locationWidget);
            }
            // The listener hears signalAdded on every bar rebuild, not only on drops.
            SignalContainerEvent event = new SignalContainerEvent(container);
            signalContainerListener.signalAdded(event);
            // The new bar and its position only become visible after this full relayout.
            container.layout(true, true);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void drop(DropTargetEvent event) {
        // The bar is removed and the layout redone before the target is found, so its height no
        // longer shifts the plot positions that getWidgetBelowNewWidget measures.
        if (highlighter != null) {
            highlighter.dispose();
            highlighter=null;
            lastLocationWidget = null;
            container.layout(true, true);
        }        

        // Calculate where widget is to be dropped.
        FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, event.y);

        // The dragged object is read from FdtWidgetTransfer, not from the event data.
        Object obj = FdtWidgetTransfer.getData();
        if (obj instanceof LiveDisplayXyPlotWidget) {
            LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) FdtWidgetTransfer.getData();
            XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();
            // With no anchor nothing moves, but the listener is still notified below.
            if (sourceXyPlotDragAnchor != null) {
                
                // A primary anchor moves the whole plot widget; any other anchor detaches just its
                // series.
                if (sourceXyPlotDragAnchor.isPrimaryAnchor()) {
                    sourceXyPlotWidget.setMoved(false);
                    if (locationWidget != null) {
                        ((Control) sourceXyPlotWidget).moveAbove((Control) locationWidget);
                    } else {
                        ((Control) sourceXyPlotWidget).moveBelow(container.getChildren()[container.getChildren().length - 1]);
                    }
                } else {
                    XyPlotSeries sourceXyPlotSeries = sourceXyPlotDragAnchor.getXyPlotSeries();
                    sourceXyPlotWidget.removeXyPlotSeries(sourceXyPlotSeries);
                    sourceXyPlotWidget.setMoved(true);
                    // createSeries in the widget container stores the HmiSignal under this
                    // class-name key, which lets the series be traced back to its signal.
                    HmiSignal hmiSignal = (HmiSignal) sourceXyPlotSeries.getCustomData(HmiSignal.class.getName());
                    
                    XyPlotSeries xyPlotSeries = sourceXyPlotSeries;
                    // The moved series records the signal's previous display type before that
                    // type becomes "XY".
                    xyPlotSeries.setCustomData("LAST_PLOT_TYPE", hmiSignal.getDisplayType());
                    hmiSignal.setDisplayType("XY");
                    // The new plot is repositioned only when a target plot exists; otherwise it
                    // stays where createXYPlot puts it.
                    XyPlotWidget newplot = container.createXYPlot(sourceXyPlotSeries);
                    if (locationWidget != null) {
                        newplot.moveAbove((Control) locationWidget);
                    }
                    
                    newplot.beep();
                    newplot.setSelection(false, true);
                    newplot.getXyPlotArea().redraw();
                }
            }    
            
        } else if (obj instanceof LiveDisplayPlots) {
            // A LiveDisplayPlots widget is reordered the same way as a primary-anchor drag.
            LiveDisplayPlots sourcePlot = (LiveDisplayPlots) obj;
            
            sourcePlot.setMoved(false);
            if (locationWidget != null) {
                ((Control) sourcePlot).moveAbove((Control) locationWidget);
            } else {
                ((Control) sourcePlot).moveBelow(container.getChildren()[container.getChildren().length - 1]);
            }
        } else {
            // The drop is logged and nothing moves, yet the listener is still notified.
            LOG.error("Unsupported type: " + obj);
        }

        // Runs after every drop, whichever branch was taken.
        SignalContainerEvent e = new SignalContainerEvent(container);
        signalContainerListener.signalAdded(e);
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        // Leaving the area removes any bar and relays out the container, so no marker is left
        // behind.
        super.dragLeave(event);
        if (highlighter != null) {
            highlighter.dispose();
            highlighter=null;
            lastLocationWidget = null;
            container.layout(true, true);
        }        
    }
    
    /**
     * Walks the container's children in order, skips any that are not FdtPlotWidget (such as the
     * bar), and returns the first plot whose bottom edge in display coordinates lies below y,
     * which SWT gives in display coordinates. Example: a plot whose point (1,1) maps to display y
     * 101 and is 200 high has a limit of 301, so y 250 returns it and y 310 moves on. Returns null
     * when y lies below every plot.
     */
    private FdtPlotWidget getWidgetBelowNewWidget(PlotWidgetsContainer container, int y) {

        for (int i = 0; i < container.getChildren().length; i++) {
            Control control = container.getChildren()[i];
            if (control instanceof FdtPlotWidget) {
                FdtPlotWidget plot = (FdtPlotWidget) container.getChildren()[i];
                Point location = ((Control) plot).toDisplay(1, 1);
                int locationy = location.y;
                int boundy = ((Control) plot).getSize().y;

                // Only the bottom edge is tested, so a y above a plot's top still picks the first
                // plot in child order whose bottom lies below it.
                if (y < locationy + boundy) {
                    return plot;
                }
            }
        }
        return null;
    }
}
