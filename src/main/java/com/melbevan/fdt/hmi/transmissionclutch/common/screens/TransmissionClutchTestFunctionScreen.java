/*
 * Opens the clutch test selection screen on its own HMI thread and passes it whether the build
 * date is valid. It then blocks that thread on a one-count latch handed to the strategy's
 * singleton view. The thread moves on only when that latch is counted down or the thread is
 * interrupted, which closeScreen does. The screen id, the thread name and the build date flag are
 * all fixed at construction.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.resource.exception.ResourceException;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchTestFunctionScreen extends Common implements Runnable {
	/**
	 * This constant is public, and like the others it is fixed when the screen is made from the strategy
	 * variant, which must be non-null by then.
	 */
	public final String TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN = (DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60")?
			"TransmissionClutchTestSelection10R60":"TransmissionClutchTestSelection");
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchTestFunctionScreen.class);

	private HmiThread thread = null;
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
	/**
	 * A final copy of the same implementation. run and doTestSelectionScreen use only this copy,
	 * so they keep working after closeScreen sets transmissionClutchLeakTestImpl to null.
	 */
	private final ITransmissionClutchLeakTestAbstractImpl screenImpl;
	/**
	 * A snapshot taken in the constructor, so later changes on the implementation are not seen by
	 * this screen.
	 */
	private boolean isValidBuildDate;
	private final String TEST_SELECTION_THREAD_NAME = 
			(DetermineTransmissionClutchExecStrategy.getStrategy().getVariant().equals("10R60") ?
					"Transmission-Test-Selection-10R60":"Transmission-Test-Selection");

	public TransmissionClutchTestFunctionScreen(ITransmissionClutchLeakTestAbstractImpl systemImpl) {
		this.transmissionClutchLeakTestImpl = systemImpl;	
		this.screenImpl = systemImpl;
		this.isValidBuildDate = systemImpl.isValidBuildDate();
	}

	public void showScreen() {
		LOG.info("Starting Test Selection Screen...");
		// Started at most once per instance, since thread is never reset.
		if (thread == null) {
			thread = new HmiThread(this, this.TEST_SELECTION_THREAD_NAME);
			thread.start();
		}
	}
	public Thread getThread(){
		return thread;
	}
	public void closeScreen() {
		// Must follow showScreen. The interrupt ends a latch wait in progress with
		// InterruptedException, which run logs.
		thread.interrupt();
		transmissionClutchLeakTestImpl = null;
	}
	public void waitForThread() {
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}
	@Override
	public void run() {
		try {
			LOG.info("Call Test selection screen");
			AuthorLogUtil.createAuthorLogInfo(screenImpl.getApplication(), "Call Test selection screen..");
			doTestSelectionScreen();
		} catch (FordEtisRuntimeException|InterruptedException e) {
			// An interrupt from closeScreen during the latch wait lands here and is only logged.
			// The thread then ends.
			LOG.error("preconditionSelectionScreen failed", e);
		}

	}
	protected void doTestSelectionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing test selection Screen..");
		AuthorLogUtil.createAuthorLogInfo(screenImpl.getApplication(), "Doing test selection screen..");

		ScreenReference inputScreen = new ScreenReference();
		// With a count of 1, a single countDown by whoever gets the latch through the view
		// releases this thread.
		final CountDownLatch latch = new CountDownLatch(1);

		try {
			// The screen gets one static argument, IS_VALID_BUILD_DATE, which carries the flag
			// read at construction as a BooleanLiteral.
			final Argument[] args = new Argument[] { new StaticArgument(
					(new StringLiteral("IS_VALID_BUILD_DATE").getValue()),
					(new BooleanLiteral(isValidBuildDate))) };
			String test = TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN;
			final Screen screen = screenImpl.getComplexToolApplication().openScreen(
					(new StringLiteral(test)).getValue(), args);
			inputScreen.setValue(screen);
			// The latch is handed to the view only after the screen is open. If openScreen throws,
			// no latch is set, and the method logs the failure and returns.
			ITransmissionClutchLeakTestAbstractApplicationView view = DetermineTransmissionClutchExecStrategy.getStrategy().getSingleton();
			view.setToolSelectionLatch(latch);
			// Waits with no timeout. If the latch is never counted down and the thread is never
			// interrupted, the thread waits for good.
			latch.await();

		} catch (FordEtisRuntimeException e) {
			LOG.error("select test function failed", e);
			AuthorLogUtil.createAuthorLogInfo(screenImpl.getApplication(), "select test function failed "+e.getCause());
		}

	}
}
