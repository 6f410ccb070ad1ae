/*
 * Adds helper hooks to the remote-diagnostics strategy: a GPS signal test, creation of the RD
 * table view on a live display screen, and the popup for PIDs that did not respond. It inherits
 * the view handling of RemoteDiagHmiDLExecStrategy.
 */
package com.melbevan.fdt.hmi.datalogger.strategy.remotediag;

import com.melbevan.fdt.hmi.datalogger.DataLoggerHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.CommonLiveDisplayScreen;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

public class RemoteDiagHmiDLExecStrategyHelper extends RemoteDiagHmiDLExecStrategy implements IDataLoggerHmiExecStrategyHelper {

	@Override
	public boolean isGPSModule(HmiSignal hmiSignal) {
		boolean isGPS = false;
		// Example: a signal at node address 2000 whose description contains "GPS" gives true, and
		// one at 1831 with "GPS" in neither description nor acronym gives false; contains is case
		// sensitive.
		if ((hmiSignal.getNodeAddress() == 2000 || hmiSignal
				.getNodeAddress() == 1831)
				&& (hmiSignal.getDescription().contains("GPS") || hmiSignal
						.getAcronym().contains("GPS"))) {
			isGPS = true;
		}
		return isGPS;
	}

	@Override
	public void createTableView(boolean isPlaybackScreen, CommonLiveDisplayScreen commonLiveDisplayScreen) {
		// isPlaybackScreen is not consulted; the RD table view is always created.
		commonLiveDisplayScreen.createRdTableView();
	}

	@Override
	public void displayNotRespondedPidPopup(String strMetaFileName) {
		DataLoggerHelper.displayNotRespondPIDPopup(strMetaFileName);
	}

}
