/*
 * Shows the C-Clutch instruction screen on its own background thread. showScreen starts an
 * HmiThread that is given this object as its task; run writes an author log entry and calls
 * doInstructionScreen, which opens the screen through the test's complex tool application and
 * hands it, wrapped in a ScreenReference, to runLatchParallelExecutor with priority 1. Callers can
 * block until the work ends with waitForThread or interrupt it with closeScreen.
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

public class CClutchInstructionScreen extends Common implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(CClutchInstructionScreen.class);

	/**
	 * Created lazily by showScreen and never reset, so at most one thread is ever started per
	 * instance.
	 */
	private HmiThread thread = null;
	private static final String CCLUTCH_THREAD_NAME = "CClutch-Instruction-Screen";
	private CclutchTestImpl cClutchTestImpl;

	public static final String CCLUTCH_TEST_INSTRUCTION_SCREEN = "CClutchTestInstructionScreen";

	public CClutchInstructionScreen(CclutchTestImpl cClutchTestImpl) {
		this.cClutchTestImpl = cClutchTestImpl;
	}

	public void showScreen() {

		LOG.info("Starting C-Clutch Instruction Screen...");

		// Later calls start nothing, even after the thread has finished, because the field stays
		// set.
		if (thread == null) {
			LOG.info("Creating C-Clutch thread...");
			thread = new HmiThread(this, CCLUTCH_THREAD_NAME);
			thread.start();
		}

	}

	public Thread getThread() {

		return this.thread;
	}

	public void closeScreen() {
		// Requires showScreen to have run first; with no thread the field is null and this call
		// throws NullPointerException.
		this.thread.interrupt();
	}

	@Override
	public void clearObjects() {
	}

	public void waitForThread() {
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt flag, which join cleared when it threw, so code
				// further up can still see the interruption.
				Thread.currentThread().interrupt();
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {

		try {
			LOG.info("Call doInstructionScreen");
			AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(), "Call doInstructionScreen..");
			doInstructionScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doInstructionScreen failed", e);
		}

	}

	/**
	 * Do Instruction Screen.
	 *
	 * @throws ResourceException
	 * @throws FordEtisRuntimeException
	 * @throws InterruptedException
	 */
	protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing Instruction Screen..");
		AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(), "Doing Instruction Screen..");
		int priority = 1;
		final ScreenReference inputScreen = new ScreenReference();
		Screen screen;

		try {
			// Open the Instruction screen
			screen = cClutchTestImpl.getComplexToolApplication().openScreen(
					new StringLiteral(CClutchInstructionScreen.CCLUTCH_TEST_INSTRUCTION_SCREEN).getValue(),
					new Argument[] {});
			inputScreen.setValue(screen);
			runLatchParallelExecutor(priority, inputScreen);
		} catch (FordEtisRuntimeException e) {
			LOG.error("doInstructionScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(cClutchTestImpl.getApplication(),
					"Instruction screen failed " + e.getCause());
		}
	}
}
