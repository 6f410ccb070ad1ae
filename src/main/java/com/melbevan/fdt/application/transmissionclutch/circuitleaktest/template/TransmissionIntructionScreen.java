/*
 * Shows the leak test instruction screen on a dedicated thread. showScreen starts the thread once,
 * and run writes an author log entry and calls doInstructionScreen. doInstructionScreen opens the
 * screen through the test's complex tool application and hands it to the inherited
 * runLatchParallelExecutor. closeScreen interrupts the thread, waitForThread joins it, and
 * clearObjects drops the shared test reference. FordEtisRuntimeException and InterruptedException
 * on the thread are logged rather than rethrown.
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

public class TransmissionIntructionScreen extends Common implements Runnable {
	private static final String TRANSMISSION_LEAK_TEST_INSTRUCTION = "TransmissionclutchCircuitleakTestInstructions";
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionIntructionScreen.class);

	/**
	 * Null until the first showScreen and never reset, so an instance shows the instructions at
	 * most once.
	 */
	private Thread thread = null;
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	private static final String TRANSMISSION_LEAK_TEST_THREAD_NAME = "Transmission-Leak-Test-Screen";

	/**
	 * Constructor
	 *
	 * @param transmissionClutchLeakTestImpl
	 */
	public TransmissionIntructionScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}

	/**
	 * Open the leak test instructions on their own thread
	 */
	public void showScreen() {
		LOG.info("Starting RC results Screen...");
		// Later calls are ignored while a thread object exists, whether or not it is still
		// running.
		if (thread == null) {
			thread = new Thread(this, TRANSMISSION_LEAK_TEST_THREAD_NAME);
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
		// Requires showScreen first, since thread is dereferenced without a null check. Unlike
		// clearObjects, it leaves the test reference in place.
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
				// If the waiting caller is interrupted, the wait ends early and the instruction
				// thread is left running.
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			LOG.info("Call doInstructionScreen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Call doInstructionScreen..");
			doInstructionScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doInstructionScreen failed", e);
		}
	}

	/**
	 * Opens the leak test instruction screen and waits until it completes.
	 *
	 * @throws FordEtisRuntimeException
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing Instruction Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Doing Instruction Screen..");
		Screen screen;
		ScreenReference inputScreen = new ScreenReference();
		try {
			screen = transmissionClutchLeakTestImpl.getComplexToolApplication()
					.openScreen(new StringLiteral(TRANSMISSION_LEAK_TEST_INSTRUCTION).getValue(), new Argument[] {});
			// Assign screen reference
			inputScreen.setValue(screen);
			// Run screen
			runLatchParallelExecutor(1, inputScreen);
		} catch (FordEtisRuntimeException e) {
			// A failed open is logged with its cause and swallowed, so run reports nothing
			// further.
			LOG.error("doInstructionScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Instruction screen failed "+e.getCause());
		}
	}

	/**
	 * Call only after the instruction thread has finished, since run and doInstructionScreen read
	 * this field.
	 */
	public void clearObjects() {
		this.transmissionClutchLeakTestImpl = null;
	}
}
