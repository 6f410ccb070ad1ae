package com.melbevan.fdt.application.evap.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.otx.resource.exception.ResourceException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for passing the Tool list to the screen variable.
 *
 */
public class EvapToolListScreen extends Common implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(EvapToolListScreen.class);

	private EvapImpl evapImpl;
	private List<String> evapToolList;
	private static final String EVAP_TOOL_LIST_DISPLAY = "EvapToolList";
	private Thread thread = null;
	private static final String EVAP_TOOL_LIST_THREAD_NAME = "EVAP-TOOLLIST-Screen";


	/**
	 * Constructor method
	 * @param evapImpl
	 * @param toolList
	 */
	public EvapToolListScreen(EvapImpl evapImpl, List<String> toolList) {

		this.evapImpl = evapImpl;
		this.evapToolList = toolList;
	}

	/**
	 * Instantiates a thread, starts it and thereby initiates the displayToolListScreen method
	 */
	public void showScreen() {

		LOG.info("Starting Evap tool list Screen...");

		// Only the first call starts a thread. The field is never cleared, so later calls do
		// nothing.
		if (thread == null) {
			LOG.info("Creating Evap tool list thread...");
			thread = new Thread(this, EVAP_TOOL_LIST_THREAD_NAME);
			thread.start();
		}
	}

	/**
	 * This method is responsible to make a call to Open the EVAP Tool list screen
	 */
	public void displayToolListScreen() {

		// This is public, so it can also run directly on the caller's thread instead of the screen
		// thread.
		LOG.info("Initiating the tool list screen");
		final ListVariable<String> evapToolListVariable = new ListVariable<>(String.class);

		// The list is read here, when the screen opens, not in the constructor. Entries added to
		// the same list before then are still shown.
		evapToolListVariable.addAll(this.evapToolList);

		final ScreenReference evapToolListScreen = new ScreenReference();

		try {

			final Screen screen = evapImpl.getComplexToolApplication().openScreen(new StringLiteral(EVAP_TOOL_LIST_DISPLAY).getValue(), new Argument[] {
					new StaticArgument(new StringLiteral("EVAP_TOOL_LIST").getValue(), evapToolListVariable)
			});

			evapToolListScreen.setValue(screen);
			// Runs only after the reference holds the opened screen.
			runLatchParallelExecutor(1, evapToolListScreen);
		} catch (InterruptedException | FordEtisRuntimeException e) {
			LOG.error("Showing EvapToolList display failed", e);
			// Restores the interrupt flag so code further up this thread can see it.
			Thread.currentThread().interrupt();

		} 
	}

	/**
	 * Method to be executed by the thread. The method is displaying the Tool List Screen by calling 
	 *  DisplayToolListScreen method
	 */
	@Override
	public void run() {

		LOG.info("Startig tool list screen");

		// A ResourceException ends the thread with a log entry instead of escaping run().
		try {
			displayToolListScreen();
		} catch (ResourceException e) {
			LOG.error("{} run() interrupted {}", EVAP_TOOL_LIST_THREAD_NAME, e);
		}
	}

	/**
	 * This method is used when the Thread created is join the parent Thread and wait for it to die
	 */
	public void waitForThread() {

		// If showScreen was never called, this returns at once.
		if (thread != null) {
			try {
				this.thread.join();
			} catch (final InterruptedException e) {
				LOG.error("{} waitForThread was interrupted ", EVAP_TOOL_LIST_THREAD_NAME);
				Thread.currentThread().interrupt();
			}
		}
	}
}
