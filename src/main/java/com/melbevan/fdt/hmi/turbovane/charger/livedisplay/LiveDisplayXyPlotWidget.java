package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotOptions;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotWidget;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Stream Plot Widget class.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayXyPlotWidget extends XyPlotWidget implements LiveDisplayPlots, LiveDisplayWidget {

    private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplayXyPlotWidget.class);

    /**
     * Static, so the state is shared by every plot of this class. A drag defers series removal
     * on the plot being dragged.
     */
    private static boolean dragSuccess = false;
    private static boolean dragging = false;

    /**
     * Series removed during a drag. They are taken off the plot in dragFinished, only if the drop
     * succeeded.
     */
    private List<XyPlotSeries> removedXyPlotSeries = new ArrayList<XyPlotSeries>();

    /**
     * Set by the drop target after series leave this plot. dragFinished reads it to decide whether
     * to dispose an emptied plot.
     */
    private boolean moved = false;

    /**
     * Get if the plot was moved. This occurs when the user drags and drops one plot into another.
     *
     * @return True if moved, else false.
     */
    @Override
    public boolean isMoved() {
        return moved;
    }

    /**
     * Set if the plot was moved. This occurs when the user drags and drops one plot into another.
     *
     * @param movedParam True if moved, else false
     */
    @Override
    public void setMoved(final boolean movedParam) {
        this.moved = movedParam;
    }

    /**
     * Constructs an instance of this class given its parent and style value describing its behavior and appearance.
     *
     * @param parent   matrix parent
     * @param style    SWT style
     * @param options  options for the XY plot widget
     */
    public LiveDisplayXyPlotWidget(final Composite parent, final int style, final XyPlotOptions options) {

        // Create plot
        super(parent, style, options);

        // Add DnD capability if enabled
        final XyPlotDragAnchor primaryDragAnchor = getPrimaryDragAnchor();

        // The primary anchor drags the whole plot. With no primary anchor, the plot itself cannot
        // be dragged.
        if (primaryDragAnchor != null) {
            final int operations = DND.DROP_MOVE;
            final DragSource source = new DragSource(primaryDragAnchor.getDragSource(), operations);
            // The source widget does not travel in the transfer. dragStart publishes it through
            // FdtWidgetTransfer's static setters.
            source.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
            source.addDragListener(new PlotDragSourceListener(this, primaryDragAnchor));
        }
    }

    private static class PlotDragSourceListener extends DragSourceAdapter {

        private LiveDisplayXyPlotWidget xyPlot = null;
        private XyPlotDragAnchor xyPlotDragAnchor = null;

        /**
         * Create the drag source listener.
         *
         * @param xyPlot           XY plot
         * @param xyPlotDragAnchor drag anchor
         */
        public PlotDragSourceListener(final LiveDisplayXyPlotWidget xyPlot, final XyPlotDragAnchor xyPlotDragAnchor) {
            this.xyPlot = xyPlot;
            this.xyPlotDragAnchor = xyPlotDragAnchor;
        }

        @Override
        public void dragStart(final DragSourceEvent event) {
            // Resets success so a previous drag's outcome does not carry over, and turns on
            // deferred removal for the drop.
            dragging = true;
            dragSuccess = false;
            // The drop target reads these back with getData and getXyPlotDragAnchor.
            FdtWidgetTransfer.setData(xyPlot);
            FdtWidgetTransfer.setXyPlotDragAnchor(xyPlotDragAnchor);
        }

        @Override
        public void dragFinished(final DragSourceEvent event) {
            // Must be cleared before the loop so the removeXyPlotSeries calls below reach super
            // instead of being queued again.
            dragging = false;
            // dragSetData only runs when a drop happens, so this flag marks a completed drop.
            if (dragSuccess) {
                for (XyPlotSeries xyPlotSeries : xyPlot.removedXyPlotSeries) {
                    xyPlot.removeXyPlotSeries(xyPlotSeries);
                }
                xyPlot.removedXyPlotSeries.clear();
                if (xyPlot.isMoved()) {
                    // For example, a plot whose only series was dropped onto another plot is
                    // disposed.
                    final boolean disposeXyPlot = (xyPlot.getXyPlotSeries().size() == 0);
                    if (disposeXyPlot) {
                        LOG.info("Disposing " + xyPlot);
                        // The grandparent is captured before dispose so it can be laid out
                        // afterwards.
                        final Composite parent = xyPlot.getParent().getParent();
                        xyPlot.dispose();
                        parent.layout(true);
                    }
                }
            } else {
                xyPlot.removedXyPlotSeries.clear();
            }
        }

        @Override
        public void dragSetData(final DragSourceEvent event) {
            // SWT calls this when the drop asks for data. Here it only records that the drop
            // happened.
            dragSuccess = true;
            dragging = true;
        }
    }

    /**
     * Is IO control enabled for the signal of this plot's active series?
     *
     * @return True if enabled, else false
     */
    public boolean isCommandedEnable() {
        // False when there is no active series or no HmiSignal is attached to it.
        boolean ans = false;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null) {
                ans = hmiSignal.getIOControlEnabled();
            }
        }
        return ans;
    }
    
    @Override
    public void addXyPlotSeries(final XyPlotSeries xyPlotSeries) {

        // Add series
        super.addXyPlotSeries(xyPlotSeries);

        // Define drag anchor from series, if configured
        final List<XyPlotDragAnchor> xyPlotDragAnchors = getSeriesDragAnchors();

        // Find the associated drag anchor
        for (XyPlotDragAnchor xyPlotDragAnchor : xyPlotDragAnchors) {
            // Only the anchor belonging to the series just added gets a drag source, so each
            // series is wired once.
            if (xyPlotDragAnchor.getXyPlotSeries() != xyPlotSeries) {
                continue;
            } else {
                // Add DnD capability
                final int operations = DND.DROP_MOVE;
                final DragSource source = new DragSource(xyPlotDragAnchor.getDragSource(), operations);
                source.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
                source.addDragListener(new PlotDragSourceListener(this, xyPlotDragAnchor));
                break;
            }
        }
    }

    @Override
    public void removeXyPlotSeries(final XyPlotSeries xyPlotSeries) {
        // While this plot is being dragged, removal is queued until dragFinished.
        if (!dragging || FdtWidgetTransfer.getData() != this) {
            super.removeXyPlotSeries(xyPlotSeries);
        } else {
            // Defer removal until the drag and drop operation is complete
            removedXyPlotSeries.add(xyPlotSeries);
        }
    }

    @Override
    public String getTitleString() {
        String titleString = super.getTitleString();
        
        //append description data to the title string.
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            if (isCommandedEnable()) {
                // Append "=" if in commanded mode, otherwise "#".
                Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
                // A missing inCommandedMode entry counts as not commanded.
                if (inCommandedMode != null && inCommandedMode.booleanValue()) {   //in commanded mode.  add equals.
                    titleString = titleString + " =";
                } else {    //not in commanded mode.  add pound sign (#)
                    titleString = titleString + " #";
                }
            }
        }
        
        return titleString;
    }

    @Override
    public Double getModHighRange() {
        
        // Stays null when there is no active series or the signal's high range is not modified.
        Double modHighRange = null;

        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null && hmiSignal.isModifiedRangeHigh()) {  //use multi-"mode" range....
                modHighRange = hmiSignal.getDisplayRangeHigh(); 
            }
        }

        return modHighRange;
    }

    @Override
    public Double getModLowRange() {
        // Stays null when there is no active series or the signal's low range is not modified.
        Double modLowRange = null;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null && hmiSignal.isModifiedRangeLow()) {  //use multi-"mode" range....
                modLowRange = hmiSignal.getDisplayRangeLow();
            }
        }
        return modLowRange;
    }

    public XyPlotArea getXyPlotArea() {
        return xyPlotArea;
    }
}
