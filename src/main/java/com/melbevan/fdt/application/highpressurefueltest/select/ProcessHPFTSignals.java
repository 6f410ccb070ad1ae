/*
 * Collects live vehicle signal samples during a high pressure fuel test and, once the test routine
 * reports, turns them into results for the HMI, a feedback packet and a raw data text file. A
 * DataBufferReaderWorker feeds comms samples through processCommsSample; they are recorded only
 * while crankingStatus is true and the countdown has not completed. The samples are grouped into
 * SignalValues records in convertedSigValues. requestRoutineResponse then reads the routine
 * results, runs HPFTResultsCalculator, fills injector data and either passes results on or starts
 * the retest and exit flow for untested cylinders. Error and rapid data stop events stop the
 * reading and cancel the running test.
 */
package com.melbevan.fdt.application.highpressurefueltest.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.application.highpressurefueltest.commands.HPFTCountdownCompleteCommandReceiver;
import com.melbevan.fdt.application.highpressurefueltest.common.FeedbackPacketType;
import com.melbevan.fdt.application.highpressurefueltest.common.HighPressureFuelTestLogData;
import com.melbevan.fdt.application.highpressurefueltest.comms.SignalValues;
import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.fdt.application.highpressurefueltest.exceptions.CountDownStoppedException;
import com.melbevan.fdt.application.highpressurefueltest.results.HPFTResultsCalculator;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.InjectorData;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.RIFEnumType;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one test run; the sample lists and text buffers below only grow during that
 * run.
 */
public class ProcessHPFTSignals extends AppDataBufferProcessor {
	
	/**
	 * Set while processError or processRapidDataStopEvent runs its recovery, so only one recovery
	 * runs at a time; while set, requestRoutineResponse also returns without processing results.
	 */
	private boolean isRetryInProgress = false;

	private static final Logger LOG = LoggerFactory.getLogger(ProcessHPFTSignals.class);

	private final HighPressureFuelTestImpl hpftImpl;
	
	protected DataBufferReaderWorker dataBufferReaderWorker;

	/**
	 * DID numbers compared with ApplicationSignal.getDidNumber in fsselectSignalValues; under
	 * FRP_PRESS the signal ID decides whether a value is a pressure or a timestamp.
	 */
	static final int FRP_PRESS = 0x04A9;
	static final int RPM = 0xF40C;
	static final int ENG_CRANK = 0x0416;
	static final int ECT = 0xF405;
	static final int F_VCV_CMD = 0x046D;
	static final int VPWR = 0xF442;

	/**
	 * Holds the scaled timestamp of the first comms sample; it stays fixed after the first
	 * non-zero value.
	 */
	private long startWaitTime = 0;
	/**
	 * Filled only by setUpPressureTimeValues from convertedSigValues and exposed through getters.
	 */
	private final ArrayList<String> pressureValues = new ArrayList<String>();
	private final ArrayList<String> timeValues  = new ArrayList<String>();
	/**
	 * Tab-separated table of every record followed by routineResult, built by processTestResults.
	 */
	private final StringBuilder convertedValues = new StringBuilder();
	private ModuleController moduleController;

	private boolean crankingStatus = false;
	private StringBuilder routineResult = new StringBuilder();

	/**
	 * One SignalValues per group of seven processed signals, in arrival order.
	 */
	private final ArrayList<SignalValues> convertedSigValues = new ArrayList<SignalValues>();
	/**
	 * Number of signals processed while cranking; values 1, 8, 15 and so on start a new record.
	 */
	private int counter = 0;
	private final HPFTestData hpftTestData = new HPFTestData();
	private final HighPressureFuelTestLogData hpftLogData;
	private final HPFTResultsCalculator hpftResultsCalc;

	private final int numOfCylndr;

	/**
	 * Filled up to numOfCylndr entries by the first setHPFTTestData call; later calls update the
	 * same entries in place.
	 */
	private final List<InjectorData> injectorDataList = new ArrayList<InjectorData>();

	/**
	 * Pending routine request; stop() cancels it and clears the field.
	 */
	private AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> futureResult = null;
	private boolean test = false;

