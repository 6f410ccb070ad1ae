/*
 * Receives remote diagnostics popup commands and carries each one out on the UI thread through
 * DisplayUtils.syncExec. Both error popup forms close all busy screens first and then show a modal
 * SimplePopup. The three-argument form behaves like the four-argument form with isTranslated set
 * to true. The busy screen method opens a tick-and-cancel screen showing server and vehicle
 * connection states and keeps its handle in busyScreenData. A later hide request uses that handle
 * to decide whether anything needs closing.
 */
package com.melbevan.fdt.hmi.host.remotediag;

import com.melbevan.fdt.hmi.core.commands.RemoteDiagMessagePopupCommandReceiver;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenPopupWithTickAndCancelManager;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class RemoteDiagPopupService implements RemoteDiagMessagePopupCommandReceiver {

	private BusyScreenData busyScreenData;

	@Override
	@SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void showErrorPopup(final String title, final String[] messages, final String okButtonMnemonic) {
		// Busy screens are closed in their own synchronous UI call, which finishes before the
		// modal popup is opened.
		closeAllBusyScreens();
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				new SimplePopup(title, messages, okButtonMnemonic, true).doModal();
			}
		});
	}

	@Override
	@SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void showErrorPopup(final String title, final String[] messages, final String okButtonMnemonic,
		final boolean isTranslated) {
		closeAllBusyScreens();
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				new SimplePopup(title, messages, okButtonMnemonic, isTranslated).doModal();
			}
		});
	}

	private void closeAllBusyScreens() {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				BusyScreenManager.getInstance().closeAllBusyScreens();
			}
		});
	}

	@Override
	public void showTriggerBusyScreenWithConnectionStatus(final boolean show, final String title, final String messages,
		final boolean enableCancel, final boolean connectionToServer, final boolean connectionToECU) {
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (show) {
					busyScreenData = BusyScreenPopupWithTickAndCancelManager.getInstance().showBusyScreenWithTickAndCancel(title, messages, enableCancel,connectionToServer, connectionToECU);
				} else if (busyScreenData != null) {
					BusyScreenPopupWithTickAndCancelManager.getInstance().closeAllBusyScreens();
					busyScreenData = null;
				}
			}
		});
	}

}
