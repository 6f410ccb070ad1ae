/*
 * Shows a busy screen as an exit message for each process id and removes it later, keeping each
 * id's BusyScreenData handle in a map. Both operations run through DisplayUtils.syncExec, and
 * showing first removes any screen already tracked for that id, so each id keeps at most one
 * handle.
 */
package com.melbevan.fdt.hmi.host.appexitmessenger;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.BasePopup;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExitMessenger {
	private static final Logger LOG = LoggerFactory.getLogger(AppExitMessenger.class);
	/**
	 * Read and written only inside the runnables passed to DisplayUtils.syncExec.
	 */
	private Map<String, BusyScreenData> procIdToBusyScreenLookup = new HashMap<String, BusyScreenData>();
	
	public void showExitMessage(final String procId, final String title, final String message) {
		removeExitMessage(procId);
		LOG.info("{} {} {}", procId, title, message);

		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				BusyScreenData data = BusyScreenManager.getInstance().showBusyScreen(title, message);
				procIdToBusyScreenLookup.put(procId, data);	
			}
		});
	}

	public void removeExitMessage(final String procId) {
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				BusyScreenData data = procIdToBusyScreenLookup.get(procId);

				// If the parent shell is disposed, the screen is not closed and the entry stays in
				// the map; an unknown id does nothing.
				if (!BasePopup.getPopupManager().isParentShellDisposed() && data != null) {
					BusyScreenManager.getInstance().closeBusyScreen(data);
					procIdToBusyScreenLookup.remove(procId);
				}
			}
		});
	}

}
