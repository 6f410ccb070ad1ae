package com.melbevan.fdt.application.lowpressurefueltest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.application.lowpressurefueltest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.lowpressurefueltest.select.ProcessLPFTSignals;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class is used to display LPFT KOER Result
 */
public class KOERDisplay extends Common implements Runnable {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(KOERDisplay.class);

	/** The Constant KOER results OTX. */
	private static final String LPFT_KOER_RESULTS_DISPLAY = "LPFuelTestsKOER";

	/** Thread Name */
	private static final String LPFT_THREAD_NAME = "LPFT-KOER-Results-Screen";

	/** Thread */
	private Thread thread = null;

	/** The LPFT implementation class */
	private final LowPressureFuelTestImpl lpftImpl;

	/** Low Pressure Fuel Leakdown result Data Buffer */
	private LeakdownResultDataBuffer flpDataBuffer;

	/** Low Pressure Fuel Leakdown Result */
	private FuelPressureLeakdownResult flpResult;

	/** High Pressure Fuel Leakdown result Data Buffer */
	private LeakdownResultDataBuffer frpDataBuffer;

	/** High Pressure Fuel Leakdown Result */
	private FuelPressureLeakdownResult frpResult;

	/** HookupScreenAndPopup object */
	private final HookupScreenAndPopup hookupPopup;

	/** LPFT process Low pressure fuel signals listener */
	private ProcessLPFTSignals processLPFTSignal;

	/**
	 * Wraps the stream created in resetValuesKOER. It stays null until then, and stopDataBuffer
	 * sets it back to null.
	 */
	private StreamVariable streamVariable = null;

	/**
	 * Created from the session in resetValuesKOER. It is cleared and set to null in stopDataBuffer
	 * together with streamVariable.
	 */
	private Stream stream;

	/** Flag is used for knowing whether KOER Control Screen is in view or not */
	private boolean koerFlag = false;

	/**
	 * Init Class
	 *
	 * @param lpftImpl
	 *            the lpft impl
	 * @param flpResult
	 *            fuel pressure leakdown result
	 * @param flpDataBuffer
	 *            fuel data buffer
	 * @param frpResult
	 *            fuel pressure leakdown result for frp
	 * @param frpDataBuffer
	 *            frp data buffer
	 */
	public KOERDisplay(LowPressureFuelTestImpl lpftImpl, FuelPressureLeakdownResult flpResult,
			LeakdownResultDataBuffer flpDataBuffer, FuelPressureLeakdownResult frpResult,
			LeakdownResultDataBuffer frpDataBuffer) {
		this.lpftImpl = lpftImpl;
		this.flpResult = flpResult;
		this.flpDataBuffer = flpDataBuffer;
		this.frpResult = frpResult;
		this.frpDataBuffer = frpDataBuffer;
		// The hookup popup is taken once here, and showHookup reads its exit state after each
		// modal screen.
		hookupPopup = lpftImpl.getHookupPopup();
	}

	/**
	 * Used to display results of LPFT KOER
	 */
	public void showScreen() {
		LOG.info("Starting KOER results Screen...");
		AuthorLogUtil.createAuthorLogInfo(lpftImpl.getApplication(), "Starting KOER results Screen...");

		// The thread is created only on the first call. A Thread can be started only once, so
		// showScreen is meant to be called once per instance.
		if (null == thread) {
			LOG.info("Creating KOER Results thread...");
			this.thread = new Thread(this, LPFT_THREAD_NAME);
		}
		this.thread.start();

	}

	/**
	 * Get KOER display Thread
	 *
	 * @return thread
	 */
	public Thread getThread() {
		return this.thread;
	}

	/**
	 * @return the koerFlag
	 */
	public boolean isKoerFlag() {
		return koerFlag;
	}

	/**
	 * Used to wait for thread to finish
	 */
	public void waitForThread() {
		if (null != this.thread) {
			try {
				// This blocks until run returns. If the wait is interrupted, the worker thread is
				// interrupted and this returns without waiting further.
				this.thread.join();
			} catch (InterruptedException ie) {
				this.thread.interrupt();
				LOG.error("waitForThread was interrupted");
			}
		} else {
			// The thread stays null when showScreen was never called.
			LOG.info("Thread it not created");
		}
	}

