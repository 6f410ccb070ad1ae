/*
 * Reports a finished commanded-mode command back to a live display widget by firing its OSC status
 * events on the SWT UI thread. On success it fires one entered or exited event for the held
 * signal, depending on whether the command went into or out of the mode. It then fires one exited
 * event for each released item. Errors produce no events.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.datalogger.commands.PidInOutCommandedModeCommand;
import com.melbevan.fdt.hmi.datalogger.commands.PidInOutCommandedModeCommandOriginator;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class LiveDisplayWidgetCommandedModeCommandOriginator implements
		PidInOutCommandedModeCommandOriginator {
	private LiveDisplayWidget liveDisplayWidget = null;
	private HmiSignal hmiSignal = null;
	
	public LiveDisplayWidgetCommandedModeCommandOriginator(
			LiveDisplayWidget liveDisplayWidget, HmiSignal hmiSignal) {
		this.liveDisplayWidget = liveDisplayWidget;
		this.hmiSignal = hmiSignal;
	}
	
	public HmiSignal getHmiSignal() {
		return hmiSignal;
	}

	public void setHmiSignal(HmiSignal hmiSignal) {
		this.hmiSignal = hmiSignal;
	}

	@Override
	public void success(
			final PidInOutCommandedModeCommand pidInOutCommandedModeCommand,
			final List<MDLItem> releasedRuntimeCommandsAndSignals) {
		// When no usable display exists, nothing is fired at all.
		Display display = Display.getDefault();
		if ((display != null) && (!display.isDisposed())) {
			// syncExec runs the block on the UI thread and blocks the caller until the listeners
			// have been notified.
			display.syncExec(new Runnable() {
				public void run() {
					List<OscStatusListener> oscStatusListeners = liveDisplayWidget.getOscStatusListeners();
					if (pidInOutCommandedModeCommand != null) {
						boolean isIntoMode = pidInOutCommandedModeCommand.isIntoMode();
						if (isIntoMode) {
							// hmiSignal must be non-null here, because its MDLItem becomes the
							// event subject.
							OscStatusEvent oscStatusEvent = new OscStatusEvent(liveDisplayWidget, hmiSignal.getMDLItem());
							OscStatusEvent.notifySignalEnteredCommandedMode(oscStatusListeners, oscStatusEvent);
						}
						else {
							OscStatusEvent oscStatusEvent = new OscStatusEvent(liveDisplayWidget, hmiSignal.getMDLItem());							
							OscStatusEvent.notifySignalExitedCommandedMode(oscStatusListeners, oscStatusEvent);
						}
					}
					// Each released item gets its own exited event, fired even when the command
					// itself was null.
					if (releasedRuntimeCommandsAndSignals != null) {
						for (MDLItem mdlItem : releasedRuntimeCommandsAndSignals) {
							OscStatusEvent runtimeOscStatusEvent = new OscStatusEvent(liveDisplayWidget, mdlItem);
							OscStatusEvent.notifySignalExitedCommandedMode(oscStatusListeners, runtimeOscStatusEvent);
						}
					}
				}
			});
		}
	}

	@Override
	public void error(
			PidInOutCommandedModeCommand pidInOutCommandedModeCommand) {
	}
}
