/*
 * Runs the evaporative-system VBV check against a vehicle module, or a simulated version when a
 * fake connection is detected, and feeds live values to the check screen. A real run takes the
 * application baton, confirms the engine state, and opens a comms session with an extended
 * diagnostic session and a data buffer worker. It then drives the CPV, CVV and VBV valves by I/O
 * control while reading FTP voltage from application signals that processCommsSample keeps
 * updated. The volatile stopVbvTest and deviceError flags are shared by the test loops, the
 * busy-wait in addWait, the background sampling thread and the comms event callbacks, and either
 * flag ends the test loops. Most errors go to handleVBVCheck, which stops the session and the
 * tool, while stopAndExit resets the valves and releases the session on a normal finish.
 */
package com.melbevan.fdt.application.evap.vbv;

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
import com.melbevan.fdt.application.evap.screens.VbvCheckScreen;
import com.melbevan.fdt.application.evap.simulation.EvapSimulationEngine;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.evap.commands.VbvToolCommandReceiver;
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
 * Acts both as the data buffer listener that receives comms samples and events, and as the
 * receiver of the retest and stop commands declared by VbvToolCommandReceiver.
 */
public class VBVToolImpl extends AppDataBufferProcessor implements VbvToolCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(VBVToolImpl.class);

    /**
     * Created on the first startDatabuffer and set back to null by stop, so the next run builds a
     * new worker.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;
    /**
     * Signals picked by setSignals; getSignal searches this list, and its order decides which
     * entry matches first.
     */
    private List<Signal> allSignals = new ArrayList<>();
    private EvapImpl evapImpl;
    /**
     * tStart is the run start in epoch ms; timeElapsed = currentTime - tStart is what every 110 s
     * and 120 s limit is checked against, and only updateTimer refreshes it.
     */
    private long tStart = 0L;
    private long currentTime = 0L;
    private long timeElapsed = 0L;
    /**
     * Only the FTP_V entry is read, by showvbvScreen.
     */
    private Map<String, Signal> signalsMap = new HashMap<>();
    /**
     * I/O control wrappers keyed by signal; commandCPV, commandCVV and commandVBV look up entries
     * that initialPostionOfPids puts here, so it must run before them.
     */
    private Map<Signal, SuperSignal> superSignals = new HashMap<>();
    /**
     * Display values set into vbvResults; the command methods and the sampling thread write them
     * so the screen shows the latest state.
     */
    private EvapTbPids evapCvPid;
    private EvapTbPids evapCpPid;
    private EvapTbPids rpmPid;
    private EvapTbPids ftpVPid;
    private EvapTbPids vbvPid;
    private EvapTbPids ftpPPid;
    private EvapTbResults vbvResults;
    private FuelTankPressureData fuelTankPressureData;
    private Comms commsService = null;
    /**
     * Volatile because stopVbvTool, handleVBVCheck and stopAndExit set it while the test loop and
     * the sampling thread poll it.
     */
    private volatile boolean stopVbvTest = false;
    private FTPDataBuffer ftpDataBuffer;
    /**
     * Set by processError, or after repeated no-responses when the device looks disconnected; it
     * ends the loops and sends processVBVTest down the device-check path. handleVBVCheck does
     * nothing while it is set.
     */
    private volatile boolean deviceError = false;
    /**
     * Count of no-response events in this run, reset by vbvTestLogic.
     */
    private int nrcCounter = 0;
    private EvapApplicationView evapAppView = null;

    public VBVToolImpl(final EvapImpl evapImpl) {
        this.evapImpl = evapImpl;
    }

    /**
     * @return true if a device error was detected
     */
    public boolean getDeviceError() {
        return deviceError;
    }

    /**
     * Caches the view singleton on first use.
     */
    private EvapApplicationView getEvapAppViewInstance() {
        if (evapAppView == null) {
            evapAppView = EvapApplicationView.getSingleton();
        }
        return evapAppView;
    }

    /**
     * Chooses the simulated run when Common.checkFakeConnection reports a fake connection and the
     * real check otherwise. Any of the listed checked exceptions ends in handleVBVCheck, which
     * stops comms and the tool and shows the error popup.
     */
    public void startVbvTool(final String selectedTool) {
        try {
            if (Common.checkFakeConnection()) {
                LOG.info("Starting VBV Simulation Mode");
                processFakeVbvTest();
            } else {
                LOG.info("Starting VBV Test");
                AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Starting VBV Test");
                processVBVTest();
            }

        } catch (VehicleServiceException | InterruptedException | FdtCommsException | ComplexToolException | DataDecodingException e) {
            LOG.error("Starting VBV Test failed", e);
            // The interrupt flag is restored only for InterruptedException, before the error
            // popup is shown.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.info("  startVBV -Handle  ");
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; Starting VBV Test failed; exception " + e);
            handleVBVCheck();
        }
    }

    /**
     * Simulates the check with fixed values. Each pass sets FTP to 2.5 V, which convertVtoPA turns
     * into -4614 + 2.5 × 1759.678212 ≈ -214.8 Pa, opens CPV at 14% and CVV and VBV at 100%, runs
     * an EvapSimulationEngine, then returns the valves to 0. Only stopVbvTest or 120 s elapsed
     * ends the loop.
     */
    private void processFakeVbvTest() {
        stopVbvTest = false;
        setSignals();
        createVbvResults();
        rpmPid.setValue(1200);
        showvbvScreen();
        int counter = 1;
        tStart = System.currentTimeMillis();
        currentTime = System.currentTimeMillis();
        timeElapsed = currentTime - tStart;
        // addWait refreshes timeElapsed, so the loop condition already counts the 2 s spent here.
        addWait(2000);
        while (timeElapsed <= 120000 && !stopVbvTest) {
            double ftpV = 2.5;
            ftpVPid.setValue((float) ftpV);
            ftpPPid.setValue((float) convertVtoPA(ftpV));
            LOG.info("Timer is still {} ms so repeating cycle :  {} ", System.currentTimeMillis() - tStart, counter++);
            evapCvPid.setValue(100);
            vbvPid.setValue(100);
            evapCpPid.setValue(14);
            // A new engine per pass is given the same tStart and the ftpDataBuffer the screen was
            // built with.
            EvapSimulationEngine engine = new EvapSimulationEngine(evapImpl, tStart);
            engine.setFtpDataBufferFrames(ftpDataBuffer);
            engine.start();
            LOG.info("ftp pressure - reached -2.3 kpa = {} ", engine.getFtpPressure());
            LOG.info("Setting  CPV- 0 and VBV- 0");
            evapCpPid.setValue(0);
            vbvPid.setValue(0);
            evapCvPid.setValue(0);
            // Refreshes timeElapsed for the loop condition after the engine run.
            updateTimer();
        }
    }

    /**
     * Real check flow: take the baton when needed, confirm the engine state, run the test, then
     * either the device-error path or the normal stop.
     */
    private void processVBVTest() throws FdtCommsException, InterruptedException, ComplexToolException, DataDecodingException {
        final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(evapImpl.getApplication().getProcUid());
        if ((batonOwner != null) && (batonOwner.getApplication() != null)) {

            // When the owner's process uid is not G2123875 (case ignored) the baton is requested;
            // if it cannot be taken, the listener is marked lock-free and the run ends before any
            // comms are opened. With no owner or no owner application, no baton request is made.
            if (!batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2123875")) {
                if (!BatonManager.acquireApplicationBaton(evapImpl.getApplication(), false, applicationBatonListener)) {
                    AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
                            "Baton has been released for application " + batonOwner.getApplication().getProcUid());
                    applicationBatonListener.setLockFreeStatus(true);
                    return;
                } else {
                    AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
                            "Baton has been acquired for application " + batonOwner.getApplication().getProcUid());
                    applicationBatonListener.setLockFreeStatus(false);
                }
            }
        }
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Start VBV Check");
        // runModule has already stopped the tool and closed the device connection when it returns
        // false.
        if (!runModule()) {
            return;
        }
        vbvTestLogic();
        // A one second pause lets a pending error callback set deviceError before the check below;
        // addWait returns at once if a flag is already set.
        addWait(1000);
        if (deviceError) {
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "VBV Check Result: Device Error");
            getEvapAppViewInstance().removeExclusive();
            // When the KOEO popup returns true, the comms session is stopped and the device and
            // cable check runs instead of stopAndExit; otherwise the normal stop still runs.
            if (evapImpl.getKsmService().showKeyStatePopup("KOEO")) {
                stopAndCheckDeviceConnection();
                return;
            }
        }
        stopAndExit();

    }

    /**
     * Resets the flags and the counter for a fresh run and sets up the session and screen. It then
     * repeats vbvCheckCycle whenever FTP reads 2.5 to 2.7 V (about -215 to +137 Pa) until 110 s
     * elapse, and idles on the stop status until the 120 s mark.
     */
    private void vbvTestLogic() throws FdtCommsException, DataDecodingException {
        stopVbvTest = false;
        deviceError = false;
        nrcCounter = 0;
        callInitialMethods();
        evapImpl.toolCounter("VBV Check");
        int counter = 1;
        addWait(2000);
        // Valve order before the loop: CPV closed, VBV open, then CVV open 2 s later, followed by
        // a 5 s wait.
        commandCPV(0);
        commandVBV(100);
        addWait(2000);
        commandCVV(100);
        addWait(5000);
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Start VBV test loop");
        // Each pass reads FTP once and waits 1 s, so a pass outside the voltage window costs about
        // one second.
        while (timeElapsed <= 110000 && !stopVbvTest && !deviceError) {
            double ftpVoltage = readResponse(getSignal("FTP_V"));
            if (ftpVoltage >= 2.5 && ftpVoltage <= 2.7
                    && !deviceError) {
                // counter is incremented once per cycle, so the two logs of one cycle show the
                // same number.
                LOG.info("Timer is still {} ms so repeating cycle :  {} ", System.currentTimeMillis() - tStart, counter);
                AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
                        "Timer is still " + (System.currentTimeMillis() - tStart) + " ms so repeating cycle : " + counter++);
                vbvCheckCycle();
            }
            updateTimer();
            addWait(1000);
        }
        // Busy loop with no wait: it keeps rewriting the status until 120 s, a stop or a device
        // error.
        while (timeElapsed <= 120000 && !stopVbvTest && !deviceError) {
            vbvResults.setStatus("evaptb.test.status.testStop");
            updateTimer();
        }
    }

    /**
     * Used when the KOEO popup in the device-error path returns true.
     */
    private void stopAndCheckDeviceConnection() {
        evapImpl.stopCommsSession();
        evapImpl.checkDeviceandCableConnection();
    }

    /**
     * Normal finish: the valves go back to 0 while the session is still up, then the worker,
     * diagnostic session, comms session and controllers are released. stopVbvTest is set only
     * after the valve reset, so a failed I/O control there still reaches handleVBVCheck; setting
     * it also ends the sampling thread.
     */
    private void stopAndExit() throws FdtCommsException, DataDecodingException {
        LOG.info("VBV Check stop process");
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "VBV Check stop process");
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(evapImpl.getApplication().getProcUid());
        initialPostionOfPids();
        stop();
        evapImpl.exitDiagSession();
        evapImpl.stopCommsSession();
        evapImpl.clearSuperModuleControllerMap();
        stopVbvTest = true;
        getEvapAppViewInstance().removeExclusive();
        evapImpl.getKsmService().showKeyStatePopup("KOEO");
        applicationBatonListener.setLockFreeStatus(true);
    }

    /**
     * Order matters: signals must exist before the session, and vbvResults must exist before
     * initialPostionOfPids writes the PIDs. The sampling thread starts last because it writes into
     * the PIDs and into the ftpDataBuffer created by showvbvScreen.
     */
    private void callInitialMethods() throws FdtCommsException, DataDecodingException {
        setSignals();
        createSession(allSignals);
        createVbvResults();
        initialPostionOfPids();
        setRPM(1200);
        showvbvScreen();
        startTimer();
        setFtpPressureAndVoltage();

    }

    /**
     * One cycle: pull vacuum, hold until the pressure target is reached, wait 7 s with CPV and VBV
     * at 0, vent through CVV, then wait 2 s.
     */
    private void vbvCheckCycle() throws FdtCommsException {
        pullDownVacuumToTarget();
        cycleVBV();
        addWait(7000);
        vbvResults.setStatus("evaptb.test.status.ventTank");
        ventTank();
        addWait(2000);
    }

    /**
     * Builds a fresh result model and its six PIDs; the command methods and the sampling thread
     * later update these field references. The timer starts at 120000 ms and RPM gets no initial
     * value here.
     */
    private void createVbvResults() {
        vbvResults = new EvapTbResults();

        rpmPid = new EvapTbPids();
        rpmPid.setSignalName("RPM");
        rpmPid.setUnit("RPM");
        vbvResults.setRpm(rpmPid);

        evapCpPid = new EvapTbPids();
        evapCpPid.setSignalName("EVAPCP");
        evapCpPid.setValue(0);
        evapCpPid.setUnit("%");
        vbvResults.setEvapCp(evapCpPid);

        evapCvPid = new EvapTbPids();
        evapCvPid.setSignalName("EVAPCV");
        evapCvPid.setValue(0);
        evapCvPid.setUnit("%");
        vbvResults.setEvapCv(evapCvPid);

        vbvPid = new EvapTbPids();
        vbvPid.setSignalName("EVBV");
        vbvPid.setValue(0);
        vbvPid.setUnit("");
        vbvResults.setVbv(vbvPid);

        ftpVPid = new EvapTbPids();
        ftpVPid.setSignalName("FTP_V");
        ftpVPid.setValue(0);
        ftpVPid.setUnit("V");
        vbvResults.setFtpV(ftpVPid);

        ftpPPid = new EvapTbPids();
        ftpPPid.setSignalName("EVAP_VP");
        ftpPPid.setUnit("psi");
        ftpPPid.setValue(0);
        vbvResults.setFtpP(ftpPPid);

        vbvResults.setTimer(120000);
        vbvResults.setStatus("evaptb.test.status.testStart");
    }

    /**
     * Builds the FTP display from the FTP_V signal and a new FTPDataBuffer that the sampling
     * thread later fills; the buffer must exist before setFtpPressureAndVoltage starts.
     */
    private void showvbvScreen() {
        LOG.info("Creating evap screen for VBV check");
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Creating evap screen for VBV check");
        VbvScreenSignals ftpSignal = new VbvScreenSignals();
        VbvScreenData ftpSignalValues = new VbvScreenData(signalsMap.get("FTP_V"), "", -4000, 1000, 10, -2300, 2160, "DIGITAL",
                "OUTSIDE");
        ftpSignal.setVbvScreenData(ftpSignalValues);
        float didValue = 0;
        ftpSignal.setMeasuredValue(didValue);
        ftpSignal.setOriginalMeasuredValue(didValue);
        ftpDataBuffer = new FTPDataBuffer();
        VbvCheckScreen vbvCheckScreen = new VbvCheckScreen(evapImpl, ftpSignal, vbvResults, ftpDataBuffer);
        // The view the check screen makes exclusive; the stop releases it, even once its tab closed.
        getEvapAppViewInstance();
        vbvCheckScreen.showScreen();
    }

    /**
     * Keeps the signals from the application's list whose ids are in the required set. An empty
     * list, unless a stop is already requested, goes to handleVBVCheck. A required id absent from
     * the list is not reported here; getSignal then returns null for it.
     */
    private List<Signal> setSignals() {
        final String[] requiredVBVSignals = { "RPM", "EVAPCP", "EVAPCV", "EVBV", "FTP_V", "RPM_DSD", "EVAP_VP" };
        final List<Signal> signals = evapImpl.getSignalList();
        for (Signal signal : signals) {
            if (Arrays.asList(requiredVBVSignals).contains(signal.getSignalId())) {
                signalsMap.put(signal.getSignalId(), signal);
                allSignals.add(signal);
            }
        }
        if (signals.isEmpty() && !stopVbvTest) {
            LOG.info("  setSignals -Handle  ");
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; signals list is empty");
            handleVBVCheck();

        }
        return allSignals;
    }

    /**
     * Checks the engine runs; when it does not and the key-state popup is left by Exit, the tool and
     * its device connection are stopped.
     *
     * @return false when the tool was stopped, so the check must not go on
     */
    private boolean runModule() {
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Checking keystate for KOER");
        boolean rpmCorrect = evapImpl.readRPMvalue(true);

        if (!rpmCorrect) {
            boolean check = evapImpl.checkKSM();
            if (!check) {
                evapImpl.getComplexToolApplication().stopAll();
                evapImpl.getComplexToolApplication().closeDeviceConnection();
                return false;
            }
        }
        return true;
    }

    /**
     * Verify vacuum tank is open to atmosphere CVV, CPV, VBV <- 0
     *
     * @throws FdtCommsException
     */
    private void initialPostionOfPids() throws FdtCommsException, DataDecodingException {
        LOG.info(" Intializing Pids to Starting position CPV,CVV and VBV to 0 ");
        // Each valve is read, its SuperSignal registered, and then commanded to 0 only if the read
        // value truncates to non-zero; e.g. a CPV reading of -0.6 becomes 0 after abs and the int
        // cast, so no command is sent.
        int cpvValue = (int) Math.abs(readResponse(getSignal("EVAPCP")));
        SuperSignal cpvSuperSignal = new SuperSignal(getSignal("EVAPCP"));
        // Registering before commandCPV is required, since the command looks up its SuperSignal in
        // superSignals.
        superSignals.put(getSignal("EVAPCP"), cpvSuperSignal);
        if (cpvValue != 0) {
            commandCPV(0);
        }
        int cvvValue = (int) Math.abs(readResponse(getSignal("EVAPCV")));
        SuperSignal cvvSuperSignal = new SuperSignal(getSignal("EVAPCV"));
        superSignals.put(getSignal("EVAPCV"), cvvSuperSignal);
        if (cvvValue != 0) {
            commandCVV(0);
        }
        int vbvValue = (int) Math.abs(readResponse(getSignal("EVBV")));
        SuperSignal vbvSuperSignal = new SuperSignal(getSignal("EVBV"));
        superSignals.put(getSignal("EVBV"), vbvSuperSignal);
        if (vbvValue != 0) {
            commandVBV(0);
        }

    }

    /**
     * Wait for given number of milliseconds while updating the timer; returns early if the test is stopped or a device error occurs
     *
     * @param timer
     * @return boolean
     */
    public boolean addWait(final int timer) {
        // Busy-waits without sleeping, refreshing the timer on every pass, and ends early when
        // stopVbvTest or deviceError is set. The result is always true, even after an early end.
        final long finishTime = System.currentTimeMillis() + timer;
        while (System.currentTimeMillis() < finishTime && !stopVbvTest && !deviceError) {
            updateTimer();
        }
        return true;
    }

    public void updateTimer() {
        // The remaining time shown is 120000 minus elapsed; e.g. 30500 ms after tStart the screen
        // gets 89500, and the value goes negative after 120 s.
        currentTime = System.currentTimeMillis();
        timeElapsed = currentTime - tStart;
        vbvResults.setTimer(120000 - timeElapsed);
    }

    /**
     * Set RPM to given speed
     *
     * @param newValue
     * @throws FdtCommsException
     */
    private void setRPM(int newValue) throws FdtCommsException {
        // The request goes to RPM_DSD while the display reads RPM. The value is converted to raw
        // bytes through the signal's converter, and a new SuperSignal is registered on each call,
        // replacing any earlier one for that signal.
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Setting RPM to " + newValue);
        Signal rpmSignal = getSignal("RPM_DSD");
        ByteCollection newRaw = getConvertedValue(rpmSignal, newValue);
        SuperSignal superSignal = new SuperSignal(rpmSignal);
        superSignals.put(rpmSignal, superSignal);
        requestIoControl(superSignal, newRaw);
    }

    /**
     * Command CPV to level DC%
     *
     * @param dutyCycle
     */
    private void commandCPV(int dutyCycle) {
        LOG.info("VBV Check - Command CPV to " + dutyCycle + "%");
        requestIoControl(superSignals.get(getSignal("EVAPCP")), getConvertedValue(getSignal("EVAPCP"), dutyCycle));
        // The PID shows the commanded duty cycle, not a read-back value.
        evapCpPid.setValue(dutyCycle);
    }

    /**
     * Command VBV to level DC%
     *
     * @param dutyCycle
     */
    private void commandVBV(int dutyCycle) {
        LOG.info("VBV Check - Command VBV to " + dutyCycle + "%");
        requestIoControl(superSignals.get(getSignal("EVBV")), getConvertedValue(getSignal("EVBV"), dutyCycle));
        // The PID shows the commanded duty cycle, not a read-back value.
        vbvPid.setValue(dutyCycle);
    }

    /**
     * Command CVV to level DC%
     *
     * @param dutyCycle
     */
    private void commandCVV(int dutyCycle) {
        LOG.info("VBV Check - Command CVV to " + dutyCycle + "%");
        requestIoControl(superSignals.get(getSignal("EVAPCV")), getConvertedValue(getSignal("EVAPCV"), dutyCycle));
        // The PID shows the commanded duty cycle, not a read-back value.
        evapCvPid.setValue(dutyCycle);
    }

    private void startTimer() {
        LOG.info("VBV Check - Starting timer");
        // Resets the run clock; timeElapsed keeps its last value until updateTimer runs.
        tStart = System.currentTimeMillis();
    }

    /**
     * Pull tank vacuum to target value by VBV and CPV
     *
     * @throws FdtCommsException
     */
    private void pullDownVacuumToTarget() throws FdtCommsException {
        LOG.info(" pulling down vacuum cvv 100%, cpv - 14% and VBV 100%");
        vbvResults.setStatus("evaptb.test.status.vacuumPulldown");
        // CVV and VBV fully open with CPV at 14%; cycleVBV then watches the pressure fall.
        commandCVV(100);
        commandVBV(100);
        commandCPV(14);
    }

    /**
     * Monitors the fuel tank pressure until it drops to about -2.3 kPa, then sets CPV and VBV to 0
     */
    private void cycleVBV() {
        double ftpVoltage = readResponse(getSignal("FTP_V"));
        double ftpPressure = convertVtoPA(ftpVoltage);
        // CPV and VBV stay commanded until pressure falls below -2251 Pa. A stop request, device
        // error or the end of the 120 s test time also ends the wait. Either way, CPV and VBV
        // are then commanded to 0.
        while (ftpPressure >= -2251.0 && !stopVbvTest && !deviceError && timeElapsed <= 120000) {
            LOG.debug("Current ftp Pressure  value = {} ", ftpPressure);
            updateTimer();
            addWait(750);
            if ((int) Math.round(ftpPressure) == (int) Math.round(convertVtoPA(readResponse(getSignal("FTP_V"))))) {
                addWait(3000);
                int recentFtpP = (int) Math.round(convertVtoPA(readResponse(getSignal("FTP_V"))));
                if (recentFtpP < -2251 && (int) Math.round(ftpPressure) == recentFtpP && !stopVbvTest) {
                    LOG.info("  CycleVBV -Handle  ");
                    AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),
                            "Error; CycleVBV failed; recentFtpP " + recentFtpP + "; ftpPressure: " + ftpPressure);
                    handleVBVCheck();
                }
            }
            // Pressure is re-read on each pass so the loop condition sees the latest sample; -2251
            // Pa corresponds to about (4614 - 2251) / 1759.678212 ≈ 1.343 V.
            ftpVoltage = readResponse(getSignal("FTP_V"));
            ftpPressure = convertVtoPA(ftpVoltage);
        }
        LOG.info("ftp pressure - reached -2.3 kpa = {} ", ftpPressure);
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "ftp pressure - reached -2.3 kpa = {} " + ftpPressure);
        LOG.info("Setting  CPV- 0 and VBV- 0");
        // The status changes before the valves close; CVV stays at its commanded value until
        // ventTank.
        vbvResults.setStatus("evaptb.test.status.openVbv");
        commandCPV(0);
        commandVBV(0);

    }

    /**
     * Vent vacuum tank Set CVV to 0
     *
     * @throws FdtCommsException
     */
    private void ventTank() throws FdtCommsException {
        LOG.info(" Vent tank - Setting CVV- 0");
        commandCVV(0);
    }

    /**
     * Linear search with a case-insensitive match; returns the first match, or null when
     * setSignals did not select the id.
     */
    private Signal getSignal(String id) {
        for (Signal entry : allSignals) {
            if (entry.getSignalId().equalsIgnoreCase(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Requests I/O Control for given signal by given raw value
     *
     * @param superSignal
     * @param newValue
     */
    private void requestIoControl(SuperSignal superSignal, ByteCollection newValue) {
        boolean result = false;
        // A null raw value means getConvertedValue could not encode, so no request is sent and the
        // result stays false. superSignal must be non-null whenever a raw value exists.
        if (newValue != null) {
            superSignal.setValue(newValue);
            result = evapImpl.enterIOControl(superSignal);
        }
        // A failed I/O control or a missing raw value ends the test through the error handler.
        if (!result && !stopVbvTest) {
            LOG.info("  Request I/O control -Handle  ");
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; Request I/O control failed");
            handleVBVCheck();
        }
    }

    private ByteCollection getConvertedValue(final Signal signal, int newValue) {
        CommsSignal commsSignal = null;
        // Returns null when no converter is available, the converter's signal is not a CommsSignal
        // or when encoding fails.
        ByteCollection newRaw = null;
        // The converter comes from the comms service, using the user's unit when one is cached;
        // only a CommsSignal behind it supplies the sub-field and DID needed for encoding.
        Converter<?> converter = getConverter(signal);
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = converter != null ? converter.getSignal() : null;
        if (converterSignal instanceof CommsSignal) {
            commsSignal = (CommsSignal) converterSignal;
        }
        try {
            if (commsSignal != null) {
                DataTypeConverter<Integer> codec;
                codec = new DataTypeConverter<>(commsSignal.getSubField(), Integer.class, null);
                // The raw value is sized to the full DID byte size reported by the CommsSignal.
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
     * Wraps the module's controller at nodeAddr; returns null when the comms lookup throws.
     */
    private SuperModuleController getModuleController(int nodeAddr) {
        SuperModuleController superControlMod = null;
        try {
            superControlMod = new SuperModuleController(nodeAddr, evapImpl.getModuleController(nodeAddr), true);
        } catch (FdtCommsException e) {
            LOG.error("Failed to access Super Module Controller !!", e);
        }
        return superControlMod;
    }

    /**
     * Creates a data session for given signals; then registers the application signals and starts data buffer
     *
     * @param signals
     * @throws FdtCommsException
     */
    private void createSession(List<Signal> signals) throws FdtCommsException {
        LOG.info("Create Session");
        evapImpl.setSingleRateSignals(signals);
        evapImpl.createCommsSession();
        // The maximum DID setting for address 2016 is changed before the session starts;
        // getModuleAddress returns the same address.
        evapImpl.getSession().getConfiguration().setMaxDid(2016L, 2);
        LOG.info("MaxDid is set: " + evapImpl.getSession().getConfiguration().getMaxDid(2016L));
        boolean startSession = evapImpl.startCommsSession();
        // On a failed start, unless a stop is already requested, the error handler runs and the
        // extended session, stream and data buffer are skipped.
        if (!startSession && !stopVbvTest) {
            LOG.info("  Create Session Failed  -Handle  ");
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; Create session failed");
            handleVBVCheck();
            return;
        }
        startExtendedSession();
        // A stream from the session is wrapped for processApplicationSignal; each entry of the
        // inherited appSignals then gets its converter.
        Stream stream = evapImpl.getSession().createStream();
        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
        processApplicationSignal(signals, streamVariable);
        for (ApplicationSignal signal : appSignals) {
            evapImpl.setConverterForAppSignal(signal);
        }
        // The worker starts last, once the application signals and converters exist.
        startDatabuffer();
    }

    private void startExtendedSession() throws FdtCommsException {
        // Enters the extended session on the module's own controller, then marks a new
        // SuperModuleController wrapper as extended; getModuleController returns null if its
        // lookup throws.
        evapImpl.getModuleController(getModuleAddress()).enterDiagnosticSession(SessionName.EXTENDED, false);
        SuperModuleController moduleController = getModuleController(getModuleAddress());
        moduleController.setExtendedSession(true);
    }

    private int getModuleAddress() {
        return 2016;
    }

    private Double readResponse(final Signal signal) {

        // Returns the latest value held by the matching application signal, which
        // processCommsSample updates; null when no matching signal holds a FloatVariable.
        for (ApplicationSignal appSignal : appSignals) {
            if (signal.getSignalId().equalsIgnoreCase(appSignal.getSignalID())) {
                Variable appVariable = appSignal.getAppVariable();
                if (appVariable instanceof FloatVariable) {
                    FloatVariable floatVar = (FloatVariable) appVariable;
                    return floatVar.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Gets a converter for a signal, to convert raw values to formatted values
     *
     * @param signal
     * @return converter
     */
    private Converter<?> getConverter(Signal signal) {
        Object converter = null;
        Unit cachedUnit = Common.getUserUnit(signal, evapImpl.getApplication());
        // Any exception, including the one raised when getCommsService returns null, is logged and
        // null returned; getConvertedValue then returns null as well.
        try {
            if (cachedUnit != null) {
                converter = getCommsService().createUnitConverter(signal, cachedUnit);
            } else {
                converter = getCommsService().createConverter(signal);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return (Converter<?>) converter;
    }

    /**
     * Start data buffer worker for the processor's stream and add this as listener
     */
    private void startDatabuffer() {
        LOG.info("Starting dataBuffer Thread from - U");
        // An existing worker is reused, and this listener is registered only when a worker is
        // created, so stop must null the field before a new run. The worker reads the inherited
        // stream field.
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);

        }
        dataBufferReaderWorker.start();
    }

    /**
     * Stops the data buffer worker
     */
    public void stop() {
        // Only clears the field when no worker exists, so it can be called from several error
        // paths in a row.
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }
        dataBufferReaderWorker = null;
    }

    /**
     * Get comms service
     *
     * @return comms
     */
    private Comms getCommsService() {
        // Lazy instantiation
        if (commsService == null) {
            try {
                // On failure the field stays null and the lookup is tried again on the next call.
                commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return commsService;
    }

    /**
     * Measurement samples play no part in this check.
     */
    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {
    }

    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        // Every application signal sees every data-acquisition signal in the sample, under the
        // lock on appSignals; e.g. 7 application signals and 7 sample signals mean 49 updateSignal
        // calls.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {

            synchronized (appSignals) {
                for (ApplicationSignal signal : appSignals) {
                    signal.updateSignal(vehicleCommsSample, dataAqSignal);
                }
            }
        }
    }

    public void handleVBVCheck() {
        // Does nothing once deviceError is set, leaving that case to processVBVTest. Otherwise it
        // stops the worker, sets stopVbvTest so the loops and the sampling thread end, stops
        // comms, shows the error popup and stops the whole tool application.
        if (!deviceError) {
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "EVAPTB - VBV Check: Handling VBV check error");
            stop();
            stopVbvTest = true;
            evapImpl.stopCommsSession();
            final String[] messages = { Translator.getMessage("fdt.tool.issue"),
                    Translator.getMessage("fdt.tool.exit") };
            SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), messages, "fdt.close",
                    true);
            evapImpl.getComplexToolApplication().stopAll();
        }
    }

    public void logError() {
        // Records a medium-severity application error of subtype SERVICE_22_ERROR together with a
        // log snapshot; called on negative responses and on repeated no-responses.
        Exception e1 = new Exception("Service 22 error for Evap Toolbox application");
        AuthorLogUtil.createAuthorErrorLogSnapshot(evapImpl.getApplication(), "VBV Check; error service 0x22", e1);
        AuthorLogUtil.storeApplicationError(evapImpl.getApplication(), e1, ApplicationState.APP_ERROR, Severity.MEDIUM,
                ApplicationStateSubtype.SERVICE_22_ERROR);
    }

    public void processError(ErrorEvent errorEvent) throws VCIException {
        // Always ends by setting deviceError and throwing VCIException. The popup and full stop
        // happen only when the message ends with ArrayIndexOutOfBoundsException and the popup
        // returns true. deviceError is set before the throw so the polling loops stop.
        LOG.error("  ErrorEvent Received : {}", errorEvent);
        stop();
        if (errorEvent.getMessage().endsWith("ArrayIndexOutOfBoundsException")) {
            final String[] message = { Translator.getMessage("evap.daq.error") };
            if (SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.close",
                    true)) {
                evapImpl.stopCommsSession();
                evapImpl.getComplexToolApplication().stopAll();
            }
        }
        deviceError = true;
        throw new VCIException(" Device Disconnected !!!!!!!");
    }

    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
        // A single negative response ends the test.
        LOG.info("Negative Response Received  : {}", negativeResponseEvent);
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; Negative Response Received : " + negativeResponseEvent);
        stop();
        logError();
        handleVBVCheck();
    }

    public void processNoResponse(NoResponseEvent noResponseEvent) {
        LOG.error("No Response Received  : {}", noResponseEvent);
        // From the third no-response on, each event is judged. With the device connected, battery
        // voltage above 8 and ignition not KEY_OFF, the error handler runs; otherwise deviceError
        // is set, e.g. at exactly 8 V. The counter is not reset here, so the fourth and later
        // events are judged too.
        nrcCounter++;
        if (nrcCounter >= 3) {
            stop();
            int vol = evapImpl.getComplexToolApplication().getBatteryVoltage();
            if (Common.checkVciDeviceConnection() && vol > 8 && !evapImpl.getKsmService().getCurrentIgnitionState().equals("KEY_OFF")) {
                LOG.info("Device is connected Handling No Response");
                AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Error; No Response Received : " + noResponseEvent);
                logError();
                handleVBVCheck();
            } else {
                deviceError = true;
            }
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
    public void retestVbvTool(String selectedTool) {
        // Reruns the whole flow, baton and key-state checks included.
        startVbvTool(selectedTool);

    }

    @Override
    public void stopVbvTool(String selectedTool) {
        LOG.info("Setting VBV check stop flag");
        // Only sets the flag; in a real run the loops and addWait see it on their next check, and
        // processVBVTest then reaches stopAndExit.
        stopVbvTest = true;

    }

    private double convertVtoPA(double voltage) {
        // Linear map: 0 V gives -4614 Pa and each volt adds about 1759.68 Pa, so 2.5 V gives about
        // -214.8 Pa.
        return -4614 + (voltage * 1759.678212);

    }

    private void setFtpPressureAndVoltage() {

        // Starts a background thread that, every 10 ms or more, copies RPM and FTP voltage from
        // the application signals into the PIDs, converts voltage to pressure and appends a sample
        // to vbvResults and ftpDataBuffer. It ends only when stopVbvTest or deviceError is set.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!stopVbvTest && !deviceError) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps running until a flag
                        // changes.
                        LOG.error(" Updating HMI Failed", e);
                    }
                    long currentMs = System.currentTimeMillis();
                    double ftpVoltage = readResponse(getSignal("FTP_V"));
                    int rpm = (int) Math.round(readResponse(getSignal("RPM")));
                    rpmPid.setValue(rpm);
                    ftpVPid.setValue((float) ftpVoltage);
                    double ftpPressure = convertVtoPA(ftpVoltage);
                    ftpPPid.setValue((float) ftpPressure);

                    // A new object is made per sample, timed in ms since tStart; e.g. a sample
                    // taken 1500 ms after tStart at 2.5 V stores 1500 and about -214.8.
                    fuelTankPressureData = new FuelTankPressureData(currentMs - tStart, (float) ftpPressure);
                    vbvResults.setFuelTankPressureData(fuelTankPressureData);
                    ftpDataBuffer.add(fuelTankPressureData);
                }
                Thread.currentThread().interrupt();
            }
        }).start();
    }

}