	/**
	 * On a retest, reuses the earlier calculator data, rebinds it to this instance and drops
	 * stored values for untested cylinders, so those cylinders are measured again.
	 * processApplicationSignal must run before the converter loop because it fills the inherited
	 * appSignals list.
	 */
	public ProcessHPFTSignals(final HighPressureFuelTestImpl hpftImpl, final List<Signal> signalsListWrapper,
			final StreamVariable streamVariable, final int numOfCylndr) {
		this.hpftImpl = hpftImpl;
		this.hpftResultsCalc = new HPFTResultsCalculator(this);
		this.numOfCylndr = numOfCylndr;

		this.hpftLogData = new HighPressureFuelTestLogData(hpftImpl);

		// test for retest.
		if (hpftImpl.isFailedCylinders()) {
			hpftResultsCalc.setData(hpftImpl.getRetestData());
			hpftResultsCalc.getData().setProcessHPFTSignals(this);

			for (int i : hpftResultsCalc.getData().getNonTestedCylinders()) {
				if (hpftResultsCalc.getData().getMapValues().containsKey(i)) {
					hpftResultsCalc.getData().getMapValues().remove(i);
				}
			}
			hpftResultsCalc.getData().getNonTestedCylinders().clear();
		}

		try {
			this.moduleController = hpftImpl.getModuleController(hpftImpl.getModuleAddress());
		} catch (FdtCommsException e) {
			LOG.error("Failed to get module controller", e);
		}

		processApplicationSignal(signalsListWrapper, streamVariable);

		for (ApplicationSignal appSignal : appSignals) {
			hpftImpl.setConverterForAppSignal(appSignal);
		}
	}
	
	/**
	 * @return the hpftResultsCalc
	 */
	public HPFTResultsCalculator getHpftResultsCalc() {
		return hpftResultsCalc;
	}

	/**
	 * Measurement samples are ignored; only comms samples feed the test.
	 */
	@Override
	public void processMeasurementSample(MeasurementSample measurementSample) {
	}
	/**
	 * @return the numOfCylndr
	 */
	public int getNumOfCylndr() {
		return numOfCylndr;
	}

	/**
	 * @return the pressureValues
	 */
	public ArrayList<String> getPressureValues() {
		return pressureValues;
	}

	/**
	 * @return the timeValues
	 */
	public ArrayList<String> getTimeValues() {
		return timeValues;
	}

	/**
	 * @return the crankingStatus
	 */
	public boolean getCrankingStatus() {
		return crankingStatus;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setCrankingStatus(boolean status) {
		this.crankingStatus = status;
	}
	/**
	 * @param isTest
	 *            the test to set
	 */
	public void setTest(boolean isTest) {
		this.test = isTest;
	}

	public boolean isTest() {
		return test;
	}
	// Data Buffer methods
	public void start() {

		if (dataBufferReaderWorker == null) {
			stream.clear();
			dataBufferReaderWorker = new DataBufferReaderWorker(stream);

			// Add ourselves as a listener
			dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
		}

		dataBufferReaderWorker.start();
	}
	/**
	 * Setter method for startWaitTime
	 */
	public void setStartWaitTime(final long timeStamp) {
		// Only the first non-zero timestamp is kept, e.g. calls with 5000 and then 6000 leave
		// 5000; a call with 0 leaves the field at 0.
		this.startWaitTime = startWaitTime == 0 ? timeStamp : startWaitTime;
	}
	/**
	 * Getter method for startWaitTime
	 */
	public long getStartWaitTime() {
		return this.startWaitTime;
	}
	/**
	 * Setting the worker to null lets start() rebuild it, and the pending routine request is
	 * cancelled so getResults does not keep waiting.
	 */
	public void stop() {
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.stop();
		}

		dataBufferReaderWorker = null;
		if (futureResult != null) {
			futureResult.cancel();
			futureResult = null;
		}
	}

