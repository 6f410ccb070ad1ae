/*
 * Supplies the remote-diagnostics behaviour of the data-logger strategy by forwarding calls to a
 * shared DataLoggerRdApplicationView singleton chosen by a CFR mode flag. The cached view is set
 * by createApplicationView or, lazily, by getHmiStaticSignals. Most other instance methods
 * dereference it directly, so one of those two must run first. getHmiApplication and
 * showBusyScreen look up the singleton on every call instead of using the cache. isFastTrack and
 * getSystemSelectTabView inspect the view they are given rather than the cached one.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.PlaybackTabItem;
import com.melbevan.fdt.hmi.datalogger.SystemSelectWebApplicationTabView;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagHmiDLExecStrategy extends AbstractHmiDataLoggerExecStrategy implements
		IDataLoggerHmiExecStrategy {

	private static final Logger LOG = LoggerFactory
			.getLogger(RemoteDiagHmiDLExecStrategy.class);
	
	/**
	 * Cached singleton view; it stays null until createApplicationView or getHmiStaticSignals
	 * assigns it.
	 */
	private DataLoggerRdApplicationView view;
	
	@Override
	public HmiApplication getHmiApplication(boolean isCFRMode) {
		return DataLoggerRdApplicationView.getSingleton(isCFRMode).getHmiApplication();
	}

	@Override
	public boolean isExclusive() {
		return view.isExclusive();
	}

	@Override
	public PlaybackTabItem getPlayBackTabItem() {
		return view.getPlayBackTabItem();
	}

	@Override
	public void setFastTrack(boolean fastTrack) {
		view.setFastTrack(fastTrack);		
	}

	@Override
	public Module getRuntimeModule() {
		// Reads the runtime module of whichever module signal selection panel is currently
		// selected in the view's parameter select screen.
		return view.getParameterSelectScreen().getModulespanel()
				.getSelectedModuleSignalSelectionPanel().getHmiModule()
				.getRuntimeModule();
	}

	@Override
	public List<HmiStaticSignal> getHmiStaticSignals(boolean isCFRMode) {
		// Lazily fetches the singleton for the given mode on first use, so this method works even
		// before createApplicationView.
		if (view != null) {
			return view.getHmiStaticSignals();
		} else {
			view = DataLoggerRdApplicationView.getSingleton(isCFRMode);
			return view.getHmiStaticSignals();
		}
	}

	@Override
	public CaptureSettings getCaptureSettings() {
		return view.getCaptureSettings();
	}

	@Override
	public boolean isFastTrack(HmiApplicationView hmiApplicationView) {
		// Any other view type, including null (instanceof is false for null), yields false.
		boolean isFastTrack = false;
		if (hmiApplicationView instanceof DataLoggerRdApplicationView) {
			isFastTrack = ((DataLoggerRdApplicationView) hmiApplicationView)
					.isFastTrack();
		}
		return isFastTrack;
	}

	@Override
	public SystemSelectWebApplicationTabView getSystemSelectTabView(HmiApplicationView hmiApplicationView) {
		// Returns null when the given view is not a DataLoggerRdApplicationView or is null.
		SystemSelectWebApplicationTabView systemSelectWebApplicationTabView = null;
		if (hmiApplicationView instanceof DataLoggerRdApplicationView) {
			systemSelectWebApplicationTabView = ((DataLoggerRdApplicationView) hmiApplicationView)
					.getSystemSelectTabView();
		}
		return systemSelectWebApplicationTabView;
	}

	@Override
	public void showCfrDtcScreen(boolean b) {
		view.showCfrDtcScreen(b);
	}

	@Override
	public boolean isClosingExistingParameterSelectScreen() {
		return view.isClosingExistingParameterSelectScreen();	
	}

	@Override
	public void notifySelectionConfirmed(
			SaveRetrievalConfigPopup saveRetrievalConfigPopup,
			List<DataLoggerSelection> list) {
		// Uses the popup's RD-specific confirmation handler.
		saveRetrievalConfigPopup.notifySelectionConfirmedRd(list);
	}

	@Override
	public void createApplicationView(Composite parent, boolean isCFRMode, String hmiApplicationId) {
		view = DataLoggerRdApplicationView.getSingleton(isCFRMode);
	}
	
	/**
	 * CFR applies only when the application id equals one of the two CFR ids; any other id,
	 * including null, gives false.
	 */
	private boolean checkIfCfr() {
		boolean isCfr = false;		
		String hmiApplicationId = view.getHmiApplication().getConfiguration().getApplicationId();
		if ("FDT_APPLICATION_CFR_MAIN".equals(hmiApplicationId) || "FDT_APPLICATION_CFR_UPLOAD".equals(hmiApplicationId)) {
			isCfr = true;
		}
		return isCfr;
	}

	/**
	 * The view's application is cast to DataLoggerHmiApplication, so another application type
	 * would throw ClassCastException; the CFR flag passed on comes from checkIfCfr.
	 */
	@Override
	public void closeApplicationView() {
		 ((DataLoggerHmiApplication) view.getHmiApplication()).closeApplicationViewRemote(checkIfCfr());
	}

	@Override
	public void showBusyScreen(boolean showBusyScreen, boolean isCfrMode) {
		// Goes through the singleton for the requested mode rather than the cached field.
		DataLoggerRdApplicationView.getSingleton(isCfrMode).showBusyScreen(showBusyScreen);
	}
}
