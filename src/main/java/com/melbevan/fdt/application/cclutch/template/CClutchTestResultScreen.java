/*
 * Shows the C-Clutch result screen on a background thread and lets another thread close it.
 * showScreen starts an HmiThread that runs displayResultScreen, which opens the screen, keeps it
 * in resultScreen and hands it in a ScreenReference to runLatchParallelExecutor with priority 1.
 * The thread and resultScreen fields are shared between that worker and callers of closeScreen and
 * isOpen. closeScreen marks the screen closed, interrupts the worker and waits briefly for it,
 * then clears both fields so a later showScreen starts fresh.
 */
package com.melbevan.fdt.application.cclutch.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.cclutch.CclutchTestImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CClutchTestResultScreen extends Common implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(CClutchTestResultScreen.class);

	/**
	 * Non-null only between showScreen and closeScreen; because closeScreen resets it, the screen
	 * can be shown again.
	 */
	private HmiThread thread = null;
	private static final String CCLUTCH_RESULT_THREAD_NAME = "CClutch-Result-Screen";
	private CclutchTestImpl cClutchTestImpl;

	public static final String CCLUTCH_TEST_RESULT_SCREEN = "CClutchTestResultScreen";

	private boolean screenOpen = false;
	/**
	 * Set by the worker thread once the screen opens, and read by closeScreen and isOpen from
	 * other threads.
	 */
	private Screen resultScreen = null;

	public CClutchTestResultScreen(CclutchTestImpl cClutchTestImpl) {
		this.cClutchTestImpl = cClutchTestImpl;
	}

	public void showScreen() {

		LOG.info("Starting C-Clutch Result Screen...");

		if (thread == null) {
			LOG.info("Creating C-Clutch thread...");
			thread = new HmiThread(this, CCLUTCH_RESULT_THREAD_NAME);
			thread.start();
		}

	}

	public Thread getThread() {

		return this.thread;
	}

	public void closeScreen() {
		LOG.info("Closing C-Clutch Result Screen...");

		// Close screen from outside the thread
		if (resultScreen != null) {
			LOG.info("Result screen open status before close: {}", resultScreen.isOpen());
			// Marks the screen closed directly on the shared object before the worker thread is
			// interrupted.
			resultScreen.setOpen(false);
			LOG.info("Result screen open status after close: {}", resultScreen.isOpen());
		}

		if (thread != null) {
			thread.interrupt();
			try {
				// Waits at most one second; a worker still running after that is left to finish on
				// its own while the fields are cleared anyway.
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.error("Interrupted while closing Result Screen", e);
			}
			thread = null;
		}
		resultScreen = null;
	}

	public boolean isOpen() {
		// False before the worker has opened the screen, after closeScreen, or once the screen
		// itself reports closed.
		return resultScreen != null && resultScreen.isOpen();
	}

	@Override
	public void clearObjects() {
	}

	public void waitForThread() {
		// After closeScreen the field is null, so this returns at once.
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {

		try {
			LOG.info("Call display Result Screen");
			AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(), "Call display Result Screen..");
			displayResultScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doInstructionScreen failed", e);
		}

	}

	/**
	 * Display Result Screen.
	 *
	 * @throws ResourceException
	 * @throws FordEtisRuntimeException
	 * @throws InterruptedException
	 */
	protected void displayResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing Result Screen..");
		AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(), "Doing Result Screen..");
		int priority = 1;
		final ScreenReference inputScreen = new ScreenReference();

		try {

			// Assigned before the executor call, so closeScreen and isOpen can reach the screen
			// while that call runs; if openScreen throws, the field keeps its earlier value.
			resultScreen = cClutchTestImpl.getComplexToolApplication().openScreen(
					new StringLiteral(CClutchTestResultScreen.CCLUTCH_TEST_RESULT_SCREEN).getValue(),
					new Argument[] {});
			inputScreen.setValue(resultScreen);
			runLatchParallelExecutor(priority, inputScreen);

		} catch (FordEtisRuntimeException e) {
			LOG.error("displayResultScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(),
					"C-Clutch Test Result screen failed " + e.getCause());
		}
	}
}
