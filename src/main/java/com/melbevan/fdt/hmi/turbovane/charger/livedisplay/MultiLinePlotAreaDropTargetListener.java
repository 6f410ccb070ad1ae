package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multi Line Plot Area DropTarget Listener.
 */
public class MultiLinePlotAreaDropTargetListener extends DropTargetAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(MultiLinePlotAreaDropTargetListener.class);
    private LiveDisplayXyPlotWidget targetXyPlotWidget;
    private PlotWidgetsContainer container; //checkstyle
    private static final String TOO_MANY_PLOTS = "Target XY plot is full";

    /**
     * Constructor
     * param container PlotWidgets Container
     * param targetXyPlotWidget Multi Line Live Display XY Plot Widget
     */
    public MultiLinePlotAreaDropTargetListener(final PlotWidgetsContainer container,
            final LiveDisplayXyPlotWidget targetXyPlotWidget) {
        this.container = container;
        this.targetXyPlotWidget = targetXyPlotWidget;
    }

    /**
     * Constructor for a plot that stands in another tool's container, which the drop does not use.
     * param container the container the plot stands in
     * param targetXyPlotWidget Multi Line Live Display XY Plot Widget
     */
    public MultiLinePlotAreaDropTargetListener(final Composite container,
            final LiveDisplayXyPlotWidget targetXyPlotWidget) {
        this.targetXyPlotWidget = targetXyPlotWidget;
    }

    /**
     * Handles a drop onto the target plot.
     * param event DropTargetEvent
     */
    public void drop(DropTargetEvent event) {
        // If drop trace is disabled, return
        if (LiveDisplayHelper.isStaticSignalsPresent()) {
            return;
        }
        // The highlight is cleared before any of the early exits below.
        targetXyPlotWidget.removeDragHighlight();

        final int targetCapacity = targetXyPlotWidget.getXyPlotSeriesCapacity();
        final int numTargetSeries = targetXyPlotWidget.getXyPlotSeries().size();

        // The dragged object comes from FdtWidgetTransfer's static slot set in dragStart, not from
        // the event.
        final Object obj = FdtWidgetTransfer.getData();
        HmiSignal hmiSignal = null;
        
        if (obj instanceof LiveDisplayXyPlotWidget) {

            final LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) obj;

            XyPlotSeries xyPlotSeries = sourceXyPlotWidget.getActiveXyPlotSeries();
            hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
            
            // See if the user is doing a drag and drop inside the current plot
            if (sourceXyPlotWidget == targetXyPlotWidget) {
                // A drop onto the same plot leaves moved unset, so dragFinished does not dispose
                // it.
                return;
            }
            moveToTargetPlot(targetCapacity, numTargetSeries, sourceXyPlotWidget);
        } else if (obj instanceof FdtPlotWidget) {

            // User has dragged the entire plot container and dropped it into this plot
            final FdtPlotWidget sourcePlotWidget = (FdtPlotWidget) obj;

            LOG.info("Moving all series.");
            

            // Move all traces over to the new plot
            final List<XyPlotSeries> sourceXyPlotSeriesList =
                    new ArrayList<XyPlotSeries>(sourcePlotWidget.getXyPlotSeries());
            // All or nothing. For example, capacity 4 with 3 series already present and 2 incoming
            // gives 5 > 4, so nothing moves.
            if ((numTargetSeries + sourceXyPlotSeriesList.size()) <= targetCapacity) {
                for (XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    sourcePlotWidget.removeXyPlotSeries(xyPlotSeries);
                }
                for (XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    targetXyPlotWidget.addXyPlotSeries(xyPlotSeries);
                }
                ((LiveDisplayPlots) sourcePlotWidget).setMoved(true);
                targetXyPlotWidget.setSelection(true, true);
            } else {
                LOG.info(TOO_MANY_PLOTS);
            }
        } else {
            LOG.error("Unsupported type: " + obj);
        }
    }

    private void moveToTargetPlot(final int targetCapacity, final int numTargetSeries,
            final LiveDisplayXyPlotWidget sourceXyPlotWidget) {
        // Move existing trace over to this plot
        final XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();
        // Without a published anchor, nothing is moved.
        if (sourceXyPlotDragAnchor != null) {
            final List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>();
            if (sourceXyPlotDragAnchor.isPrimaryAnchor()) {
                LOG.info("Drag source is a primary anchor, moving all series.");
                sourceXyPlotSeriesList.addAll(sourceXyPlotWidget.getXyPlotSeries());
            } else {
                LOG.info("Drag source is a series anchor, moving single series.");
                sourceXyPlotSeriesList.add(sourceXyPlotDragAnchor.getXyPlotSeries());
            }
            // Same all-or-nothing capacity check as the whole-container case.
            if ((numTargetSeries + sourceXyPlotSeriesList.size()) <= targetCapacity) {
                for (XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    // The source defers these removals while dragging, so for a moment the series
                    // sit in both plots until dragFinished.
                    sourceXyPlotWidget.removeXyPlotSeries(xyPlotSeries);
                }
                for (XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    targetXyPlotWidget.addXyPlotSeries(xyPlotSeries);
                }
                // Lets dragFinished dispose the source once it has no series left.
                sourceXyPlotWidget.setMoved(true);
                targetXyPlotWidget.setSelection(true, true);
            } else {
                LOG.info(TOO_MANY_PLOTS);
            }
        }
    }

    /**
     * Override DropOver by DropTargetAdapter.dragOver.
     * param e DropTargetEvent
     */
    public void dragOver(final DropTargetEvent e) {
        // If drop trace is disabled, return
        if (LiveDisplayHelper.isStaticSignalsPresent()) {
            return;
        }
        final int targetCapacity = targetXyPlotWidget.getXyPlotSeriesCapacity();
        final int numTargetSeries = targetXyPlotWidget.getXyPlotSeries().size();

        // A full target gets no highlight. A drop on it still runs, and drop logs TOO_MANY_PLOTS.
        if (numTargetSeries < targetCapacity) {
            targetXyPlotWidget.addDragHighlight();
        }
    }

    /**
     * Override DragLeave by DropTargetAdapter.dragLeave.
     * param event DropTargetEvent
     */
    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);
        targetXyPlotWidget.removeDragHighlight();
    }
}
