package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is Hybrid function screen that displays various pop-ups and messages to
 * the user. When user navigates to this screen, user will be asked to choose
 * whether he/she is performing battery health check or battery charge. Then the
 * code will be launched based on user selection.
 * 
 */

public class HybridFuncSelectScreen extends Common implements Runnable {

	/** High voltage battery health implementation class. */
	private HighVoltageBattHealthprogrammingImpl hvBattHealthImpl;

	/** Battery health display screen name. */
	private static final String BATT_HEALTH_DISPLAY = "HVBatteryHealthHybridFuncSelect";

	/** This is a thread class object. */
	private Thread thread = null;

	/** This is for log purposes. */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(HybridFuncSelectScreen.class);

	/** This is the name of the thread. */
	private static final String DISPLAY_THREAD_NAME = "HVBHHybridFuncSelect-Display";

	/**
	 * This is a constructor.
	 * 
	 * @param hvBHAppImpl
	 *            the high voltage battery health implementation used to open
	 *            the screen and write author logs.
	 */
	public HybridFuncSelectScreen(HighVoltageBattHealthprogrammingImpl hvBHAppImpl) {

		this.hvBattHealthImpl = hvBHAppImpl;
	}

	/** run method. */
	@Override
	public void run() {
		try {
			LOG.info("Call doHybridFuncSelectScreen");

			AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
					"Call High Voltage BH doHybridFuncSelectScreen..");
			doHybridFuncSelectScreen();

		} catch (FordEtisRuntimeException | InterruptedException e) {
			// Failures are only logged, and the thread then ends normally.
			LOG.error("doHybridFuncSelectScreen failed", e);
		}

	}

	/**
	 * Opens the hybrid function select screen and waits for it to finish.
	 * 
	 * @throws ResourceException
	 *             for Resource exception.
	 * @throws FordEtisRuntimeException
	 *             in case of shop runtime exception.
	 * @throws InterruptedException
	 *             is exception when one thread interrupts another.
	 */
	protected void doHybridFuncSelectScreen() throws ResourceException,
			FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing High Voltage BH HybridFuncSelectScreen..");
		AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
				"Doing High Voltage BH HybridFuncSelectScreen..");

		// Display instructions
		final ScreenReference screenReference = new ScreenReference();
		Screen screen;
		try {

			// Opens the screen by name with no arguments.
			screen = hvBattHealthImpl.getComplexToolApplication().openScreen(
					new StringLiteral(BATT_HEALTH_DISPLAY).getValue(),
					new Argument[] {});

			screenReference.setValue(screen);

			final GuardedValue[] value = {};
			// Hands the opened screen to Common's latch executor with no guarded values.
			runLatchParallelExecutor(1, screenReference, value);
		} catch (InterruptedException | FordEtisRuntimeException e) {
			// Failures while opening or running the screen are logged here and not rethrown to
			// run().
			LOG.error("doHybridFuncSelectScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
					"doHybridFuncSelectScreen failed " + e.getMessage());
		}

	}

	/**
	 * This method displays hybrid function select screen.
	 */
	public void showScreen() {

		LOG.info("Start HV Battery Health hybrid function select screen..");

		AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
				"Starting HV Battery Health hybrid function select screen..");

		// One thread per instance. Later calls do nothing, even after the thread has ended,
		// because the field is never cleared.
		if (thread == null) {
			LOG.info("Creating thread for HV Battery Health hybrid function select");

			/* Functions that use the display java apis must run in its own thread */
			thread = new Thread(this, DISPLAY_THREAD_NAME);
			thread.start();
		}

	}

	/**
	 * Method that waits for a thread.
	 */
	public void waitForThread() {

		// Returns at once if showScreen has not started a thread.
		if (thread != null) {

			try {
				thread.join();
			} catch (InterruptedException e) {

				// On interruption, this stops waiting and returns, possibly before the screen
				// thread has ended.
				LOG.error("waitForThread was interrupted");
			}
		}
	}

	/**
	 * Getter for thread.
	 * 
	 * @return returns the thread.
	 */
	public Thread getThread() {

		// Null until showScreen has run.
		return thread;
	}

}
