/*
 * Handles drag-and-drop onto the plot container. While a drag moves over it, a yellow placeholder
 * composite marks where the drop will land: above the plot under the pointer, or at the end when
 * the pointer is below every plot. On drop the placeholder is removed first, and the dragged
 * object is handled by its type. A digital widget is turned back into a bar graph, histogram or XY
 * plot. A whole XY plot or plots widget is reordered. A single series dragged by a non-primary
 * anchor is split out into a new XY plot. The highlighter and lastLocationWidget fields carry the
 * placeholder state between dragOver calls, and drop and dragLeave clear them.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotWidget;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.datalogger.playback.UserChangedConfigurations;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.Arrays;
import java.util.List;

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
 * ContainerAreaDropTargetListener, the container area drop target listener
 * Drag and Drop Listener
 */
public class ContainerAreaDropTargetListener extends DropTargetAdapter {

    private static final transient Logger LOG = LoggerFactory.getLogger(ContainerAreaDropTargetListener.class);

    private PlotWidgetsContainer container;
    private SignalContainerListener signalContainerListener;
    protected Theme theme = null;
    /**
     * Placeholder composite shown during a drag; null when nothing is highlighted.
     */
    private Composite highlighter = null;
    /**
     * Plot the current highlighter sits above. It is null both when no highlighter exists and when
     * the highlighter sits at the end of the container, which is why dragOver also checks
     * highlighter for null.
     */
    private FdtPlotWidget lastLocationWidget = null;

    /**
     * Need to pass the container, so it can be modified as things are dropped
     * @param container - the container we are dropping onto
     */
    public ContainerAreaDropTargetListener(PlotWidgetsContainer container,
                                           SignalContainerListener signalContainerListener) {
        this.container = container;
        this.signalContainerListener = signalContainerListener;
        theme = ThemeFactory.getDefaultTheme();
    }

