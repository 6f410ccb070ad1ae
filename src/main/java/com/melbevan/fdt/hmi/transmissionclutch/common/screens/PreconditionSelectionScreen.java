/*
 * Opens the transmission precondition selection screen on its own HMI thread and keeps that thread
 * busy until the latch helper in Common returns. A caller starts it with showScreen, may block on
 * waitForThread, and stops it with closeScreen, which interrupts the thread. The screen id and the
 * thread name are both picked at construction from the strategy variant, so one instance always
 * opens the same screen.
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

public class PreconditionSelectionScreen extends Common implements Runnable {
	
	/**
	 * Fixed when the screen is made, from the strategy of the running tool. The strategy and its
	 * variant must be non-null by then. Only the exact
	 * string "10R60" picks the 10R60 screen.
	 */
	private final String TRANSMISSION_PRECONDITION_SELECTION =( DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"TransmissionPreconditionSelection10R60":"TransmissionPreconditionSelection");	
	
	private static final Logger LOG = LoggerFactory.getLogger( PreconditionSelectionScreen.class );

	private HmiThread thread = null;

	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
	/**
	 * Uses the same variant test as the screen id, so a 10R60 screen runs on a thread whose name
	 * carries the 10R60 suffix.
	 */
	private final String PRECONDITION_SELECTION_THREAD_NAME = 
			(DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"Transmission-Precondition-Selection-10R60":"Transmission-Precondition-Selection");
	
	public PreconditionSelectionScreen(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		this.transmissionClutchLeakTestImpl = systemImpl;	
	}
	
	public void showScreen() {
		LOG.info("Starting Precondition Selection Screen...");
		
		// The thread is made once per instance and never reset, so a second call starts nothing,
		// even after the screen has finished.
		if (thread == null) {
			thread = new HmiThread(this, this.PRECONDITION_SELECTION_THREAD_NAME);
			thread.start();
		}
	}
	
	public Thread getThread(){
		return thread;
	}
	
	public void closeScreen() {
		// showScreen must have run first, since thread is only set there.
		thread.interrupt();
		// A running thread still reads this reference, so it is only dropped once the thread is done.
		if (!thread.isAlive()) {
			transmissionClutchLeakTestImpl = null;
		}
	}
	
	public void waitForThread() {
		if (thread != null) {
			try {
				// Blocks until run has returned. If this caller is interrupted, the wait ends
				// early, the exception is logged and the method returns without rethrowing.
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
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Call precondition selection screen..");
			doPreconditionSelectionScreen();
		} catch (FordEtisRuntimeException|InterruptedException e) {
			LOG.error("preconditionSelectionScreen failed", e);
		}
		
	}
	protected void doPreconditionSelectionScreen() throws ResourceException,
			FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing precondtion selection Screen..");
		// Read once into a local, so the rest of the method, including the catch block, keeps a
		// reference even if closeScreen drops the field meanwhile.
		final ITransmissionClutchLeakTestAbstractImpl impl = transmissionClutchLeakTestImpl;
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Doing precondtion selection screen..");
		ScreenReference inputScreen = new ScreenReference();
		try {
			final Argument[] args = new Argument[] {};
			String test = TRANSMISSION_PRECONDITION_SELECTION;
			final Screen screen = impl.getComplexToolApplication().openScreen(
					(new StringLiteral(test)).getValue(), args);
			inputScreen.setValue(screen);

			// Hands the opened screen to the latch helper in Common with a count of 1. This thread
			// stays here until that call returns.
			runLatchParallelExecutor(1, inputScreen);

		} catch (FordEtisRuntimeException e) {
			LOG.error("doPreconditionSelectionScreen failed", e);
			// A failure to open the screen goes to both the log and the author log, with its
			// cause, and the method then returns normally.
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "precondtion selection screen failed "+e.getCause());
		}

	}
	
}
