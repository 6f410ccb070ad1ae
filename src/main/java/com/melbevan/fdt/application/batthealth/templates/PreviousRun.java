/*
 * Opens the previous-results battery health screen on its own thread, passing the AllArrays data
 * to it as a two-way argument. showScreen starts the thread, whose run calls doPreviousScreen;
 * that opens the screen, stores it in a ScreenReference and hands it to runLatchParallelExecutor
 * inherited from Common. closeScreen interrupts that thread.
 */
package com.melbevan.fdt.application.batthealth.templates;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviousRun extends Common implements Runnable {

	private BattHealthImpl battHealthImpl;
	private static final String BATT_HEALTH_DISPLAY = "BattHealthPrevious";
	private static final String DISPLAY_THREAD_NAME = "BHPrevious-Display";
	/**
	 * Stays set after the thread ends, so one instance starts its display thread at most once.
	 */
	private Thread thread = null;
	/**
	 * This default is replaced by the constructor argument.
	 */
	private AllArrays allData = new AllArrays();

	/** LOGGER. */
	private static final Logger LOG = LoggerFactory.getLogger(PreviousRun.class);

	public PreviousRun(BattHealthImpl battHealthImpl, AllArrays allArrays) {
		this.battHealthImpl = battHealthImpl;
		this.allData = allArrays;
	}

	public AllArrays getAllData() {
		return allData;
	}

	public void setAllData(AllArrays allData) {
		this.allData = allData;
	}

	public void showScreen() {
		LOG.info("Start Batt Health Previous screen..");
		AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Starting Batt Health Previous screen..");
		if (thread == null) {
			LOG.info("Creating thread for Batt Health Previous");
			thread = new Thread(this, DISPLAY_THREAD_NAME);
			thread.start();

		}
	}

	/**
	 * Must follow showScreen; until then the thread field is null.
	 */
	public void closeScreen() {
		thread.interrupt();

	}

	@Override
	public void run() {
		try {
			AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Call doPreviousScreen..");
			doPreviousScreen();
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doPreviousScreen failed", e);
		}

	}

	protected void doPreviousScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

		LOG.info("Doing PreviousScreen..");
		AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Doing PreviousScreen..");
		// Wraps the allData reference current at this call; a later setAllData does not reach a
		// screen already open.
		GuardedValue<AllArrays> testVariale = new GuardedValue<>(allData);

		final ScreenReference mode9ResultScreen = new ScreenReference();

		try {

			final Screen screen = battHealthImpl.getComplexToolApplication().openScreen(
					new StringLiteral(BATT_HEALTH_DISPLAY).getValue(),
					new Argument[] { new BidiArgument(new StringLiteral("PREVIOUS_RESULTS").getValue(), testVariale) });
			mode9ResultScreen.setValue(screen);

			// A FordEtisRuntimeException from opening or from this call is logged and written to
			// the author log here rather than reaching run.
			runLatchParallelExecutor(1, mode9ResultScreen);
		} catch (FordEtisRuntimeException e) {
			LOG.error("doPreviousScreen failed", e);
			AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(),
					"doPreviousScreen failed " + e.getMessage());
		}

	}
}
