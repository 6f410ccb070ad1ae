/*
 * Opens the HV battery shunt programming input screen on a background thread. showScreen starts a
 * thread that runs this object's run method, which logs and calls doInputScreen. doInputScreen
 * opens the screen through the programming implementation's complex tool application, stores it in
 * a ScreenReference and passes it to runLatchParallelExecutor inherited from Common. Callers that
 * must wait for the screen work to finish call waitForThread after showScreen.
 */
package com.melbevan.fdt.application.hv.shunt.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.hv.shunt.HVBatteryShuntProgrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputScreen extends Common implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(InputScreen.class);
	/**
	 * Set only in showScreen and never cleared, so it is null until the first showScreen call and
	 * afterwards always holds that first thread.
	 */
	private Thread thread = null;
	private static final String HV_BATTERY_SHUNT_PROGRAMMING_INSTRUCTION = "hvBatteryShuntProgrammingInputScreen";
	private HVBatteryShuntProgrammingImpl hvBatteryShuntProgramming;
	private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

	@Override
	public void run() {
		try {
			// Start instruction screen
			LOG.info("Call doInputScreen");
            AuthorLogUtil.createAuthorLogInfo(
                    hvBatteryShuntProgramming.getApplication(), "Call doInputScreen..");
			doInputScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doInputScreen failed",e);
		}
	}

	public InputScreen(HVBatteryShuntProgrammingImpl hvBatteryShuntProgramming)   {
		this.hvBatteryShuntProgramming = hvBatteryShuntProgramming;
	}

	public void showScreen() {
		LOG.info("Starting Instruction Screen...");
        AuthorLogUtil.createAuthorLogInfo(
                hvBatteryShuntProgramming.getApplication(), "Starting Instruction Screen...");
		// Because of this null check, later calls only log, so at most one screen thread is ever
		// started per instance.
		if (thread == null) {
			LOG.debug("Creating Input Screen thread...");
			thread = new Thread(this);
			thread.setName("HBSP-Input-ShowScreen");
			thread.start();
		}
	}

	public Thread getThread() {
		return thread;
	}

	public void waitForThread() {
		if (thread != null) {
			try {
				// Blocks until run has returned, and does nothing if showScreen was never called.
				// An interrupt while waiting is logged and swallowed, and the caller's interrupt
				// flag is left cleared by join.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	protected void doInputScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException
    {
		LOG.info("Doing Input Screen..");
        AuthorLogUtil.createAuthorLogInfo(
                hvBatteryShuntProgramming.getApplication(), "Doing InputScreen..");
		ScreenReference inputScreen = new ScreenReference();

		try {
			
			// The screen name goes through a StringLiteral and straight back out with getValue,
			// and the screen is opened with an empty argument array.
			Screen screen = hvBatteryShuntProgramming.getComplexToolApplication().openScreen(new StringLiteral(HV_BATTERY_SHUNT_PROGRAMMING_INSTRUCTION).getValue(), new Argument[0]);
			inputScreen.setValue(screen);
			// Passes the count 1, the screen reference and no guarded values.
			runLatchParallelExecutor(
					1, inputScreen, new GuardedValue[0]);

		} catch (FordEtisRuntimeException e1) {
			// A runtime failure from opening or running the screen is logged, written to the
			// author log with its cause, and not rethrown, so the thread then ends normally.
			LOG.error("doInputScreen failed",e1);
            AuthorLogUtil.createAuthorLogInfo(
                    hvBatteryShuntProgramming.getApplication(), "doInputScreen failed " + e1.getCause());
		}
	}

}
