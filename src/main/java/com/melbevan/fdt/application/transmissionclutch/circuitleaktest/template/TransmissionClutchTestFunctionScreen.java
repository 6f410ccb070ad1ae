/*
 * Shows the test selection screen on a dedicated thread and blocks that thread until the shared
 * application view signals a choice. The build date validity is read from the test once, at
 * construction, and passed to the screen as a static argument. doTestSelectionScreen opens the
 * screen, registers a one-count latch with the view singleton and waits on it. closeScreen
 * interrupts that wait and drops the test reference. FordEtisRuntimeException and
 * InterruptedException on the thread are logged, not rethrown.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest.TransmissionclutchCircuitleakTestApplicationView;
import com.melbevan.otx.resource.exception.ResourceException;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchTestFunctionScreen extends Common implements Runnable {

	public static final String TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN = "TransmissionClutchTestSelection";
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchTestFunctionScreen.class);

	private Thread thread = null;
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	/**
	 * Snapshot taken in the constructor; later changes in the test are not seen by this screen.
	 */
	private boolean isValidBuildDate;
	private static final String TEST_SELECTION_THREAD_NAME = "Transmission-Test-Selection";

	/**
	 * Constructor
	 *
	 * @param transmissionClutchLeakTestImpl
	 */
	public TransmissionClutchTestFunctionScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
		isValidBuildDate = transmissionClutchLeakTestImpl.isValidBuildDate();

	}

	/**
	 * Open the test selection screen on its own thread
	 */
	public void showScreen() {
		LOG.info("Starting Test Selection Screen...");
		// Once a thread exists, further calls do nothing, even after the thread ends.
		if (thread == null) {
			thread = new Thread(this, TEST_SELECTION_THREAD_NAME);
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
		// Requires a prior showScreen, since thread is dereferenced without a null check; the
		// interrupt makes a pending latch.await throw InterruptedException.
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
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			LOG.info("Call Test selection screen");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Call Test selection screen..");
			doTestSelectionScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("preconditionSelectionScreen failed", e);
		}
	}

	/**
	 * Opens the test selection screen and waits until the view releases the
	 * tool selection latch.
	 *
	 * @throws FordEtisRuntimeException
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	protected void doTestSelectionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		// Create an input Screen to be used for user selection
		LOG.info("Doing test selection Screen..");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"Doing test selection screen..");
		Screen screen;
		ScreenReference inputScreen = new ScreenReference();
		// A count of one means a single countDown by the view releases the wait.
		CountDownLatch latch = new CountDownLatch(1);
		try {
			
			// Passes the constructor-time flag under the name IS_VALID_BUILD_DATE; unlike the
			// other screens, this one is opened with an argument.
			screen = transmissionClutchLeakTestImpl.getComplexToolApplication()
					.openScreen(new StringLiteral(TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN).getValue(), new Argument[]{
								new StaticArgument(
										new StringLiteral(
												"IS_VALID_BUILD_DATE").getValue(),
										new BooleanLiteral(isValidBuildDate))	});
			// Assign screen reference
			inputScreen.setValue(screen);
			
			TransmissionclutchCircuitleakTestApplicationView view = TransmissionclutchCircuitleakTestApplicationView
					.getSingleton();
			// The latch is handed over only after the screen has opened; if openScreen throws, no
			// latch is registered and no wait happens.
			view.setToolSelectionLatch(latch);
			// Blocks this screen thread with no timeout until the view counts down or the thread
			// is interrupted.
			latch.await();
		} catch (FordEtisRuntimeException e) {
			LOG.error("select test function failed", e);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),"select test function failed "+e.getCause());
		}
	}

}
