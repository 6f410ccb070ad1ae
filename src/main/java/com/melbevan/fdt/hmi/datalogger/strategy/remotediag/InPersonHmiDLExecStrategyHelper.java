/*
 * Extends the in-person strategy with its table, GPS and popup behaviour.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.datalogger.DataLoggerHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

/**
 * Class of {@link InPersonHmiDLExecStrategyHelper }.
 */
public class InPersonHmiDLExecStrategyHelper extends InPersonHmiDLExecStrategy implements IDataLoggerHmiExecStrategyHelper {

@Override
public void createTableView(boolean isDataLoggerPlayback, CommonLiveDisplayScreen commonLiveDisplayScreen) {
	commonLiveDisplayScreen.createInpersonTableView(isDataLoggerPlayback);
}

@Override
public boolean isGPSModule(HmiSignal signal) {

	// This variant reports no signal as a GPS module, whatever signal it is given.
	return false;
}

@Override
public void displayNotRespondedPidPopup(String signalNotResponding) {
	// Shows the in-person popup naming the signal that did not respond.
	DataLoggerHelper.displayNotRespondPIDPopup(signalNotResponding);
	
}

}
