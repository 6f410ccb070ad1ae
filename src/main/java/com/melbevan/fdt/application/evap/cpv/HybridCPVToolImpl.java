/*
 * Runs a timed valve test against a vehicle module. It opens a comms session for a fixed set of
 * signal IDs, steps the EVAPCP duty cycle and a second valve (short-term adjustment 905, logged as
 * COV), and watches the EVAP_VPA pressure fall below graphZero minus 1 to report PASS, FAIL, NO
 * OPEN or ERROR to the owning EvapImpl and the author log. Comms samples reach appSignals through
 * processCommsSample on the data buffer worker, readResponse reads them, and a listener thread
 * copies them every 10 ms into the PIDs and graph buffer that VbvCheckScreen shows. The volatile
 * flags stopCpvTest and deviceError are shared by the test loop, that thread and the event
 * callbacks, and every wait loop polls them, so setting either ends the test early. A simulation
 * path with no comms runs instead when Common reports a fake connection.
 */
package com.melbevan.fdt.application.evap.cpv;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.application.evap.common.EvapIOControl;
import com.melbevan.fdt.application.evap.screens.VbvCheckScreen;
import com.melbevan.fdt.application.evap.simulation.EvapSimulationEngine;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.evap.commands.HybridCpvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbPids;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.FuelTankPressureData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for Hybrid CPV check functionality
 */
public class HybridCPVToolImpl extends AppDataBufferProcessor implements HybridCpvToolCommandReceiver {

	// Logger
	private static final Logger LOG = LoggerFactory.getLogger(HybridCPVToolImpl.class);
	/**
	 * Holds only the signals whose IDs setSignals requires; getSignal searches this list, so an ID
	 * the vehicle does not offer resolves to null.
	 */
	private List<Signal> allSignals = new ArrayList<Signal>();
	/**
	 * Reads the stream buffer and calls back into the process* methods; startDatabuffer creates it
	 * and stop drops it.
	 */
	protected DataBufferReaderWorker dataBufferReaderWorker;
	private EvapImpl evapImpl;
	/**
	 * Planned test length in ms; the shown countdown is testLength minus timeElapsed. It starts at
	 * 80000, grows by 40000 near a pass, or is cut to timeElapsed plus 10000 once a verdict is
	 * reached.
	 */
	private long testLength;
	/**
	 * tStart is set by startTimer; timeElapsed changes only in updateTimer (and in the simulation
	 * loop), so any loop bounded by timeElapsed must call updateTimer or it never ends on time.
	 */
	private long tStart = 0;
	private long currentTime = 0;
	private long timeElapsed = 0;
	/**
	 * Reference pressure from getAtmZero, 100 until getGraphReferenceValues runs; the pass/fail
	 * limit is graphZero minus 1, e.g. 100 gives 99.
	 */
	private double graphZero = 100;
	/**
	 * Keyed by exact ID and never cleared, so entries from earlier runs stay; used for the
	 * screen's EVAP_VPA signal and the EVAP_VP check.
	 */
	private Map<String, Signal> signalsMap = new HashMap<String, Signal>();
	/**
	 * commandCPV and commandRV look their SuperSignal up here, so initialPostionOfPids must have
	 * stored the EVAPCP and RFUEL_VAPCV entries before those commands run.
	 */
	private Map<Signal, SuperSignal> superSignals = new HashMap<Signal, SuperSignal>();

	/**
	 * Snapshot text passed with every configErrorReport; recordData appends one "tag:ms,kPa; "
	 * entry per checkpoint.
	 */
	private String testData;
	/**
	 * Display PIDs held by cpvResults; the command methods and the listener thread write their
	 * values.
	 */
	private EvapTbPids evapCvPid;
	private EvapTbPids evapCpPid;
	private EvapTbPids rpmPid;
	private EvapTbPids ftpVPid;
	private EvapTbPids vbvPid;
	private EvapTbPids ftpPPid;
	/**
	 * Shared with VbvCheckScreen; status values are translation keys, and the check result is
	 * compared against "PASS", "FAIL" and "NO OPEN".
	 */
	private EvapTbResults cpvResults;
	private FuelTankPressureData fuelTankPressureData;
	private Comms commsService = null;
	/**
	 * Read by the listener thread and every wait loop while stopHybridCpvTool, runModule,
	 * errorChecker and stopAndExit set it.
	 */
	private volatile boolean stopCpvTest = false;
	/**
	 * Set when EVAP_VP exists; it only changes a log line.
	 */
	private boolean usePressure = false;
	/**
	 * Created by showcpvScreen and filled by the listener thread, so showcpvScreen must run before
	 * setFtpPressureAndVoltage.
	 */
	private FTPDataBuffer ftpDataBuffer;
	/**
	 * Set by processError, processNoResponse or a failed security access; it stops loops and
	 * suppresses the handleCPVCheck popup.
	 */
	private volatile boolean deviceError = false;
	/**
	 * Refreshed from readRPMvalue by errorChecker; after the final loop it selects the RPM error
	 * report and popup.
	 */
	private boolean rpmError = false;
 	private EvapApplicationView evapAppView = null;

	/**
	 * Keeps the EvapImpl through which every session, IO control, report and key-state request
	 * goes; nothing is opened here.
	 */
	public HybridCPVToolImpl(EvapImpl evapImpl) {
		this.evapImpl = evapImpl;
	}

	public boolean getDeviceError() {
		return this.deviceError;
	}

	/**
	 * Fetches the view singleton on first use and reuses it afterwards.
	 */
	private EvapApplicationView getEvapAppViewInstance() {
		if (evapAppView == null) {
			evapAppView = EvapApplicationView.getSingleton();
		}

		return evapAppView;
	}

