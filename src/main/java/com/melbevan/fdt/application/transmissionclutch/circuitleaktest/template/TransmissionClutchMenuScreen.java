/*
 * Shows the test type option menu on a dedicated thread. showScreen starts the thread once, and
 * run writes an author log entry and calls doTestResultsScreen. doTestResultsScreen opens the menu
 * through the test's complex tool application and passes it to the inherited
 * runLatchParallelExecutor. closeScreen interrupts the thread and drops the test reference, and
 * waitForThread joins it. FordEtisRuntimeException and InterruptedException on the thread are
 * logged rather than rethrown.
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

public class TransmissionClutchMenuScreen extends Common implements Runnable {

	private static final String TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN = "TransmissionClutchTestTypeOption";
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchMenuScreen.class);

	/**
	 * Null until the first showScreen and never cleared, so each instance runs the menu at most
	 * once.
	 */
	private Thread thread = null;
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	private static final String TRANSMISSION_TEST_OPTION_THREAD_NAME = "Transmission-Test-Option";

	/**
	 * Constructor
	 *
	 * @param transmissionClutchLeakTestImpl
	 */
	public TransmissionClutchMenuScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}

	/**
	 * Open the test type option menu on its own thread
	 */
	public void showScreen() {
		LOG.info("Starting New Menu Screen...");
		// Repeat calls are ignored once a thread exists, even after it has ended.
		if (thread == null) {
			thread = new Thread(this, TRANSMISSION_TEST_OPTION_THREAD_NAME);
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
		// Requires a prior showScreen, since thread is used without a null check.
		thread.interrupt();
		this.transmissionClutchLeakTestImpl = null;
	}

	/**
	 * Wait till thread finished
	 */
	public void waitForThread() {
		if (thread != null) { // prevent calling join() before start
			try {
				thread.join();
			} catch (InterruptedException e) {
				// An interrupt of the joining caller ends the wait early; the menu thread itself
				// is not affected.
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Starting Test Menu Screen..");
			doTestResultsScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doTestResultsScreen failed", e);
		}
	}

	/**
	 * Opens the test type option menu and waits until it completes.
	 *
	 * @throws FordEtisRuntimeException
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	protected void doTestResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
		Screen screen;
		ScreenReference inputScreen = new ScreenReference();
		try {
			// The empty argument array means the menu screen gets no static arguments.
			screen = transmissionClutchLeakTestImpl.getComplexToolApplication()
					.openScreen(new StringLiteral(TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN).getValue(), new Argument[] {});
			// Assign screen reference
			inputScreen.setValue(screen);
			// Run screen
			runLatchParallelExecutor(1, inputScreen);
		} catch (FordEtisRuntimeException e) {
			// A failed open is logged with its cause and the method returns normally, so run sees
			// no error.
			LOG.error("Starting New Menu Screen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Starting New Menu Screen failed "+e.getCause());
		}
	}
}
