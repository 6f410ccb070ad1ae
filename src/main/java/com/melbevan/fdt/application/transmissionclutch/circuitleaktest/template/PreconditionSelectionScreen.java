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

/**
 * Runs the precondition selection screen on its own thread, so the caller can carry on and later
 * join it through waitForThread.
 */
public class PreconditionSelectionScreen extends Common implements Runnable {
	private static final String TRANSMISSION_PRECONDITION_SELECTION = "TransmissionPreconditionSelection";
	private static final Logger LOG = LoggerFactory.getLogger(PreconditionSelectionScreen.class);

	private Thread thread = null;
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	private static final String PRECONDITION_SELECTION_THREAD_NAME = "Transmission-Precondition-Selection";

	/**
	 * Constructor
	 *
	 * @param transmissionClutchLeakTestImpl
	 */
	public PreconditionSelectionScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}

	/**
	 * Open the precondition selection screen on its own thread
	 */
	public void showScreen() {
		LOG.info("Starting Precondition Selection Screen...");
		// Only the first call starts a thread. Later calls do nothing, so one instance shows the
		// screen at most once.
		if (thread == null) {
			thread = new Thread(this, PRECONDITION_SELECTION_THREAD_NAME);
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
		// Requires showScreen to have been called first, since thread stays null until then.
		thread.interrupt();
		// A running thread still reads this reference, so it is only dropped once the thread is done.
		if (!thread.isAlive()) {
			this.transmissionClutchLeakTestImpl = null;
		}
	}

	/**
	 * Wait till thread finished
	 */
	public void waitForThread() {
		if (thread != null) { // prevent calling join() before start
			try {
				// Blocks until run() returns, whether the screen completed or failed.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			LOG.info("Call precondition selection screen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Call precondition selection screen..");
			doPreconditionSelectionScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("preconditionSelectionScreen failed", e);
		}
	}

	/**
	 * Opens the precondition selection screen and waits until it completes.
	 *
	 * @throws FordEtisRuntimeException
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	protected void doPreconditionSelectionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		// Create an input Screen to be used for user selection
		LOG.info("Doing precondtion selection Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Doing precondtion selection screen..");
		Screen screen;
		ScreenReference inputScreen = new ScreenReference();
		try {
			// The screen is opened and then run through runLatchParallelExecutor with a count of
			// 1. This call is where the method waits for the screen.
			screen = transmissionClutchLeakTestImpl.getComplexToolApplication()
					.openScreen(new StringLiteral(TRANSMISSION_PRECONDITION_SELECTION).getValue(), new Argument[] {});
			// Assign screen reference
			inputScreen.setValue(screen);
			// Run screen
			runLatchParallelExecutor(1, inputScreen);
		} catch (FordEtisRuntimeException e) {
			// A failure to open or run the screen is logged and written to the author log, not
			// rethrown. Only the other declared exceptions leave this method.
			LOG.error("doPreconditionSelectionScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"precondtion selection screen failed "+e.getCause());
		}
	}
}
