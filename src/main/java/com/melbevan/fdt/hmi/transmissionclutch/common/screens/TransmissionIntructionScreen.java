/*
 * Opens the transmission clutch circuit leak test instruction screen on its own HMI thread and
 * holds that thread until the latch helper in Common returns. showScreen starts the thread once,
 * waitForThread joins it and closeScreen interrupts it. clearObjects drops the test reference as a
 * separate step. The screen id and the thread name follow the strategy variant read at
 * construction.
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

public class TransmissionIntructionScreen extends Common implements Runnable{
	/**
	 * This is fixed when the screen is made from the strategy variant, which must be non-null then.
	 * "10R60" picks the 10R60 instruction screen.
	 */
	private final String TRANSMISSION_LEAK_TEST_INSTRUCTION = (DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"TransmissionclutchCircuitleakTest10R60Instructions":"TransmissionclutchCircuitleakTestInstructions");
	private static final Logger LOG = LoggerFactory.getLogger( TransmissionIntructionScreen.class );

	private HmiThread thread = null;
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
	/**
	 * Uses the same variant test as the instruction screen id, so the thread name matches the
	 * screen opened.
	 */
	private final String TRANSMISSION_LEAK_TEST_THREAD_NAME = (DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"Transmission-Leak-Test-Screen-10R60":"Transmission-Leak-Test-Screen");

	public TransmissionIntructionScreen(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		this.transmissionClutchLeakTestImpl = systemImpl;	
	}

	public void showScreen() {
		LOG.info("Starting RC results Screen...");
		// Only the first call starts a thread, since the field is never reset.
		if (thread == null) {
			thread = new HmiThread(this, this.TRANSMISSION_LEAK_TEST_THREAD_NAME);
			thread.start();
		}
	}
	public Thread getThread(){
		return thread;
	}
	public void closeScreen() {
		// Needs showScreen first. The test reference stays in place so the thread can still use
		// it.
		thread.interrupt();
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
			LOG.info("Call doInstructionScreen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Call doInstructionScreen..");
			// A FordEtisRuntimeException or InterruptedException from the screen work is logged
			// below, and the thread then ends.
			doInstructionScreen();
		} catch (FordEtisRuntimeException|InterruptedException e) {
			LOG.error("doInstructionScreen failed", e);
		}

	}
	protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing Instruction Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Doing Instruction Screen..");
		ScreenReference inputScreen = new ScreenReference();
		
		try {
			// The instruction screen is opened with no arguments.
			final Argument[] args = new Argument[] {};
			String test = TRANSMISSION_LEAK_TEST_INSTRUCTION;
			final Screen screen = transmissionClutchLeakTestImpl.getComplexToolApplication().openScreen(
					(new StringLiteral(test)).getValue(), args);
			inputScreen.setValue(screen);
			// Count 1 is passed with the screen reference. The thread stays here until the helper
			// returns.
			runLatchParallelExecutor(1, inputScreen);

		} catch (FordEtisRuntimeException e) {
			LOG.error("doInstructionScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Instruction screen failed "+e.getCause());
		}
	}
/**
 * run and doInstructionScreen read this field directly at every step, so it should be cleared only
 * after the thread has finished, for example once waitForThread returns.
 */
public void clearObjects(){
	transmissionClutchLeakTestImpl = null;
}
}
