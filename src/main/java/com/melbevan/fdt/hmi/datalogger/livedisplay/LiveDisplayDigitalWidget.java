package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.commands.ModifyPidValueCommand;
import com.melbevan.fdt.hmi.datalogger.commands.PidInOutCommandedModeCommand;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.user.config.SignalId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A widget for displaying one or more time varying live display data values.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayDigitalWidget extends DigitalWidget implements LiveDisplayWidget {
    private static final transient Logger LOG = LoggerFactory.getLogger(LiveDisplayDigitalWidget.class);

    /**
     * Shared by every instance: each drag start resets it, and it is set only when the drop side
     * asks for the data. dragFinished reads it to tell a completed drop from a cancelled one.
     */
    private static boolean dragSuccess = false;

    /**
     * flag used during drag and drop to keep track of whether the widget has already been moved to another location.
     * This is needed to determine whether to actually dispose the widget when the drop is complete.
     */
    private boolean moved = false;
    private List<OscStatusListener> oscStatusListeners = new Vector<>();
    private PlotTransformer plotTransformer;
    private int pidInOutCommandCode = 0;

    /**
     * Constructor
     * @param parent              parent of the widget
     * @param style               style of the widget
     * @param title               title of the widget
     * @param plotTransformer     transformer used to switch the plot type
     * @param xyPlotSeries        {@link XyPlotSeries}
     */
    public LiveDisplayDigitalWidget(Composite parent, final int style, final String title,
            PlotTransformer plotTransformer, XyPlotSeries xyPlotSeries) {
        super(parent, style, title, xyPlotSeries);
        this.plotTransformer = plotTransformer;
        // Only a move is offered, so a drop relocates the widget rather than copying it.
        final int operations = DND.DROP_MOVE;
        Transfer[] transferTypes = new Transfer[]{ new FdtWidgetTransfer() };
        // One listener serves every anchor, so a drag from any anchor moves this same widget.
        final DigitalDragSourceListener digitalDragSourceListener = new DigitalDragSourceListener(this);

        for (Control anchor : getAnchorWidgets()) {
            final DragSource source = new DragSource(anchor, operations);
            source.setTransfer(transferTypes);
            source.addDragListener(digitalDragSourceListener);

        }


        // After disposal plotTransformer is null, so transformPlotType must not be called on a
        // disposed widget.
        this.addDisposeListener(new DisposeListener() {            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                LiveDisplayDigitalWidget.this.widgetDisposed();      
            }
        });
        // Static signals are shown with an orange background
        if (getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName()) instanceof HmiStaticSignal) {
            this.noRangeBgColor = theme.getColor(ThemeItem.ORANGE_COLOR);
            this.noRangeFgColor = theme.getColor(ThemeItem.BLACK_COLOR);
            refreshValue(true);
        }
    }
    
    /**
     * Releases the plot transformer reference on disposal.
     */
    private void widgetDisposed() {
        this.plotTransformer = null;
    }

    @Override
    public void addXyPlotSeries(final XyPlotSeries xyPlotSeries) {
        super.addXyPlotSeries(xyPlotSeries);
    }

    /**
     * If the widget has been moved, returns true
     */
    public boolean isMoved() {
        return moved;
    }

    /**
     * Sets a flag indicating that the widget is moved, used during drag and drop.
     *
     * @param moved new value for the flag
     */
    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    /**
     * @return true if the widget is IO controllable.
     */
    @Override
    public boolean isCommandedEnable() {
        // Returns false when the active series carries no signal.
        boolean ans = false;
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            ans = hmiSignal.getIOControlEnabled();
        }
        return ans;
    }

    // Increments the signal value if incrementedSignal is true, otherwise decrements it.
    @Override
    public boolean modifySignal(boolean incrementedSignal) {
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        boolean isSuccessful = false;
        if (hmiSignal != null) {
            ByteCollection newRawValue = hmiSignal.getModifiedRawValue(incrementedSignal, false);
            SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(),
                    hmiSignal.getSignalID(), hmiSignal.getLsb(), hmiSignal.getMsb());
            ModifyPidValueCommand command = new ModifyPidValueCommand(incrementedSignal, sigID, newRawValue);
            try {
                isSuccessful = CommandHelper.getCommandInvoker().invoke(command);
            } catch (Exception e) {
                // On failure isSuccessful stays false, and that is what is returned.
                LOG.error("ModifyPidValueCommand failed: {}", e);
            }
        }
        // Logged on every call, including when no signal is attached and no command was sent.
        LOG.info("LiveDisplayDigitalWidget - Was modifySignal successful: {}", isSuccessful);
        return isSuccessful;
    }

    /**
     * Sets the commanded mode state of this object. If the newState is true, enable IO control, if false, disable IO control.
     * @param newState - true if in commanded mode, false if operating in normal mode.
     * @return pidInOutCommandCode
     */
    @Override
    public int setCommandedMode(boolean newState) {
        HmiSignal hmiSignal = (HmiSignal) this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(),
                    hmiSignal.getSignalID(), hmiSignal.getLsb(), hmiSignal.getMsb());
            ByteCollection newValue = null;
            // VW_GGDS specs do not use the current raw value as the initial IO control value.
            if (!hmiSignal.getMDLItem().getSpec().contains("VW_GGDS")) {
                newValue = hmiSignal.getRawValue();
            }
            // This fallback covers both VW_GGDS specs and signals whose current raw value is null.
            if (newValue == null) {
                newValue = hmiSignal.getModifiedRawValue(false, true);
            }
            PidInOutCommandedModeCommand command = new PidInOutCommandedModeCommand(newState, sigID, newValue,
                    new LiveDisplayWidgetCommandedModeCommandOriginator(this, hmiSignal));
            // populate the specialSignal field if the step-through-values algorithm is selected.
            String param = CommonParamUtils.getSignalParameter(hmiSignal.getMDLItem(), "DATALOGGER_ALGORITHM");
            if (!param.isEmpty() && param.equalsIgnoreCase("STEP_THRU_VALUES")) {
                command.setSpecialSignal(hmiSignal);
            }
            try {
                // If the command throws, pidInOutCommandCode keeps its previous value, and the
                // title is refreshed anyway.
                this.pidInOutCommandCode = (int)CommandUtil.invokeCommand(command, true);
            } catch (Exception e) {
                LOG.error("Error in gain I/O control with Initial Value",e);
            }
            safeUpdateTitle();
        }
        // With no signal attached, nothing is sent and the last stored code is returned (0 if none
        // was ever set).
        return pidInOutCommandCode;
    }
    
    private void safeUpdateTitle() {
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            // The update is posted to the UI thread, so callers on any thread may use this.
            display.asyncExec(new Runnable() {
                public void run() {
                    // The widget can be disposed between posting and running, so this check is
                    // needed.
                    if (!isDisposed()) {
                        updateTitle();
                    }
                }
            }); 
        }
    }


    @Override
    public String getTitleString() {
        // Appends the commanded mode marker to the title of IO controllable signals.
        String titleString = super.getTitleString();
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        // Only IO-controllable signals get a marker: " =" in commanded mode, " #" otherwise. For
        // example "Speed" becomes "Speed =" or "Speed #". A missing state counts as not commanded.
        if (activeXyPlotSeries != null && isCommandedEnable()) {
            Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
            if (inCommandedMode != null && inCommandedMode) {
                titleString += " =";
            } else {
                titleString += " #";
            }
        }
        
        return titleString;
    }

    private static class DigitalDragSourceListener extends DragSourceAdapter {
        private LiveDisplayDigitalWidget digital = null;

        /**
         * Constructor
         */
        public DigitalDragSourceListener(LiveDisplayDigitalWidget widget) {
            this.digital = widget;
        }

        public void dragStart(DragSourceEvent event) {
            // Setting doit to false makes SWT cancel the drag, so no data is set and nothing is
            // disposed.
            if (!CommonLiveDisplayScreen.isDraggable()) {
                event.doit = false;
                return;
            }
            // Clears the result of any earlier drag, from this or any other widget, before this
            // one begins.
            dragSuccess = false;
            FdtWidgetTransfer.setData(this.digital);
        }

        /**
         * This drop listener is called when widget has been dropped on to a Column only if  the widget as been dropped to another Column.
         * It removes the dragged widget from the current column and the Column is layouted.
         */
        public void dragFinished(DragSourceEvent event) {
            // The widget is disposed only when the drop side took the data and the target marked
            // it moved. A cancelled drag, or a drop that did not move it, leaves it where it was.
            if (dragSuccess && this.digital.isMoved()) {
                // The parent is read before dispose() because SWT throws on getParent() of a
                // disposed widget. It is then re-laid out to close the gap.
                final Composite parent = this.digital.getParent();
                this.digital.dispose();
                parent.layout(true);
            }
        }

        public void dragSetData(DragSourceEvent event) {
            dragSuccess = true;
        }
    }

    @Override
    public void setCommandedModeState(HmiSignal hmiSignal, boolean intoMode) {
        for (XyPlotSeries series : getXyPlotSeries()) {
            HmiSignal seriesHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
            // Matches by identity, and only the first series holding this exact signal is updated.
            // The title is still refreshed when none matches.
            if (seriesHmiSignal == hmiSignal) {
                LOG.info("Setting commanded mode state to " + intoMode);
                series.setCustomData("inCommandedMode", intoMode);
                hmiSignal.setCommandButtonInCommandMode(intoMode);
                break;
            }
        }
        // Unlike safeUpdateTitle, this updates the title directly on the calling thread.
        updateTitle();
    }
    
    /**
     * Returns null when there is no active series or the high range was not modified.
     */
    public Double getModHighRange() {
        Double modHighRange = null;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal.isModifiedRangeHigh()) {
                modHighRange = hmiSignal.getDisplayRangeHigh();
            }
        }
        return modHighRange;        
    }
    
    /**
     * Returns null when there is no active series or the low range was not modified.
     */
    public Double getModLowRange() {
        Double modLowRange = null;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal.isModifiedRangeLow()) {
                modLowRange = hmiSignal.getDisplayRangeLow();
            }
        }
        return modLowRange;
    }
    
    /**
     * Will set the working value for the mod range.
     * @param modHighRange in user units. 
     */
    public void setModHighRange(XyPlotSeries xyPlotSeries, Double modHighRange) {
        // The series must carry a signal. The value is converted from user units to MDX units
        // before it is stored.
        HmiSignal hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        double mdxHighRange = hmiSignal.convertValueUserToMdxUnits(modHighRange);
        hmiSignal.setDisplayRangeHigh(mdxHighRange);
    }
    
    /**
     * Will set the working value for the mod range.
     * @param modLowRange in user units. 
     */
    public void setModLowRange(XyPlotSeries xyPlotSeries, Double modLowRange) {
        // The series must carry a signal. The value is converted from user units to MDX units
        // before it is stored.
        HmiSignal hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        double mdxLowRange = hmiSignal.convertValueUserToMdxUnits(modLowRange);
        hmiSignal.setDisplayRangeLow(mdxLowRange);
    }
    
    @Override
    public void addOscStatusListener(OscStatusListener listener) {
        this.oscStatusListeners.add(listener);
    }

    @Override
    public void removeOscStatusListener(OscStatusListener listener) {
        this.oscStatusListeners.remove(listener);
    }

    @Override
    public List<OscStatusListener> getOscStatusListeners() {
        // Returns the live list, not a copy. Vector synchronizes single calls but not iteration.
        return this.oscStatusListeners;
    }



    // need to get the current commanded mode state (true/false)
    @Override
    public boolean getCommandedModeState() {
        boolean bAns = false;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null && isCommandedEnable()) {
            Boolean inCommandedMode = 
                    (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
            if (inCommandedMode != null) {
                bAns = inCommandedMode;
            }
        }
        return bAns;
    }

    @Override
    public void transformPlotType(PlotSelectionType plotSelType) {
        // Plot types other than XY, HISTO and BAR are ignored.
        if (plotSelType ==PlotSelectionType.XY) {
            plotTransformer.transformToXyPlot(this);
        }
        else if (plotSelType == PlotSelectionType.HISTO){
            plotTransformer.transformToHistogram(this);
        }
        else if (plotSelType == PlotSelectionType.BAR){
            plotTransformer.transformToBargraph(this);
        }
    }

    @Override
    public void updateYRange() {
    }

    @Override
    public void setIOControlFailFlag(boolean flag) {
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            hmiSignal.setIoControlFailureFlag(flag);
        }
        
    }

    @Override
    public boolean getIOControlFailFlag() {
        HmiSignal hmiSignal = (HmiSignal)this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            return hmiSignal.isIoControlFailureFlag();
        }
        return false;
    }
    
    /**
     * Updates the widget title with IO control status
     */
    public void updateWidgetTitle() {
        List<Control> widgets = getAnchorWidgets();
        // A disposed first anchor means the widget is being torn down, so no title refresh is
        // attempted.
        if (!widgets.isEmpty() && !widgets.get(0).isDisposed()) {
            String title = this.legendLabel.getText();
            Boolean inCommandedMode = (Boolean) getActiveXyPlotSeries().getCustomData("inCommandedMode");
            // Refreshes only when the marker disagrees with the state: "#" while commanded or "="
            // while not. A missing state leaves the title unchanged.
            if (inCommandedMode != null && (inCommandedMode && title.contains("#") || !inCommandedMode && title.contains("="))) {
                safeUpdateTitle();
            }
        }
    }
}
