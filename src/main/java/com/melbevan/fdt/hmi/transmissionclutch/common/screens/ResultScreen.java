/*
 * Opens the transmission result data screen on a separate HMI thread and holds that thread until
 * the latch helper in Common returns. Callers start it with showScreen, may block on
 * waitForThread, and stop it with closeScreen, which only interrupts. clearObjects drops the test
 * reference as a step of its own. The screen id and the thread name follow the strategy variant
 * read at construction.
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

public class ResultScreen extends Common implements Runnable{
	/**
	 * This is fixed when the screen is made from the strategy variant, which must be non-null by then.
	 * "10R60" selects the 10R60 result data screen.
	 */
	private final String TRANSMISSION_RESULT_DATA =(DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"TransmissionResultData10R60":"TransmissionResultData");	
	private static final Logger LOG = LoggerFactory.getLogger( ResultScreen.class );

	private HmiThread thread = null;

	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
	/**
	 * Follows the same variant test as the result data screen id.
	 */
	private final String RESULTDATA_THREAD_NAME = 
			(DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
					"ResultScreen10R60Thread":"ResultScreenThread");
	
	public ResultScreen(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		this.transmissionClutchLeakTestImpl = systemImpl;	
	}
	
	public void showScreen() {
		LOG.info("Starting Result Screen...");
		// Only the first call starts a thread. The field is never reset, so each instance shows
		// its screen at most once.
		if (thread == null) {
			thread = new HmiThread(this, this.RESULTDATA_THREAD_NAME);
			thread.start();
		}
	}
	
	public Thread getThread(){
		return thread;
	}
	public void closeScreen() {
		// Needs showScreen to have run first. The test reference stays in place, so the thread can
		// still read it, and clearObjects removes it later.
		thread.interrupt();
	}
	/**
	 * Does nothing if there is no thread. A caller interrupt ends the join early and is logged;
	 * the caller's interrupt flag is set again.
	 */
	public void waitForThread() {
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		try {
			LOG.info("Call doResultScreen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Call doResultScreen..");
			// A FordEtisRuntimeException or InterruptedException from the screen work is logged
			// below, and the thread then ends.
			doResultScreen();
		} catch (FordEtisRuntimeException|InterruptedException e) {
			LOG.error("doResultScreen failed", e);
		}
		
	}
	protected void doResultScreen() throws ResourceException,
			FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing Result Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Doing Result Screen..");
		ScreenReference inputScreen = new ScreenReference();
			
		try {
			final Argument[] args = new Argument[] {};
			// The screen is opened with an empty argument list, so this code passes it no input
			// values.
			String test = TRANSMISSION_RESULT_DATA;
			final Screen screen = transmissionClutchLeakTestImpl.getComplexToolApplication().openScreen(
					(new StringLiteral(test)).getValue(), args);
			inputScreen.setValue(screen);
			// Count 1 is passed with the screen reference. The thread stays here until the helper
			// returns.
			runLatchParallelExecutor(1, inputScreen);

		} catch (FordEtisRuntimeException e) {
			LOG.error("doResultScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "doResultScreen failed "+e.getCause());
		}

	}
/**
 * run and doResultScreen read this field at every step, so it should be cleared only once the
 * thread has finished, for example after waitForThread returns. A later showScreen would not start
 * a new thread anyway.
 */
public void clearObjects(){
	transmissionClutchLeakTestImpl = null;
}
}