	@Override
	public void processCommsSample(final VehicleCommsSample vehicleCommsSample) {

		// Divides the sample timestamp by 1000, e.g. 12345678 becomes 12345.
		final long vehicleCommsSampleTS = vehicleCommsSample.getTimestamp() / 1000;
		
		setStartWaitTime(vehicleCommsSampleTS);

		// Samples are dropped once reading has stopped, when no countdown receiver exists, or
		// after the countdown completes; processError and processRapidDataStopEvent mark it
		// complete to end recording.
		if (dataBufferReaderWorker != null) {
			final HPFTCountdownCompleteCommandReceiver countdownCommandReceiver = hpftImpl.getCountDownCommandReciever();
			if(countdownCommandReceiver!= null && !countdownCommandReceiver.isCountdownComplete()) {
				processSignalSamples(vehicleCommsSample);
			}
		}

	}

	/**
	 * Each incoming signal goes to the first application signal whose updateSignal accepts it; the
	 * break stops a second match. Locking appSignals keeps the list stable while it is scanned.
	 */
	private void processSignalSamples(final VehicleCommsSample vehicleCommsSample) {

		for (final com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
			synchronized (appSignals) {
				for (ApplicationSignal hpfsSignal : appSignals) {
					if (hpfsSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
						LOG.debug("    " + String.format(Locale.US, stringHexFormat, hpfsSignal.getNodeAddress() & 0xFFFF)
								+ "    " + hpfsSignal.getDID() + "    " + hpfsSignal.getSignalID() + "    " + hpfsSignal.getRawValue());
						processHPFT(hpfsSignal);
						break;
					}
				}
			}
		}
	}

	/**
	 * Samples arriving before crankingStatus becomes true are discarded. Failures are logged, not
	 * rethrown, so one bad sample does not stop the worker.
	 */
	private void processHPFT(final ApplicationSignal hpfsSignal) {
		if (crankingStatus) {
			try {
				highPressureFuelTestProcessing(hpfsSignal);
			} catch (FordEtisRuntimeException | IllegalArgumentException e) {
				LOG.error("highPressureFuelTestProcessing failed", e);
			}
		}

	}

	/**
	 * Converts the signal and truncates it to an integer string, e.g. 1234.9 becomes "1234", then
	 * stores it in the record chosen by the running counter.
	 */
	public void highPressureFuelTestProcessing(final ApplicationSignal hpfsSignal)
			throws DataDecodingException, FordEtisRuntimeException, IllegalArgumentException {

		String value;

		if (hpfsSignal != null) {
			counter++;

			double convertedValue = getConverterValue(hpfsSignal);

			value = String.valueOf((int) convertedValue);

			final SignalValues signalValues = addConvertedSigValues(counter);

			fsSignalValues(value, signalValues, hpfsSignal);

		} else {
			LOG.error("hpfsSignal object value was null");
		}
	}

	/**
	 * A count of 1, 8 or 15 opens a new record, and other counts reuse the last one. With no
	 * record yet and a count other than 1, null is returned and the value is dropped.
	 */
	private SignalValues addConvertedSigValues(int count) {

		SignalValues signalValues = null;
		counter = count;

		if ((counter % 7) == 1) {
			LOG.debug("Adding object to convertedSigValues");
			signalValues = new SignalValues();
			convertedSigValues.add(signalValues);
		} else if (!convertedSigValues.isEmpty()) {
			signalValues = convertedSigValues.get(convertedSigValues.size() - 1);
		}

		return signalValues;
	}

	private void fsSignalValues(final String value, final SignalValues signalValues,
			final ApplicationSignal hpfsSignal) {

		if (signalValues != null) {
			fsselectSignalValues(value, signalValues, hpfsSignal);

		} else {

			LOG.error("signalValues object value was null");
		}
	}

	/**
	 * DIDs other than the six constants are ignored.
	 */
	private void fsselectSignalValues(final String value, final SignalValues signalValues,
			final ApplicationSignal hpfsSignal) {

		switch (hpfsSignal.getDidNumber()) {

		case RPM:
			signalValues.setRpm(value);
			break;
		case FRP_PRESS:
			fsPressureValue(value, signalValues, hpfsSignal);
			break;
		case ENG_CRANK:
			signalValues.setCrankStatus(value);
			break;
		// The unit is appended to the value; a single-space unit becomes "NA", e.g. "90" gives
		// "90NA".
		case ECT:

			String ectName = hpfsSignal.getUnits();

			if (ectName.equalsIgnoreCase(" ")) {
				ectName = "NA";
			}
			signalValues.setEct(value + ectName);

			break;
		case F_VCV_CMD:
			signalValues.setVolume(value);
			break;
		case VPWR:
			signalValues.setVoltage(value);
			break;
		default:
			break;
		}

	}