	/**
	 * Used to run the thread
	 */
	@Override
	public void run() {
		// Failures are only logged here, so the worker thread ends quietly and callers see nothing
		// beyond the log.
		try {
			doKOERResultsScreen();
		} catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
			LOG.error("doKOERResultsScreen failed", e);
		}
	}

	/**
	 * Used to display the LPFT KOER screen introduction and results. The LEAKDOWN
	 * results are created and displayed in the results screen of LPFT KOER.
	 */
	protected void doKOERResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
		LOG.info("Starting LPFT KOER Display.");
		AuthorLogUtil.createAuthorLogInfo(lpftImpl.getApplication(), "Starting LPFT KOER Display.");
		// With a fake connection the hookup screens are skipped. The results come from the values
		// passed to the constructor.
		if (!checkFakeConnection()) {
			showHookup();
		} else {
			populateKOERResults();
		}
	}

	/**
	 * Helper method to show the hookup message
	 */
	public void showHookup() {

		// A first run always shows the intro. A retest shows its intro only when the RPM check for
		// ENGINE_RUNNING fails. Otherwise no screen is shown and the popup's earlier exit state
		// decides.
		if (!lpftImpl.isRetestKoer()) {
			hookupPopup.showModalHookupScreen("LowPressureFuelTestKOERIntro", "FST_EngineRunning_Hook-up", "koer");

		} else if (!lpftImpl.getkeyStateManager().checkRPMvalue("ENGINE_RUNNING")) {
			hookupPopup.showModalHookupScreen("LowPressureFuelTestKOERIntroRetest", "FST_EngineRunning_Hook-up", "koer");

		} else {
			LOG.info("conditions not met for KOER Introduction screen");
		}

		// Results are shown only when the hookup popup reports exit. Any other outcome ends the
		// KOER flow here.
		if (hookupPopup.isExit()) {
			LOG.info("KOER pre-conditions satisfied");
			populateKOERResults();
		}

		else
			LOG.info("Exit the application from KOER");
	}

	/**
	 * Method to reset and get all values required for showing KOER results
	 */
	public void resetValuesKOER() {
		try {
			// If the session or stream cannot be created, streamVariable keeps its previous value,
			// which is null on a first run. That value is then passed to ProcessLPFTSignals.
			lpftImpl.createSessionOnly();
			stream = lpftImpl.getSession().createStream();
			streamVariable = new StreamVariable(new StreamWrapper(stream));
		} catch (FdtCommsException e1) {
			LOG.error("Failed to create stream variable", e1);
		}

		processLPFTSignal = new ProcessLPFTSignals(lpftImpl, streamVariable, false);

		LOG.info("Down decrement value {}", lpftImpl.getNumOfPidsInRequest());
		// The maximum DID count is set before the comms session starts so that the session uses
		// it.
		lpftImpl.getSession().getConfiguration().setMaxDid(lpftImpl.getModuleAddress(),
				lpftImpl.getNumOfPidsInRequest());
		LOG.info("Start comms for KOER");
		lpftImpl.startCommsSession();

		// Signal processing starts after comms, so its buffers are read from a live session.
		processLPFTSignal.start();

		// These replace the constructor's results and buffers with the ones fed by this session.
		flpResult = lpftImpl.getFuelLeakdownPressureResults();
		flpDataBuffer = processLPFTSignal.getLeakdownResultDataBuffer();

		frpResult = lpftImpl.getFrpFuelPressureLeakdownResult();
		frpDataBuffer = processLPFTSignal.getfrpLeakdownResultDataBuffer();

	}

	/**
	 * Method used to stop the data buffer and reset the variables.
	 */
	public void stopDataBuffer() {

		// Each step is guarded by a null check, so repeated calls do nothing beyond clearing
		// koerFlag.
		if (null != processLPFTSignal) {
			processLPFTSignal.stop();
			processLPFTSignal = null;
		}
		if (stream != null) {
			stream.clear();
			((StreamWrapper) streamVariable.getValue()).clear();
			stream = null;
			streamVariable = null;
		}
		koerFlag = false;
	}

	/**
	 * Helper method to populate KOER Screen Data
	 */
	private void populateKOERResults() {

		// Logging
		lpftImpl.getSessionLogger().logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Running KOER");
		// koerFlag stays true until stopDataBuffer clears it, even after the screen closes.
		koerFlag = true;
		if (!checkFakeConnection()) {
			resetValuesKOER();
		}
		// The values are wrapped after resetValuesKOER so the screen receives this session's
		// objects.
		GuardedValue<FuelPressureLeakdownResult> flpResultValue = new GuardedValue<>(this.flpResult);
		GuardedValue<LeakdownResultDataBuffer> flpDataBufferValue = new GuardedValue<>(this.flpDataBuffer);
		GuardedValue<FuelPressureLeakdownResult> frpResultValue = new GuardedValue<>(this.frpResult);
		GuardedValue<LeakdownResultDataBuffer> frpDataValue = new GuardedValue<>(this.frpDataBuffer);

		LOG.info("Values after starting session: {} {}", flpResultValue, frpResultValue);
		ScreenReference lpftResultsScreen = new ScreenReference();
		try {

			// The argument names must match the parameters declared by the LPFuelTestsKOER screen.
			Screen screen = lpftImpl.getComplexToolApplication().openScreen(new StringLiteral(LPFT_KOER_RESULTS_DISPLAY)
					.getValue(),
					new Argument[] {
							new BidiArgument(new StringLiteral("LPFT_FLP_LEAKDOWN_RESULT").getValue(),
									flpResultValue),
							new BidiArgument(new StringLiteral("LPFT_FLP_DATA_BUFFER").getValue(), flpDataBufferValue),
							new BidiArgument(new StringLiteral("LPFT_FRP_LEAKDOWN_RESULT").getValue(),
									frpResultValue),
							new BidiArgument(new StringLiteral("LPFT_FRP_DATA_BUFFER").getValue(), frpDataValue), });

			lpftResultsScreen.setValue(screen);

			runLatchParallelExecutor(1, lpftResultsScreen);
		} catch (InterruptedException | FordEtisRuntimeException e) {
			LOG.error("doKOERResultsScreen failed", e);
		}
	}
}
