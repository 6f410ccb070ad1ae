/*
 * Shows a battery-health result screen on its own named thread, handing the shared CatlAllArrays
 * data to the screen under the argument name "CATL_RESULTS". showScreen starts that thread; run
 * then calls doResultScreen, which opens the screen and passes it to runLatchParallelExecutor from
 * Common. waitForThread lets a caller block until the display thread ends, so it only waits if
 * showScreen was called first.
 */
package com.melbevan.fdt.application.catl.batthealth.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArrays;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultScreen extends Common implements Runnable {

	private CatlBattHealthImpl catlBattHealthImpl;

	private static final String CATL_BATT_HEALTH_DISPLAY = "catlBattHealth";

	/**
	 * Stays null until showScreen creates it and is never reset, so it also marks that the display
	 * was already started.
	 */
	private Thread thread = null;

	private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);
	/**
	 * The constructor replaces this default instance with the caller's data.
	 */
	private CatlAllArrays allData = new CatlAllArrays();
	private static final String DISPLAY_THREAD_NAME = "CBHresults-Display";

	public ResultScreen(CatlBattHealthImpl catlBattHealthImpl, CatlAllArrays allData) {

		this.catlBattHealthImpl = catlBattHealthImpl;
		this.allData = allData;
	}

	@Override
	public void run() {
		try {
            LOG.info("Call doResultScreen");
            AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(), "Call doResultScreen..");
			// Failures are only logged here, so the display thread simply ends.
			doResultScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doResultScreen failed", e);
		}

	}

	protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
		LOG.info("Doing ResultScreen..");
        AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(), "Doing ResultScreen..");
		// The data is wrapped so it can be handed to the screen as the value of the "CATL_RESULTS"
		// argument.
		GuardedValue<CatlAllArrays> testVariale = new GuardedValue<CatlAllArrays>(allData);

		ScreenReference catlBattHealthResultScreen = new ScreenReference();
		try {
			Screen screen = catlBattHealthImpl.getComplexToolApplication().openScreen(
					(new StringLiteral(CATL_BATT_HEALTH_DISPLAY)).getValue(),
					new Argument[] { new BidiArgument((new StringLiteral("CATL_RESULTS")).getValue(),
							testVariale) });

			// The reference is handed to runLatchParallelExecutor with a count of 1 and no guarded
			// values.
			catlBattHealthResultScreen.setValue(screen);
			
			runLatchParallelExecutor(1, catlBattHealthResultScreen, new GuardedValue<?>[] { });

		} catch (InterruptedException | FordEtisRuntimeException e) {
			LOG.error("doResultsScreen failed", e);
	        AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(),  "doResultScreen failed "+e.getMessage());
		}
	}

	/**
	 * Opens the result screen on its own display thread, unless one was already started.
	 */
	public void showScreen() {
		LOG.info("Start Catl Batt Health result screen..");
		AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(), "Starting Batt Health result screen..");
		
		// Only the first call starts a thread; later calls, even after it has finished, do
		// nothing.
		if (thread == null) {
			LOG.info("Creating thread for Catl Batt Health results");
			thread = new Thread(this, DISPLAY_THREAD_NAME);
			thread.start();
		}
	}

	public void waitForThread() {
		// Returns at once if showScreen has not started a thread.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted");
				// Restores the interrupt flag so code further up can still see the interruption
				// after the join is abandoned.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Null until showScreen has run.
	 */
	public Thread getThread() {
		return thread;
	}
}
