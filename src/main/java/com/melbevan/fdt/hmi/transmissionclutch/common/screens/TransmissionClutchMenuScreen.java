/*
 * Opens the transmission clutch test type option screen on its own HMI thread and holds that
 * thread until the latch helper in Common returns. showScreen starts the thread once and
 * waitForThread joins it. closeScreen interrupts the thread and at once drops the test reference.
 * The screen id and the thread name both follow the strategy variant read at construction.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchMenuScreen extends Common implements Runnable {
	/**
	 * This is read when the screen is made, from the strategy variant. A null strategy or variant
	 * makes the constructor fail.
	 */
	private final String TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN =
			(DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
					"TransmissionClutchTestTypeOption10R60":"TransmissionClutchTestTypeOption");
	private static final Logger LOG = LoggerFactory.getLogger( TransmissionClutchMenuScreen.class );
	private HmiThread thread = null;
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
	/**
	 * Uses the same variant test as the option screen id, so the thread name matches the screen
	 * that was chosen.
	 */
	private final String TRANSMISSION_TEST_OPTION_THREAD_NAME =( DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
    		"Transmission-Test-Option-10R60":"Transmission-Test-Option");

	public TransmissionClutchMenuScreen(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		this.transmissionClutchLeakTestImpl = systemImpl;	
	}

	public void showScreen() {
		LOG.info("Starting New Menu Screen...");
		// The thread is created only on the first call and is never reset.
		if (thread == null) {
			thread = new HmiThread(this, this.TRANSMISSION_TEST_OPTION_THREAD_NAME);
			thread.start();
		}
	}
	public Thread getThread(){
		return thread;
	}
	public void closeScreen() {
		thread.interrupt();
		// The reference is cleared right after the interrupt, without waiting for the thread. Any
		// later read of the field from the thread sees null, while doTestResultsScreen works from
		// the local copy it took at its start.
		transmissionClutchLeakTestImpl = null;
	}
	public void waitForThread() {
		if (thread != null) {
			try {
				// If the caller is interrupted, the join ends early, the exception is logged and
				// the method returns without rethrowing.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}
	@Override
	public void run() {
		try {
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Starting Test Menu Screen..");
			// Opens the option screen picked at construction. A FordEtisRuntimeException or
			// InterruptedException from it is logged below and ends the thread.
			doTestResultsScreen();
		} catch (FordEtisRuntimeException|InterruptedException e) {
			LOG.error("doTestResultsScreen failed", e);
		}

	}
	protected void doTestResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		ScreenReference inputScreen = new ScreenReference();
		// Copied to a local so the catch block still has a reference if closeScreen clears the
		// field while the screen runs.
		final ITransmissionClutchLeakTestAbstractImpl impl = transmissionClutchLeakTestImpl;
		try {
			final Argument[] args = new Argument[] {};
			String test = TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN;
			final Screen screen = impl.getComplexToolApplication().openScreen((new StringLiteral(test)).getValue(), args);
			inputScreen.setValue(screen);
			// Count 1 is passed with the screen reference. The thread stays here until the helper
			// returns.
			runLatchParallelExecutor(1, inputScreen);

		} catch (FordEtisRuntimeException e) {
			LOG.error("Starting New Menu Screen failed", e);
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Starting New Menu Screen failed "+e.getCause());
		}

	}
}
