/*
 * Opens the reset progress screen on its own background thread and hands it the results map as the
 * RESET_TEST_PROGRESS argument. showScreen interrupts any live earlier thread and then starts a
 * new one. That thread shows a busy screen, opens the progress screen, closes the busy screen and
 * passes the screen to runLatchParallelExecutor. The map is read only when the thread runs, so
 * setResetFunResults must come before showScreen. Callers can block on the thread through
 * waitForThread.
 */
package com.melbevan.fdt.application.reset.progressbar;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.reset.ResetImpl;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;
import com.melbevan.fdt.hmi.complextools.reset.ResetTestResult;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetProgressScreen extends Common implements Runnable{
	/** The log. */
	private static final transient Logger LOG = LoggerFactory.getLogger(ResetProgressScreen.class);
	
	/**
	 * The most recent worker thread; stopExistingThread sets it back to null.
	 */
	private Thread thread = null;
	private ResetImpl resetImpl;
	/**
	 * Read only inside doResetResultsScreen. If it was never set, null is what gets wrapped.
	 */
	private HashMap<ResetItem, ResetTestResult> resetFunResults;
	public static final String SCREEN_NAME_RESET_PROGRESS = "ResetResultProgress";
	private static final String RESET_PROGRESS_THREAD_NAME = "Reset-Progress-Screen";
	
	public ResetProgressScreen(final ResetImpl resetImpl) {
		this.resetImpl = resetImpl;
	}

	public void showScreen() {
		stopExistingThread();
		AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(),"Starting Reset Progress Screen...");
		// stopExistingThread has just cleared the field, so every call creates and starts a new
		// thread.
		if (thread == null) {
			LOG.debug("Creating Reset Progress thread...");
			thread = new Thread(this, RESET_PROGRESS_THREAD_NAME);
			thread.start();
		}
	}
	
	public Thread getThread() {
		return thread;
	}
	
	public void waitForThread() {
		if (thread != null) {
			try {
				// Blocks until the screen thread ends. An interrupt is only logged, and the
				// caller's interrupt status stays cleared by the exception.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	@Override
	public void run() {
		// Failures end the thread after an info log; nothing is reported back to the caller that
		// started it.
		try{
			doResetResultsScreen();		
		} catch(FordEtisRuntimeException |InterruptedException e){
			LOG.info("Progress Failed",e);
		}
	}
	
	public void doResetResultsScreen() throws FordEtisRuntimeException, InterruptedException {
		final MapVariable<ResetItem, ResetTestResult> resetResultsVariable = new MapVariable<>(new MapWrapper<>(resetFunResults));
		LOG.info("Reset Progress Screen has been Started");
		AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(), "Reset Progress Screen has been Started");

		resetImpl.showBusyScreen("reset.title", "application.please.wait");
		ScreenReference resetResultsScreen = new ScreenReference();
		try{
			Screen screen = resetImpl.getComplexToolApplication().openScreen(new StringLiteral(SCREEN_NAME_RESET_PROGRESS).getValue(),
			new Argument[]{ new StaticArgument(new StringLiteral("RESET_TEST_PROGRESS").getValue(), resetResultsVariable)});
			resetResultsScreen.setValue(screen);
		} catch(FordEtisRuntimeException e) {
			LOG.error("resetResultsScreen failed", e);
		}finally {
			// Runs in finally, so the busy screen closes even when openScreen throws.
			resetImpl.closeBusyScreen();
		}
		// Reached even when opening failed, in which case the reference holds no screen value.
		runLatchParallelExecutor(1, resetResultsScreen, new GuardedValue[0]);
	}
	
	public HashMap<ResetItem, ResetTestResult> getResetFunResults() {
		return resetFunResults;
	}

	public void setResetFunResults(HashMap<ResetItem, ResetTestResult> resetFunResults) {
		this.resetFunResults = resetFunResults;
	}

	public void stopExistingThread() {

		// The old thread is interrupted but not joined, so it may still be running when showScreen
		// starts its replacement.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = null;
	}
}
