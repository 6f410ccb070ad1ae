/*
 * Shows and refreshes the network results screen for one CombinedNetworkTestData object. The first
 * showScreen call starts a thread whose run opens the "NetworkResults" screen with that data bound
 * as the "OBD_TEST_RESULTS" argument. Every later call refreshes the open screen on the caller's
 * thread through the NetworkApplicationView instance. After either step, a negative OTA response
 * on networkImpl brings up a popup, and pressing OK stops the application; waitForThread lets a
 * caller block until the opening thread ends.
 */
package com.melbevan.fdt.application.network.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.network.NetworkImpl;
import com.melbevan.fdt.hmi.network.CombinedNetworkTestData;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultScreen extends Common implements Runnable {
	private NetworkImpl networkImpl = null;
	private static final String NETWORK_RESULT_DISPLAY = "NetworkResults";
	private Thread thread = null;
	private CombinedNetworkTestData networkTestData;
	private Screen screen = null;
	private NetworkApplicationView networkAppView = null;
	private ScreenReference networkResultScreen = new ScreenReference();

	private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);

	public ResultScreen(NetworkImpl networkImpl, CombinedNetworkTestData networkTestData) {
		this.networkImpl = networkImpl;
		this.networkTestData = networkTestData;
	}

	@Override
	public void run() {
		try {
			
			doResultScreen(true, false);

		} catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
			LOG.error("doResultScreen failed", e);
		}
	}

	protected void doResultScreen(boolean screenInit, boolean firstEcuModulesDone)
			throws ResourceException, FordEtisRuntimeException, InterruptedException {
		try {
			if (screenInit) {
				// The data is wrapped anew on each open or refresh, so the screen receives the
				// current contents of the object given to the constructor.
				GuardedValue<CombinedNetworkTestData> testVariable = new GuardedValue(networkTestData);
				screen = networkImpl.getComplexToolApplication().openScreen(
						new StringLiteral(NETWORK_RESULT_DISPLAY).getValue(),
						new Argument[] { new BidiArgument(new StringLiteral("OBD_TEST_RESULTS").getValue(),
								testVariable) });

				networkResultScreen.setValue(screen);
				networkAppView = NetworkApplicationView.getInstance();

			} else if (screen != null) {
				GuardedValue<CombinedNetworkTestData> testVariable = new GuardedValue(networkTestData);
				if (networkAppView != null) {
					networkResultScreen.setValue(screen);
					networkAppView.updateResults(testVariable, firstEcuModulesDone);
				}			
			}
			if (networkImpl.hasOTANegResponse()) {
				boolean isOkPressed = OTAEventPopup.showOTAEventInfoPopup();
				if (isOkPressed) {
					networkImpl.stopApp();
				}
			}
		} catch (Exception e) {
			LOG.error("doResultsScreen failed", e);
		}
	}

	public void showScreen(boolean firstEcuModulesDone) {
		// thread is set only here and never cleared, so only the first call opens the screen.
		if (thread == null) {
			LOG.info("Creating thread for Network results");
			thread = new Thread(this);
			thread.start();
		} else {
			try {
				doResultScreen(false, firstEcuModulesDone);
			} catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
				LOG.error("doResultScreen - next failed !!!!", e);
			}
		}			

	}

	public void waitForThread() {
		if (thread != null) {
			try {
				// Returns once the opening thread finishes; an interrupt is logged and the method
				// returns without waiting further.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted");
			}
		}
	}

	public Thread getThread() {
		return thread;
	}

}
