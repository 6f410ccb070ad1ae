package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the VCT start engine screen on its own thread.
 */

public class VCTShudderStartEngine extends Common implements Runnable {

	/** Constant for no screen message */
	private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

	/** Constant for Logger */
	private static final Logger LOG = LoggerFactory.getLogger(VCTShudderStartEngine.class);
	private Thread thread = null;
	private VCTShudderImpl shudderImpl;
	

	/**
	 * 
	 * @param shudderImpl
	 */
	public VCTShudderStartEngine(VCTShudderImpl shudderImpl) {
		super();
		this.shudderImpl = shudderImpl;
	}

	/**
	 * Starts the screen thread if it is not running yet.
	 */
	public void showScreen() {
		LOG.info("Starting VST Shuder start engine Screen...");
		// Only one thread is started per instance. After stopApp clears the field, a new call
		// starts a new thread.
		if (thread == null) {
			LOG.debug("Creating Start-Engine-Screen thread...");
			thread = new Thread(this);
			thread.setName("Start-Engine-Screen");
			thread.start();
		}

	}

	/**
	 * 
	 * @return
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * Blocks until the screen thread has finished.
	 */
	public void waitForThread() {
		if (thread != null) {
			try {
				// If the waiting thread is interrupted, the interrupt is logged and it returns
				// without waiting further.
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
			doStartEngine();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doStartEngine failed", e);
		}

	}

	protected void doStartEngine() throws FordEtisRuntimeException, InterruptedException {
		Screen screen;
		LOG.info("Open Start engine screen");

		final ScreenReference screenSelect = new ScreenReference();
		try {
			screen = shudderImpl.getComplexToolApplication()
					.openScreen(new StringLiteral("VCTStartEngine").getValue(), new Argument[0]);
			screenSelect.setValue(screen);
		} catch (ScreenNotAvailableException snae) {
			throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + "VCTStartEngine", snae);
		}
		// Blocks this screen thread until the executor returns.
		runLatchParallelExecutor(1, screenSelect, new GuardedValue[0]);
		LOG.debug("Tools Frame work: Read Listeners");

	}

	/**
	 * Interrupts the screen thread if it is still running.
	 */
	public void stopApp() {

		// Clears the field (after interrupting a running thread), so a later waitForThread returns
		// at once without joining.
		if ((thread != null) && thread.isAlive()) {
			thread.interrupt();
		}
		thread = null;

	}
}
