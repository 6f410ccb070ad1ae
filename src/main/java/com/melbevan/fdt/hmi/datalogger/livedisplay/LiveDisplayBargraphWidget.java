/*
 * Bargraph view for one directly logged signal that adds commanded-mode control, stepping the
 * signal's value, range refresh, plot-type transformation and drag-and-drop of its series. Each of
 * these reads the HmiSignal stored as custom data on the active series, keyed by the HmiSignal
 * class name, and does nothing when there is no active series or no signal. Commanded-mode state
 * is a Boolean custom data entry on the series: setCommandedMode toggles it by sending a command,
 * and setCommandedModeState records the new state on the matching series. While a drag is running,
 * series removals are queued and applied only once the drop succeeds.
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
import com.melbevan.fdt.hmi.core.widgets.bargraph.BargraphArea;
import com.melbevan.fdt.hmi.core.widgets.bargraph.BargraphWidget;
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
 * Extends the Basic bargraph functions to provide data logger specific utilities. This is when a signal is directly
 * selected to be logged (single value display). It implements LiveDisplayPlots and LiveDisplayWidget to support
 * range updates, plot transformation, commanded mode and oscillation status listeners.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayBargraphWidget extends BargraphWidget implements LiveDisplayPlots, LiveDisplayWidget {

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayBargraphWidget.class);
    /**
     * Static, so one pair of drag flags is shared by every bargraph instance. dragSuccess turns
     * true only in dragSetData, which SWT calls when a drop target asks for the data.
     */
    private static boolean dragSuccess = false;
    /**
     * True between dragStart and dragFinished; removeXyPlotSeries reads it to choose between
     * removing at once and deferring.
     */
    private static boolean dragging = false;
    /**
     * When set, a successful drag disposes this whole widget instead of only removing its series.
     */
    private boolean moved = false;
    /** oscillation status listeners */
    private List<OscStatusListener> oscStatusListeners = new Vector<OscStatusListener>();
    private PlotTransformer plotTransformer;
    /**
     * Series whose removal was requested during a drag; dragFinished either applies these removals
     * or discards them.
     */
    private List<XyPlotSeries> removedXyPlotSeries = new ArrayList<XyPlotSeries>();

    /**
     * Drag listener attached to each series' drag anchor. It publishes this widget and the anchor
     * through FdtWidgetTransfer so the drop side can find what was dragged.
     */
    private static class PlotDragSourceListener extends DragSourceAdapter {

        private LiveDisplayBargraphWidget bargraph = null;
        private XyPlotDragAnchor xyPlotDragAnchor = null;

        public PlotDragSourceListener(LiveDisplayBargraphWidget plot, XyPlotDragAnchor xyPlotDragAnchor) {
            bargraph = plot;
            this.xyPlotDragAnchor = xyPlotDragAnchor;
        }

        public void dragStart(DragSourceEvent event) {
            dragging = true;
            // Reset at each start so a drag cancelled without a drop leaves the flag false for
            // dragFinished.
            dragSuccess = false;
            FdtWidgetTransfer.setData(bargraph);
            FdtWidgetTransfer.setXyPlotDragAnchor(xyPlotDragAnchor);
        }

        public void dragFinished(DragSourceEvent event) {
            // dragging is cleared before the queued removals run, so removeXyPlotSeries now really
            // removes them instead of queuing them again.
            dragging = false;
            if (dragSuccess) {
                for (XyPlotSeries xyPlotSeries : bargraph.removedXyPlotSeries) {
                    bargraph.removeXyPlotSeries(xyPlotSeries);
                }
                bargraph.removedXyPlotSeries.clear();

                if (bargraph.isMoved()) {
                    // The grandparent is read before dispose, because a disposed SWT widget throws
                    // on access. It is then laid out again so the remaining children take the
                    // freed space.
                    Composite parent = bargraph.getParent().getParent();
                    bargraph.dispose();
                    parent.layout(true);
                }
            } else {
                // A cancelled or failed drop throws away the queued removals, so those series stay
                // on this bargraph.
                bargraph.removedXyPlotSeries.clear();
            }
        }

        public void dragSetData(DragSourceEvent event) {
            // Called only when a drop target requests the data, which marks the drag as a
            // completed transfer.
            dragSuccess = true;
            dragging = true;
        }
    }

    /**
     * A constructor which initializes the base class widget and hides the primary drag anchor
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the widget styles for this composite
     * @param title
     *            the title of this composite
     * @param plotTransformer
     *            the delegate that plays the part in plot transformation
     */
    public LiveDisplayBargraphWidget(Composite parent, int style, String title, PlotTransformer plotTransformer) {
        super(parent, style, title);
        this.plotTransformer = plotTransformer;
        // Each series instead gets its own drag source in addXyPlotSeries.
        showPrimaryDragAnchor(false);
    }

    /**
     * Commanded mode is offered only when the active series carries an HmiSignal with IO control
     * enabled; in every other case this returns false.
     */
    public boolean isCommandedEnable() {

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
    public boolean modifySignal(boolean incrementSigal) {

        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        boolean isSuccessful = false;
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null) {
                // The signal itself supplies the raw bytes to write for one increment or
                // decrement.
                ByteCollection newRawValue = hmiSignal.getModifiedRawValue(incrementSigal, false);
                // execute the command to modify the signal...
                SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(),
                    hmiSignal.getSignalID(), hmiSignal.getLsb(), hmiSignal.getMsb());
                // The SignalId built from node address, DID number, signal ID and lsb/msb tells
                // the command which signal to write.
                ModifyPidValueCommand command = new ModifyPidValueCommand(incrementSigal, sigID, newRawValue);
                try {
                    // Any exception from the invoker leaves isSuccessful false, so the method
                    // returns false instead of throwing.
                    isSuccessful = CommandHelper.getCommandInvoker().invoke(command);
                } catch (Exception e) {
                    LOG.error("ModifyPidValueCommand failed: {}", e);
                }

            }
        }
        LOG.info("LiveDisplayBarGraphWidget - Was modifySignal successful: {}", isSuccessful);
        return isSuccessful;
    }

    /**
     * Returns the Title of the Panel in the GUI, along with a '=' or a '#' to indicate whether or not the value is
     * Commanded
     * 
     * @return A String containing the title and a '=' or '#' sign to indicate Command Mode status
     */
    public String getTitleString() {
        String titleString = super.getTitleString();
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            // A suffix is added only when commanded mode is available: " =" when the series flag
            // is true, " #" when it is false or was never set. Example: a title "RPM" becomes "RPM
            // =" while in commanded mode.
            if (isCommandedEnable()) {
                Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE);
                if ((inCommandedMode != null) && inCommandedMode) {
                    titleString += " =";
                } else {
                    titleString += " #";
                }
            }
        }
        return titleString;

    }

    /** Constant defining the name of the custom data flag describing if we are in commanded mode */
    private static final String IN_COMMANDED_MODE = "inCommandedMode";
    private int pidInOutCommandCode = 0;

    /**
     * The newState argument is not read. The target state is the inverse of the series' current
     * flag, and an unset flag counts as not in commanded mode. Returns the code from
     * CommandUtil.invokeCommand, or the last stored code (initially 0) when there is no active
     * series or signal.
     */
    public int setCommandedMode(boolean newState) {

        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE);
            // Example: a null or false flag gives true (enter the mode); a true flag gives false
            // (leave it).
            boolean newButtonState = ((inCommandedMode == null) || !inCommandedMode);
            LOG.info("Setting Commanded Mode to " + newButtonState);

            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null) {
                SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getDidNumber(),
                    hmiSignal.getSignalID(), hmiSignal.getLsb(), hmiSignal.getMsb());

                // Uses the last raw value when one exists; otherwise asks the signal to compute a
                // value to send.
                ByteCollection newValue = hmiSignal.getRawValue();
                if (newValue == null) {
                    newValue = hmiSignal.getModifiedRawValue(false, true);
                }
                PidInOutCommandedModeCommand command = new PidInOutCommandedModeCommand(newButtonState, sigID,
                    newValue, new LiveDisplayWidgetCommandedModeCommandOriginator(this, hmiSignal));
                String param = CommonParamUtils.getSignalParameter(hmiSignal.getMDLItem(), "DATALOGGER_ALGORITHM");
                // Signals using the step-through algorithm are handed to the command as special signals
                if (!param.isEmpty() && param.equalsIgnoreCase("STEP_THRU_VALUES")) {
                    command.setSpecialSignal(hmiSignal);
                }
                // Kept in a field, so a later call that finds no active series or signal returns
                // this same code.
                pidInOutCommandCode = CommandUtil.invokeCommand(command);
                layout();
            }
        }
        return pidInOutCommandCode;
    }

    @Override
    public void setCommandedModeState(HmiSignal hmiSignal, boolean intoMode) {
        // Matches by object identity and stops at the first series that holds this exact signal.
        // The series flag and the signal's command-button state are set together so they stay in
        // step.
        for (XyPlotSeries series : getXyPlotSeries()) {
            HmiSignal seriesHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
            if (seriesHmiSignal == hmiSignal) {
                LOG.info("Setting commanded mode state to " + intoMode);
                series.setCustomData(IN_COMMANDED_MODE, intoMode);
                hmiSignal.setCommandButtonInCommandMode(intoMode);
                break;
            }
        }
    }

    /**
     * Updates the Y range if needed
     */
    public void updateYRange() {
        // If the area has been disposed, nothing is redrawn and the user gets a translated popup
        // instead.
        BargraphArea area = getBargaphArea();
        if (!area.isDisposed()) {
            // Sizes are recalculated before the redraw so that the drawing uses the updated range.
            area.invalidate();
            area.recalcSizes();
            area.redraw();
        } else {
            LOG.info("Unable to update the Range, bargraphArea is disposed.");
            String[] message = {Translator.getMessage("fdt.rangeUpdate.issue")};
            SimplePopupRunnable.showPopup(Translator.getMessage("fdt.tool.issue"), message, "fdt.ok", true);
        }
    }

    /**
     * Transform the bargraph plot into a different plot type
     * 
     * @param plotSelectionType
     *            the plot type to transform to
     */
    public void transformPlotType(PlotSelectionType plotSelectionType) {
        // Any other plot type leaves the widget unchanged.
        if (plotSelectionType == PlotSelectionType.XY) {
            plotTransformer.transformToXyPlot(this);
        } else if (plotSelectionType == PlotSelectionType.HISTO) {
            plotTransformer.transformToHistogram(this);
        } else if (plotSelectionType == PlotSelectionType.DIGITAL) {
            plotTransformer.transformToDigital(this);
        }
    }

    /** Get the modified high display range of the active signal, or null if it was not modified */
    public Double getModHighRange() {
        Double modHighRange = null;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            // The result is null when there is no active series or signal, or the bound was not
            // modified.
            if (hmiSignal != null && hmiSignal.isModifiedRangeHigh()) {
                modHighRange = hmiSignal.getDisplayRangeHigh();
            }
        }
        return modHighRange;
    }

    /** Get the modified low display range of the active signal, or null if it was not modified */
    public Double getModLowRange() {
        Double modLowRange = null;

        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
            // As in getModHighRange, the result is null unless the active signal's low bound was
            // modified.
            if (hmiSignal != null && hmiSignal.isModifiedRangeLow()) {
                modLowRange = hmiSignal.getDisplayRangeLow();
            }
        }
        return modLowRange;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    /** {@inheritDoc} */
    public void addOscStatusListener(OscStatusListener listener) {
        oscStatusListeners.add(listener);
    }

    /** {@inheritDoc} */
    public void removeOscStatusListener(OscStatusListener listener) {
        // The listener list is a Vector, so its add and remove calls are synchronized.
        oscStatusListeners.remove(listener);
    }

    /** {@inheritDoc} */
    public List<OscStatusListener> getOscStatusListeners() {
        return oscStatusListeners;
    }

    /**
     * Unlike getTitleString, which shows '#' for an unset flag, this returns false both when
     * commanded mode is unavailable and when the flag was never set.
     */
    public boolean getCommandedModeState() {
        boolean bAns = false;
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        if (activeXyPlotSeries != null) {
            if (isCommandedEnable()) {
                Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData(IN_COMMANDED_MODE);
                if (inCommandedMode != null) {
                    bAns = inCommandedMode;
                }
            }
        }
        return bAns;
    }

    @Override
    public void addXyPlotSeries(XyPlotSeries xyPlotSeries) {
        // After the base class has created the drag anchors, only the anchor that belongs to the
        // new series gets a DragSource, so earlier series are not given a second one.
        super.addXyPlotSeries(xyPlotSeries);
        List<XyPlotDragAnchor> xyPlotDragAnchors = getSeriesDragAnchors();
        for (XyPlotDragAnchor xyPlotDragAnchor : xyPlotDragAnchors) {
            if (xyPlotDragAnchor.getXyPlotSeries() != xyPlotSeries) {
                continue;
            }

            // Move-only drag: a successful drop removes the series from this bargraph through the
            // queued removals.
            int operations = DND.DROP_MOVE;
            DragSource source = new DragSource(xyPlotDragAnchor.getDragSource(), operations);
            source.setTransfer(new Transfer[] {new FdtWidgetTransfer()});
            source.addDragListener(new PlotDragSourceListener(this, xyPlotDragAnchor));
            break;
        }
    }

    @Override
    public void removeXyPlotSeries(XyPlotSeries xyPlotSeries) {
        // During a drag the removal is queued, so the series stays in place until dragFinished
        // learns whether the drop succeeded.
        if (!dragging) {
            super.removeXyPlotSeries(xyPlotSeries);
        } else {
            removedXyPlotSeries.add(xyPlotSeries);
        }
    }

    @Override
    public void setIOControlFailFlag(boolean flag) {
        // The flag is stored on the active series' signal; when the series has no signal, the call
        // does nothing.
        HmiSignal hmiSignal = (HmiSignal) this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            hmiSignal.setIoControlFailureFlag(flag);
        }
    }

    @Override
    public boolean getIOControlFailFlag() {
        // Returns false when the active series carries no signal.
        HmiSignal hmiSignal = (HmiSignal) this.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
        if (hmiSignal != null) {
            return hmiSignal.isIoControlFailureFlag();
        }
        return false;
    }
}
