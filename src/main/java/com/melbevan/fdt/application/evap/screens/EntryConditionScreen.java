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
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to launching an EntryConditionScreen for the Evap Tool.
 */

public class EntryConditionScreen extends Common implements java.lang.Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(EntryConditionScreen.class);

	private static final String EVAP_ENTRY_CONDITION_THREAD_NAME = "EVAP-EntryCondition-Thread";
	private Thread thread = null;
	private EvapImpl evapImpl;

	/**
	 * Constructor method
	 * @param evapImpl
	 */
	public EntryConditionScreen(EvapImpl evapImpl) {
		this.evapImpl = evapImpl;
	}

	/**
	 * Instantiates a thread, starts it and thereby initiates the doEntryConditionScreen method
	 */
	public void showScreen() {
		// Only the first call starts a thread. The field is never cleared, so later calls do
		// nothing and one instance shows the screen at most once.
		if (thread == null) {
			thread = new Thread(this, EVAP_ENTRY_CONDITION_THREAD_NAME);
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
	 * method to close the entry condition screen and to interrupt the thread
	 */ 
	public void closeScreen() {

		// Call this only after showScreen, because thread stays null until then.
		thread.interrupt();

	}

	/**
	 * This method is used when the Thread created is join the parent Thread and wait for it to die
	 */
	public void waitForThread() {
		// If showScreen was never called, this returns at once.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("EVAP-EntryCondition-Thread waitForThread was interrupted {} ", e);
				// Restores the interrupt flag that join cleared, so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Method to be executed by the thread 
	 *  doEntryConditionScreen method
	 */
	@Override
	public void run() {

		// A ResourceException from the screen ends this thread with a log entry instead of
		// escaping run().
		try {
			doEntryConditionScreen();
		} catch (ResourceException e) {
			LOG.error("Evap Entry Condition failed {} ", e);
		}
	}



	/**
	 * This method is responsible to make a call to Open the  EntryConditionScreen
	 */
	private void doEntryConditionScreen() {

		// Each signal set is read from evapImpl once, when the thread runs, and bound to the
		// screen under the name paired with it below.
		GuardedValue<VbvScreenSignals> chtSignals = new GuardedValue<>(evapImpl.getChtSignalData());
		GuardedValue<VbvScreenSignals> fliSignals = new GuardedValue<>(evapImpl.getFliSignalData());
		GuardedValue<VbvScreenSignals> vpwrSignals = new GuardedValue<>(evapImpl.getVpwrSignalData());
		GuardedValue<VbvScreenSignals> ftpSignals = new GuardedValue<>(evapImpl.getFtpSignalData());

		final ScreenReference evapEntryConditionScreen = new ScreenReference();

		try {

			final Screen screen = evapImpl.getComplexToolApplication().openScreen(new StringLiteral("EvapEntryCondition").getValue(),
					new Argument[]{
							new BidiArgument(new StringLiteral("EVAP_CHT_SIGNAL_RESULT").getValue(), chtSignals),
							new BidiArgument(new StringLiteral("EVAP_FLI_SIGNAL_RESULT").getValue(), fliSignals),
							new BidiArgument(new StringLiteral("EVAP_VPWR_SIGNAL_RESULT").getValue(), vpwrSignals),
							new BidiArgument(new StringLiteral("EVAP_FTPV_SIGNAL_RESULT").getValue(), ftpSignals)
					});

			evapEntryConditionScreen.setValue(screen);
			// Runs only after the reference holds the opened screen, so the executor gets a set
			// value.
			runLatchParallelExecutor(1,evapEntryConditionScreen);

		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("EVAP EntryCondition Screen failed {} ", e);
			// Restores the interrupt flag so code further up this thread can see it.
			Thread.currentThread().interrupt();
		}

	}

}
