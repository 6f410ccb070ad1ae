/*
 * Shows the transmission result data screen on a dedicated thread. showScreen starts the thread
 * once, and run logs and calls doResultScreen. doResultScreen opens the screen through the test's
 * complex tool application and hands it to the inherited runLatchParallelExecutor. closeScreen
 * interrupts that thread, waitForThread joins it, and clearObjects drops the shared test
 * reference. FordEtisRuntimeException and InterruptedException on the thread are logged, not
 * rethrown, so callers learn of them only through the logs.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultScreen extends Common implements Runnable {
	private static final String TRANSMISSION_RESULT_DATA = "TransmissionResultData";
	private static final Logger LOG = LoggerFactory.getLogger(ResultScreen.class);

	/**
	 * Null until the first showScreen and never reset, so a finished instance cannot be shown
	 * again.
	 */
	private Thread thread = null;
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	private static final String RESULTDATA_THREAD_NAME = "ResultScreenThread";

	/**
	 * Constructor
	 *
	 * @param transmissionClutchLeakTestImpl
	 */
	public ResultScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}

	/**
	 * Open the result screen on its own thread
	 */
	public void showScreen() {
		LOG.info("Starting Result Screen...");
		// Repeated calls are harmless: a second call neither starts another thread nor reopens the
		// screen.
		if (thread == null) {
			thread = new Thread(this, RESULTDATA_THREAD_NAME);
			thread.start();
		}
	}

	/**
	 * return the screen thread
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * close screen
	 */
	public void closeScreen() {
		// Needs showScreen to have been called first, since thread is dereferenced without a null
		// check.
		thread.interrupt();
	}

	/**
	 * Wait till thread finished
	 */
	public void waitForThread() {
		if (thread != null) { // prevent calling join() before start
			try {
				thread.join();
			} catch (InterruptedException e) {
				// If the caller is interrupted while joining, it logs and returns before the
				// screen thread ends.
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			LOG.info("Call doResultScreen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Call doResultScreen..");
			doResultScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doResultScreen failed", e);
		}
	}

	/**
	 * Opens the result screen and waits until it completes.
	 *
	 * @throws FordEtisRuntimeException
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		// Create an input Screen to be used for user selection
		LOG.info("Doing Result Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Doing Result Screen..");
		Screen screen;
		ScreenReference inputScreen = new ScreenReference();
		try {
			screen = transmissionClutchLeakTestImpl.getComplexToolApplication()
					.openScreen(new StringLiteral(TRANSMISSION_RESULT_DATA).getValue(), new Argument[] {});
			// Assign screen reference
			inputScreen.setValue(screen);
			// Run screen
			runLatchParallelExecutor(1, inputScreen);
		} catch (FordEtisRuntimeException e) {
			LOG.error("doResultScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"doResultScreen failed "+e.getCause());
		}
	}

	/**
	 * Call only once the screen thread has finished, since run and doResultScreen read this field.
	 */
	public void clearObjects() {
		this.transmissionClutchLeakTestImpl = null;
	}
}