	/**
	 * The signal with ID FRP_PRESS gives the pressure with its unit; any other signal under this
	 * DID is stored as the record's timestamp.
	 */
	private void fsPressureValue(final String value, final SignalValues signalValues,
			final ApplicationSignal hpfsSignal) {

		if (hpfsSignal.getSignalID().equals("FRP_PRESS")) {
			String frpName = hpfsSignal.getUnits();

			if (frpName.equalsIgnoreCase(" ")) {
				frpName = "NA";
			}
			signalValues.setPressure(value + frpName);
		} else {
			signalValues.setTimeStamp(value);
		}
	}

	/**
	 * Blocks on getResults until the routine answers. On a comms failure it stops reading and
	 * rethrows unless a retry is pending. After success with a retry pending, it returns without
	 * using the result.
	 */
	public void requestRoutineResponse(int routineNumber) throws FdtCommsException {
		final SystemSelect sys = hpftImpl.getSelectTest();
		this.moduleController = sys.getModuleController();
		List<KeyedDataResponse<RoutineParam, RoutineParamValue>> result = null;
		// Reset so the calculator's count reflects only this response.
		hpftResultsCalc.setZeroBytesCount(0);

		try {
			this.futureResult = moduleController.asyncRoutineRequestResultsST(routineNumber, true);

			result = moduleController.getResults(futureResult);
			LOG.info("Routine 31 type 2 (406F) results:" + result);
			AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Routine results toString: " + result.toString());
		} catch (FdtCommsException e) {
			LOG.error("Failed to read results from routine: " + e);
			stop();
			if (hpftImpl.isRetry() || isRetryInProgress){
				return;
			} else {
				throw e;
			}
		}

    	if (hpftImpl.isRetry() || isRetryInProgress) {
    		return;
    	} else {
    		// Reading and the comms session stop before the lists are built. The pressure and time
    		// lists are filled before interpretRoutineResponse runs on the calculator created with
    		// this instance.
    		stop();
            hpftImpl.stopTesterPresent();
            hpftImpl.stopCommsSession();
            setUpPressureTimeValues();
            routineResult = hpftResultsCalc.interpretRoutineResponse(result);

            // The firing order goes out as its own data block before the injector flow results
            // packet.
            hpftImpl.getFeedbackInstance().createTestResultInstance("FIRING_ORDER");
    		hpftImpl.getFeedbackInstance().addorAppendDataBlock(hpftImpl.getFiringOrder(), true);
    		hpftImpl.getFeedbackInstance().finishDataBlock();
    		hpftImpl.getSelectTest().writeFeedbackData(FeedbackPacketType.INJFLOWRESULT);

            // Runs after interpretRoutineResponse and reads the calculator's final values.
            setHPFTTestData();
    		int zeroByteFromRoutine = hpftResultsCalc.getZeroBytesCount();
            LOG.info("Zero bytes from routine results: " + zeroByteFromRoutine);
            processTestResults();

            // Success requires no untested cylinders and a zero byte count other than 7; e.g. 7
            // zero bytes gives 7 + 1 == 8 and takes the failure path.
            if (hpftResultsCalc.getNonTestedCylinders().isEmpty() && (zeroByteFromRoutine + 1) != 8) {
            	// check if engine rpm has dropped out before closing application
    	    	if (!displayEngineStartPopup()){
    	    		return;
    	    	}
            	AuthorLogUtil.appClearCurrentStatus(hpftImpl.getApplication());
            	hpftImpl.getSelectTest().writeFeedbackData(FeedbackPacketType.STOPTEST);
            	hpftImpl.setReturnToInstructionScreen(false);
            	hpftImpl.clearRapidRateData();
            	hpftImpl.clearModuleControllerList();
            	hpftImpl.stopCommsSession();
            	hpftImpl.addStatusPidValueToAuthorLogs(0x07E0, 0xFD62);
            	hpftImpl.addStatusPidValueToAuthorLogs(0x07E0, 0xFD63);

            	// Results reach the HMI only after feedback, logging and session shutdown are
            	// done.
            	hpftImpl.passResultstoHMI(hpftTestData);
            } else {
            	nonTestedCylindersHandling();
            }
    	}
    }
	/**
	 * Stores the calculator data so a later instance can reuse it through getRetestData, then
	 * stops the countdown. With missing cylinders, a repeated cylinder number ends the
	 * application, otherwise the user chooses a retest of those cylinders or exit. With none
	 * missing, reached through the zero byte count, the user chooses a full restart or exit.
	 */
	private void nonTestedCylindersHandling() {
		hpftImpl.setRetestData(hpftResultsCalc.getData());
		LOG.debug("Call stop countdown and show the failure popup");
		hpftImpl.stopCountdownOnFailure();
		if (!hpftResultsCalc.getNonTestedCylinders().isEmpty()) {
			ArrayList<Integer> nonTestedCylinders =  hpftResultsCalc.getNonTestedCylinders();
			LOG.info("Missing injectors: " + nonTestedCylinders );
			AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Missing injectors: " + nonTestedCylinders);
			// report error for cylinders to retest
			hpftImpl.configErrorReport( "HPFT - Missing Injs", "G1823201", 
					new NullPointerException("The hpft routine finished with multiple 0x00 bytes"), 
					"Missing injectors: " + nonTestedCylinders);
			// A cylinder listed twice ends the run without offering a retest.
			if (dupCheck(nonTestedCylinders)) {
				LOG.error("Doubled non tested cylinders");
				AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Doubled non tested cylinders");
			    hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_RIF_ERROR"); 
			    hpftImpl.exitApplication(); 
			} else { 
				boolean userChoice = hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_RIF_INCOMPLETE");
	            if (userChoice) {
	            	LOG.info("User wants to re-run the test with failed cylinders");
	            	AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "User wants to re-run the test with failed cylinders");
	                hpftImpl.retestFailedCylinders(nonTestedCylinders);
	            } else {
	            	LOG.info("User does not want to retest missing injectors, exit the application");
	            	AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "User does not want to retest missing injectors, exit the application");
	            	hpftImpl.exitApplication();
	            }
			}
		} else {
			// The list is empty here, so only a full test can be rerun.
			boolean userChoice = hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_RIF_UNABLE_TO_RUN");
            if (userChoice) {
            	LOG.info("User wants to re-run the full test");
                hpftImpl.restartTestOnFailure();
            } else {
            	LOG.info("User does not want to retest, exit the application");
            	hpftImpl.exitApplication();
            }
		}
	}

    /**
     * Parses the comma-separated firing order and takes its first numOfCylndr entries as cylinder
     * numbers; a non-numeric entry throws NumberFormatException, and a shorter list throws
     * IndexOutOfBoundsException.
     */
    public void setHPFTTestData() {

    	Map<Integer, Integer> finalValues = hpftResultsCalc.getFinalValues();
    	String [] cylFiringOrdr = hpftImpl.getFiringOrder().split("," );
		List<Integer> cylNumbers = new ArrayList<Integer>();
		int injTimeDiffCount = 0;
		for (String firingOrder: cylFiringOrdr) {
			cylNumbers.add(Integer.parseInt(firingOrder));
		}
		// The i-th injector entry is matched to the i-th cylinder in firing order.
		for (int i = 0; i < numOfCylndr ; i++) {
			int cylNumber = cylNumbers.get(i);
			InjectorData injData = new InjectorData();

			if (injectorDataList.size() == numOfCylndr) {
				injData = injectorDataList.get(i);
			}
			injTimeDiffCount += setInjectorData(finalValues, injData, cylNumber);
		}
		hpftLogData.logData(RIFEnumType.INJECTOR_FLOW, finalValues);

		hpftTestData.setInjectorData(injectorDataList);
		// Valid injectors equal total minus invalid. With 4 cylinders and 2 invalid, 2 <= 2 logs
		// the error; with 1 invalid, 3 <= 1 does not.
		int timeDiff = numOfCylndr - injTimeDiffCount ;
		if (timeDiff <= injTimeDiffCount) {
			Exception exception = new Exception("Half or more of the injectors in the results are Invalid!");
			AuthorLogUtil.createAuthorErrorLogSnapshot(hpftImpl.getApplication(), "HPFT - Invalid Injs", exception);
			AuthorLogUtil.storeApplicationError(hpftImpl.getApplication(), exception, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
		}
	}

	/**
	 * Returns 1 when the cylinder has a final value of 1 or less and 0 otherwise; a cylinder
	 * absent from the map leaves its entry unset. New entries are appended only while the list is
	 * below numOfCylndr.
	 */
	private int setInjectorData(Map<Integer, Integer> finalValues, InjectorData injData, int cylNumber) {

		int injTimeDiffCount = 0;
		if (finalValues.get(cylNumber) != null) {
			injData.setInjectorNumber(cylNumber);
			int injectorDiff = finalValues.get(cylNumber);
			injData.setInjectorTimeDiff(injectorDiff);

			if (injectorDiff <= 1) {
				injTimeDiffCount = injTimeDiffCount + 1;
			}
		}

		if ( injectorDataList.size() < numOfCylndr ) {
			injectorDataList.add(injData);
		}

		return injTimeDiffCount;
	}

	void setUpPressureTimeValues() {
		LOG.debug("Setting up Pressure and Time value arrayList");
		if (convertedSigValues != null) {
			// Null records and null fields are skipped, so the two lists can differ in length.
			for (int k = 0; k < convertedSigValues.size(); k++) {
				SignalValues conValue = convertedSigValues.get(k);
				if (conValue != null) {
					String convPress = conValue.getPressure();
					String convTime = conValue.getTimeStamp();

					if (convPress != null) {
						// Drops the unit text, three characters or the two-character "NA", e.g.
						// "12000" followed by a three-character unit gives "12000".
						int valueLen = convPress.endsWith("NA") ? convPress.length() - 2 : convPress.length() - 3;
						// Math.max keeps a short string from making the end index negative, e.g.
						// "NA" gives "".
						pressureValues.add(convPress.substring(0, Math.max(valueLen, 0)));
					}

					if (convTime != null) {
						timeValues.add(convTime);
					}

				}

			}
		} else {
			LOG.error("convertedSigValues is empty or not valid");
		}

	}

	/**
	 * Writes one row per record with columns 0 to 7; a HashMap with small Integer keys like these
	 * iterates them in ascending order. Without a pressure, keys 1 and 2 are absent and the row
	 * has two fewer columns.
	 */
	public void processTestResults() {

		Map<Integer, String> values = new HashMap<Integer, String>();

		for (int k = 0; k < convertedSigValues.size(); k++) {
			// The map is reused, so it is cleared to keep values from the previous record out of
			// this row.
			values.clear();

			if (convertedSigValues.get(k) != null) {
				values.put(0, convertedSigValues.get(k).getRpm());
				if (convertedSigValues.get(k).getPressure() != null) {
					values.put(1, convertedSigValues.get(k).getPressure());
					// Strips the last three characters, e.g. "12000" plus a three-character unit
					// gives "12000"; a value of three characters or fewer is written as "null".
					int lenPresVal = convertedSigValues.get(k).getPressure().length() - 3;
					if (lenPresVal > 0) {
						values.put(2, convertedSigValues.get(k).getPressure().substring(0, lenPresVal));
					} else {
						values.put(2, "null");
					}

				}
				values.put(3, convertedSigValues.get(k).getTimeStamp());

				values.put(4, convertedSigValues.get(k).getCrankStatus());

				values.put(5, convertedSigValues.get(k).getEct());

				values.put(6, convertedSigValues.get(k).getVolume());

				values.put(7, convertedSigValues.get(k).getVoltage());

				for (Map.Entry<Integer, String> entry : values.entrySet()) {
					convertedValues.append(entry.getValue()).append("\t\t");
				}
				convertedValues.append("\n");
			}
		}

		convertedValues.append("\n");
		convertedValues.append(routineResult);
		// The same text goes to the view and to the results file.
		HPFuelTestApplicationView.getSingleton().setRawData(convertedValues.toString());

		this.writeRawdataToFile(convertedValues);

	}

	/**
	 * Writes the fixed header line and then the table as UTF-8, replacing any file at that path;
	 * an IOException is only logged.
	 */
	public void writeRawdataToFile(final StringBuilder values) {

		LOG.debug("Start writing data to the text file");
		final String header = "RPM\t\tFRP Kpa\t\tFRP Psi\t\tTimeStamp\tCRNK Stat\tCHT\t\tVOLUME\t\tVBAT";

		final String path = retrieveFilenamePath().toString();
		final File file = new File(path);

		try (BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));) {

			writer.write(header);
			writer.newLine();
			writer.write(values.toString());
			writer.close();

		} catch (IOException e) {
			LOG.error("writeRawdataToFile failed", e);
		}

	}

	/**
	 * Builds the name from the VIN, the date as MMddyyyy and a counter. For one fixed VIN the file
	 * sits in the working directory with counter 0. Otherwise it goes under hpft_results in the
	 * data directory, and the counter rises until the name is free, e.g. with _0 and _1 present it
	 * picks _2.
	 */
	public File retrieveFilenamePath() {

		final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		final String vin = vehicleData.getVehicle().getVin().getVin();
		int counter = 0;
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");
		final String date = dateFormat.format(Calendar.getInstance().getTime());
		String fileName = "GTDI_#########_" + vin + "_" + date + "_" + counter;
		File file = new File(fileName + ".txt");
		
		// do not maintain uniqueness for results file for dummy vins. 
		if (!vin.equals("1FA6P8JZ3G5200XXX")) {
			
			final String dataDir = Installation.getDataDirectory().toString() + "\\hpft_results\\";
	
			file = new File(dataDir, fileName + ".txt");
	
	
			while (file.exists()) {
				counter++;
				fileName = "GTDI_#########_" + vin + "_" + date + "_" + counter;
				file = new File(dataDir, fileName + ".txt");
			}
	
			// mkdirs also returns false when the directory already exists, so the debug line
			// appears then as well.
			final boolean isDirectoryCreate = file.getParentFile().mkdirs();
	
			if (!isDirectoryCreate) {
				LOG.debug("Could not create hpft_results directory");
			}
		}

		return file;
	}

	/**
	 * Checks ignition and comms first, which may throw CountDownStoppedException. Any RPM above
	 * zero sets crankingStatus, which turns on sample recording; this method never sets it back to
	 * false.
	 */
	public boolean checkRPMForCrank() throws CountDownStoppedException {

		boolean isCranking = false;
		double rpmLevel = 0.0;
		hpftImpl.getSelectTest().checkIgnitionStateAndCommsLoss("KEY_ON");
		rpmLevel = hpftImpl.getKeyStateManager().getRpm();

		if (rpmLevel > 0) {

			isCranking = true;
			crankingStatus = true;
			LOG.debug("STILL CRANKING ENGINE ......");
		}
		return isCranking;
	}

	/**
	 * Compares every pair and logs each repeated pair, e.g. [2, 5, 2] returns true; an empty or
	 * single-item list returns false.
	 */
	public boolean dupCheck(ArrayList<Integer> array) {

		boolean dupFound = false;

		LOG.info("checking for duplicates");

		for (int i = 0; i < array.size(); i++) {
			for (int j = i + 1; j < array.size(); j++) {

				if (array.get(i).equals(array.get(j))) {
					LOG.info("array has multiple " + array.get(i) + "s");
					dupFound = true;
				}
			}
		}
		return dupFound;
	}
	/**
	 * Always throws a VCIException built from the event's class name, even when a recovery is
	 * already running. Recovery marks the countdown complete so processCommsSample drops further
	 * samples, stops reading and cancels the selected test; setRetry(true) only when device loss
	 * handling answers OK_RETRY.
	 */
	@Override


	public void processError(final ErrorEvent errorEvent) throws VCIException {
		LOG.error("HPFT : ErrorEvent : {}",errorEvent);
		LOG.info("HPFT : ErrorEvent Type: {}", errorEvent.getType());
		VCIException vciException = new VCIException(errorEvent.getClassName());
		if (!isRetryInProgress) {
			isRetryInProgress = true;
			hpftImpl.getSubThreads().add(Thread.currentThread());
			hpftImpl.stopCountdownOnFailure();
			if (hpftImpl.handleDeviceLoss(vciException) == DeviceHandlingResponse.OK_RETRY){
				hpftImpl.setRetry(true);
			} 
			// stop data reading
			stop();
			if (hpftImpl.getCountDownCommandReciever() != null) {
				hpftImpl.getCountDownCommandReciever().countdownComplete();
			}

			if (hpftImpl.getSelectTest() != null) {
				hpftImpl.getSelectTest().cancelAll();
			}
			isRetryInProgress = false;
		}
		throw vciException;
	}

	/**
	 * Negative responses, missing responses, recordings and triggers are only logged and change no
	 * state.
	 */
	@Override
	public void processNegativeResponse(final NegativeResponseEvent negativeResponseEvent) {
		LOG.debug("NegativeResponseEvent : " + negativeResponseEvent);
	}

	@Override
	public void processNoResponse(final NoResponseEvent noResponseEvent) {
		LOG.debug("NoResponseEvent : " + noResponseEvent);
	}

	@Override
	public void processRecording(final RecordingEvent recordingEvent) {

		LOG.debug("RecordingEvent : " + recordingEvent);
	}

	@Override
	public void processTrigger(final TriggerEvent triggerEvent) {

		LOG.debug("TriggerEvent : " + triggerEvent);
	}

	/**
	 * Runs the same recovery as processError without throwing. Retry is set when the KEY_ON
	 * request succeeds or when the RPM reading is anything other than -400.
	 */
	@Override
	public void processRapidDataStopEvent(final RapidDataStopEvent rapidDataStopEvent) {

		LOG.info("RapidDataStopEvent : " + rapidDataStopEvent);
		if (!isRetryInProgress) {
			isRetryInProgress = true;
			hpftImpl.getSubThreads().add(Thread.currentThread());
			hpftImpl.stopCountdownOnFailure();
			stop();

			boolean isKeystateRetry = hpftImpl.getKeyStateManager().ignitionStateRequest("KEY_ON");

			if(isKeystateRetry || -400 !=hpftImpl.getKeyStateManager().getRpm()) {
				hpftImpl.setRetry(true);
			}
			
			if (hpftImpl.getCountDownCommandReciever() != null) {
				hpftImpl.getCountDownCommandReciever().countdownComplete();
			}

			if (hpftImpl.getSelectTest() != null) {
				hpftImpl.getSelectTest().cancelAll();
			}
			isRetryInProgress = false;
		}
	}

	/**
	 * Any runtime exception reported by the reader stops the whole application; the exception
	 * itself is not logged here.
	 */
	@Override
	public void handleRuntimeException(final Exception e) {

		hpftImpl.getComplexToolApplication().stopAll();
	}

	/**
	 * Delegates to checkRPMvalue with the ENGINE_RUNNING_400 key and logs the current RPM when it
	 * passes.
	 */
	public boolean isEngineRunning() {

		boolean isCranking = false;

		if (hpftImpl.getKeyStateManager().checkRPMvalue("ENGINE_RUNNING_400")) {
			isCranking = true;
			LOG.trace("rpmLevel.....{}", hpftImpl.getKeyStateManager().getRpm());
			LOG.info("ENGINE is RUNNING above 400 RPM......");
		}
		return isCranking;
	}

	/**
	 * Returns true when the engine is running or the ENGINE_RUNNING_400 request succeeds;
	 * otherwise it exits the application and returns false.
	 */
	public boolean displayEngineStartPopup(){
		if (!isEngineRunning()) {
			if (!hpftImpl.getKeyStateManager().ignitionStateRequest("ENGINE_RUNNING_400")) {
				hpftImpl.exitApplication();
				return false;
			}
		}
		return true;
	}
}
