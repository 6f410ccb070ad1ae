/*
 * Histogram plot for the live display that ties each series to an HmiSignal kept in the series'
 * custom data and uses it for commanded-mode toggling, value stepping, modified display ranges and
 * IO-control failure flags. Series can be dragged to other plots: an SWT DragSource is attached to
 * each series anchor, series removals made during a drag are queued, and when the drag ends the
 * queue is either applied or discarded. After a successful drag the widget is also disposed if it
 * was marked moved. The drag state lives in static fields, so it is shared by every instance.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.histogram.HistogramArea;
import com.melbevan.fdt.hmi.core.widgets.histogram.HistogramWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.commands.ModifyPidValueCommand;
import com.melbevan.fdt.hmi.datalogger.commands.PidInOutCommandedModeCommand;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.user.config.SignalId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This widget extends HistogramWidget to add features required for the Live Display tool specific to
 * displaying histograms.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayHistogramWidget extends HistogramWidget implements LiveDisplayPlots, LiveDisplayWidget
{
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayHistogramWidget.class);
    /**
     * Static, so a drag from any histogram affects all of them. It is set true by dragSetData,
     * which SWT calls only when a drop target asks for the data, so it marks a completed drop
     * rather than a started drag.
     */
    private static boolean dragSuccess = false;
    /**
     * True from dragStart until dragFinished; while it is set, removeXyPlotSeries on any instance
     * queues the series instead of removing it.
     */
    private static boolean dragging = false;

    /**
     * Set from outside through setMoved and read in dragFinished to decide whether this whole
     * widget is disposed after a successful drag.
     */
    private boolean moved = false;
    /**
     * Vector gives synchronized add and remove; getOscStatusListeners hands out this live list,
     * not a copy.
     */
    private List<OscStatusListener> oscStatusListeners = new Vector<OscStatusListener>();
    private PlotTransformer plotTransformer;
    /**
     * Series whose removal was requested while a drag was running; dragFinished either removes
     * them or clears the list.
     */
    private List<XyPlotSeries> removedXyPlotSeries = new ArrayList<XyPlotSeries>();
    
    /**
     * Custom-data key for a Boolean kept per series; an absent value means the series is not in
     * commanded mode.
     */
    private static final String IN_COMMANDED_MODE = "inCommandedMode";

    // added to support In/Out I/O control
    private int pidInOutCommandCode = 0;

    /**
     * Instantiates a new fdt histogram widget.
     *
     * @param parent the parent
     * @param style the style
     * @param title the title
     * @param plotTransformer the plot transformer
     */
    public LiveDisplayHistogramWidget(Composite parent, int style, String title, PlotTransformer plotTransformer)
    {
        super(parent, style, title);
        this.plotTransformer = plotTransformer;
        // Only the per-series anchors, wired in addXyPlotSeries, act as drag sources.
        showPrimaryDragAnchor(false);
    }

    /*
     * Drag source listener for the series drag anchors of this plot
     */
    private static class PlotDragSourceListener extends DragSourceAdapter
    {
        private LiveDisplayHistogramWidget histogram = null;
        private XyPlotDragAnchor xyPlotDragAnchor = null;

        public PlotDragSourceListener(LiveDisplayHistogramWidget plot, XyPlotDragAnchor xyPlotDragAnchor)
        {
            this.histogram = plot;
            this.xyPlotDragAnchor = xyPlotDragAnchor;
        }

        @Override
        public void dragStart(DragSourceEvent event)
        {
            dragging = true;
            dragSuccess = false;
            // Puts the source plot and anchor in FdtWidgetTransfer so the drop target can find
            // which series is moving.
            FdtWidgetTransfer.setData(histogram);
            FdtWidgetTransfer.setXyPlotDragAnchor(xyPlotDragAnchor);
        }

        @Override
        public void dragFinished(DragSourceEvent event)
        {
            // Cleared before the loop so the removeXyPlotSeries calls below reach the superclass
            // instead of being queued again, which also keeps the list from growing while it is
            // iterated.
            dragging = false;
            // After a cancelled drag the deferred series are dropped from the queue.
            if (dragSuccess)
            {
                // Remove all the series on the earlier plot so that they are not referenced twice
                // since they will most likely be referenced by the plots where they ended up.
                for (XyPlotSeries xyPlotSeries : histogram.removedXyPlotSeries)
                {
                    histogram.removeXyPlotSeries(xyPlotSeries);
                }
                histogram.removedXyPlotSeries.clear();
                
                if(histogram.isMoved())
                {
                    Composite parent = histogram.getParent().getParent(); //Row composite
                    // Dispose first, then lay out the row composite so the remaining plots take up
                    // the freed space.
                    histogram.dispose();
                    parent.layout(true);
                }
            }
            else
            {
                histogram.removedXyPlotSeries.clear();
            }
        }

        @Override
        public void dragSetData(DragSourceEvent event)
        {
            dragSuccess = true;
            dragging = true;
        }
    }
    
    /*
     * Get Commanded Flag from single signal associated with this plot
     */
    @Override
    public boolean isCommandedEnable()
    {
        boolean ans = false;
        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        if (activeXyPlotSeries != null)
        {
            // The signal is stored under the HmiSignal class name; a series without one counts as
            // not commanded-enabled.
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null)
            {
                ans = hmiSignal.getIOControlEnabled();
            }
        }
        return ans;
    }

    /*
     * Increment or decrement the value of the DID signal of interessted value will be shifted one up or down with CTRL button key ans scroll wheel
     */
    @Override
    public boolean modifySignal(boolean incrementSigal)
    {
        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        boolean isSuccessful = false;

        if (activeXyPlotSeries != null)
        {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null)
            {
                 //-- Invoke the command to increment or decrement the response mod data
                ByteCollection newRawValue = hmiSignal.getModifiedRawValue(incrementSigal, false);
                SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(), hmiSignal.getSignalID(),
                        hmiSignal.getLsb(), hmiSignal.getMsb());
                ModifyPidValueCommand command = new ModifyPidValueCommand(incrementSigal, sigID, newRawValue);
                try
                {
                    // A thrown exception is logged and leaves isSuccessful false, so the caller
                    // sees the same result as for a refused command.
                    isSuccessful = CommandHelper.getCommandInvoker().invoke(command);
                } catch (Exception e)
                {
                    LOG.error("ModifyPidValueCommand failed: {}", e);
                }
            }
        }
        LOG.info("LiveDisplayHistogramWidget - Was modifySignal successful: {}", isSuccessful);
        return isSuccessful;
    }

    /*
     * Adds "#" or "=" to the titleString if the Commanded Input Support is enabled.
     */
    @Override
    public String getTitleString()
    {
        String titleString = super.getTitleString();

        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        // A series without IO control enabled gets no suffix. " =" marks commanded mode, and " #"
        // marks enabled but not in the mode, which includes the case where the flag was never set.
        if (activeXyPlotSeries != null && this.isCommandedEnable())
        {
            Boolean inCommandedMode = (Boolean) (activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE));
            if (inCommandedMode != null && inCommandedMode)
            {
                titleString = titleString + " =";
            }
            else
            {
                titleString = titleString + " #";
            }
        }
        return titleString;
    }
    
    @Override
    public int setCommandedMode(boolean newState)
    {
        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        if (activeXyPlotSeries != null)
        {
            Boolean inCommandedMode = (Boolean) (activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE));
            // The target state is the inverse of the stored flag: missing or false gives true, and
            // true gives false. The flag itself is not written here; setCommandedModeState does
            // that.
            boolean newButtonState = inCommandedMode == null || !inCommandedMode.booleanValue();

            LOG.info("Setting Commanded Mode to " + newButtonState);
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null)
            {              
                SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(), hmiSignal.getSignalID(),
                        hmiSignal.getLsb(), hmiSignal.getMsb());
                
                ByteCollection newValue = hmiSignal.getRawValue();
                // With no current raw value, the value from getModifiedRawValue is sent instead,
                // so the command always has bytes to write.
                if (newValue == null)
                {
                    /** Must mask the value also ! */
                    newValue = hmiSignal.getModifiedRawValue(false,true);
                }
                // Invoke the command to toggle the commanded mode
                PidInOutCommandedModeCommand command = new PidInOutCommandedModeCommand
                        (newButtonState, sigID, newValue,
                        new LiveDisplayWidgetCommandedModeCommandOriginator(this,hmiSignal));
                // SpecialSignal Support
                String param = CommonParamUtils.getSignalParameter(hmiSignal.getMDLItem(),"DATALOGGER_ALGORITHM");
                // The signal is passed as special only when its DATALOGGER_ALGORITHM parameter
                // equals STEP_THRU_VALUES, ignoring case.
                if(!param.isEmpty() && param.equalsIgnoreCase("STEP_THRU_VALUES")){
                    command.setSpecialSignal(hmiSignal);
                }
                
                pidInOutCommandCode = CommandUtil.invokeCommand(command);
                // Must update the titlles
                layout();
            }
        }
        // When there is no active series or no signal, nothing is invoked and the code stored by
        // the previous call is returned, which is 0 if there was none.
        return pidInOutCommandCode;
    }
    
    @Override
    public void setCommandedModeState(HmiSignal hmiSignal, boolean intoMode)
    {
        for (XyPlotSeries series : this.getXyPlotSeries()){
            HmiSignal seriesHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
            // Matched by reference identity, and only the first matching series is updated. The
            // signal's own button state is kept in step with the series flag.
            if (seriesHmiSignal == hmiSignal)
            {
                LOG.info("Setting commanded mode state to " + intoMode);
                series.setCustomData(IN_COMMANDED_MODE, intoMode);
                hmiSignal.setCommandButtonInCommandMode(intoMode);
                break;
            }
        }
    }

    /* 
     * Update the range and force a redraw of the histogram area.
     */
    @Override
    public void updateYRange()
    {
    	HistogramArea area = this.getArea();
    	// A disposed area cannot be redrawn, so the user is told through a popup instead.
    	if(!area.isDisposed())
    	{
			area.invalidate();
			area.recalcSizes();
			area.redraw();
    	} else
        {
            LOG.info("Unable to update the Range, histogramArea is disposed.");
            String[] message = {Translator.getMessage("fdt.rangeUpdate.issue")};
            SimplePopupRunnable.showPopup(Translator.getMessage("fdt.tool.issue"),
                    message,"fdt.ok", true);
        }
    }

    /* 
     * Change the plot type depending on the menu selection.
     */
    @Override
    public void transformPlotType(PlotSelectionType plotSelType)
    {
        // Selected plot type is XY Plot
        if (plotSelType == PlotSelectionType.XY)
        {
            // Plot types other than XY, BAR and DIGITAL fall through and leave the widget
            // unchanged.
            plotTransformer.transformToXyPlot(this);
        }
        else if (plotSelType == PlotSelectionType.BAR)
        {
            plotTransformer.transformToBargraph(this);
        }
        else if (plotSelType == PlotSelectionType.DIGITAL)
        {
            plotTransformer.transformToDigital(this);
        }
    }
    
    @Override
    public Double getModHighRange(){
        
    	Double modHighRange = null;
        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        if(activeXyPlotSeries != null){
        	HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            // Returns null unless the signal has a modified high bound, so callers can tell "no
            // override" from a numeric bound.
            if(hmiSignal != null && hmiSignal.isModifiedRangeHigh()) {
            	modHighRange = hmiSignal.getDisplayRangeHigh();
            } 
        }
        return modHighRange;
    }
    
    @Override
    public Double getModLowRange(){
        
    	Double modLowRange = null;
        XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
        if(activeXyPlotSeries != null){
        	HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            // Same rule as getModHighRange, applied to the low bound.
            if(hmiSignal != null && hmiSignal.isModifiedRangeLow()){
            	modLowRange = hmiSignal.getDisplayRangeLow();
            }
        }
        return modLowRange;
    }

	@Override
    public boolean isMoved()
    {
        return moved;
    }

    @Override
    public void setMoved(boolean moved) 
    {
        this.moved = moved;        
    }
    
    @Override
    public void addOscStatusListener(OscStatusListener listener)
    {
        oscStatusListeners.add(listener);
    }
    
    @Override
    public void removeOscStatusListener(OscStatusListener listener)
    {
        oscStatusListeners.remove(listener);
    }
    
    @Override
    public List<OscStatusListener> getOscStatusListeners() {
    	// Returns the live list, so changes made by callers affect which listeners are notified.
    	return oscStatusListeners;
    }
    
    @Override
    public boolean getCommandedModeState(){
    	boolean bAns = false;
    	 XyPlotSeries activeXyPlotSeries = this.getActiveXyPlotSeries();
         if (activeXyPlotSeries != null && this.isCommandedEnable())
         {
             Boolean inCommandedMode = (Boolean) (activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE));
             if(inCommandedMode != null){
            	 // False unless IO control is enabled and the flag is stored, which matches the
            	 // suffix rules in getTitleString.
            	 bAns = inCommandedMode.booleanValue();
            } 
         }
         return bAns;
    }

    /*
     * Adds an XyPlotSeries to the plot.
     *
     * A PlotDragSourceListener is attached to the drag anchor of the added series.
     */
    @Override
    public void addXyPlotSeries(XyPlotSeries xyPlotSeries)
    {
        super.addXyPlotSeries(xyPlotSeries);

        List<XyPlotDragAnchor> xyPlotDragAnchors = getSeriesDragAnchors();

        // Scans for the anchor created for this series. Only the first match gets a DragSource,
        // and a series with no anchor gets no drag support.
        for (XyPlotDragAnchor xyPlotDragAnchor : xyPlotDragAnchors)
        {
            if (xyPlotDragAnchor.getXyPlotSeries() == xyPlotSeries)
            {
                // Only moves are allowed and FdtWidgetTransfer is the only transfer type, so a
                // drop lands only on targets that accept that type.
                DragSource source = new DragSource(xyPlotDragAnchor.getDragSource(), DND.DROP_MOVE);
                source.setTransfer(new Transfer[]
                        { new FdtWidgetTransfer() });
                source.addDragListener(new PlotDragSourceListener(this, xyPlotDragAnchor));
                break;
            }
        }
    }

    @Override
    public void removeXyPlotSeries(XyPlotSeries xyPlotSeries)
    {
        // While any drag runs, removal is deferred so the series stays on this plot until the
        // outcome of the drop is known in dragFinished.
        if(!dragging) 
        {
            super.removeXyPlotSeries(xyPlotSeries);
        }
        else
        {
            removedXyPlotSeries.add(xyPlotSeries);
        }
        
    }
    
    @Override
    public void setIOControlFailFlag(boolean flag)
    {
        // Writes the failure flag to the active series' signal; a series without a signal is left
        // unchanged.
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if(hmiSignal != null) {
            hmiSignal.setIoControlFailureFlag(flag);
        }
    }
    
    @Override
    public boolean getIOControlFailFlag()
    {
        // Returns false when the active series has no signal.
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if(hmiSignal != null) {
            return hmiSignal.isIoControlFailureFlag();
        }
        return false;
    }

}
