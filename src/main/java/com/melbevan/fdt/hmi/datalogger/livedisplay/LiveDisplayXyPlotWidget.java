/*
 * XY plot widget for the live display that adds dragging of the plot or single series, toggling
 * commanded (I/O control) mode for the active series' signal, stepping its value, and plot-type
 * transforms. Drag state lives in two static flags shared by all instances. dragStart sets
 * dragging, removeXyPlotSeries queues removals while it is set, dragSetData marks success, and
 * dragFinished either applies the queued removals or discards them. Signal operations read the
 * HmiSignal stored as custom data on the active series under its class name. Commanded-mode state
 * is read from the "inCommandedMode" key.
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
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotOptions;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotWidget;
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

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LiveDisplayXyPlotWidget extends XyPlotWidget implements
		LiveDisplayPlots, LiveDisplayWidget {
	private static final transient Logger LOG = LoggerFactory
			.getLogger(LiveDisplayXyPlotWidget.class);
	/**
	 * Registered once per drag anchor, for the whole plot and for each series, and carries the
	 * plot and anchor to the drop side through FdtWidgetTransfer.
	 */
	private static class PlotDragSourceListener extends DragSourceAdapter {
		private LiveDisplayXyPlotWidget xyPlot = null;
		private XyPlotDragAnchor xyPlotDragAnchor = null;

		public PlotDragSourceListener(LiveDisplayXyPlotWidget xyPlot,
				XyPlotDragAnchor xyPlotDragAnchor) {
			this.xyPlot = xyPlot;
			this.xyPlotDragAnchor = xyPlotDragAnchor;
		}

		@Override
		public void dragStart(DragSourceEvent event) {
			// The flags are static, so while any plot is dragged, removals on every instance are
			// deferred.
			dragging = true;
			dragSuccess = false;
			FdtWidgetTransfer.setData(xyPlot); // pass data to the end of the drag
			FdtWidgetTransfer.setXyPlotDragAnchor(xyPlotDragAnchor);
		}

		@Override
		public void dragFinished(DragSourceEvent event) {
			dragging = false;
			// dragSuccess is set only by dragSetData, so a drag that never delivered data applies
			// none of the recorded removals and clears them.
			if (dragSuccess) {
				// dragging is already false here, so each call reaches the superclass removal
				// instead of being queued again.
				for (XyPlotSeries xyPlotSeries : xyPlot.removedXyPlotSeries) {
					xyPlot.removeXyPlotSeries(xyPlotSeries);
				}
				xyPlot.removedXyPlotSeries.clear();
				if (xyPlot.isMoved()) {
					// A plot that was moved and has no series left is disposed.
					boolean disposeXyPlot = (xyPlot.getXyPlotSeries().size() == 0);
					if (disposeXyPlot) {						
						LOG.info("Disposing " + xyPlot);
						// The grandparent is captured before dispose, because SWT throws on
						// getParent of a disposed widget. It is then re-laid out to close the gap.
						Composite parent = xyPlot.getParent().getParent();
						xyPlot.dispose();
						parent.layout(true);						
					}
				}
			} else {
				// Queued removals are dropped and the series stay in the plot.
				xyPlot.removedXyPlotSeries.clear();
			}
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			dragSuccess = true; // remember this is the source that fired
			dragging = true; // and where the source data came from.
		}
	}
	private PlotTransformer plotTransformer;
	/**
	 * Static and shared across all plots, so only one drag is tracked at a time.
	 */
	private static boolean dragSuccess = false;
	private static boolean dragging = false;
	/**
	 * Series removed during a drag, applied or discarded by dragFinished.
	 */
	private List<XyPlotSeries> removedXyPlotSeries = new ArrayList<>();
	private boolean moved = false;
	
	/**
	 * A Vector, so add and remove are synchronized. The same list is handed to the command
	 * originator, which iterates it on the UI thread.
	 */
	private List<OscStatusListener> oscStatusListeners = new Vector<>();
	/**
	 * Result of the last commanded-mode invoke, returned by setCommandedMode; starts at 0.
	 */
	private int pidInOutCommandCode = 0;
	
	@Override
	public boolean isMoved() {
		return moved;
	}

	@Override
	public void setMoved(boolean moved) {
		this.moved = moved;
	}

	/**
	 * Registers a move-only drag source on the primary anchor when the superclass provides one.
	 */
	public LiveDisplayXyPlotWidget(Composite parent, int style,
			XyPlotOptions options, PlotTransformer plotTransformer) {
		super(parent, style, options);
		this.plotTransformer = plotTransformer;
		XyPlotDragAnchor primaryDragAnchor = getPrimaryDragAnchor();
		if (primaryDragAnchor != null) {
			int operations = DND.DROP_MOVE;
			DragSource source = new DragSource(
					primaryDragAnchor.getDragSource(), operations);
			source.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
			source.addDragListener(new PlotDragSourceListener(this,
					primaryDragAnchor));
		}
	}

	@Override
	public boolean isCommandedEnable() {
		boolean ans = false;
		// False unless there is an active series carrying an HmiSignal with I/O control enabled.
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		if (activeXyPlotSeries != null) {
			HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries
					.getCustomData(HmiSignal.class.getName());
			if (hmiSignal != null) {
				ans = hmiSignal.getIOControlEnabled();
			}
		}
		return ans;
	}
	
	/**
	 * Modify the Pid value
	 * 
	 * @param incrementedSignal
	 * 		  true - Incremented, false - Decremented
	 */
	@Override
	public boolean modifySignal(boolean incrementedSignal){
		// Builds the stepped raw value and SignalId from the active signal and invokes a
		// ModifyPidValueCommand. Any exception is logged and yields false.
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		boolean isSuccessful = false;
		if (activeXyPlotSeries != null) {
			HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
			if(hmiSignal != null){
				ByteCollection newRawValue = hmiSignal.getModifiedRawValue(incrementedSignal, false);
				
				SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal
						 .getDidNumber(), hmiSignal.getSignalID(), hmiSignal.getLsb(),
						 hmiSignal.getMsb());
				
				ModifyPidValueCommand command = new ModifyPidValueCommand(incrementedSignal, sigID, newRawValue);			
				try{
					isSuccessful = CommandHelper.getCommandInvoker().invoke(command);
				} catch (Exception e){
					LOG.error("ModifyPidValueCommand failed: {}", e);
				}
			}
		}
		LOG.info("LiveDisplayXyPlotWidget - Was modifySignal successful: {}", isSuccessful);
		return isSuccessful;
	}
	
	@Override
	public void addXyPlotSeries(XyPlotSeries xyPlotSeries) {
		super.addXyPlotSeries(xyPlotSeries);
		// While static signals are present, new series get no drag source of their own.
		if (LiveDisplayHelper.isStaticSignalsPresent()) {
			return;
		}
		List<XyPlotDragAnchor> xyPlotDragAnchors = getSeriesDragAnchors();
		for (XyPlotDragAnchor xyPlotDragAnchor : xyPlotDragAnchors) {
			// Matched by identity; one drag source is added per series, then the loop stops.
			if (xyPlotDragAnchor.getXyPlotSeries() == xyPlotSeries) {
				int operations = DND.DROP_MOVE;
				DragSource source = new DragSource(
						xyPlotDragAnchor.getDragSource(), operations);
				source.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
				source.addDragListener(new PlotDragSourceListener(this,
						xyPlotDragAnchor));
				break;
			}
		}
	}

	/**
	 * Removes the XyPlotSeries from this XyPlotWidget. While a drag is in
	 * progress the removal is only recorded, and the series is actually
	 * removed at the end of the drag.
	 * 
	 * @see com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotWidget#removeXyPlotSeries(com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries)
	 */
	@Override
	public void removeXyPlotSeries(XyPlotSeries xyPlotSeries) {
		if (!dragging) {
			super.removeXyPlotSeries(xyPlotSeries);
		} else {
			removedXyPlotSeries.add(xyPlotSeries);
		}
	}
	
	@Override
	public String getTitleString() {
		// Appends " =" when in commanded mode and " #" when commanded mode is enabled but off.
		// Nothing is appended if there is no active series or commanded mode is not enabled.
		String titleString = super.getTitleString();
		
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		
		if(activeXyPlotSeries != null){
			if(isCommandedEnable()){
				Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
				
				if(inCommandedMode != null && inCommandedMode){
					titleString += " =";
				} else {
					titleString += " #";
				}
				
			}
		}
		
		return titleString;
	}
	
	@Override
	public int setCommandedMode(boolean newState) {
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		
		if(activeXyPlotSeries != null){
			Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
			// Toggle: a missing or false flag gives true, and true gives false.
			boolean newButtonState = (inCommandedMode == null || !inCommandedMode);
			LOG.info("Setting Commanded Mode to " + newButtonState);
			HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries.getCustomData(HmiSignal.class.getName());
			if(hmiSignal != null){
				SignalId sigID = new SignalId(hmiSignal.getNodeAddress(), hmiSignal
						 .getDidNumber(), hmiSignal.getSignalID(), hmiSignal.getLsb(),
						 hmiSignal.getMsb());
				ByteCollection newValue = hmiSignal.getRawValue();
				// For the NO_READ algorithm the current raw value is discarded and the value comes
				// from getModifiedRawValue(false, true) instead.
				newValue = checkNoReadAlgorithm(newValue, hmiSignal);
                if(newValue==null)
                {
                	newValue = hmiSignal.getModifiedRawValue(false, true); // New value comes from hmisignal
                }
				// The originator fires the OSC status events for this widget once the command
				// succeeds.
				PidInOutCommandedModeCommand command = new PidInOutCommandedModeCommand(newButtonState, sigID, newValue,
						new LiveDisplayWidgetCommandedModeCommandOriginator(this, hmiSignal));
				
				String param = CommonParamUtils.getSignalParameter(hmiSignal.getMDLItem(), "DATALOGGER_ALGORITHM");
				
				if (!param.isEmpty()) {
					// STEP_THRU_VALUES, matched case-insensitively, marks the command with the
					// signal as special.
					if (param.equalsIgnoreCase("STEP_THRU_VALUES")) {
						command.setSpecialSignal(hmiSignal);
					}
				}
				
				checkPidInOutCommandCode(command);
				if(!isDisposed()){
					layout();
				}
			}
		}
		// This returns the stored code. With no active series or signal, or when invoke throws, it
		// is the code from an earlier call, or 0.
		return pidInOutCommandCode;
	}
	
	private void checkPidInOutCommandCode(PidInOutCommandedModeCommand command){
		try {
			// On exception the field keeps its previous value.
			pidInOutCommandCode = CommandUtil.invokeCommand(command, true);
		} catch (Exception e) {
			LOG.error("Error in gain I/O control with Initial Value", e);
		}
	}
	
	private ByteCollection checkNoReadAlgorithm(ByteCollection newValue,HmiSignal hmiSignal){
		// Returns null only for the NO_READ algorithm, case-insensitively; otherwise the value
		// passes through unchanged.
		String param = CommonParamUtils.getSignalParameter(hmiSignal.getMDLItem(), "DATALOGGER_ALGORITHM");
		
		if (param.equalsIgnoreCase("NO_READ")){
			return null;
		}
		
		return newValue;
			
		
	}

	@Override
	public void setCommandedModeState(HmiSignal hmiSignal, boolean intoMode) {
		for(XyPlotSeries series : getXyPlotSeries()){
			HmiSignal seriesHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
			// Compared by identity; only the first series holding this signal is updated, both in
			// its custom data and in the signal's button state.
			if(seriesHmiSignal == hmiSignal){
				LOG.info("Setting commanded mode state to " + intoMode);
				series.setCustomData("inCommandedMode", intoMode);
				hmiSignal.setCommandButtonInCommandMode(intoMode);
				break;
			}
		}
	}

	@Override
	public void updateYRange() {
		XyPlotArea xyPlotArea = getXyPlotArea();
		// Redraws only while the plot area is alive; otherwise the user gets a popup.
		if (!xyPlotArea.isDisposed()) {
			xyPlotArea.invalidate();
			xyPlotArea.recalcSizes();
			xyPlotArea.redraw();
		} else {
			LOG.info("Unable to update the Range, xyPlotArea is disposed.");			 
			String[] message = {Translator.getMessage("fdt.rangeUpdate.issue")};			 
			
			SimplePopupRunnable.showPopup(Translator.getMessage("fdt.tool.issue"), message, "fdt.ok", true); 
		}

	}

	@Override
	public void transformPlotType(PlotSelectionType plotSelType) {
		// Plot types other than BAR, HISTO and DIGITAL leave the plot unchanged.
		if (plotSelType == PlotSelectionType.BAR) {
			plotTransformer.transformToBargraph(this);
		} else if (plotSelType == PlotSelectionType.HISTO) {
			plotTransformer.transformToHistogram(this);
		} else if (plotSelType == PlotSelectionType.DIGITAL) {
			plotTransformer.transformToDigital(this);
		}

	}

	@Override
	public Double getModHighRange() {
		Double modHighRange = null;
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		if (activeXyPlotSeries != null) {
			HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries
					.getCustomData(HmiSignal.class.getName());
			// Null unless the user modified the high range; getModLowRange mirrors this for the
			// low end.
			if (hmiSignal != null && hmiSignal.isModifiedRangeHigh()) {
				modHighRange = hmiSignal.getDisplayRangeHigh();
			}
		}
		return modHighRange;
	}

	@Override
	public Double getModLowRange() {
		Double modLowRange = null;
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		if (activeXyPlotSeries != null) {
			HmiSignal hmiSignal = (HmiSignal) activeXyPlotSeries
					.getCustomData(HmiSignal.class.getName());
			if (hmiSignal != null && hmiSignal.isModifiedRangeLow()) {
				modLowRange = hmiSignal.getDisplayRangeLow();
			}
		}
		return modLowRange;
	}

	@Override
	public XyPlotArea getXyPlotArea() {
		return xyPlotArea;
	}
	
	@Override
	public void addOscStatusListener(OscStatusListener listener) {
		oscStatusListeners.add(listener);
	}

	@Override
	public void removeOscStatusListener(OscStatusListener listener) {
		oscStatusListeners.remove(listener);
	}

	@Override
	public List<OscStatusListener> getOscStatusListeners() {
		return oscStatusListeners;
	}

	@Override
	public boolean getCommandedModeState() {
		boolean bAns = false;
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		// False whenever commanded mode is not enabled, even if the stored flag is true.
		if(activeXyPlotSeries != null && isCommandedEnable()){
			Boolean inCommandedMode = (Boolean) activeXyPlotSeries.getCustomData("inCommandedMode");
			if(inCommandedMode != null){
			    bAns = inCommandedMode;
			}
		}
		return bAns;
	}

	@Override
	public void setIOControlFailFlag(boolean flag) {
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		// Null when there is no active series, so the setter does nothing and the getter below
		// returns false.
		HmiSignal hmiSignal = activeXyPlotSeries == null ? null : (HmiSignal) activeXyPlotSeries
		.getCustomData(HmiSignal.class.getName());
		if (hmiSignal != null) {
			hmiSignal.setIoControlFailureFlag(flag);
		}
	}

	@Override
	public boolean getIOControlFailFlag() {
		XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
		HmiSignal hmiSignal = activeXyPlotSeries == null ? null : (HmiSignal) activeXyPlotSeries
		.getCustomData(HmiSignal.class.getName());
		if (hmiSignal != null) {
			return hmiSignal.isIoControlFailureFlag();
		}
		else {
			return false;
		}
		
	}
}
