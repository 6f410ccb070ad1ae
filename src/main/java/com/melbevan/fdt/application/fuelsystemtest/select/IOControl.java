/*
 * Drives the fuel system test's actuator steps through I/O control requests sent via
 * FuelSystemTestImpl: switching the fuel pump on or off, opening one injector at a time while rail
 * pressure is sampled, and briefly opening injectors to depressurize. A pump request first uses a
 * value already cached in FuelPumpValue, otherwise values read from the module, and then a fixed
 * fallback list. The first value that gets a positive response is written back into FuelPumpValue.
 * An injector run reads pressure and timing from the shared ProcessFSTSignals, judges the flow
 * with FlowErrorChecker and RIFResults, and stores per-injector results in three maps keyed by
 * injector number. Failures show up as flags that callers read after a step has run.
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

import static com.melbevan.service.application.model.ApplicationState.APP_ERROR;

import com.melbevan.etis.runtime.services.common.exceptions.NegativeResponseException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.results.RIFResults;
import com.melbevan.fdt.application.fuelsystemtest.util.FuelPumpValue;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOControl {
	private static final Logger LOG = LoggerFactory.getLogger(IOControl.class);
	private static final String FALSE = "false";

	/**
	 * Byte length of the pump signal's DID from Common.getSignalMdxDidSize. It is fixed at
	 * construction and used as the length of every pump value ByteCollection built here.
	 */
	private final int pumpSignalSize;
	private SuperSignal injectorSignal;

	private SuperSignal pumpSignal;
	private FuelSystemTestImpl fuelSystemTestImpl;
	private RIFResults rifResults;
	private ProcessFSTSignals processFSTSignals;
	/**
	 * Maps injector number to the double difference computed from RIFResults.calculate. It is
	 * filled only while the FST_ERFS_MISSINGDATA system property is true.
	 */
	private Map<Integer, Double> injectorinterpolateTimeValues;
	/**
	 * Maps injector number to an integer flow time: the raw PVT flow time, or the
	 * RIFResults.flowResult value in non-PVT mode. It is written only when the flow check reports
	 * no error.
	 */
	private Map<Integer, Integer> injectorinterpolateTimeValues1;
	/**
	 * Maps injector number to that injector's failCode, which is null for a run whose flow check
	 * passed.
	 */
	private Map<Integer, String> injectorErrorValues;
	private boolean pumpFlag = false;
	private boolean pumpOnFail = false;
	private boolean pumpOffFail = false;
	/**
	 * Milliseconds spent in the pump-off fallback loop the last time it ran; it stays 0 until that
	 * loop has run.
	 */
	private long pumpOffNRCHandleTime = 0;
	private boolean ioFail = false;
	private boolean invalidData = false;
	private SignalProvider signalProvider;
	/**
	 * Scratch result for the injector being evaluated. injectionIOControl clears it first, so one
	 * injector's error code cannot carry over to the next injector.
	 */
	private String failCode;
	private FlowErrorChecker flowErrorChecker;
	private TestParameters testParameters;
	private PumpValues pumpValues;

	/**
	 * The order matters: signalProvider is set before the two signal setters read it, and
	 * pumpSignalSize reads the pump signal that setPumpSignal builds. This constructor leaves
	 * processFSTSignals and flowErrorChecker null, so injectorControl needs the two-argument form.
	 */
	public IOControl(FuelSystemTestImpl fuelSystemTestImpl) {
		this.injectorSignal = null;
		this.fuelSystemTestImpl = fuelSystemTestImpl;
		this.signalProvider = fuelSystemTestImpl.getSignalProvider();
		this.testParameters = fuelSystemTestImpl.getTestParameters();
		this.injectorinterpolateTimeValues = new HashMap<>();
		this.injectorinterpolateTimeValues1 = new HashMap<>();
		this.injectorErrorValues = new HashMap<>();
		setInjectorSignal();
		setPumpSignal();
		this.pumpSignalSize =
				(int) Common.getSignalMdxDidSize(pumpSignal.getSignal(), fuelSystemTestImpl.getApplication());
	}

	/**
	 * Builds the FlowErrorChecker with the test's minimum and maximum flow limits. testParameters
	 * is already set because the delegated constructor runs first.
	 */
	public IOControl(FuelSystemTestImpl fuelSystemTestImpl, ProcessFSTSignals processFSTSignals) {
		this(fuelSystemTestImpl);
		this.processFSTSignals = processFSTSignals;
		this.flowErrorChecker =
				new FlowErrorChecker(fuelSystemTestImpl, this.processFSTSignals, testParameters.getFlowmin(),
						testParameters.getFlowmax());
	}

	private String getFailCode() {
		return failCode;
	}

	private void setFailCode(String failCode) {
		this.failCode = failCode;
	}

	public boolean isPumpOffFail() {
		return pumpOffFail;
	}

	public boolean isIOFail() {
		return ioFail;
	}

	void setPumpOffFail(boolean pumpOffFail) {
		this.pumpOffFail = pumpOffFail;
	}

	public boolean isPumpOnFail() {
		return pumpOnFail;
	}

	public boolean isInvalidData() {
		return invalidData;
	}

	public void setInvalidData(boolean invalidData) {
		this.invalidData = invalidData;
	}

	public void setPumpOnFail(boolean pumpOnFail) {
		this.pumpOnFail = pumpOnFail;
	}

	public boolean isPumpFlag() {
		return pumpFlag;
	}

	public void setPumpFlag(boolean pumpFlag) {
		this.pumpFlag = pumpFlag;
	}

	private void setPumpOffNRCHandleTime(long timeStamp) {
		this.pumpOffNRCHandleTime = timeStamp;
	}

	protected long getPumpOffNRCHandleTime() {
		return pumpOffNRCHandleTime;
	}

	public Map<Integer, String> getInjectorErrorValues() {
		return injectorErrorValues;
	}

	Map<Integer, Double> getInjectorinterpolateTimeValues() {
		return injectorinterpolateTimeValues;
	}

	public Map<Integer, Integer> getInjectorinterpolateTimeValues1() {
		return injectorinterpolateTimeValues1;
	}

	/**
	 * Creates the pump signal wrapper only on the first call; any later call keeps the existing
	 * object.
	 */
	private void setPumpSignal() {
		if (pumpSignal == null) {
			Signal fpSignal = signalProvider.getFpSignal();
			pumpSignal = new SuperSignal(fpSignal);
		}
	}

	public SuperSignal getPumpSignal() {
		return pumpSignal;
	}

	/**
	 * Wraps the provider's injector signal once. openInjectorForDepressurizing calls this again,
	 * which has no effect after the constructor has run.
	 */
	private void setInjectorSignal() {
		if (injectorSignal == null) {
			Signal signal = signalProvider.getInjectorSignal();
			injectorSignal = new SuperSignal(signal);
		}
	}

	/**
	 * Single entry point for pump switching. The mask is reset before either branch writes a new
	 * value into the same pump signal.
	 */
	public void fuelPump(boolean pumpstate) {
		pumpSignal.setMask(new ByteCollection(0));
		if (pumpstate) {
			LOG.info("Handling Fuel pump ON ");
			AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Handling Fuel pump ON ");
			handlePumpOn();
		} else {
			LOG.info("Handling Fuel pump Off ");
			AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Handling Fuel pump OFF ");
			handlePumpOff();
		}
	}

	/**
	 * Picks the pump-on bytes from the cached correct value when there is one, otherwise from the
	 * module with mmlValue true, so a success caches the module's value. On a negative response it
	 * tries the fixed fallback list. A success sets pumpFlag; a final failure either only logs
	 * (connection or key problem) or marks pumpOnFail and ioFail and releases the pump signal.
	 */
	private void handlePumpOn() {
		boolean commPosResponse;
		if (FuelPumpValue.getCorrectPumpOnValue() != null) {
			LOG.info("Correct Pump On value is: " + FuelPumpValue.getCorrectPumpOnValue());
			pumpValues = FuelPumpValue.getDecimalPumpValue(FuelPumpValue.getCorrectPumpOnValue(), true, false);
			commPosResponse = requestIOControlPumpOn(pumpValues, pumpSignal, false);
		} else {
			pumpValues = FuelPumpValue.readPumpOnValues(fuelSystemTestImpl.getModule());
			commPosResponse = requestIOControlPumpOn(pumpValues, pumpSignal, true);
		}

		// The error passed to authorErrorLog is the one fuelSystemTestImpl recorded for the
		// request that just failed.
		if (!commPosResponse) {
			LOG.info("Pump On Failed");
			LOG.error("Failed IOControl on request 0X2F for pump On by passing mml pump On value ");
			NRCodeOrError nrCodeOrError = fuelSystemTestImpl.getNrcOrError();
			authorErrorLog("Failed IOControl on request 0X2F for pump On by passing mml pump On value",
					nrCodeOrError.getError(), APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2F_ERROR);
			commPosResponse = handlePumpOnNRCFromMML();
		}

		if (commPosResponse) {
			LOG.info("IO Control return Positive Response for fuel pump on value");
			LOG.trace("Call Pump ON");
			setPumpFlag(true);
		} else {
			// If handleDeviceConnection reports a key or connection problem, only a log line is
			// written. The fail flags are set only when the connection looks fine, so only a
			// genuine negative response marks pumpOnFail.
			boolean connectionIssue = handleDeviceConnection("KOEO");
			if (connectionIssue) {
				LOG.info("Pump On Failed");
			} else {
				pumpOnFail = true;
				ioFail = true;
				Exception exception =
						new Exception("Negative Response from Service 2F for Gas Fuel System Test application");
				generateAuthorLogsForServiceFailure(exception, 6, "Gas Fuel System Test - PumpOn Fail", Severity.MEDIUM,
						ApplicationStateSubtype.SERVICE_2F_ERROR);
				LOG.error("Pump ON failed");
				fuelSystemTestImpl.exitIOControl(pumpSignal.getSignal(), true);
			}
		}

	}

	/**
	 * Mirrors handlePumpOn with the pump-off values and fallback list. It also measures how long
	 * the fallback loop takes, and a success clears pumpFlag.
	 */
	private void handlePumpOff() {
		boolean commPosResponse;
		if (FuelPumpValue.getCorrectPumpOffValue() != null) {
			LOG.info("Correct Pump Off value is: " + FuelPumpValue.getCorrectPumpOffValue());
			pumpValues = FuelPumpValue.getDecimalPumpValue(FuelPumpValue.getCorrectPumpOffValue(), false, true);
			commPosResponse = requestIOControlPumpOff(pumpValues, pumpSignal, false);
		} else {
			pumpValues = FuelPumpValue.readPumpOffValues(fuelSystemTestImpl.getModule());
			commPosResponse = requestIOControlPumpOff(pumpValues, pumpSignal, true);
		}

		if (!commPosResponse) {
			LOG.info("Pump Off Failed");
			LOG.error("Failed I/O Control request 0X2F for pump Off by passing mml pump Off value ");
			NRCodeOrError nrCodeOrError = fuelSystemTestImpl.getNrcOrError();
			authorErrorLog("Failed I/O Control request 0X2F for pump Off by passing mml pump Off value",
					nrCodeOrError.getError(), APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2F_ERROR);
			// Times only the fallback loop. For example, a start at 1000 and an end at 1350 stores
			// 350 in pumpOffNRCHandleTime.
			long startTime = System.currentTimeMillis();
			commPosResponse = handlePumpOffNRCFromMML();
			long timeDiff = (System.currentTimeMillis() - startTime);
			setPumpOffNRCHandleTime(timeDiff);
		}

		if (commPosResponse) {
			LOG.info("IO Control return Positive Response for fuel pump off value");
			LOG.trace("Call Pump OFF");
			setPumpFlag(false);
		} else {
			boolean connectionIssue = handleDeviceConnection("KOEO");
			if (connectionIssue) {
				LOG.info("Pump Off Failed");
			} else {
				Exception exception =
						new Exception("Negative Response from Service 2F for Gas Fuel System Test application");
				generateAuthorLogsForServiceFailure(exception, 6, "Gas Fuel System Test - PumpOff Fail", Severity.MEDIUM,
						ApplicationStateSubtype.SERVICE_2F_ERROR);
				LOG.error("Failed I/O control enter for PUMP OFF...");
				fuelSystemTestImpl.exitIOControl(pumpSignal.getSignal(), true);

				this.pumpOffFail = true;
				ioFail = true;
			}
		}

	}

	/**
	 * Packs the two pump-on bytes into a ByteCollection of pumpSignalSize, sends the I/O control
	 * request and returns whether it got a positive response.
	 */
	private boolean requestIOControlPumpOn(PumpValues pumpValues, SuperSignal pumpSignal, boolean mmlValue) {
		byte[] valueOn = {pumpValues.getPumpOnFirstElement(), pumpValues.getPumpOnSecondElement()};
		pumpSignal.setValue(new ByteCollection(valueOn, pumpSignalSize));
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Request I/O Control for fuel pump on");
		boolean commPosResponse = fuelSystemTestImpl.enterIOControl(pumpSignal);
		// When the FST_PUMPON_FAILURE system property parses as true, the positive response is
		// discarded and the caller takes its failure path; the property defaults to "false".
		if (Boolean.parseBoolean(
				SystemProperties.getProperty(SystemPropertyType.FST_PUMPON_FAILURE, FALSE)))
			commPosResponse = false;
		// Caches the module's value only when the bytes came from the module and nothing is cached
		// yet. The first good value is kept, and later calls take the cached branch in
		// handlePumpOn.
		if (commPosResponse && mmlValue && FuelPumpValue.getCorrectPumpOnValue() == null) {
			LOG.info("Set Correct Pump On value from MML");
			FuelPumpValue.setCorrectPumpOnValue(
					FuelPumpValue.getPumpONValueFromMML(fuelSystemTestImpl.getModule()));
		}
		return commPosResponse;
	}

	/**
	 * Same steps as requestIOControlPumpOn, using the pump-off bytes and the pump-off cache slot
	 * in FuelPumpValue.
	 */
	private boolean requestIOControlPumpOff(PumpValues pumpValues, SuperSignal pumpSignal, boolean mmlValue) {
		byte[] valueOff = {pumpValues.getPumpOffFirstElement(), pumpValues.getPumpOffSecondElement()};
		pumpSignal.setValue(new ByteCollection(valueOff, pumpSignalSize));
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Request I/O Control for fuel pump off");
		boolean commPosResponse = fuelSystemTestImpl.enterIOControl(pumpSignal);
		// A true FST_PUMPON_FAILURE property also forces this pump-off request to report failure.
		if (Boolean.parseBoolean(
				SystemProperties.getProperty(SystemPropertyType.FST_PUMPON_FAILURE, FALSE)))
			commPosResponse = false;
		if (commPosResponse && mmlValue && FuelPumpValue.getCorrectPumpOffValue() == null) {
			LOG.info("Set Correct Pump Off value from MML");
			FuelPumpValue.setCorrectPumpOffValue(
					FuelPumpValue.getPumpOFFValueFromMML(fuelSystemTestImpl.getModule()));
		}
		return commPosResponse;
	}

	/**
	 * Tries each fixed value in order and stops at the first positive response, caching that value
	 * unless one is already cached. It returns false only when every value fails. For example, if
	 * the first value fails and the second succeeds, the second is cached and true is returned.
	 * Each attempt overwrites the pumpValues field.
	 */
	private boolean handlePumpOnNRCFromMML() {
		boolean commPosResponse = false;
		String[] nrcHandlingPumpOnValues = {"3D70", "8000"};
		for (String pumpOnValue : nrcHandlingPumpOnValues) {
			LOG.info("After getting the negative response on the mml parameter pump on value, inside the for loop starting IOControl request for custom  pump on value: " + pumpOnValue);
			AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "After getting the negative response on the mml parameter pump on value, inside the for loop starting IOControl request for custom  pump on value: "+ pumpOnValue);
			pumpValues = FuelPumpValue.getDecimalPumpValue(pumpOnValue, true, false);
			commPosResponse = requestIOControlPumpOn(pumpValues, pumpSignal, false);
			if (commPosResponse) {
				LOG.info("IO Control return Positive Response for custom fuel pump on value: " + pumpOnValue);
				if (FuelPumpValue.getCorrectPumpOnValue() == null) {
					LOG.info("Set Correct Pump On value from Custom Pump On values");
					FuelPumpValue.setCorrectPumpOnValue(pumpOnValue);
				}
				break;
			}
		}
		return commPosResponse;
	}

	/**
	 * Pump-off counterpart of handlePumpOnNRCFromMML, trying three fixed values in order under the
	 * same rules.
	 */
	private boolean handlePumpOffNRCFromMML() {
		boolean commPosResponse = false;
		String[] nrcHandlingPumpOffValues = {"0000", "6147", "6000"};
		for (String pumpOffValue : nrcHandlingPumpOffValues) {
			LOG.info("After getting the negative response on the mml parameter pump Off value, inside the for loop starting IOControl request for custom  pump off value: " + pumpOffValue);
			AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(),"After getting the negative response on the mml parameter pump off value, inside the for loop starting IOControl request for custom  pump off value: "+ pumpOffValue);
			pumpValues = FuelPumpValue.getDecimalPumpValue(pumpOffValue, false, true);
			commPosResponse = requestIOControlPumpOff(pumpValues, pumpSignal, false);
			if (commPosResponse) {
				LOG.info("IO Control return Positive Response for custom fuel pump off value: " + pumpOffValue);
				if (FuelPumpValue.getCorrectPumpOffValue() == null) {
					LOG.info("Set Correct Pump Off value from custom pump off values");
					FuelPumpValue.setCorrectPumpOffValue(pumpOffValue);
				}
				break;
			}
		}
		return commPosResponse;
	}

	/**
	 * Writes an error snapshot with the message, then stores the exception as an application error
	 * with the state, severity and subtype passed in.
	 */
	private void authorErrorLog(String message, Exception exception, ApplicationState applicationState, Severity high, ApplicationStateSubtype serviceFailure) {
		AuthorLogUtil.createAuthorErrorLogSnapshot(fuelSystemTestImpl.getApplication(), message,
				exception);
		AuthorLogUtil.storeApplicationError(fuelSystemTestImpl.getApplication(),
				exception, applicationState, high, serviceFailure);
	}

	/**
	 * Returns true when the failure should be treated as a key-state or connection problem rather
	 * than as a failed request. A rejected ignition request returns true; if the ignition request
	 * is accepted, a recovered connection or DLC disconnect also returns true after showing final
	 * results.
	 */
	private boolean handleDeviceConnection(String keyState) {
		boolean connectionIssue = true;
		if (!fuelSystemTestImpl.getkeyStateManager().ignitionStateRequest(keyState)) {

			// The cancel log line is skipped when getRpm returns -400.
			if (-400 != fuelSystemTestImpl.getkeyStateManager().getRpm()) {

				LOG.info(" IO Control ---Cancel Pressed");
			}
		} else {
			// check if the worker recovered connection
			if (fuelSystemTestImpl.getComplexToolApplication().isRecoveredConnection() || fuelSystemTestImpl.isDLCDisconnected()) {
				fuelSystemTestImpl.getFtdisplay().displayFinalResults();
				connectionIssue = true;
			} else if (fuelSystemTestImpl.getkeyStateManager().isKeyStatePopupShown()
					&& fuelSystemTestImpl.getkeyStateManager().ignitionStateRequest(keyState)) {
				// Reached when the key-state popup was shown and a second ignition request
				// succeeded. connectionIssue stays true, so the caller does not set its fail
				// flags.
				fuelSystemTestImpl.getFtdisplay().displayFinalResults();
			} else {
				// The only outcome that makes the caller treat the failure as a genuine negative
				// response.
				connectionIssue = false;
			}
		}
		return connectionIssue;
	}

	/**
	 * Runs one injector test. It checks the starting pressure, enters I/O control for the injector
	 * with one retry, and hands a successful run to injectionIOControl. On every path it then
	 * clears the shared sampling state in processFSTSignals.
	 */
	public void injectorControl(int injectorNr) {
		// ByteBuffer writes big-endian, so index 3 holds the lowest byte. For example, injector 5
		// gives {0,0,0,5} and sends 5. Only values 0 to 255 survive unchanged.
		byte[] byteArray = ByteBuffer.allocate(4).putInt(injectorNr).array();
		int bytePosition = 3;
		ByteCollection currentInj = new ByteCollection(byteArray[bytePosition], 1);
		boolean commPosResponse = false;
		int initialPressure = 0;

		injectorSignal.setValue(currentInj);

		LOG.info(" FIRST FLP PRESSURE VALUE IS {} FOR INJ #{}", processFSTSignals.getFrpressvalue(), currentInj);
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), " FIRST FLP PRESSURE VALUE IS " +
				processFSTSignals.getFrpressvalue() + " FOR INJ #: " + currentInj);

		initialPressure = processFSTSignals.getFrpressvalue();
		// validate the injector pressure

		if (initialPressure < testParameters.getFlowmax()) {
			// Reached when the starting pressure is already below the flowmax limit. The injector
			// is never commanded, and only invalidData is set; ioFail is left untouched.
			LOG.error("Invalid Data Initial Pressure  {} and max flow  is {}", initialPressure,
					testParameters.getFlowmax());
			Exception exception = new Exception(
					"Invalid Data Initial Pressure " + initialPressure + " and max flow  is "
							+ testParameters.getFlowmax());
			authorErrorLog("Invalid Data Initial Pressure", exception, APP_ERROR, Severity.MEDIUM,
					ApplicationStateSubtype.TEST_FAIL);
			invalidData = true;
		} else {
			commPosResponse = fuelSystemTestImpl.enterIOControl(injectorSignal);
			// Marked as started even when the request just failed.
			processFSTSignals.setInjectorStarted(true);
			LOG.info("Comms response for IO {} , injector no : {}", commPosResponse, injectorNr);

			if (commPosResponse) {
				injectionIOControl(injectorNr, true, initialPressure);
			} else {
				NRCodeOrError nrCode = fuelSystemTestImpl.getNrcOrError();
				// A 0x78 negative response code leads to no retry, no abort and no flag, so that
				// injector gets no result entry.
				if (nrCode.getNegResCode() != 0x78) {
					// A single retry of the same request. If it also fails, abortLogic records the
					// error and sets ioFail.
					if (retryPortFuelInjection()) {
						LOG.info("Retry Port Fuel Injection");
						injectionIOControl(injectorNr, true, initialPressure);
					} else {
						abortLogic(injectorNr);
					}
				}
			}
		}
		// These resets run on every path, including invalid data and failure, so the next
		// injector's sampling starts from zero.
		processFSTSignals.setFrpMaxTimevalue(0);
		processFSTSignals.setFrpMinTimevalue(0);
		processFSTSignals.setFrpressvalue(0);
		processFSTSignals.setHighindex(0);
		processFSTSignals.setLowindex(0);
		processFSTSignals.resetMRFSData();

	}

	/**
	 * Chooses the log by error type. Communication exceptions are stored with the NRC formatted as
	 * four uppercase hex digits, other errors are stored as a new generic exception, and a null
	 * record is only logged. ioFail is set in every case.
	 */
	private void abortLogic(int injectorNr) {
		LOG.info("Abort Port Fuel Injection");
		NRCodeOrError nrCodeOrError = fuelSystemTestImpl.getNrcOrError();
		LOG.error("Failed I/O control exit...");
		if (nrCodeOrError != null && (nrCodeOrError.getError() instanceof NegativeResponsesException
				|| nrCodeOrError.getError() instanceof NoResponseException
				|| nrCodeOrError.getError() instanceof NegativeResponseException)) {
			String message = "Failed I/O control on 0x0309 request to 0x2F on injector number : " + injectorNr
					+ ". Negative Response Exception : NRC : " + Formatters.hex4uc(nrCodeOrError.getNegResCode());
			authorErrorLog(message, nrCodeOrError.getError(), APP_ERROR, Severity.HIGH,
					ApplicationStateSubtype.SERVICE_2F_ERROR);
		} else if (nrCodeOrError != null) {
			String message = "Failed I/O control on 0x0309 request to 0x2F on injector number : " + injectorNr + ".";
			Exception ex = new Exception(
					"Failed I/O control on 0x0309 request to 0x2F on injector number : " + injectorNr + ".");
			authorErrorLog(message, ex, APP_ERROR, Severity.HIGH,
					ApplicationStateSubtype.SERVICE_2F_ERROR);
		} else {
			LOG.error("NrCodeOrError is null but I/O control failed...");
		}
		ioFail = true;
	}

	/**
	 * Sends the request again with whatever value injectorSignal currently holds and returns
	 * whether the response was positive.
	 */
	public boolean retryPortFuelInjection() {
		return fuelSystemTestImpl.enterIOControl(injectorSignal);

	}

	/**
	 * Holds the injector open for one second (skipped in test mode), reads the end pressure and
	 * releases the injector, then evaluates the run. The evaluation happens after release, so the
	 * checks use the samples processFSTSignals has already gathered.
	 */
	@SuppressWarnings("static-access")
	private void injectionIOControl(int injectorNr, boolean commPosResponse, int initialPressure) {
		int lastPressure = 0;
		LOG.trace("Request I/O control for injector: {}", injectorNr);
		try {
			if (!fuelSystemTestImpl.isTest()) {
				TimeUnit.SECONDS.sleep(1);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers higher up; the run then continues with
			// whatever pressure has been sampled.
			Thread.currentThread().interrupt();
			LOG.error(e + "");
		}

		lastPressure = processFSTSignals.getFrpressvalue();
		LOG.info("LAST FLP PRESSURE VALUE IS {} FOR INJ #{}", lastPressure, injectorNr);
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "LAST FLP PRESSURE VALUE IS " +
				lastPressure + " FOR INJ #" + injectorNr);

		fuelSystemTestImpl.exitIOControl(injectorSignal.getSignal(), false);

		if (commPosResponse) {
			setFailCode(null);
			boolean pvtMode = fuelSystemTestImpl.isPVTMode();
			int flowTime = getFlowTime();

			// Short-circuiting decides which checker runs: only checkMRFSErrorFlow in PVT mode,
			// only checkERFSErrorFlow otherwise. A true result from either check falls through to
			// the last branch, which takes the checker's error code.
			if (pvtMode && !flowErrorChecker.checkMRFSErrorFlow(flowTime, initialPressure)) {
				LOG.info("Time Flow for " + injectorNr + " is " + flowTime);
				AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Time Flow for " + injectorNr + " is " + flowTime);
				injectorinterpolateTimeValues1.put(injectorNr, flowTime);
			} else if (!pvtMode && !flowErrorChecker.checkERFSErrorFlow(flowTime, lastPressure,
					processFSTSignals.getHighindex(), processFSTSignals.getLowindex())) {
				try {
					rifResults = new RIFResults(processFSTSignals, fuelSystemTestImpl);
					int interpolateTimeflow1 = rifResults.flowResult(testParameters.getFlowmax(),
							processFSTSignals.getHighindex(), processFSTSignals.getLowindex());
					LOG.trace(" interpolateTimeflow1:" + interpolateTimeflow1 + " for injector" + injectorNr);
					injectorinterpolateTimeValues1.put(injectorNr, interpolateTimeflow1);
				} catch (NullPointerException e) {
					LOG.trace(e + "");
				}
			} else {
				setFailCode(flowErrorChecker.getErrorCode());
			}
			// Runs independently of the pass or fail result. It stores the min-target value minus
			// the max-target value; for example, 7.5 minus 2.0 stores 5.5.
			if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FST_ERFS_MISSINGDATA, FALSE))) {
				rifResults = new RIFResults(processFSTSignals, fuelSystemTestImpl);
				double targetMaxDiff = rifResults.calculate(testParameters.getFlowmax(), processFSTSignals.getHighindex());
				double targetMinDiff = rifResults.calculate(testParameters.getFlowmin(), processFSTSignals.getLowindex());
				double interpolateTimeflow = targetMinDiff - targetMaxDiff;
				injectorinterpolateTimeValues.put(injectorNr, interpolateTimeflow);
			}

			// Every injector that reaches here gets an entry. The value is this injector's failCode,
			// which is null unless its error branch has run, because it is reset above.
			injectorErrorValues.put(injectorNr, getFailCode());

		}
	}

	/**
	 * Subtracts the flowmax timestamp from the flowmin timestamp, narrows the result to int and
	 * divides by 1000 with integer truncation. For example, 5800 minus 2300 is 3500, which gives
	 * 3.
	 */
	private int getTimeflowPVT() {
		int timeflowpvt = (int) (processFSTSignals.getTimestampAtFlowmin() - processFSTSignals.getTimestampAtFlowmax());
		return timeflowpvt / 1000;
	}

	/**
	 * In non-PVT mode the result is FrpMinTimevalue minus FrpMaxTimevalue with no scaling. For
	 * example, 1200 minus 400 gives 800.
	 */
	private int getFlowTime() {
		return fuelSystemTestImpl.isPVTMode() ?
				getTimeflowPVT() :
				processFSTSignals.getFrpMinTimevalue() - processFSTSignals.getFrpMaxTimevalue();
	}

	/**
	 * Opens a fixed sequence of injectors, one after another, each for a set number of
	 * milliseconds chosen by cylinder count. For example, 4 cylinders opens injector 1 for 150 ms
	 * and then injector 3 for 650 ms. Counts other than 3, 4, 6 or 8 only log an error.
	 */
	public void depressurizeFuelSystem() {
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Depressurizing Fuel System");
		int numberOfCylinders = testParameters.getNumberOfCylinders();
		switch (numberOfCylinders) {
			case 3:
			case 4:
				openInjectorForDepressurizing(1, 150);
				openInjectorForDepressurizing(3, 650);
				break;
			case 6:
				openInjectorForDepressurizing(1, 100);
				openInjectorForDepressurizing(2, 250);
				openInjectorForDepressurizing(3, 400);
				break;
			case 8:
				openInjectorForDepressurizing(1, 100);
				openInjectorForDepressurizing(2, 250);
				openInjectorForDepressurizing(3, 300);
				openInjectorForDepressurizing(4, 400);
				break;
			default:
				LOG.error("Not supported number of cylinders");
		}
	}

	/**
	 * Commands one injector and holds it for period milliseconds when the request or its single
	 * retry succeeds. Exit is requested afterwards even if entry failed. The method returns the
	 * exit result, not the entry result, and a 0x78 response skips both the retry and the error
	 * log.
	 */
	private boolean openInjectorForDepressurizing(int injector, long period) {
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Open Injector for Depressurizing.");
		LOG.info(".........Pressure Value greater than ZERO!!!!!...........");
		byte[] byteArray = ByteBuffer.allocate(4).putInt(injector).array();
		int bytePosition = 3;
		// Only the lowest byte of the injector number is sent, as in injectorControl.
		ByteCollection currentInj = new ByteCollection(byteArray[bytePosition], 1);

		setInjectorSignal();
		injectorSignal.setValue(currentInj);
		boolean commPosResponse = false;

		LOG.info("Request I/O control for injector: " + injector + " for Depressurizing");
		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), "Request I/O control for injector: "
				+ injector + " for Depressurizing");
		commPosResponse = fuelSystemTestImpl.enterIOControl(injectorSignal);
		if (commPosResponse) {
			depressurizingIOControl(injector, period);
		} else {
			NRCodeOrError nrCode = fuelSystemTestImpl.getNrcOrError();
			if (nrCode.getNegResCode() != 0x78) {
				if (retryPortFuelInjection()) {
					depressurizingIOControl(injector, period);
				} else {
					LOG.info("Failed I/O control enter for injector# " + injector);
					Exception ex =
							new Exception("Failed I/O control request to 0x2F on injector# " + injector + ".");
					authorErrorLog("Failed I/O control request to 0x2F on injector#" + injector, ex,
							APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2F_ERROR);
				}
			}
		}
		// Released on every path, so no injector is left under I/O control by this method.
		commPosResponse = fuelSystemTestImpl.exitIOControl(injectorSignal.getSignal(), false);
		LOG.info("Released control of injector:#" + injector);
		return commPosResponse;

	}

	/**
	 * Busy-waits on the wall clock for period milliseconds while the injector stays under I/O
	 * control. Nothing is read during the wait, and the final log line follows once the time is
	 * up.
	 */
	private void depressurizingIOControl(int injector, long period) {
		long startTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - startTime < period) {
		}
		LOG.info("Frp pressure to stop the injector: for injector #" + injector);
	}

	/**
	 * Adds the last totalLineToDisplay comms log lines to the author log and writes a snapshot
	 * carrying a new ComplexToolException. The exception passed in is stored as an APP_ERROR
	 * application error with the given severity and subtype.
	 */
	private void generateAuthorLogsForServiceFailure(Exception e, int totalLineToDisplay, String errorMessage,
			Severity severity, ApplicationStateSubtype applicationStateSubtype) {

		AuthorLogUtil.createAuthorLogInfo(fuelSystemTestImpl.getApplication(), ApplicationUtil
				.extractCommsLog(totalLineToDisplay, fuelSystemTestImpl.getApplication().getProcUid()));
		AuthorLogUtil.createAuthorErrorLogSnapshot(fuelSystemTestImpl.getApplication(), errorMessage,
				new ComplexToolException());
		AuthorLogUtil.storeApplicationError(fuelSystemTestImpl.getApplication(), e, APP_ERROR, severity,
				applicationStateSubtype);
	}
}
