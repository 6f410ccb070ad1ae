/*
 * Implements the remote-diagnostics side of the new-HMI data-logger strategy.
 * createApplicationView builds the DataLoggerRdApplicationView singleton and caches it. Most other
 * methods forward to that cached view and so need it to exist first. onEndDataLogger is the one
 * method that checks for a missing view. Signal, table and panel hooks call the RD-specific
 * variants on the objects passed in.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SelectedSignalsPanel;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SignalSelectTable;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagNewHmiDLExecStrategy extends AbstractHmiDataLoggerExecStrategy implements
		IDataLoggerNewHmiExecStrategy {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(RemoteDiagNewHmiDLExecStrategy.class);
	
	private DataLoggerRdApplicationView view;

	@Override
	public void updateSelectedSignal(HmiSignal hmiSignal, boolean state,
			Set<HmiSignal> selectedSignals) {
		// Uses the same node-address and GPS text test as
		// RemoteDiagHmiDLExecStrategyHelper.isGPSModule, and applies it regardless of the
		// requested state.
		if ((hmiSignal.getNodeAddress() == 2000 || hmiSignal
				.getNodeAddress() == 1831)
				&& (hmiSignal.getDescription().contains("GPS") || hmiSignal
						.getAcronym().contains("GPS"))) {// GPS signals of these nodes are always deselected
			hmiSignal.setSelected(false);
			selectedSignals.remove(hmiSignal);
		} else {
			hmiSignal.setSelected(state);
			selectedSignals.add(hmiSignal);
		}
	}

	@Override
	public void setTableBackground(SignalSelectTable signalSelectTable) {
		//Nothing to do
	}

	@Override
	public String getUnits() {
		String clockFormat = " ";
		return " ";
	}	

	@Override
	public void addHmiSignals(List<HmiSignal> hmiSignals,
			SelectedSignalsPanel selectedSignalsPanel) {
		// Uses the panel's RD-specific signal addition.
		selectedSignalsPanel.addRDHmiSignals(hmiSignals);
	}

	@Override
	public HmiApplicationView createApplicationView(Composite parent,
			boolean isCFRMode, String hmiApplicationId) {
		// The view is created with the given parent, and the same instance is returned and cached
		// for the other methods.
		view = DataLoggerRdApplicationView.createSingleton(parent, isCFRMode, hmiApplicationId);
		return view;
	}

	@Override
	public boolean onEndDataLogger() {
		// Returns true when no view has been created; otherwise the result comes from the
		// application's RD end handler, which receives this view.
		if (view != null) {
			return ((DataLoggerHmiApplication) view.getHmiApplication()).onEndRDDataLogger(view);
		}
		return true;
	}

	@Override
	public void makeExclusive() {
		view.makeExclusive();
	}

	@Override
	public void removeExclusive(boolean isEnding) {
		view.removeExclusive();
	}

	@Override
	public boolean queryClose() {
		// The close query reports the view's exclusive state directly.
		return view.isExclusive();
	}

	@Override
	public void updatePlaybackTabStatus(boolean playbackTabStatus) {
		view.updatePlaybackTabStatus(playbackTabStatus);
	}

	@Override
	public void makeExclusiveDatalogger() {
		view.makeExclusiveDatalogger();
	}

	@Override
	public boolean isFastTrack() {
		return view.isFastTrack();
	}

	@Override
	public boolean isEntrytoLiveDisplay() {
		return view.isEntrytoLiveDisplay();
	}

	@Override
	public void removePairedStaticSignal(List<HmiSignal> allHmiSignals, HmiSignal hmiSignal,
			SignalSelectTable signalSelectTable) {
		// Delegates to the table's RD-specific paired static signal removal.
		signalSelectTable.removePairedRdStaticSignal(allHmiSignals, hmiSignal);
	}

	@Override
	public void updateConfigMap(SignalId signal,
			SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {
		// Forwards the signal's live display configuration to the cached view's config map.
		view.updateConfigMap(signal, signalLiveDisplayConfiguration);
	}

	
}
