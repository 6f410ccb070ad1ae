package com.melbevan.fdt.application.evap.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for launching a VBVCheckScreen for Evap Tool.
 *
 */

public class VbvCheckScreen extends Common implements java.lang.Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(VbvCheckScreen.class);

	private static final String EVAP_VBV_CHECK_THREAD_NAME = "EVAP-VBV-Check-Thread";
	private Thread thread = null;
	private EvapImpl evapImpl;
	private FTPDataBuffer ftpDataBuffer;
	private VbvScreenSignals ftpScreenSignals;
	private EvapTbResults vbvResults;

	/**
	 * Constructor method
	 * @param evapImpl
	 * @param ftpScreenSignals
	 * @param vbvResults
	 * @param ftpDataBuffer
	 */
	public VbvCheckScreen(EvapImpl evapImpl, VbvScreenSignals ftpScreenSignals, EvapTbResults vbvResults,
			FTPDataBuffer ftpDataBuffer) {
		this.evapImpl = evapImpl;
		this.ftpScreenSignals = ftpScreenSignals;
		this.vbvResults = vbvResults;
		this.ftpDataBuffer = ftpDataBuffer;
	}

	/**
	 * Instantiates a thread, starts it and thereby initiates the showVbvCheckScreen method
	 */
	public void showScreen() {
		// Only the first call starts a thread. The field is never cleared, so later calls do
		// nothing.
		if (thread == null) {
			thread = new Thread(this, "EvapVbvCheckScreen");
			thread.start();
		}
	}

	/**
	 * This method will return the thread.
	 * @return
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * method to close the Vbv check screen and to interrupt the thread
	 */
	public void closeScreen() {

		// Call this only after showScreen, because thread stays null until then.
		thread.interrupt();

	}

	/**
	 * This method is used when the Thread created is to join the parent Thread and wait for it to die
	 */
	public void waitForThread() {

		// If showScreen was never called, this returns at once.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("EVAP-VBV-Check-Thread waitForThread was interrupted {} ", e);
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Method to be executed by the thread 
	 */
	@Override
	public void run() {

		try {
			// A ResourceException ends the thread with a log entry instead of escaping run().
			showVbvCheckScreen();
		} catch (ResourceException e) {
			LOG.error("EVAP VBVCheck Screen failed {} ", e);
		}
	}

	/**
	 * This method is responsible to make a call to Open the VBVCheckScreen
	 */
	private void showVbvCheckScreen() {

		// The objects given to the constructor are wrapped only now, on the screen thread. Each is
		// bound to the screen under the name paired with it below.
		GuardedValue<FTPDataBuffer> ftpVbvDataBuffer = new GuardedValue<FTPDataBuffer>(ftpDataBuffer);
		GuardedValue<VbvScreenSignals> ftpSignal = new GuardedValue<VbvScreenSignals>(ftpScreenSignals);
		GuardedValue<EvapTbResults> vbvResult = new GuardedValue<EvapTbResults>(vbvResults);

		final ScreenReference vbvCheckScreen = new ScreenReference();

		try {
			final Screen screen = evapImpl.getComplexToolApplication().openScreen(new StringLiteral("EvapVbvCheckScreen").getValue(), new Argument[] {
					new BidiArgument(new StringLiteral("EVAP_FTP_VBV_DATA_BUFFER").getValue(), ftpVbvDataBuffer),
					new BidiArgument(new StringLiteral("EVAP_FTP_SIGNAL_RESULT").getValue(), ftpSignal),
					new BidiArgument(new StringLiteral("EVAP_VBV_RESULTS_DATA").getValue(), vbvResult)
			});

			vbvCheckScreen.setValue(screen);
			// Runs only after the reference holds the opened screen.
			runLatchParallelExecutor(1, vbvCheckScreen);

		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("EVAP VBVCheck Screen failed {} ", e);
			// Restores the interrupt flag so code further up this thread can see it.
			Thread.currentThread().interrupt();
		} 

	}

}
