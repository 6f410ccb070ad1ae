/*
 * Opens the reset results screen on a background thread and passes it the per-item results map as
 * the RESET_TEST_RESULTS argument. showScreen rejects a null or empty map with only an error log.
 * Otherwise it stores the map, interrupts any live earlier thread and starts a new one. That
 * thread shows a busy screen, opens the results screen, closes the busy screen and passes the
 * screen reference to runLatchParallelExecutor. waitForThread lets callers block until it
 * finishes.
 */
package com.melbevan.fdt.application.reset.results;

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

/**
 * This class is responsible for executing Reset Result Screen.
 * 
 */
public class ResetResults  extends Common implements Runnable {

	/** The log. */
	private static final transient Logger LOG = LoggerFactory.getLogger(ResetResults.class);
	
	/**
	 * The latest worker thread; null before the first valid showScreen and after each
	 * stopExistingThread.
	 */
	private Thread thread = null;
	private ResetImpl resetImpl;
	/**
	 * Set by showScreen just before the thread starts and read when the thread runs.
	 */
	private HashMap<ResetItem, ResetTestResult> resetFunResults;
	public static final String SCREEN_NAME_RESET_RESULTS = "ResetResultScreen";
	private static final String RESET_RESULTS_THREAD_NAME = "Reset-Results-Screen";
	
	public ResetResults(final ResetImpl resetImpl) {
		this.resetImpl = resetImpl;
	}

	public void showScreen(HashMap<ResetItem, ResetTestResult> resetFunResults) {
		// With no results nothing is shown and any running thread is left alone, because the stop
		// happens only in the else branch.
		if(resetFunResults == null || resetFunResults.isEmpty()){
			LOG.error("NO result recieved for reset functions");
		}else{
			stopExistingThread();
			setResetFunResults(resetFunResults);
			LOG.info("Starting Reset Results Screen...");
			AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(),"Starting Reset Results Screen...");
			// Always true here, because stopExistingThread has just set thread to null.
			if (thread == null) {
				LOG.debug("Creating Reset Result thread...");
				thread = new Thread(this, RESET_RESULTS_THREAD_NAME);
				thread.start();
			}
		}
	}
	
	public Thread getThread() {
		return thread;
	}
	
	public void waitForThread() {
		if (thread != null) {
			try {
				// Blocks until the results thread ends. An interrupt is logged and swallowed, with
				// the caller's interrupt status left cleared.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted", e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		
		// Exceptions are logged at info level and end the thread; the caller gets no signal.
		try{
		doResetResultsScreen();		
		} catch(FordEtisRuntimeException |InterruptedException e){
			LOG.info("resetResults Failed",e);
		}
	}
	
	public void doResetResultsScreen() throws FordEtisRuntimeException, InterruptedException {
		// Wraps the map stored by showScreen so it can be passed as a screen argument.
		final MapVariable<ResetItem, ResetTestResult> resetResultsVariable = new MapVariable<>(new MapWrapper<>(resetFunResults));
		LOG.info("Reset Results Screen has been Started");
		AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(), "Reset Results Screen has been Started");

		resetImpl.showBusyScreen("reset.title", "application.please.wait");
		ScreenReference resetResultsScreen = new ScreenReference();
		try{
			Screen screen = resetImpl.getComplexToolApplication().openScreen(new StringLiteral(SCREEN_NAME_RESET_RESULTS).getValue(),
			new Argument[]{ new StaticArgument(new StringLiteral("RESET_TEST_RESULTS").getValue(), resetResultsVariable)});
			resetResultsScreen.setValue(screen);
		} catch(FordEtisRuntimeException e) {
			LOG.error("resetResultsScreen failed", e);
		}finally {
			// In finally, so the busy screen is closed whether or not openScreen throws.
			resetImpl.closeBusyScreen();
		}
		// Runs even after a failed open, in which case the reference holds no screen value.
		runLatchParallelExecutor(1, resetResultsScreen, new GuardedValue[0]);
	}
	
	public HashMap<ResetItem, ResetTestResult> getResetFunResults() {
		return resetFunResults;
	}

	public void setResetFunResults(HashMap<ResetItem, ResetTestResult> resetFunResults) {
		this.resetFunResults = resetFunResults;
	}

	public void stopExistingThread() {

		// Only asks a live thread to stop and does not join it, so the old thread can overlap the
		// next one.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = null;

	}
}