	/**
	 * Starts Hybrid CPV Check
	 */
	public void startHybridCpvTool(String selectedTool) {
		// Open comms session, run module initialization, and start test process
		try {
			// A fake connection runs the simulation with no session or baton; otherwise the full
			// test runs.
			if (Common.checkFakeConnection()) {
				LOG.info("Starting CPV Simulation Mode");
				processFakeCpvTest();
			} else {
				LOG.info("******** Starting Hybrid CPV Test");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "******** Starting Hybrid CPV Test");
				processCPVTest();
			}
		} catch (VehicleServiceException | InterruptedException | FdtCommsException | ComplexToolException
				| DataDecodingException e) {
			// Any of these exceptions, from either path, ends in handleCPVCheck, which closes
			// comms and stops the tool unless deviceError is already set.
			LOG.error("Starting Hybrid CPV Test failed", e);
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Starting Hybrid CPV Test failed " + e);
			// Restores the interrupt status, when interrupted, before showing the error popup and stopping the tool.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LOG.info("  startCPV -Handle  ");
			handleCPVCheck();
		}
	}

	private void processFakeCpvTest() {
		// Cleared so a rerun after a stop can enter the loop below.
		stopCpvTest = false;
		/** Set the signals to read */
		this.setSignals();
		this.createCpvResults();
		this.cpvResults.setStatus("evaptb.test.status.cpvCheck");

		// Fixed display values stand in for live readings in this path.
		this.rpmPid.setValue(1000.0F);
		this.showcpvScreen();

		int counter = 1;
		this.tStart = System.currentTimeMillis();
		this.currentTime = System.currentTimeMillis();
		this.timeElapsed = currentTime - tStart;

		// Repeats until 240000 ms have passed since tStart or a stop is requested; each pass
		// builds a new EvapSimulationEngine from the same tStart that feeds the graph buffer
		// created by showcpvScreen.
		while (this.timeElapsed <= 240000 && !this.stopCpvTest) {
			// Shows the time left, e.g. 60000 ms elapsed shows 180000.
			this.cpvResults.setTimer(240000 - this.timeElapsed);
			double ftpV = 2.5;
			this.ftpVPid.setValue((float) ftpV);
			LOG.info("Timer is still {} ms so repeating cycle :  {} ", System.currentTimeMillis() - this.tStart,
					counter++);

			this.evapCvPid.setValue(100.0F);
			this.vbvPid.setValue(50.0F);
			this.evapCpPid.setValue(14.0F);

			// The pressure log line runs only after start returns.
			EvapSimulationEngine engine = new EvapSimulationEngine(this.evapImpl, this.tStart);
			engine.setFtpDataBufferFrames(this.ftpDataBuffer);
			engine.start();
			LOG.info("ftp pressure - reached -2.3 kpa = {} ", engine.getFtpPressure());

			this.evapCpPid.setValue(0.0F);
			this.evapCvPid.setValue(0.0F);
			this.currentTime = System.currentTimeMillis();
			this.timeElapsed = currentTime - tStart;
		}
		// Last timer update once the loop has ended.
		this.cpvResults.setTimer(240000 - this.timeElapsed);

	}

	/**
	 * Performs CPV check test
	 * 
	 * @throws InterruptedException
	 * @throws FdtCommsException
	 * @throws ComplexToolException
	 * @throws DataDecodingException
	 */
	private void processCPVTest() throws FdtCommsException, InterruptedException, ComplexToolException,
			DataDecodingException {
		// Get the command invoker from CommandHelper class
		CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
		// Asks which application currently owns the baton.
		BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(evapImpl.getApplication().getProcUid());
		LOG.info("Hybrid CPV Check baton handling");
		// The baton is acquired only when an owner exists whose proc UID differs, ignoring case,
		// from the fixed ID; a null owner or a match proceeds without acquiring. A refused
		// acquisition returns before any session opens.
		if (batonOwner != null && batonOwner.getApplication() != null && !batonOwner.getApplication().getProcUid()
				.equalsIgnoreCase("G2123875")) {
			if (BatonManager.acquireApplicationBaton(evapImpl.getApplication(), false, applicationBatonListener)) {
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"Baton has been acquired for application " + batonOwner.getApplication().getProcUid());
				// Marked not lock free while the test holds the baton; stopAndExit sets it free
				// again.
				applicationBatonListener.setLockFreeStatus(false);
			} else {
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"Baton has been released for application " + batonOwner.getApplication().getProcUid());
				applicationBatonListener.setLockFreeStatus(true);
				return;
			}
		}

		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Start Hybrid CPV Check");

		// Both flags are reset so a retest after a stop or device error can run its loops.
		stopCpvTest = false;
		deviceError = false;

		// Set CSV header information in String that will be used for Author Log
		// Snapshot
		testData = "Time (ms), Pressure (kPa): ";
		// Set default test Length
		testLength = 80000;
		// Method Order Dependent
		this.callInitialMethods();
		// Counts one use of the CPV check.
		evapImpl.toolCounter("CPV Check");
		// stopAndExit runs after cpvCheckLogic returns, including its device-error return; an
		// exception skips it and goes to the handler in startHybridCpvTool.
		cpvCheckLogic();
		this.stopAndExit();
	}

	private void cpvCheckLogic() throws FdtCommsException, DataDecodingException {

		// readResponse must find a float value for both IDs, because its Double result is unboxed
		// into double here and below.
		Signal ftpvpa = getSignal("EVAP_VPA");
		Signal ftp = getSignal("FTP_V");
		double elcmPressure = this.readResponse(ftpvpa);
		// Replaced by the first FTP_V reading before the first pulldown.
		double ftpZero = evapImpl.getFtpZero();
		double elcmDelta = 0;
		double ftpDelta = 0;
		// Cleared by an out-of-band FTP voltage, a small FTP drop, or pressure already below the
		// limit after the first pulldown.
		boolean do2ndCheck = true;
		// These track whether a verdict and a report were produced; at the end, missing ones fall
		// back to ERROR and an Aborted report.
		boolean resultsSent = false;
		boolean reportSent = false;
		boolean skipLeakCheck = false;
		// E.g. graphZero 101.3 gives a limit of 100.3.
		double testLowerLimit = this.graphZero - 1;

		LOG.info("ftpZero: " + ftpZero);
		LOG.info("graphZero; " + this.graphZero);

		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
				"Hybrid CPV Check logic started at " + this.timeElapsed + " ms");

		// warm up ELCM system
		while (this.timeElapsed < 3000 && !this.errorChecker()) {
			// Busy loop until 3000 ms after tStart; each errorChecker pass also reads RPM.
			this.updateTimer();
		}

		// continue after ELCM signal steady
		this.recordData("t0", this.timeElapsed, this.readResponse(ftpvpa));
		// Vents the system and sets CPV to 0, taking about 5000 ms unless a flag ends the waits.
		this.openEvapSystem();

		elcmPressure = this.readResponse(ftpvpa);
		elcmDelta = elcmPressure; // atmospheric pressure
		LOG.info("atmoshperic pressure p0: " + this.graphZero);

		// enable security access
		EvapIOControl ioControl = new EvapIOControl(evapImpl);
		// A refused security access sets deviceError, which ends later waits and skips the verdict
		// branches.
		boolean securityEnabled = ioControl.sendSecurityAccess();
		if (!securityEnabled) {
			this.deviceError = true;
		}

		// open cpv step
		LOG.info("Hybrid CPV Check - Check cpv open functionality");
		this.cpvResults.setStatus("evaptb.test.status.cpvOpen");
		// Closes the 905 valve, waits 500 ms, then drives EVAPCP to 20% so the pressure should
		// fall.
		this.commandCOV(true); 
		this.addWait(500);
		this.commandCPV(20);

		

		this.recordData("t1", this.timeElapsed, this.readResponse(ftpvpa));

		// The 18000 ms bound is measured from tStart, not from this step, so the real window is
		// shorter, e.g. about 8000 ms if this loop starts at 10000.
		while (elcmPressure >= testLowerLimit && this.timeElapsed < 18000 && !this.errorChecker()) {
			elcmPressure = this.readResponse(ftpvpa);
			this.updateTimer();
		}
		this.recordData("t2", this.timeElapsed, this.readResponse(ftpvpa));

		// Pressure below the limit means EVAPCP opened; the 905 valve is then opened again. If
		// errorChecker is true, neither branch runs and no result is set.
		if ((elcmPressure < testLowerLimit) && !this.errorChecker()) { // cpv opened correctly

			this.cpvResults.setStatus("evaptb.test.status.cpvOpen.pass");
			this.addWait(250);
			elcmPressure = this.readResponse(ftpvpa);
			LOG.info("Hybrid CPV Check - open check @ " + elcmPressure + " kPa");
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
					"Hybrid CPV Check - open check @ " + elcmPressure + " kPa");
			this.commandCOV(false);
		} else if ((elcmPressure >= testLowerLimit) && !this.errorChecker()) { // cpv didn't open

			// Pressure never fell, so the result is NO OPEN with a fixed failure code, a report is
			// sent and the leak check is skipped.
			this.cpvResults.setStatus("evaptb.test.status.cpvOpen.fail");

			this.cpvResults.setCpvCheckResult("NO OPEN");
			this.evapImpl.setCpvResults("FAIL 12345.6789");

			resultsSent = true;

			elcmDelta = elcmPressure - this.graphZero;

			this.evapImpl.configErrorReport("EVAPTB - HCPV Stuck", "G2123875",
					new NullPointerException("CPV Stuck Closed Failure Path for data collection"),
					this.testData);
			reportSent = true;

			// The test ends 10 s after this point, e.g. 20000 ms elapsed gives a testLength of
			// 30000.
			this.testLength = this.timeElapsed + 10000;
			skipLeakCheck = true;
		}

		if (!skipLeakCheck) {

			// wait for ELCM system to return to steady state
			this.addWait(1000);
			// Vents again; the purge valve ends at 0%, so any fall during the pulldown below
			// counts toward the leaky verdict.
			this.openEvapSystem();

			// close step
			this.commandCOV(true); 
			this.cpvResults.setStatus("evaptb.test.status.cpvCheck");
			elcmPressure = this.readResponse(ftpvpa);
			this.recordData("t3", this.timeElapsed, elcmPressure);
			

			// This FTP_V reading, in volts per the logs, becomes ftpZero for the drop measured
			// after the pulldown.
			double ftpPressure = this.readResponse(ftp);
			LOG.info("ftpPressure: " + ftpPressure);

			ftpZero = ftpPressure;
			
			// second leak check only when the FTP voltage is within 1.39V..1.57V
			if (ftpPressure <= 1.39 || ftpPressure >= 1.57) {
				do2ndCheck = false;
			}

			// vacuum pulldown step
			LOG.info("Hybrid CPV Check - Starting 1st vacuum pulldown at " + this.timeElapsed + " ms");
			// Anchors a 15000 ms window relative to now, unlike the absolute bound of the open
			// check.
			long timeNow = this.timeElapsed;
			
			// Waits for pressure to cross the limit with CPV at 0 and the 905 valve closed;
			// ftpPressure keeps the last reading for the drop check.
			while (elcmPressure >= testLowerLimit && this.timeElapsed < (timeNow + 15000) && !this.errorChecker()) {
				elcmPressure = this.readResponse(ftpvpa);
				ftpPressure = this.readResponse(ftp);
				

				this.updateTimer();
			}

			this.recordData("t4", this.timeElapsed, elcmPressure);

			/** FTP Delta Pressure Leak Path Begin */
			ftpDelta = ftpZero - ftpPressure;

			LOG.info("delta=ftpZero-currentPressure : " + ftpDelta + "=" + ftpZero + "-" + ftpPressure);

			// E.g. ftpZero 1.50 and ftpPressure 1.49 give a drop of 0.01, so the second check is
			// skipped.
			if (ftpDelta <= 0.02) {
				LOG.info("ftpDelta is < 0.02V, skip second leak check");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"ftpDelta is < 0.02V, skip second leak check");
				do2ndCheck = false;
			}

			// A crossing in the first pulldown already decides the leak verdict, so no second
			// pulldown is needed.
			if (elcmPressure < testLowerLimit) {
				LOG.info("elcm pressure is below limit, skip second leak check");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"elcm pressure is below limit, skip second leak check");	
				do2ndCheck = false;
			}

			// The second check vents, waits for recovery, pulses RFUEL_VAPCV at 100, reopens the
			// 905 valve, waits again, closes it and runs a 10 s pulldown.
			if (do2ndCheck && !this.errorChecker()) {

				// vent the evap system again
				this.openEvapSystem();

				// Wait for -.5 kPa or less from p0 value
				while (elcmPressure < (this.graphZero - 0.5) && !this.errorChecker()) {
					elcmPressure = this.readResponse(ftpvpa);
					this.updateTimer();
				}

				this.cpvResults.setStatus("evaptb.test.status.toggleRv");

				// Uses the RFUEL_VAPCV SuperSignal stored by initialPostionOfPids; a failure is
				// only logged.
				this.commandRV(100);

				this.addWait(1000);

				LOG.info("Try opening the COV again in case it closed");
				this.commandCOV(false);

				// Wait for -.3 kPa or less from p0 value
				elcmPressure = this.readResponse(ftpvpa);
				// Has no time bound; it ends only when pressure recovers to graphZero minus 0.3
				// (99.7 for 100) or errorChecker is true.
				while (elcmPressure < (this.graphZero - 0.3) && !this.errorChecker()) {
					elcmPressure = this.readResponse(ftpvpa);
					this.updateTimer();
				}

				// Closed again before the second pulldown measures a fall.
				this.commandCOV(true);
				this.cpvResults.setStatus("evaptb.test.status.cpvCheck");

				elcmPressure = this.readResponse(ftpvpa);
				elcmDelta = elcmPressure;// atmospheric offset

				// 2nd vacuum pulldown step
				this.addWait(1000);
				// The second window is relative: 10000 ms after the 1000 ms settle.
				timeNow = this.timeElapsed;

				
					while (elcmPressure >= testLowerLimit && this.timeElapsed < (timeNow + 10000)
							&& !this.errorChecker()) {
					
						elcmPressure = this.readResponse(ftpvpa);
						
						this.updateTimer();
					}
				
				this.recordData("t5", this.timeElapsed, elcmPressure);

			}

			// Starts the optional 40 s extension window.
			timeNow = this.timeElapsed;
			/*
			 * add more time if close to passing, but don't add more time if
			 * stopCPV/deviceError is true
			 */
			if (elcmPressure < testLowerLimit + .7 && !this.stopCpvTest && !this.deviceError) {
				this.recordData("t6", this.timeElapsed, elcmPressure);
				this.cpvResults.setStatus("evaptb.test.status.addTime");
				// E.g. limit 99 extends whenever pressure is below 99.7, including values already
				// below 99; the loop then exits at once, but testLength keeps the extra 40000 ms
				// unless a verdict branch resets it.
				this.testLength = this.testLength + 40000;
				LOG.info("adding 40 seconds to cpv check test length");

				// Checks the flags directly instead of errorChecker, so RPM is not re-read during
				// the extension.
				while (elcmPressure >= testLowerLimit && this.timeElapsed < (timeNow + 40000) && !this.stopCpvTest
						&& !this.deviceError) {
					elcmPressure = this.readResponse(ftpvpa);
					
					this.updateTimer();
				}
			}

			this.recordData("t7", this.timeElapsed, elcmPressure);

		

			// Pressure below the limit with CPV commanded to 0 gives FAIL; otherwise PASS, unless
			// errorChecker is true, which leaves no verdict.
			if (elcmPressure < testLowerLimit && !this.errorChecker()) { // leaks

				this.addWait(200);
				elcmPressure = this.readResponse(ftpvpa);
				// The delta in kPa is sent times 1000, e.g. 98.8 against 100 gives about FAIL
				// -1200.
				elcmDelta = elcmPressure - this.graphZero;
				this.commandCOV(false);

				LOG.info("Hybrid CPV Check Result - cpv is leaky");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Hybrid CPV Check Result - cpv is leaky");
				this.cpvResults.setStatus("evaptb.test.status.cpvFail");

				this.cpvResults.setCpvCheckResult("FAIL");

				this.evapImpl.setCpvResults("FAIL " + (elcmDelta * 1000));
				resultsSent = true;

				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"Hybrid CPV Check Result: FAIL " + (elcmDelta * 1000) + "Pa");

				this.evapImpl.configErrorReport("EVAPTB - HCPV Leak", "G2123875",
						new NullPointerException("HCPV Failure Path for data collection"),
						this.testData);
				reportSent = true;
				// The test then runs only 10 s more.
				this.testLength = this.timeElapsed + 10000;
				this.updateTimer();

			} else if (!this.errorChecker()) {

				// E.g. 99.5 against graphZero 100 reports about PASS -500.
				elcmDelta = elcmPressure - this.graphZero;
				this.commandCOV(false);

				LOG.info("Hybrid CPV Check Result - cpv is good");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Hybrid CPV Check Result - cpv is good");
				this.cpvResults.setStatus("evaptb.test.status.cpvPass");
				this.cpvResults.setCpvCheckResult("PASS");

				this.evapImpl.setCpvResults("PASS " + (elcmDelta * 1000));
				resultsSent = true;

				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
						"Hybrid CPV Check Result: PASS " + (elcmDelta * 1000) + "Pa");

				
				this.evapImpl.configErrorReport("EVAPTB - HCPV Pass", "G2123875",
						new NullPointerException("HCPV Passing Path for data collection"),
						this.testData);
				reportSent = true;
				
				// adjust test length if needed
				if (this.timeElapsed <= this.testLength - 15000) {
					this.testLength = this.timeElapsed + 10000;
				}
			}
		}

		// finish test
		if (!this.errorChecker()) {
			// Closedown, skipped on error: CPV to 0, wait, open the 905 valve, wait.
			this.commandCPV(0);
			this.addWait(1000);
			this.commandCOV(false);
			this.addWait(3000);
		}

		// Runs out the remaining testLength; in the last 4000 ms the status becomes testFinished,
		// but only for PASS or FAIL.
		while (this.timeElapsed < this.testLength && !this.errorChecker()) {
			this.updateTimer();
			if (this.timeElapsed > this.testLength - 4000) {
				if (this.cpvResults.getCpvCheckResult().equals("PASS")
						|| this.cpvResults.getCpvCheckResult().equals("FAIL")) {
					this.cpvResults.setStatus("evaptb.test.status.testFinished");
				}
			}
		}

		// rpmError reflects the last errorChecker call that read RPM.
		if (rpmError) {

			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "CPV Check Result: RPM Error");			
			evapImpl.configErrorReport("EVAPTB - HCPV RPM Error", "G2123875",
					new NullPointerException("CPV Check stopped early"),
					"rpmError: " + rpmError);
			reportSent = true;
			String[] messages = { Translator.getMessage("evaptb.test.hcpv.rpmError") };
			SimplePopupRunnable.showPopup("RPM Error", messages, "fdt.close", true);
		}
		
		// On a device error the report is sent, and if the KOEO key-state popup returns true,
		// comms are restarted and the method returns before the result and report fallbacks.
		if (this.deviceError) {
			LOG.info("Hybrid CPV Check Result: Device Error in main logic");
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
					"Hybrid CPV Check Result: Device Error in main logic");
			evapImpl.configErrorReport("EVAPTB - HCPV Device Error", "G2123875",
					new NullPointerException("CPV Check stopped early"),
					" deviceError: " + this.deviceError + " stopCpvTest: " + this.stopCpvTest);
			reportSent = true;
			boolean in_koeo = evapImpl.getKsmService().showKeyStatePopup("KOEO");
			if (in_koeo) {
				// restart the comms
				evapImpl.stopCommsSession();
				evapImpl.checkDeviceandCableConnection();
				// processCPVTest still calls stopAndExit after this return.
				return;
			}
		}

		// No verdict was produced, so ERROR is stored with a fixed failure code.
		if (!resultsSent) {
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "CPV Check Result: Error");
			this.cpvResults.setCpvCheckResult("ERROR");
			this.evapImpl.setCpvResults("FAIL 9876.5432");
		}

		// Sends the Aborted report only when no other report went out on this run.
		if (!reportSent) {
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "CPV Check Result: Abort");
			evapImpl.configErrorReport("EVAPTB - HCPV Aborted", "G2123875",
					new NullPointerException("CPV Check stopped early"),
					" deviceError: " + this.deviceError + " stopCpvTest: " + this.stopCpvTest);

		}
	}

	private void stopAndExit() throws FdtCommsException, DataDecodingException {
		LOG.info("Hybrid CPV Check - stop process");
		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Hybrid CPV Check - stop process");

		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(evapImpl.getApplication().getProcUid());
		// put CPV and COV in their original positions
		this.initialPostionOfPids();
		// Stop all running threads/commands
		this.stop();

		// The valve reset above reads and commands through the session, so it runs before the
		// diagnostic session is left and comms are closed.
		evapImpl.exitDiagSession();

		// Close the open comms session
		evapImpl.stopCommsSession();

		evapImpl.clearSuperModuleControllerMap();

		LOG.info("cpvCheckResults: " + this.cpvResults.getCpvCheckResult());

		// Only a NO OPEN result shows this extra popup.
		if (this.cpvResults.getCpvCheckResult().equals("NO OPEN")) {
			String[] messages = { " - " + Translator.getMessage("evaptb.popup.vacuumUnachieved1"),
					" - " + Translator.getMessage("evaptb.popup.vacuumUnachieved2") };
			SimplePopupRunnable.showPopup(Translator.getMessage("evaptb.test.cpv.openFail"), messages, "fdt.ok", true);
		}

		evapImpl.getKsmService().ignitionStateRequest("HYBRID_KOE0");
		// Ends the listener thread's loop and any wait still polling the flag.
		stopCpvTest = true;

		getEvapAppViewInstance().removeExclusive();


		// Frees the baton lock taken in processCPVTest.
		applicationBatonListener.setLockFreeStatus(true);
	}

	/**
	 * Order matters: the signals feed the session, runModule waits for the key state, graphZero
	 * feeds the screen limits, cpvResults and the PIDs exist before the screen and commands, and
	 * tStart is set before the listener thread uses it.
	 */
	private void callInitialMethods() throws FdtCommsException, DataDecodingException {
		this.setSignals();
		this.createSession(allSignals);
		this.runModule();
		this.getGraphReferenceValues();
		this.createCpvResults();
		this.initialPostionOfPids();
		this.showcpvScreen();
		this.startTimer();
		this.setFtpPressureAndVoltage();
		this.updateTimer();
	}

	/**
	 * Creates CPV Results string set to CPV columns
	 */
	private void createCpvResults() {

		// Each run builds fresh results and PIDs, so the new screen and listener thread refer to
		// these objects.
		this.cpvResults = new EvapTbResults();
		this.cpvResults.setCpvCheckResult("");

		/* RPM Signal Information */
		this.rpmPid = new EvapTbPids();
		this.rpmPid.setSignalName("RPM");
		this.rpmPid.setUnit("RPM");
		this.cpvResults.setRpm(rpmPid);

		/* Evap Canister Purge Valve Information */
		this.evapCpPid = new EvapTbPids();
		this.evapCpPid.setSignalName("EVAPCP");
		this.evapCpPid.setValue(0.0F);
		this.evapCpPid.setUnit("%");
		this.cpvResults.setEvapCp(evapCpPid);

		/* Evap Canister Vent Valve Information */
		this.evapCvPid = new EvapTbPids();
		this.evapCvPid.setSignalName("EVAP_LDP_V2LDP");
		this.evapCvPid.setValue(0.0F);
		this.evapCvPid.setUnit("%");
		this.cpvResults.setEvapCv(evapCvPid);

		/* Fuel Tank Vapor Bypass Valve Information */
		this.vbvPid = new EvapTbPids();
		this.vbvPid.setSignalName("EVBV");
		this.vbvPid.setValue(50.0F);
		// Fixed at 50 for display; the real test never changes it.
		this.vbvPid.setUnit("");
		this.cpvResults.setVbv(vbvPid);

		/* ELCM Pressure Information */
		this.ftpVPid = new EvapTbPids();
		this.ftpVPid.setSignalName("EVAP_VPA");
		this.ftpVPid.setValue(0.0F);
		this.ftpVPid.setUnit("kPa");
		this.cpvResults.setFtpV(ftpVPid);

		/* Fuel Tank Pressure Sensor Voltage Information */
		this.ftpPPid = new EvapTbPids();
		this.ftpPPid.setSignalName("FTP_V");
		this.ftpPPid.setUnit("V");
		this.ftpPPid.setValue(0.0F);
		if (this.usePressure) {
			LOG.info("FTP_P is available for use but currently not using");
		}
		this.cpvResults.setFtpP(ftpPPid);

		/* Timer Information */
		this.cpvResults.setTimer(this.testLength);
		this.cpvResults.setStatus("evaptb.test.status.testStart");

	}

	/**
	 * Calls CPV check screen using defined Variables
	 */
	private void showcpvScreen() {

		/**
		 * Here will be the initial VBVScreen signal values that will be
		 * displayed. These need to be set before VBVCheck screen runs.
		 */
		VbvScreenSignals ftpSignal = new VbvScreenSignals();
		// Graph bounds follow graphZero, e.g. 100 gives values 97.5 to 101.5 and limits 99 to 110.
		float graphLowerValue = (float) (-2.5 + graphZero);
		float graphUpperValue = (float) (1.5 + graphZero);
		float graphLowerLimit = (float) (-1 + graphZero);
		float graphUpperLimit = (float) (10 + graphZero);

		// signalsMap.get returns null when EVAP_VPA was never offered.
		VbvScreenData ftpSignalValues = new VbvScreenData(this.signalsMap.get("EVAP_VPA"), "", graphLowerValue,
				graphUpperValue, (float) 10.0, graphLowerLimit, graphUpperLimit, "DIGITAL", "OUTSIDE");

		ftpSignal.setVbvScreenData(ftpSignalValues);
		// Note: These have to be FLOAT usage for 'setMeasuredValue'
		float didValue = 0.0F;
		ftpSignal.setMeasuredValue(didValue);
		// Note: This has to be Float usage
		float originalDidValue = 0.0F;
		ftpSignal.setOriginalMeasuredValue(originalDidValue);

		// new data buffer for starting graphs
		this.ftpDataBuffer = new FTPDataBuffer();

		VbvCheckScreen vbvCheckScreen = new VbvCheckScreen(evapImpl, ftpSignal, this.cpvResults, ftpDataBuffer);
		vbvCheckScreen.showScreen();
	}

	/**
	 * Set CPV Check list of signals as needed in Hybrid Tool
	 */
	private List<Signal> setSignals() {

		// Only these nine IDs are kept from the vehicle's list.
		String[] requiredCPVSignals = { "RPM", "EVAPCP", "EVAP_LDP_V2LDP", "EVAP_VPA", "FUELDR_POS_SW", "RPM_DSD",
				"FTP_V","EVAP_VP","RFUEL_VAPCV"};
		List<Signal> signals = evapImpl.getSignalList();
		allSignals.clear();
		for (Signal signal : signals) {
			// IDs are matched case-sensitively here, while getSignal matches ignoring case. Each
			// call rebuilds allSignals, while signalsMap keeps one entry per ID.
			if (Arrays.asList(requiredCPVSignals).contains(signal.getSignalId())) {
				LOG.info("set Signal: " + signal);
				signalsMap.put(signal.getSignalId(), signal);
				allSignals.add(signal);
			}
		}
		// signalsMap is never cleared, so this stays true once EVAP_VP has been seen on any run.
		if(this.signalsMap.containsKey("EVAP_VP")) {
			LOG.info("Engineering FTP Pressure DID is available for use");
			this.usePressure = true;
		}
		
		// An empty vehicle list triggers error handling, but the empty list is still returned and
		// the caller carries on.
		if (signals.isEmpty() && !this.stopCpvTest) {
			LOG.info("  setSignals -Handle  ");
			this.handleCPVCheck();
		}

		return allSignals;
	}

	private void runModule() {
		LOG.info("Run Module Called to Checking keystate for Hybrid KOER");
		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
				"Run Module Called to Checking keystate for Hybrid KOER");

		boolean validRPM = false;
		// A true ignition-state result leaves this loop. A click on the exit button is
		// cleared and stops the test.
		do {
			LOG.info("Call HYBRID KOER Through Ignition State Request");
			// Passes run with no delay between them; ignitionStateRequest sets the pace.
			validRPM = this.evapImpl.getKsmService().ignitionStateRequest("HYBRID_KOER");

			if (this.evapImpl.getKsmService().isExitButtonClicked()) {
				this.evapImpl.getKsmService().setExitButtonClicked(false);
				// The caller still continues after this break; with stopCpvTest set, every later
				// wait and errorChecker call ends at once.
				this.stopCpvTest = true;
				break;
			}

		} while (!validRPM);

	}

	private void getGraphReferenceValues() {
		// Must run before createCpvResults and showcpvScreen, which derive limits from graphZero.
		this.graphZero = evapImpl.getAtmZero();
		LOG.info("ELCM zero value for graphs set at " + this.graphZero);
	}

	/**
	 * Set PID locations
	 * 
	 * @throws DataDecodingException
	 * @throws FdtCommsException
	 */
	private void initialPostionOfPids() throws FdtCommsException, DataDecodingException {

		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Initializing CPV/COV to starting position");
		// Truncates the absolute reading, e.g. -0.4 gives 0 and no command, 20.7 gives 20 and a
		// reset to 0.
		int cpvValue = (int) Math.abs(this.readResponse(this.getSignal("EVAPCP")).doubleValue());
		// New SuperSignals replace the map entries on each call; commandCPV and commandRV depend
		// on them.
		SuperSignal cpvSuperSignal = new SuperSignal(this.getSignal("EVAPCP"));
		SuperSignal rvSuperSignal = new SuperSignal(this.getSignal("RFUEL_VAPCV"));
		this.superSignals.put(this.getSignal("EVAPCP"), cpvSuperSignal);
		this.superSignals.put(this.getSignal("RFUEL_VAPCV"), rvSuperSignal);
		if (cpvValue != 0) {
			// The 0% duty is sent twice: through commandCPV and then directly.
			this.commandCPV(0);
			requestIoControl(cpvSuperSignal, getConvertedValue(this.getSignal("EVAPCP"), 0));
			evapCpPid.setValue(0.0F);

		}
	}

	/**
	 * Stops command invocations until timer has expired
	 * 
	 * @param timer
	 *            (ms)
	 * @return true, if successful
	 */
	public boolean addWait(int timer) {
		// Busy waits with no sleep, updating the timer; a stop or device error ends it early, and
		// it returns true in every case.
		long finishTime = System.currentTimeMillis() + timer;
		while (System.currentTimeMillis() < finishTime && !this.stopCpvTest && !this.deviceError) {
			this.updateTimer();
		}
		return true;
	}

	public void updateTimer() {
		this.currentTime = System.currentTimeMillis();
		this.timeElapsed = currentTime - this.tStart;
		// E.g. testLength 80000 and 12345 ms elapsed show 67655.
		this.cpvResults.setTimer(this.testLength - this.timeElapsed);
	}

	/**
	 * Modifies Engine Speed Value
	 * 
	 */
	private void setRPM(int targetRPM) throws FdtCommsException {

		// Encodes the target in user units for RPM_DSD and requests IO control, registering its
		// SuperSignal first.
		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Setting RPM to " + targetRPM);

		Signal rpmSignal = this.getSignal("RPM_DSD");

		ByteCollection newRaw = getConvertedValue(rpmSignal, targetRPM); // uses
																			// user
																			// units

		SuperSignal superSignal = new SuperSignal(rpmSignal);
		this.superSignals.put(rpmSignal, superSignal);

		requestIoControl(superSignal, newRaw);
	}

	private void startTimer() {
		// Base for every timeElapsed value and for the listener thread's sample times.
		this.tStart = System.currentTimeMillis();
	}

	/**
	 * Resets Reference Vacuum Location
	 */
	private void commandRV(int dutyCycle) {
		// Any exception, including a missing map entry, is caught and only logged, so a failed
		// command never stops the test.
		LOG.info("Hybrid CPV Check - Toggle RV with " + dutyCycle);
		try {
			requestIoControl(this.superSignals.get(this.getSignal("RFUEL_VAPCV")),
					getConvertedValue(this.getSignal("RFUEL_VAPCV"), dutyCycle));

		} catch (Exception e) {
			LOG.error("Hybrid CPV Check - Command RV unsuccessful: " + e);
		}

	}

	/**
	 * Sets EVAPCP Purge Valve Location
	 */
	private void commandCPV(int dutyCycle) {
		// evapCpPid is updated whenever requestIoControl returns, since that method reports a
		// false result only in the log.
		LOG.info("Hybrid CPV Check - Command CPV to " + dutyCycle + "%");
		try {
			requestIoControl(superSignals.get(this.getSignal("EVAPCP")),
					this.getConvertedValue(this.getSignal("EVAPCP"), dutyCycle));
			this.evapCpPid.setValue(dutyCycle);

		} catch (Exception e) {
			LOG.error("Hybrid CPV Check - Command CPV unsuccessful: " + e);
		}

	}

	private void commandCOV(boolean setClosed) {
		boolean isControlled = false;
		EvapIOControl ioControl = new EvapIOControl(evapImpl);
		// Adjustment 905 takes true to close; the PID shows 100 closed or 0 open only when the
		// adjustment succeeded.
		isControlled = ioControl.shortTermAdjustment(905, setClosed);

		if (isControlled) {
			if (setClosed) {
				LOG.info("Hybrid CPV Check - Command COV to close");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Hybrid CPV Check - Command COV to close");
				this.evapCvPid.setValue(100.0F);
			} else {
				LOG.info("Hybrid CPV Check - Command COV to open");
				AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Hybrid CPV Check - Command COV to open");
				this.evapCvPid.setValue(0.0F);
			}
		} else {
			LOG.error("COV OSC Command Failed");
		}
	}

	/**
	 * Opens the 905 valve and sets CPV to 0 with waits of 500, 500 and 4000 ms, about 5 s unless a
	 * flag ends them.
	 */
	private void openEvapSystem() throws FdtCommsException {
		LOG.info("Hybrid CPV Check - Vent evap system");
		this.addWait(500); 
		this.cpvResults.setStatus("evaptb.test.status.openToAtm");
		this.commandCOV(false);
		this.addWait(500);
		this.commandCPV(0);
		this.addWait(4000);

	}

	/**
	 * Get specific signal from signal list.
	 */
	private Signal getSignal(String id) {
		// Linear, case-insensitive search returning the first match, or null.
		for (Signal entry : allSignals) {
			if (entry.getSignalId().equalsIgnoreCase(id)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Sets signal to user defined value
	 */
	private void requestIoControl(SuperSignal superSignal, ByteCollection newValue) {

		// Stores the encoded value and enters IO control; a false result is only logged, and not
		// when stopping.
		superSignal.setValue(newValue);
		boolean result = this.evapImpl.enterIOControl(superSignal);

		if (!result && !stopCpvTest) {
			LOG.info("  Request I/O control -Handle  ");
			LOG.info("superSignal: " + superSignal + " newValue: " + newValue);
		}
	}

	/***
	 * Gets raw or converted value for the signal.
	 * 
	 * @param signal
	 * @return encoded raw value, or null if it could not be encoded
	 */
	private ByteCollection getConvertedValue(Signal signal, int newValue) {

		CommsSignal commsSignal = null;
		ByteCollection newRaw = null;

		// getConverter returns null when creation fails, so this signal must have a converter
		// before getSignal is called.
		Converter<?> converter = this.getConverter(signal);
		com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = converter.getSignal();

		if (converterSignal instanceof CommsSignal) {
			commsSignal = (CommsSignal) converterSignal;
		}

		try {
			if (commsSignal != null) {
				DataTypeConverter<Integer> codec = new DataTypeConverter<Integer>(commsSignal.getSubField(),
						Integer.class, null);
				// Encodes the integer into the DID's byte size using the signal's subfield; null
				// is returned when the signal is not a CommsSignal or encoding fails.
				newRaw = codec.encode(newValue, (int) commsSignal.getDid().getByteSize());
			}
		} catch (DataEncodingException e) {
			LOG.error("encodeDoubleValue failed", e);
		} catch (DiagnosticServerException e) {
			LOG.error("Unable to get codec for signal", e);
		}

		return newRaw;
	}

	/**
	 * Gets Module information for CPV check
	 */
	private SuperModuleController getModuleController(int nodeAddr) {

		SuperModuleController superControlMod = null;
		try {
			// Returns null when the module controller cannot be reached.
			superControlMod = new SuperModuleController(nodeAddr, evapImpl.getModuleController(nodeAddr), true);
		} catch (FdtCommsException e) {
			LOG.error("Failed to access Super Module Controller !!", e);
		}
		return superControlMod;
	}

	/**
	 * Create a session with device over FTD.
	 * 
	 * @throws FdtCommsException
	 * 
	 */
	private void createSession(List<Signal> signals) throws FdtCommsException {

		LOG.info("Create Session");
		// Sets the signals and opens a session, then configures the DID limit with the same 2016
		// used by getModuleAddress.
		evapImpl.setSingleRateSignals(signals);
		evapImpl.createCommsSession();
		evapImpl.getSession().getConfiguration().setMaxDid(2016L, 2);
		LOG.info("MaxDid is set: " + evapImpl.getSession().getConfiguration().getMaxDid(Long.valueOf(2016L)));

		boolean startSession = evapImpl.startCommsSession();
		// A failed start, unless stopping, shows the error popup and returns before any stream or
		// data buffer is set up.
		if (!startSession && !stopCpvTest) {
			LOG.info("  Create Session Failed  -Handle  ");
			this.handleCPVCheck();
			return;
		}

		this.startExtendedSession();

		Stream stream = evapImpl.getSession().createStream();

		StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

		// Fills the inherited appSignals from the stream, which readResponse and
		// processCommsSample rely on.
		processApplicationSignal(signals, streamVariable);

		for (ApplicationSignal signal : appSignals) {
			evapImpl.setConverterForAppSignal(signal);
		}
		startDatabuffer();
	}

	private void startExtendedSession() throws FdtCommsException {
		// Enters the extended session, then marks a fresh controller wrapper as extended.
		evapImpl.getModuleController(getModuleAddress()).enterDiagnosticSession(SessionName.EXTENDED, false);
		SuperModuleController moduleController = this.getModuleController(getModuleAddress());
		moduleController.setExtendedSession(true);
	}

	private int getModuleAddress() {
		// 2016 is below 4096, so the mask leaves it as 2016.
		return (2016 & 0x0FFF);
	}

	/**
	 * Read response from signal list.
	 */
	private Double readResponse(Signal signal) {

		// Returns the first float value whose ID matches, ignoring case; null when none matches or
		// the value is not a FloatVariable. The signal must not be null.
		for (ApplicationSignal appSignal : appSignals) {
			if (signal.getSignalId().equalsIgnoreCase(appSignal.getSignalID())) {
				Variable appVariable = appSignal.getAppVariable();
				if (appVariable instanceof FloatVariable) {
					final FloatVariable floatVar = (FloatVariable) appVariable;
					return floatVar.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Creates current variable converter for defined signal
	 */
	private Converter<?> getConverter(Signal signal) {

		Converter<?> converter = null;
		// Uses the user's unit when one is cached; any creation error is logged and null returned.
		Unit cachedUnit = Common.getUserUnit(signal, this.evapImpl.getApplication());

		try {
			if (cachedUnit != null) {
				converter = getCommsService().createUnitConverter(signal, cachedUnit);
			} else {
				converter = getCommsService().createConverter(signal);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		return converter;

	}

	/**
	 * Start Data Buffer Processing
	 */
	private void startDatabuffer() {

		LOG.info("Starting dataBuffer Thread from - U");
		// Reuses an existing worker and binds a new one to the inherited stream with this object
		// as listener.
		if (dataBufferReaderWorker == null) {
			dataBufferReaderWorker = new DataBufferReaderWorker(stream);
			dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
		}
		dataBufferReaderWorker.start();
	}

	/**
	 * Stops current buffer processing
	 */
	public void stop() {
		if (dataBufferReaderWorker != null) {
			dataBufferReaderWorker.stop();
		}
		// Nulled so the next startDatabuffer builds a new worker.
		dataBufferReaderWorker = null;
	}

	private Comms getCommsService() {
		// Looked up lazily; a failed lookup leaves it null and is retried on the next call.
		if (commsService == null) {
			try {
				commsService = ServiceManagerFactory.getInstance().getServiceManager()
						.getService(Comms.class);
			} catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
				LOG.error("getCommsService failed", e);
			}
		}
		return commsService;
	}

	@Override
	public void processMeasurementSample(MeasurementSample measurementSample) {

	}

	@Override
	public void processCommsSample(VehicleCommsSample vehicleCommsSample) {

		// Every application signal sees every signal of the sample, under the appSignals lock.
		for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {

			synchronized (appSignals) {
				for (ApplicationSignal signal : appSignals) {
					signal.updateSignal(vehicleCommsSample, dataAqSignal);
				}
			}
		}

	}

	/**
	 * Logs Test Information and appends it to the snapshot data
	 * 
	 * @param timeVal
	 * @param timestamp
	 * @param pressureVal
	 */
	public void recordData(String timeVal, long timestamp, double pressureVal) {
		// Rounds to three decimals, e.g. 99.12345 gives 99.123.
		Double roundedPressure = Math.round(pressureVal * 1000d) / 1000d;
		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), timeVal + ": " + timestamp + "ms, " + roundedPressure + "kPa");
		testData += timeVal + ":" + timestamp + "," + roundedPressure + "; ";
	}

	/**
	 * Returns true if the test should be aborted
	 * 
	 */
	public boolean errorChecker() {
		// Flags are checked before RPM, so RPM is read only while both are clear; an RPM error
		// sets stopCpvTest, and later calls return true without reading again.
		if (this.stopCpvTest) {
			LOG.info("stopCpvTest flag is true");
			return true;
		} else if (this.deviceError) {
			LOG.info("deviceError flag is true");
			return true;
		} else {
			this.rpmError = this.evapImpl.readRPMvalue(false);
			if (this.rpmError) {
				LOG.info("rpmError flag is true");
				this.stopCpvTest = true;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shows popup with "Close" button that closes EVAPTB
	 */
	public void handleCPVCheck() {
		/*
		 * Pops up only when there is no deviceError.
		 */
		if (!this.deviceError) {
			AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
					"EVAPTB - HCPV Check: Handling CPV check error");

			this.stop();
			this.evapImpl.stopCommsSession();

			String[] messages = { Translator.getMessage("fdt.tool.issue"), Translator.getMessage("fdt.tool.exit") };
			SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), messages, "fdt.close", true);
			this.evapImpl.getComplexToolApplication().stopAll();
		}
	}

	/**
	 * Stores Last CPV test information to error file
	 */
	public void logError() {

		// Records a service 0x22 error both as a snapshot and as a stored medium-severity
		// application error.
		Exception e1 = new Exception("Service 22 error for Evap Toolbox application");
		AuthorLogUtil.createAuthorErrorLogSnapshot(evapImpl.getApplication(), "Hybrid CPV Check; error service 0x22", e1);
		AuthorLogUtil.storeApplicationError(evapImpl.getApplication(), e1,
				ApplicationState.APP_ERROR,
				Severity.MEDIUM,
				ApplicationStateSubtype.SERVICE_22_ERROR);
	}

	@Override
	public void processError(ErrorEvent errorEvent) throws VCIException {
		LOG.error("  ErrorEvent Received : {}", errorEvent);
		this.stop();

		// Only messages ending with this exception name show the popup; closing it stops comms and
		// the tool.
		if (errorEvent.getMessage().endsWith("ArrayIndexOutOfBoundsException")) {
			String[] message = { Translator.getMessage("evap.daq.error") };

			if (SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.close", true)) {
				evapImpl.stopCommsSession();
				evapImpl.getComplexToolApplication().stopAll();
			}
		}

		// Every error event sets deviceError and then throws, whatever the message.
		this.deviceError = true;
		throw new VCIException(" Device Disconnected !!!!!!!");
	}

	@Override
	public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
		LOG.error("Negative Response Received  : {}", negativeResponseEvent);
		// Stops buffering, logs the service error, then shows the error popup unless deviceError
		// is set.
		this.stop();
		this.logError();
		this.handleCPVCheck();

	}

	@Override
	public void processNoResponse(NoResponseEvent noResponseEvent) {
		LOG.error("  No Response Received  : {}", noResponseEvent);
		this.stop();

		int vol = this.evapImpl.getComplexToolApplication().getBatteryVoltage();

		// With the device connected, more than 8 V and the key not off, a missing response is
		// handled as a tool error; otherwise it is taken as a device error, ending the test
		// without a popup.
		if (Common.checkVciDeviceConnection() && vol > 8 && !this.evapImpl.getKsmService().getCurrentIgnitionState().equals("KEY_OFF")) {
			LOG.info("Device is connected Handling No Response");
			this.logError();
			this.handleCPVCheck();
		} else {
			this.deviceError = true;
		}
	}

	@Override
	public void processRecording(RecordingEvent recordingEvent) {

	}

	@Override
	public void processTrigger(TriggerEvent triggerEvent) {

	}

	@Override
	public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

	}

	@Override
	public void retestHybridCpvTool(String selectedTool) {
		// Reruns the whole start sequence, including baton handling and a new session.
		this.startHybridCpvTool(selectedTool);

	}

	@Override
	public void stopHybridCpvTool(String selectedTool) {
		LOG.info("Setting Hybrid CPV check stop flag");
		// Loops see the flag at their next check; the test then winds down through the normal
		// closedown.
		stopCpvTest = true;
		
	}

	/**
	 * Starts new threads that updates fuel tank pressure sensor and voltage
	 * information
	 */
	
	private void setFtpPressureAndVoltage() {

		LOG.info("Hybrid CPV Check - Start listener thread");
		new Thread(new Runnable() {
			public void run() {
				// Samples about every 10 ms until a stop or device error; an interrupt is only
				// logged and the loop continues.
				while (!HybridCPVToolImpl.this.stopCpvTest && !HybridCPVToolImpl.this.deviceError) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						LOG.error(" Updating HMI Failed", e);
					}

					long currentMs = System.currentTimeMillis();	
					double elcmPressure = HybridCPVToolImpl.this.readResponse(HybridCPVToolImpl.this.getSignal("EVAP_VPA"));
					double ftpSensor= HybridCPVToolImpl.this.readResponse(HybridCPVToolImpl.this.getSignal("FTP_V"));
					
					// Rounded to the nearest integer, e.g. 749.6 gives 750; all three reads must
					// return values, as they are unboxed.
					int rpm =(int)Math.round(HybridCPVToolImpl.this.readResponse(HybridCPVToolImpl.this.getSignal("RPM")));
					

					HybridCPVToolImpl.this.rpmPid.setValue(rpm);
					HybridCPVToolImpl.this.ftpVPid.setValue((float) elcmPressure);
					HybridCPVToolImpl.this.ftpPPid.setValue((float) ftpSensor);
					
					
					// Each sample is timed from tStart, so the graph shares the test's time base.
					HybridCPVToolImpl.this.fuelTankPressureData = new FuelTankPressureData(
							currentMs - HybridCPVToolImpl.this.tStart, (float) elcmPressure);
					HybridCPVToolImpl.this.cpvResults
							.setFuelTankPressureData(HybridCPVToolImpl.this.fuelTankPressureData);
					HybridCPVToolImpl.this.ftpDataBuffer.add(HybridCPVToolImpl.this.fuelTankPressureData);
				}
				// Sets the interrupt flag on this thread just before it ends.
				Thread.currentThread().interrupt();
			}

		}).start();
	}
}