    /**
     * show highlighter on yellow colour
     */
    @Override
    public void dragOver(DropTargetEvent e) {
        // DropTargetEvent coordinates are display coordinates, matching the display-space bounds
        // used by getWidgetBelowNewWidget.
        FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, e.y);
        // The placeholder is rebuilt only when the target changes. Staying over the same plot, or
        // staying below all plots once the end highlighter exists, leaves the layout untouched.
        boolean drawHighLight = false;
        // Drag below every plot with no highlighter there yet: create one at the end of the container.
        if (locationWidget  == null && (lastLocationWidget != null || highlighter == null)) {
            drawHighLight = true;
        }
        else if (locationWidget != null && !locationWidget.equals(lastLocationWidget)) {
            // Over a plot other than the one already marked, e.g. moving from the first plot onto
            // the second.
            drawHighLight = true;
        }
        if (drawHighLight) {
            // Update the temporary "highlighter" composite...
            if (highlighter != null) {
                // The old placeholder is disposed rather than moved, so only one exists in the
                // container at a time.
                highlighter.dispose();
                highlighter = null;
                lastLocationWidget = null;
            }
            lastLocationWidget = locationWidget;
            // A new child is appended last, so with no plot under the pointer it already sits at
            // the end of the container.
            highlighter = new Composite(container, SWT.NONE);
            highlighter.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            // Height is scaled for screen DPI: a 50-unit hint and a 2-unit minimum.
            gd.minimumHeight = DisplayScaling.scaleToDpiY(2);
            gd.heightHint = DisplayScaling.scaleToDpiY(50);
            highlighter.setLayoutData(gd);
            if (locationWidget != null) {
                // Place the highlighter above the widget under the drag point...
                highlighter.moveAbove((Control) locationWidget);
            }

            // The listener is told on each placeholder rebuild, not only on drop.
            SignalContainerEvent event = new SignalContainerEvent(container);
            signalContainerListener.signalAdded(event);

            // Lays out the container and all its descendants so the new placeholder takes its
            // space at once.
            container.layout(true, true);
        }
    }

    @Override
    public void drop(DropTargetEvent event) {

        // The placeholder is disposed before the target is looked up, so it can never be the last
        // child when a widget is moved below the last child further down.
        if (highlighter != null) {
            // Remove highlighting...
            highlighter.dispose();
            highlighter = null;
            lastLocationWidget = null;
            container.layout(true, true);
        }
        UserChangedConfigurations userConfig = new UserChangedConfigurations();
        // Null here means the drop fell below every plot, and the new or moved widget goes at the
        // end.
        FdtPlotWidget locationWidget = getWidgetBelowNewWidget(container, event.y);
        HmiSignal signal = null;
        // The dragged object is read from FdtWidgetTransfer rather than from the event, and the
        // branch is chosen by its runtime type.
        Object obj = FdtWidgetTransfer.getData();
        
        if (obj instanceof DigitalWidget) { 
        	LiveDisplayDigitalWidget dw = (LiveDisplayDigitalWidget)FdtWidgetTransfer.getData();
        	XyPlotSeries xyPlotSeries = dw.getActiveXyPlotSeries();
        	// The signal is stored in the series' custom data under HmiSignal's class name.
        	signal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        	String[] displayTypes = signal.getDisplayTypeSupported();
        	if(displayTypes != null) {
	        	List<String> displayTypesList = Arrays.asList(displayTypes); 
	            // XY support is tested against the translated plot-type label, so displayTypes is
	            // compared as localized text.
	            boolean displayTypeXY = displayTypesList.contains(Translator.getMessage("datalogger.settings.plots.plottype.xy"));
	            if (!displayTypeXY) {
	                LOG.info("Cannot be moved to XY plot as it is not a supported display type");
	                // A refused drop leaves the digital widget where it was and reselects it.
	                dw.setMoved(false);
	                dw.setSelection(true, true);
	            } else {
	            	dw.setMoved(true);
		            // LAST_PLOT_TYPE holds the display type the series had before it became
		            // digital; the digital container's drop sets it. BAR and HISTO match ignoring
		            // case, and anything else, including a missing value read as an empty string,
		            // recreates an XY plot.
		            String type = (xyPlotSeries.getCustomData("LAST_PLOT_TYPE") == null) ? "" : 
		                (String)xyPlotSeries.getCustomData("LAST_PLOT_TYPE");
		            Object o;
		            if ("BAR".equalsIgnoreCase(type)) {
		                o = container.createBargraph(xyPlotSeries);
		            } else if ("HISTO".equalsIgnoreCase(type)) {
		                o = container.createHistogram(xyPlotSeries);
		            } else {
		                o = container.createXYPlot(xyPlotSeries);
		                if(xyPlotSeries.getXyPlotSeriesHSS() != null) {
		                	// Only the XY-plot case passes the series' high speed series on
		                	// through digitalToXyHSS.
		                	container.digitalToXyHSS(xyPlotSeries.getXyPlotSeriesHSS());
		                }
		            }
				
		            // With no plot under the drop point, the new widget keeps the position the
		            // container gave it.
		            if (locationWidget != null) {
		            	((PlotsWidget) o).moveAbove((Control) locationWidget);
		            }
		            // In playback the choice is saved per signal ID with widget type XY, the
		            // signal's order and the series' Y range. The container's order map is then
		            // pushed to PlaybackLayout.
		            if(container.isPlayback()){
		            	userConfig.setWidgetType(WidgetType.XY);
		            	userConfig.setOrder(container.getWidgetOrder(signal));
		            	userConfig.setHighRange(xyPlotSeries.getYMax());
		            	userConfig.setLowRange(xyPlotSeries.getYMin());
		            	PlaybackLayout.getUserSignalConfig().put(signal.getSignalID(), userConfig);
		            	PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), false);
		            }
		            ((PlotsWidget) o).beep();
		            ((PlotsWidget) o).setSelection(true, true);
        		}
        	} 
        } else if (obj instanceof LiveDisplayXyPlotWidget) {
            LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) FdtWidgetTransfer.getData();
            XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();
            if (sourceXyPlotDragAnchor != null) {
                // The primary anchor drags the whole plot, so the plot is only reordered. With no
                // plot under the drop point it moves below the current last child.
                if(sourceXyPlotDragAnchor.isPrimaryAnchor()==true){
                    sourceXyPlotWidget.setMoved(false);
                    if (locationWidget != null) {
                    	((Control) sourceXyPlotWidget).moveAbove((Control) locationWidget);
                    } else {
                    	((Control) sourceXyPlotWidget).moveBelow(container.getChildren()[container.getChildren().length - 1]);
                    }
                } else {
                  // Any other anchor carries one series, which is detached from its plot into a
                  // new XY plot.
                  XyPlotSeries sourceXyPlotSeries = sourceXyPlotDragAnchor.getXyPlotSeries();
                  sourceXyPlotWidget.removeXyPlotSeries(sourceXyPlotSeries);
                  //tracking the state of moved xyplot
                  sourceXyPlotWidget.setMoved(true);
                  HmiSignal hmiSignal = (HmiSignal)sourceXyPlotSeries.getCustomData(HmiSignal.class.getName());

                  XyPlotSeries xyPlotSeries = sourceXyPlotSeries;
                  // Records the display type the signal had before this move, so a later drop can
                  // look it up under LAST_PLOT_TYPE.
                  xyPlotSeries.setCustomData("LAST_PLOT_TYPE", hmiSignal.getDisplayType());

                  hmiSignal.setDisplayType("XY");
                  XyPlotWidget newplot = container.createXYPlot(sourceXyPlotSeries);
                  if (locationWidget != null) {
                	  newplot.moveAbove((Control) locationWidget);
                  }
                  if(container.isPlayback()){
                	  	userConfig.setWidgetType(WidgetType.XY);
		            	userConfig.setOrder(container.getWidgetOrder(hmiSignal));
		            	userConfig.setHighRange(xyPlotSeries.getYMax());
		            	userConfig.setLowRange(xyPlotSeries.getYMin());
		            	PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
		            	PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), false);
	            	}
	            newplot.beep();
	            newplot.setSelection(true, true);
                }
            }
        } else if (obj instanceof LiveDisplayPlots) {
            // A plots widget is only reordered, in the same way as a whole XY plot.
            LiveDisplayPlots sourcePlot = (LiveDisplayPlots) obj;
            sourcePlot.setMoved(false);
            if (locationWidget != null) {
            	((Control) sourcePlot).moveAbove((Control) locationWidget);
            } else {
            	((Control) sourcePlot).moveBelow(container.getChildren()[container.getChildren().length - 1]);
            }
        } else {
            // Unrecognised data is only logged; the listener below is still notified.
            LOG.error("Unsupported type: " + obj);
        }
        // Reached after every branch, including refused and unsupported drops.
        SignalContainerEvent e = new SignalContainerEvent(container);
        signalContainerListener.signalAdded(e);
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);
        // Leaving the container removes the placeholder, so it does not linger when the drag ends
        // elsewhere.
        if (highlighter != null) {
            // Remove highlighting...
            highlighter.dispose();
            highlighter = null;
            lastLocationWidget = null;
            container.layout(true, true);
        }
    }

    /**
     * Calculate the widget below the plot widget
     * @param container the widget drop container
     * @param y, the drop target event y value
     * @return the plot widget below the drop point
     */
    private FdtPlotWidget getWidgetBelowNewWidget(PlotWidgetsContainer container, int y) {

        // Determine the plot below where the new widget was dropped...
        for (int i = 0; i < container.getChildren().length; i++) {
            // Children are scanned top to bottom in container order, and non-plot children such as
            // the placeholder are skipped.
            Control control = container.getChildren()[i];
            if (control instanceof FdtPlotWidget) {
                FdtPlotWidget plot = (FdtPlotWidget) container.getChildren()[i];
                // Top of the plot in display coordinates
                Point location = ((Control) plot).toDisplay(1, 1);
                // toDisplay(1, 1) gives the point one pixel inside the plot's top-left corner in
                // display coordinates, matching the event's y.
                int locationy = location.y;

                // Now determine the bounds to compare
                int boundy = ((Control) plot).getSize().y;

                // Drop point above the lower bound?
                if (y < locationy + boundy) {
                    // The first plot whose bottom edge lies below y is returned. E.g. a plot with
                    // top 100 and height 200 is returned for y 250 but skipped for y 320. A y
                    // above the first plot also returns that first plot.
                    return plot;
                }
            }
        }
        return null;
    }
}
