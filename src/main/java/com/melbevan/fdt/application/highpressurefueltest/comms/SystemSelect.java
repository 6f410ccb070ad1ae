/*
 * Runs one high-pressure fuel test pass against the engine module and a transmission module.
 * processModule reads the module's MML parameters, picks and orders the streamed signals, and
 * packs them into rapid-rate packets. If packets exist it calls createSession. That method checks
 * preconditions, builds the routine parameter map, runs a countdown, unlocks the module, starts
 * the routine, cranks the engine (or waits for the user to crank it) and then hands the data
 * stream to ProcessHPFTSignals. The fields allSignals, hpftSignals, stringMap, moduleController,
 * futureResult and hpfsCrankSignal carry state from one step to the next. cancelAll and retryTest
 * undo that state so a later run starts clean.
 */
package com.melbevan.fdt.application.highpressurefueltest.comms;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.NegErrorCode;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.application.highpressurefueltest.common.FeedbackPacketType;
import com.melbevan.fdt.application.highpressurefueltest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.highpressurefueltest.exceptions.CountDownStoppedException;
import com.melbevan.fdt.application.highpressurefueltest.results.HPFTResultsCalculator;
import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTPreConditions;
import com.melbevan.fdt.application.highpressurefueltest.select.ProcessHPFTSignals;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSelect extends ModuleFramePackaging {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemSelect.class);
    private static final String INJS_TESTED_ROUTINE_PARAM = "RIF_Num_Injs_Tested";
    private final HighPressureFuelTestImpl hpftImpl;
    /**
     * Signals kept for the current run: every signal chosen for the engine module plus the TCM's
     * TR_CORRECTED signal. crankEngine searches this list for the crank signal, so it must be
     * filled by processModule first.
     */
    private List<Signal> allSignals = new ArrayList<>();
    /**
     * Cylinder count, equal to the number of comma-separated entries in the firing order, e.g.
     * "1,5,3,6,2,4" gives 6. It is passed to ProcessHPFTSignals when that object is created.
     */
    private int numOfCylndr;
    private ProcessHPFTSignals processSignals;
    private ProcessHPFTPreConditions processPreConditions;
    /**
     * Routine parameters sent with the routine start, keyed by descriptive name and holding hex
     * strings. It is rebuilt on each createSession and later written out as feedback, so it stays
     * empty until the first session reaches buildRoutineParams.
     */
    private Map<String, String> stringMap = new HashMap<>();
    /**
     * FRP_TIME and FRP_PRESS share one DID number, so code that must tell them apart also compares
     * the signal id string ("FRP_TIME" or "FRP_PRESS").
     */
    static final int FRP_TIME = 1193; // Fuel Rail Pressure, Time, MS, 0x04A9
    static final int FRP_PRESS = 1193; // Fuel Rail Pressure, kPa, 0x04A9
    static final int RPM = 62476; // ENGINE_SPEED,RPM, 0xF40C
    static final int ENG_CRANK = 1046; // Engine Crank: On=1, Off=0, 0x0416
    static final int ECT = 62469; //Engine Coolant Temperature (in deg C + 40)
    static final int F_VCV_CMD = 1133 ; //Percent / Bit-Mapped, Fuel Volume Command, 0x0471,
    static final int VPWR = 62530;
    static final int ROUTINE_NUMBER = 16495;
    /**
     * Value and mask written through I/O control in crankEngine when the module uses the standard
     * crank DID; the stop value is all zero bytes.
     */
    static final byte[] HPFT_CRANK_VALUE = {(byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x00};
    static final byte[] HPFT_CRANK_STOP_VALUE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    static final byte[] HPFT_CRANK_MASK = {(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00};
    /**
     * Used instead of ENG_CRANK whenever the vehicle is dual fuel or uses the newer crank PID.
     * Start is the single byte 0x01 and stop is 0xFF.
     */
    private static final int DUAL_FUEL_ENG_CRANK = 1619;
    private static final byte[] DUAL_FUEL_START_CRANK = {(byte) 0x01};
    private static final byte[] DUAL_FUEL_STOP_CRANK = {(byte) 0xFF};
    private ModuleController moduleController;
    private final List<Signal> hpftSignals = new ArrayList<>();
    private final HookupScreenAndPopup hookupPopup;
    /**
     * Set when processModule starts and reset by start15secondCountDown; hpftImpl.calculateDelay
     * measures countdown delays from it.
     */
    private long startTime = 0;
    /**
     * Remembered by crankEngine so that cancelAll can exit I/O control on the same signal and stop
     * cranking. It is cleared once that is done.
     */
    private Signal hpfsCrankSignal;
    /**
     * Raw MML value of RIF_Manual_Engine_Crank. "0" means the tool cranks the engine; any other
     * string means the user cranks it by hand.
     */
    private String doManualCrank = "0";
    /**
     * Length of the countdown started last (5, 1 or 15). cancelAll only stops cranking when it is
     * 15, because only the 15-second countdown comes before crankEngine(true).
     */
    private int countdownSeconds;
    /**
     * Non-null only while startRoutine is waiting for the routine start result, so cancelAll can
     * cancel a request that is still pending.
     */
    private AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> futureResult;
    /**
     * Readable snapshot of the module's RIF and starter settings. It is attached as "Data: ..." to
     * every configErrorReport call in this class and is cleared at the start of each
     * processModule.
     */
    private final ArrayList<String> hpftData = new ArrayList<String>(4);

    public SystemSelect(HighPressureFuelTestImpl hpftImpl) {
        super(hpftImpl);
        this.hpftImpl = hpftImpl;
        hookupPopup = new HookupScreenAndPopup(this, hpftImpl);
    }

    public List<Signal> getAllSignals() {
        return allSignals;
    }

    public void setProcessSignals(ProcessHPFTSignals processSignals) {
        this.processSignals = processSignals;
    }

    public void setProcessPreConditions(ProcessHPFTPreConditions processPreConditions) {
        this.processPreConditions = processPreConditions;
    }

    /**
     * Each call resets the signal lists, hpftData, selected modules and rapid-rate node addresses
     * so nothing from an earlier run is kept. Several early returns set the return-to-instructions
     * flag and never reach createSession. The busy screen is closed on every path that leaves the
     * method normally, because each of them calls closeBusyScreen.
     */
    public void processModule() throws ComplexToolException, CountDownStoppedException {
         // start time when Fuel pressure test button is pushed
        startTime = System.currentTimeMillis();
        LOGGER.debug("Process Fuel Test application Module");
        List<Integer> addressList = new ArrayList<Integer>();
        HmiComplexToolApplication stApp = hpftImpl.getComplexToolApplication();
        BusyScreen busyScreen = new BusyScreen(stApp);
        List<SignalDetails> signalDetailsList = new ArrayList<SignalDetails>();
        allSignals = new ArrayList<Signal>();
        hpftSignals.clear();
        hpftData.clear();
        hpftImpl.getSelectedModules().clear();
        //RapidRate
        hpftImpl.getRapidRateNodeAdds().clear();
    	if (!hpftImpl.isTest())	{    
    		busyScreen.showBusyScreen(
            Translator.getMessage("application.status.loading"),
            Translator.getMessage("application.please.wait"));
        }
        LOGGER.debug("Busy screen called");
        // The engine module address comes first and 2017 (TCM) second. getSelectedSignals returns
        // the full signal list only for address 2016, and only TR_CORRECTED for 2017.
        addressList.add(hpftImpl.getModuleAddress());
        // TCM
        addressList.add(2017);
        List<Module> modules = hpftImpl.getModulesAndSystems().getModules(addressList);
        LOGGER.debug("List of modules: " + modules);
        for (Module module : modules) {
            List<Signal> signals = Common.getSelectedModuleSignals(module,
                    hpftImpl.getComplexToolApplication().getApplication(), getSelectedSignals(module.getNodeAddress()));
            // The configured engine module gets the full setup. A TCM only contributes
            // TR_CORRECTED. Any other returned module is taken as a sign of a bad MDX.
            if (module.getNodeAddress() == hpftImpl.getModuleAddress()) {
                //doManualCrank is added for user to manually crank the engine.
                doManualCrank = CommonParamUtils.getModuleParameter(module, "RIF_Manual_Engine_Crank");
                // These strings only feed error reports. The actual routine parameters are read
                // again later in buildRoutineParams.
                hpftData.add("Crank Angle: " + CommonParamUtils.getModuleParameter(module, "RIF_Crank_Angle"));
                hpftData.add("Hysteresis: " + CommonParamUtils.getModuleParameter(module, "RIF_Hysteresis_Value"));
                hpftData.add("Pulse length: " + CommonParamUtils.getModuleParameter(module, "RIF_Inj_Pulse_On"));
                hpftData.add("HPIP: " + CommonParamUtils.getModuleParameter(module, "RIF_Pulses_HPIP"));
                hpftData.add("Number of pulses: " + CommonParamUtils.getModuleParameter(module, "RIF_Pulses_per_Inj"));
                hpftData.add("Timeout: " + CommonParamUtils.getModuleParameter(module, "RIF_Substate_Timeout"));
                hpftData.add("Upper pressure: " + CommonParamUtils.getModuleParameter(module, "RIF_Upper_Pressure"));
                hpftData.add("Number of Injs: " + CommonParamUtils.getModuleParameter(module, "RIF_Num_Injs_Tested"));

                // A starter parameter of "0653" selects the newer crank PID. Any other value is
                // logged as 0416, and crankEngine then uses the ENG_CRANK DID unless the vehicle
                // is dual fuel.
                if (CommonParamUtils.getModuleParameter(module, "FST_engineStart_hex").equals("0653")) {
                    hpftData.add("Starter Pid: 0653");
                } else {
                    hpftData.add("Starter Pid: 0416");
                }
                hpftData.add("Transmission: " + CommonParamUtils.getModuleParameter(module, "RIF_Transmission_Type"));

                hpftImpl.getSelectedModules().add(module);
                //RapidRate
                hpftImpl.getRapidRateNodeAdds().add(module.getNodeAddress());

                // These two flags decide which branch crankEngine takes. "TRUE" is matched without
                // regard to case.
                hpftImpl.setIsDualFuel("TRUE".equalsIgnoreCase(CommonParamUtils.getModuleParameter(module, "DUALFUEL")));
                hpftImpl.setNewCrankPID("0653".equals(CommonParamUtils.getModuleParameter(module, "FST_engineStart_hex")));

                // Only the exact string "FALSE" triggers the report. The test still goes on after
                // it is filed.
                if (CommonParamUtils.getModuleParameter(module, "TOOL_MML_SET").equals("FALSE")) {
                    hpftImpl.configErrorReport("HPFT - MML Error", "G1823201", new NullPointerException("MML was never looked at or verified for this MDX"), "Data: " + hpftData);
                }

                // When FIRING_ORDER is empty, hpftImpl keeps whatever firing order it already
                // holds, and numOfCylndr below is counted from that value.
                String mmlFiringOrder = CommonParamUtils.getModuleParameter(module, "FIRING_ORDER");
                if (mmlFiringOrder.isEmpty()) {
                     LOGGER.error("FIRING_ORDER is not specified in MML for {}", module.getAcronym());
                } else {
                     hpftImpl.setFiringOrder(mmlFiringOrder);
                     LOG.info("FIRING_ORDER is specified in MML: {}", mmlFiringOrder);
                     AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "FIRING_ORDER is specified in MML: " + mmlFiringOrder);
                }

                String mmlTransmission = CommonParamUtils.getModuleParameter(module, "RIF_Transmission_Type");
                if (mmlTransmission.isEmpty()) {
                     LOGGER.error("Transmission is not specified in MML for {}", module.getAcronym());
                } else {
                     hpftImpl.setTransmission(mmlTransmission);
                }

                // These stay 0 if the MDX helper cannot be resolved but validateMDXFile still
                // passes. Packaging then goes ahead with zero limits.
                long maxActivePeriodicIds = 0;
                long maxPeriodicIdSize = 0;
                try {
                    MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), hpftImpl.getApplication());
                    // A null helper is turned into MdxResolutionException so that it takes the
                    // same recovery path as a failed lookup.
                    if (mdxHelper == null) {
                       throw new MdxResolutionException("");
                    }
                    maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                    maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                } catch (MdxResolutionException e) {
                    LOGGER.error("MdxResolutionException :", e);
                    busyScreen.closeBusyScreen();
                    if (!Common.validateMDXFile(module, hpftImpl.getComplexToolApplication().getApplication())) {
                        hpftImpl.setReturnToInstructionScreen(true);
                        return;
                    }
                }
                // A failed DTC check ends the run before any signals are recorded for this module.
                if (!hookupPopup.checkDTC(busyScreen)) {
                    hpftImpl.setReturnToInstructionScreen(true);
                    return;
                }
                allSignals.addAll(signals);
                // With no comma the string gives one entry, so an empty or single-value firing
                // order counts as one cylinder.
                String[] cylFiringOrdr = hpftImpl.getFiringOrder().split(",");
                numOfCylndr = cylFiringOrdr.length;

                for (Signal signal : signals) {
                    signalDetailsList.add(new SignalDetails(signal));
                }

                // Only the seven streamed signals listed in createFinalListOfSignals survive here.
                // The rest of the engine signals stay in allSignals for precondition and crank
                // handling, but they are not packed.
                List<SignalDetails> hpFuelTestSignalDetailsList = createFinalListOfSignals(signalDetailsList);

                // Packets are cleared and rebuilt for each engine module, so only the last engine
                // module processed supplies the packets.
                hpftImpl.getRapidRatePackets().clear();
                /**
                 * Perform Signal packaging For each module and routine parameters ids
                 */
                hpftImpl.getRapidRatePackets().addAll(doModuleFramePackaging(hpFuelTestSignalDetailsList, maxPeriodicIdSize, maxActivePeriodicIds));

                for (SignalDetails signalDetails : hpFuelTestSignalDetailsList) {
                    hpftSignals.add(signalDetails.getSignal());
                }

            } else if ("TCM".equalsIgnoreCase(module.getAcronym())) {
                 // 7715 is TR_CORRECTED, the only TCM signal requested in getSelectedSignals.
                 for (Signal signal : signals) {
                     if (signal.getName() == 7715) {
                         hpftSignals.add(signal);
                         allSignals.add(signal);
                     }
                 }
            } else {
                // With signals present the loop just goes on. Only an empty signal list together
                // with a failed MDX validation stops the run.
                LOGGER.debug("THE MDX IS CORRUPT!!!");
                AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "THE MDX IS CORRUPT!!!");
                busyScreen.closeBusyScreen();
                if (signals.isEmpty()) {
                    if (!Common.validateMDXFile(module, hpftImpl.getComplexToolApplication().getApplication())) {
                        hpftImpl.setReturnToInstructionScreen(true);
                        return;
                    }
                }
            }
        }

        // createSession runs only when packaging produced at least one packet. Otherwise the
        // method ends quietly with the busy screen closed.
        if ((hpftImpl.getRapidRatePackets() != null) && !hpftImpl.getRapidRatePackets().isEmpty()) {
            busyScreen.closeBusyScreen();
            createSession();
        } else {
            busyScreen.closeBusyScreen();
        }
    }

    /**
     * Steps must run in this order. sendSecurityAccess sets moduleController, which startRoutine
     * then uses. processSignals must exist before the cranking checks use it. Comms failures from
     * any step end up in the single FdtCommsException handler, which offers device recovery, a
     * retry or an exit. CountDownStoppedException is passed to the caller.
     */
    public void createSession() throws CountDownStoppedException  {
        hpftImpl.clearSuperModuleControllerMap();
        hpftImpl.clearModuleControllerList();
        // Reset the countdown command receivers
        hpftImpl.unregisterCountdownCommandReceivers();
        hpftImpl.registerCountdownCommandReceivers();
        // Register the retest command receiver
        hpftImpl.registerRetestCommandReceiver();

        try {

            // Created lazily from the current signal list. retryTest sets it back to null so that
            // the next run builds a fresh one.
            if (processPreConditions == null) {
                LOGGER.debug("processPreConditions is null, creating it");
                processPreConditions = new ProcessHPFTPreConditions(hpftImpl, getAllSignals());
            }

            // The checks run in order and stop at the first failure, so the user sees at most one
            // failing precondition prompt per attempt.
            if (!hookupPopup.getIgnitionState("KOEO")
                    || !hookupPopup.getBatteryState("BATTERY_CHARGE")
                    || !hookupPopup.getGearState("NEED_PARK_OR_CLUTCH")
                    || !hookupPopup.isBrakePedalDepressed()) {

                LOGGER.info("Pre-conditions were not met, returning to instructions");
                AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Pre-conditions were not met, returning to instructions");
                // An OTA negative response during the checks stops the application outright
                // instead of going back to the instruction screen. The flag is cleared first so a
                // later run does not see it again.
                boolean isOtaNegResponse = hpftImpl.getKeyStateManager().isOtaNegResponse();
                if (isOtaNegResponse) {
                    hpftImpl.getKeyStateManager().setOtaNegResponse(false);
                    hpftImpl.setReturnToInstructionScreen(false);
                    hpftImpl.getComplexToolApplication().stopApplication();
                    return;
                }
                hpftImpl.setReturnToInstructionScreen(true);

                return;
            }

            // Must be built before startRoutine, which sends this map with the routine start
            // request.
            stringMap = buildRoutineParams();
            //doManualCrank is added for user to manually crank the engine.
            if (doManualCrank.equals("0")) {
                start5secondCountDown();
            } else {
                // User is going to manually crank the engine.
                startManualCountDown();
            }

            // Extended diagnostic session and security access both come before the routine start.
            hpftImpl.enterExtendedDiagSession();
            sendSecurityAccess();

            // Start the routine
            if (startRoutine()) {
                // The stream is created before ProcessHPFTSignals, which keeps it and reads the
                // rapid-rate data from it.
                hpftImpl.createSessionOnly();
                Stream stream = hpftImpl.getSession().createStream();
                StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

                // Reused if it already exists. cancelAll sets it to null, so each retry after a
                // cancel gets a new instance bound to the new stream.
                if (processSignals == null) {
                    LOGGER.debug("processSignals is null, creating it");
                    processSignals = new ProcessHPFTSignals(hpftImpl,
                            hpftSignals,
                            streamVariable,
                            numOfCylndr);
                }

                boolean isSessionCreated = hpftImpl.startCommsSession();

                // Returns only when the session failed and the key check still passes, meaning the
                // failure was not a key-off or comms loss. If the application is stopped the check
                // returns false and execution goes on. A failed key check throws instead of
                // returning.
                if (!isSessionCreated && checkIgnitionStateAndCommsLoss("KOEO")) {
                    LOGGER.error(" StartCommsSession failed due to exception other than comms loss or key off");
                    return;
                }

                // the tool cranks the engine: wait for the HMI countdown
                if (doManualCrank.equals("0")) {
                    // Blocks until the HMI countdown finishes. A stop pressed during the wait is
                    // detected just below and turned into CountDownStoppedException.
                    if (hpftImpl.getCountDownCommandReciever() != null) {
                        hpftImpl.getCountDownCommandReciever().waitForHMI();
                    }

                    // The stop flag is checked after the wait because waitForHMI can also end when
                    // the user stops the countdown.
                    if (hpftImpl.getStopCountdownCommandReceiver().isCountDownStopped()) {
                        throw new CountDownStoppedException();
                    }

                    // The 5-second countdown's receivers are dropped here. start15secondCountDown
                    // registers a new set.
                    hpftImpl.unregisterCountdownCommandReceivers();
                 } else {
                   //synchronize with cranking event
                   while (!processSignals.getCrankingStatus()) {
                	  // Busy-polls RPM until ProcessHPFTSignals reports cranking, so the 15-second
                	  // window starts at the moment the user cranks.
                	  processSignals.checkRPMForCrank();
                   }

                   // Clearing the stream after the countdown starts drops samples taken before
                   // cranking, so analysis starts at crank.
                   start15secondCountDown();
                   stream.clear();
                 }

                // Tool-crank path: start the 15-second window, confirm the key is still in the
                // right position, and only then command the starter.
                if (doManualCrank.equals("0")) {
                    start15secondCountDown();
                    checkIgnitionStateAndCommsLoss("KOEO");

                    // In test mode a failed crank command is ignored and the test goes on.
                    if (!crankEngine(true) && !hpftImpl.isTest()) {
                        hpftImpl.stopCountdownOnFailure();
                        hpftImpl.getCheckFailures().getFaliureState("FST_POPUP_Starter_lockout");
                        hpftImpl.setReturnToInstructionScreen(true);
                        hpftImpl.configErrorReport("HPFT - Starter Lockout", "G1823201", new NullPointerException("Starter PID incorrect or clutch not engaged"), "Data: " + hpftData);
                        return;
                    }

                    // Samples buffered before the crank command are dropped, then the loop polls
                    // RPM until cranking is seen. A fake connection skips the wait, since no real
                    // RPM would arrive.
                    stream.clear();
                    while (!Common.checkFakeConnection() && !processSignals.getCrankingStatus()) {
                          processSignals.checkRPMForCrank();
                    }
                } else {
                    LOGGER.info("User is manually cranking the engine");
                    // Short pause before processing starts, because cranking was already detected
                    // before the 15-second countdown.
                    hpftImpl.delayMs(200);
                }

                // Processing thread starts only after cranking is confirmed. It then asks for the
                // routine result using the same routine number that startRoutine started.
                hpftImpl.startCountdown();
                // Start the Thread for checking the Data buffer stream
                LOGGER.info("Starting the dataBuffer processing : processHPFSignals.start()..");
                processSignals.start();
                processSignals.requestRoutineResponse(ROUTINE_NUMBER);
            }

        } catch (FdtCommsException e) {
            // Cleanup runs before any retry or exit choice: countdown receivers released,
            // countdown stopped, two status PIDs of module 2016 logged, and the error stored.
            LOGGER.error("createSession() call failed!", e);
            hpftImpl.configErrorReport("HPFT - createSession failure", "G1823201", new NullPointerException("Routine parameters are not correct"), "Data: " + hpftData);

            //release counter Down popup
            hpftImpl.unregisterCountdownCommandReceivers();
            hpftImpl.stopCountdownOnFailure();
            // Store status PID values of module 2016 in the author log
            hpftImpl.addStatusPidValueToAuthorLogs(2016, 64866);
            hpftImpl.addStatusPidValueToAuthorLogs(2016, 64867);
            //log error into author log
            AuthorLogUtil.createAuthorErrorLogSnapshot(hpftImpl.getApplication(), "HPFT: Error; createSession failure", e);
            AuthorLogUtil.storeApplicationError(hpftImpl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.SERVICE_31_ERROR);

            // A J2534 or VCI cause, or a message ending in "J2534Exception", is handled as loss of
            // the interface device and not as a module refusal.
            Throwable cause = e.getCause();
            //this is code to check for a J2534 failure on the device/AT
            if ((cause instanceof J2534Exception) || e.getMessage().endsWith("J2534Exception") || (cause instanceof VCIException)) {
                // After an OK_RETRY the retry runs at once. The return-to-instructions flag is
                // still set to true once retryTest comes back.
                DeviceHandlingResponse handleDeviceLoss = hpftImpl.handleDeviceLoss(e);
                if (handleDeviceLoss == DeviceHandlingResponse.OK_RETRY) {
                    retryTest();

                }
                hpftImpl.setReturnToInstructionScreen(true);
            } else {
                // The failure popup appears only if the key-on check passes. The check throws when
                // the user cancels, and it returns false when the application has already stopped.
                if (checkIgnitionStateAndCommsLoss("KEY_ON")) {
                    String[] messages = new String[]{Translator.getMessage("fst.rif.failure.m1"), Translator.getMessage("fst.rif.failure.m2")};
                    if (e instanceof NegativeResponsesException) {
                        List<NegativeResponse> negativeResponses = ((NegativeResponsesException) e).getNegativeResponses();
                        for (NegativeResponse negativeResponse : negativeResponses) {
                            int nrc = negativeResponse.getEquivalentException().getCode();
                            // NRC text is split on "-". The first part is logged and the second
                            // part is shown to the user. With several negative responses, only the
                            // last one's text ends up in the popup.
                            String[] nrcMessage = (NegErrorCode.getNRCMessage(nrc)).split("-");
                            LOG.info(String.format(Translator.getMessage("hpft.nrc.code"), nrcMessage[0]));
                            AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "HPFT NRC: " + nrcMessage[0]);
                            // Message array rebuilt with the NRC text placed between the two
                            // standard failure lines.
                            messages = new String[]{Translator.getMessage("fst.rif.failure.m1"), String.format(Translator.getMessage("hpft.nrc.code"), nrcMessage[1]), Translator.getMessage("fst.rif.failure.m2")};
                        }
                    }
                    // A true result from the popup retries the test; any other result exits the
                    // application.
                    if (SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.exit", "fdt.retry", true)) {
                        retryTest();

                    } else {
                        LOGGER.debug("User does not want to retest, exit the application");
                        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "User does not want to retest, exit the application");
                        hpftImpl.exitApplication();
                    }
                }
            }
        }

    }

    /**
     * Timing is recorded before the screen is shown. The countdown itself starts after a fixed
     * one-second pause, and an interrupt cuts that pause short but leaves the thread's interrupt
     * flag set.
     */
    private void start5secondCountDown() {
        countdownSeconds = 5;
        hpftImpl.calculateDelay(startTime, "5");
        hpftImpl.showCountdownScreen(countdownSeconds);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error("Wait Interrupted", e);
            Thread.currentThread().interrupt();
        }
        // Only this countdown starts here. The 15-second one is started later by createSession's
        // hpftImpl.startCountdown.
        hpftImpl.startCountdown();
    }

    // Short countdown before the user cranks the engine manually
    private void startManualCountDown() {

        // One-second screen with no startCountdown call. In the manual path the countdown is
        // started after cranking is detected.
        countdownSeconds = 1;
        hpftImpl.calculateDelay(startTime, "1");
        hpftImpl.showCountdownScreen(countdownSeconds);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error("Wait Interrupted", e);
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Restarts the timing base so calculateDelay measures from the start of the crank window and
     * not from the button press.
     */
    private void start15secondCountDown() {
        //getting the start time
        startTime = System.currentTimeMillis();
        // Registered again because createSession drops the receivers after the first HMI wait.
        hpftImpl.registerCountdownCommandReceivers();
        countdownSeconds = 15;
        hpftImpl.calculateDelay(startTime, "15");
        hpftImpl.showCountdownScreen(countdownSeconds);
    }

    /**
     * Clears preconditions and all comms state through cancelAll before cycling the key. Which
     * start method runs next depends on whether cycleKeyState returns true.
     */
    public void retryTest() throws CountDownStoppedException {
        LOG.info("Retry Test");
        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Retry Test");
        hpftImpl.setRetry(false);
        // Forces createSession to build a new ProcessHPFTPreConditions on the next attempt.
        processPreConditions = null;
        hpftImpl.stopCountdownOnFailure();
        cancelAll();
        hpftImpl.unregisterCountdownCommandReceivers();
        hpftImpl.registerCountdownCommandReceivers();
        // cycle KeyState and start the test
        if (!hpftImpl.cycleKeyState()) {
            // A false result from the key cycle restarts the whole test; a true result goes
            // straight to processing.
            hpftImpl.startHighPressureFuelTest();
        } else {
            hpftImpl.processHighPressureFuelTest();
        }
    }

    /**
     * Returns true once the routine start result is read. Returns false only when an OTA licence
     * NRC comes back and the user confirms the popup, which also stops the application. Every
     * other negative response or comms error is rethrown to createSession.
     */
    private boolean startRoutine() throws FdtCommsException {

        LOGGER.debug("Call asyncRoutineStart()");

        try {
            // The pending result is stored in a field so cancelAll can cancel it if the wait is
            // cut short.
            futureResult = moduleController.asyncRoutineStart(ROUTINE_NUMBER, stringMap);
            moduleController.getResults(futureResult);
        } catch (NegativeResponsesException ex) {
            List<NegativeResponse> negativeResponses = ex.getNegativeResponses();
            for (NegativeResponse negativeResponse : negativeResponses) {
                int nrc = negativeResponse.getEquivalentException().getCode();
                LOG.info("NegativeResponse code: " + nrc);
                AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "HPFT NRC: 0x" + Integer.toHexString(nrc).toUpperCase());
                // OTA event license management NRCs
                if ((nrc == 240) || (nrc == 241) || (nrc == 242)) {
                    // If the OTA popup is dismissed without OK, the loop goes on and the exception
                    // is rethrown after the loop.
                    LOG.info("OTA Negative Response happen.");
                    boolean isOkPressed = OTAEventPopup.showOTAEventInfoPopup();
                    if (isOkPressed) {
                        hpftImpl.setReturnToInstructionScreen(false);
                        hpftImpl.getComplexToolApplication().stopApplication();
                        return false;
                    }
                }
            }
            throw ex;

        } catch (FdtCommsException e) {
            LOG.error("Failed to read results from routine: " + e);
            throw e;
        }
        // Cleared after a successful read so that cancelAll does not try to cancel a request that
        // has already finished.
        futureResult = null;
        return true;
    }

    /**
     * Returns false only when the application has already stopped; otherwise it returns true or
     * throws. Callers rely on the throw, not the return value, to abandon the test when the user
     * cancels.
     */
    public boolean checkIgnitionStateAndCommsLoss(String keyState) throws CountDownStoppedException {

        // Nothing to check once the application is stopped
        if (hpftImpl.isApplicationStopped()) {
            return false;
        }

        //first check Ignition State
        if (!hpftImpl.getKeyStateManager().ignitionStateRequest(keyState)) {
            LOGGER.trace("HPFT : User cancelled Key ON popup");
            throw new CountDownStoppedException("User cancelled Key ON popup");
        }

        // An RPM value of -400 from the key-state manager is read as the user cancelling the
        // device popup.
        if (-400 == hpftImpl.getKeyStateManager().getRpm()) {
            LOGGER.trace("HPFT : User cancelled Device popup");
            throw new CountDownStoppedException("User cancelled Device popup");
        }

        // The retry is run from here, and the throw that follows unwinds the attempt that was
        // interrupted.
        if (hpftImpl.isRetryRPM()) {
            LOGGER.trace("HPFT : Retry test");
            retryTest();
            throw new CountDownStoppedException("Retry completed!");
        }

        return true;
    }

    /**
     * Each teardown step has its own try block so that a failure in one step does not skip the
     * later ones. The comms session is always stopped.
     */
    public void cancelAll() {

        try {

            // Cranking only needs stopping after the 15-second countdown, which is the only one
            // that comes before crankEngine(true). Setting the field to 0 makes repeated calls
            // skip this block.
            if (countdownSeconds == 15) {
                LOGGER.info("Exit IO control to call stop crank");
                if ((hpfsCrankSignal != null) && !hpftImpl.isTest()) {
                    hpftImpl.exitIOControl(hpfsCrankSignal, true);
                    LOGGER.debug("Call to stop CRANK");
                    crankEngine(false);
                    hpfsCrankSignal = null;
                }
                countdownSeconds = 0;
            }
        } catch (Exception e) {
            LOGGER.error("cancelAll Failed :", e);
        }

        try {
            // Cancelling the pending routine start also drops the cached module controller.
            // getModuleController must be called again before the next routine start.
            if (futureResult != null) {
                futureResult.cancel();
                futureResult = null;
                moduleController = null;
            }
        } catch (Exception e) {
            LOGGER.error("routineStarted Failed ", e);
        }

        hpftImpl.stopCommsSession();

        // Stopping and dropping ProcessHPFTSignals makes createSession build a fresh one on the
        // next attempt.
        if (processSignals != null) {
            processSignals.stop();
            processSignals = null;
        }
    }

    /**
     * Writes one feedback block per packet type. ROUTINEPARAM writes the map from the last
     * buildRoutineParams. INJFLOWRESULT reads processSignals, so it must be called before
     * cancelAll sets that to null.
     */
    public void writeFeedbackData(FeedbackPacketType nFeedBackPacketType) {

        switch (nFeedBackPacketType) {

            case ROUTINEPARAM:
                hpftImpl.getFeedbackInstance().createTestResultInstance("RoutineParams");
                // The map's insertion order matches createMdxMmlParamsMap, so parameters are
                // written in routine order.
                Map<String, String> routineParam = stringMap;
                for (Map.Entry<String, String> entry : routineParam.entrySet()) {
                    String dataBlock = String.format("Param|%s|Value|%s", entry.getKey(), entry.getValue());
                    hpftImpl.getFeedbackInstance().addorAppendDataBlock(dataBlock, true);
                }
                hpftImpl.getFeedbackInstance().finishDataBlock();
                break;

            case INJFLOWRESULT:
                hpftImpl.getFeedbackInstance().createTestResultInstance("InjFlowResults");
                Map<Integer, Integer> finalValues = new HashMap<>();
                // If no results calculator exists yet, an empty map is used and the block is
                // written with no injector lines.
                HPFTResultsCalculator hpftResultsCalc = processSignals.getHpftResultsCalc();
                if (hpftResultsCalc != null) {
                    finalValues = hpftResultsCalc.getFinalValues();
                }
                for (Map.Entry<Integer, Integer> entry : finalValues.entrySet()) {
                    String dataBlock = String.format("Injector|%d|FlowTime|%d", entry.getKey(), entry.getValue());
                    hpftImpl.getFeedbackInstance().addorAppendDataBlock(dataBlock, true);
                }
                hpftImpl.getFeedbackInstance().finishDataBlock();
                break;

            case STOPTEST:
                hpftImpl.getFeedbackInstance().stopTest();
                break;
            default:
                LOGGER.error("writeFeedbackData FeedbackPacketType is not found");
                break;
        }

    }

    /**
     * Keeps only the seven streamed signals and gives them packet positions 100 down to 94:
     * ENG_CRANK 100, RPM 99, FRP_PRESS 98, FRP_TIME 97, VPWR 96, F_VCV_CMD 95, ECT 94. Any other
     * signal is left out of the returned list.
     */
    public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> signalDetailsList) {

        List<SignalDetails> finalSignalList = new ArrayList<>();

        for (SignalDetails signalDetails : signalDetailsList) {
            // -1 marks a signal that is not streamed. Only signals with a position of 0 or more
            // are kept.
            int position = -1;
            if (signalDetails.getSignal().getName() == ENG_CRANK) {
                position = 0;
            } else if (signalDetails.getSignal().getName() == RPM) {
                position = 1;
            } else if ((signalDetails.getSignal().getName() == FRP_PRESS) && "FRP_PRESS".equals(signalDetails.getSignal().getSignalId())) {
                // FRP_PRESS and FRP_TIME share a DID number, so the signal id string decides which
                // position applies.
                position = 2;
            } else if ((signalDetails.getSignal().getName() == FRP_TIME) && "FRP_TIME".equals(signalDetails.getSignal().getSignalId())) {
                position = 3;
            } else if (signalDetails.getSignal().getName() == VPWR) {
                position = 4;
            } else if (signalDetails.getSignal().getName() == F_VCV_CMD) {
                position = 5;
            } else if (signalDetails.getSignal().getName() == ECT) {
                position = 6;
            }
            if (position > -1) {
                // A position p becomes 100 - p, e.g. RPM at p = 1 gets packet position 99.
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }
        }

        return finalSignalList;
    }

    /**
     * Caches the controller in the field, which startRoutine and cancelAll use later.
     */
    public ModuleController getModuleController() throws FdtCommsException {
        moduleController = hpftImpl.getModuleController(hpftImpl.getModuleAddress());
        return moduleController;
    }

    /**
     * Security access at level 3 must succeed before startRoutine. A failure is logged and
     * rethrown to createSession.
     */
    public void sendSecurityAccess() throws FdtCommsException {
        try {
            moduleController = getModuleController();
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException e) {
        LOGGER.error("Security Request failed for module: " + e);
        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Security Request failed for module:" + e);
            throw e;
        }
    }

    /**
     * Maps each routine input name to the MML parameter that supplies it. Insertion order matters,
     * because buildRoutineParams uses an entry's index to find the eight cylinder flags at indexes
     * 5 through 12, all of which read RIF_Num_Injs_Tested.
     */
    Map<String, String> createMdxMmlParamsMap() {
        Map<String, String> routineMap = new LinkedHashMap<String, String>();

        routineMap.put("Requested Fuel Rail Pressure at Start of Each Cylinder Test", "RIF_Upper_Pressure");
        routineMap.put("Requested Number of Injector Pulses Per Cylinder", "RIF_Pulses_per_Inj");
        routineMap.put("Requested Injector Pulsewidth Per Injection", "RIF_Inj_Pulse_On");
        routineMap.put("Requested Crank Angle for Start of Injection After Top Dead Center", "RIF_Crank_Angle");
        routineMap.put("Requested Injector Pulses Per Half Cylinder Cycle", "RIF_Pulses_HPIP");
        routineMap.put("Request Cylinder 1 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 2 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 3 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 4 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 5 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 6 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 7 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Request Cylinder 8 Test", "RIF_Num_Injs_Tested");
        routineMap.put("Timeout Allowed For Each Requested Injector To Reach Fuel Pressure Desired", "RIF_Substate_Timeout");
        routineMap.put("Offset Value Of The Fuel Rail Desired Pressure", "RIF_Hysteresis_Value");

        return routineMap;
    }

    /**
     * For each routine input, in order, finds the matching RIF parameter on the engine module and
     * stores a hex string. The eight cylinder entries store "01" or "00" from one bit of
     * RIF_Num_Injs_Tested. Every other entry stores the value as uppercase hex with at least two
     * digits, e.g. 10 becomes "0A" and 300 becomes "12C". An input with no matching parameter is
     * left out.
     */
    public Map<String, String> buildRoutineParams() {
        Module module = hpftImpl.getModuleBasedOnAddr(hpftImpl.getModuleAddress());
        Map<String, String> mdxMmlMap = createMdxMmlParamsMap();
        Map<String, String> routineMap = new LinkedHashMap<String, String>();
        // Index of the current map entry. It moves once per entry whether or not a parameter
        // matched.
        int i = 0;

        for (Map.Entry<String, String> entry : mdxMmlMap.entrySet()) {
            for (Parameter param : module.getParameters()) {
                // RIF_Transmission_Type is skipped. Every other RIF parameter value must parse as
                // a decimal int, because it is parsed before its id is compared.
                if (param.getId().startsWith("RIF") && !param.getId().contains("RIF_Transmission_Type")) {
                    String mmlId = param.getId();
                    String mmlValue = entry.getValue();
                    String mmlKey = entry.getKey();

                    // The MML id is passed so an override map can replace the value when the
                    // hpft.mmlOverride property is on.
                    int intValue = assignRoutineParamValue(mmlValue, Integer.parseInt(param.getValue()));
                    String hexValue = Integer.toHexString(intValue).toUpperCase(Locale.US);

                    // Ids are compared without regard to case. The break below stops at the first
                    // matching parameter.
                    if (mmlId.equalsIgnoreCase(mmlValue)) {
                        // Entries 5..12 are the per-cylinder test flags, taken from the bits of RIF_Num_Injs_Tested
                        if (i > 4 && i < 13) {
                            // Cylinder 1 (index 5) reads bit 7 and cylinder 8 (index 12) reads bit
                            // 0 of the byte-reversed value.
                            int bitNum = 12 - i;
                            ByteCollection bcValue = ByteCollection.parse(hexValue);
                            byte[] bytes = bcValue.toArray();
                            // The bytes are reversed before bits are read, so the bit numbering
                            // starts from the other end of the parsed hex.
                            ArrayUtils.reverse(bytes);
                            bcValue = new ByteCollection(bytes, bcValue.getSize());
                            String modBitValue = "00";
                            if (bcValue.getBit(bitNum)) {
                                // In a failed-cylinder retest, a cylinder flagged in MML is only
                                // requested again if it is listed as not yet tested.
                                if (hpftImpl.isFailedCylinders()) {
                                    boolean retest = cylinderRetest(mmlKey);
                                    if (retest) {
                                        modBitValue = "01";
                                    }
                                } else {
                                    modBitValue = "01";
                                }
                            }
                            String paramKey = entry.getKey();
                            routineMap.put(paramKey, modBitValue);
                        } else {
                            // Single-digit hex gets a leading zero. Longer values are kept as they
                            // are.
                            String modValue = hexValue;
                            if (modValue.length() == 1) {
                                modValue = "0" + modValue;
                            }
                            String paramKey = entry.getKey();
                            routineMap.put(paramKey, modValue);
                        }
                        break;
                    }
                }
            }
            // Moves the index even for entries that found no parameter, so cylinder positions stay
            // fixed at 5 through 12.
            i++;
        }

        LOGGER.info("Routine Map toString: " + routineMap);
        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Routine Map toString: " + routineMap);

        return routineMap;
    }

    /**
     * True only in a failed-cylinder retest when the key names a cylinder in the untested list.
     * E.g. untested [2, 5] makes "Request Cylinder 5 Test" true and "Request Cylinder 1 Test"
     * false.
     */
    public boolean cylinderRetest(String mmlKey) {
        boolean isThisRetest = false;
        if (hpftImpl.isFailedCylinders()) {
            List<Integer> nonTestedCylinders = hpftImpl.getNonTestedCylinders();
            for (int i = 0; i < nonTestedCylinders.size(); i++) {
                // Built in the same format as the keys in createMdxMmlParamsMap, so an exact
                // string match finds the cylinder.
                String cylinderTestKey = "Request Cylinder " + nonTestedCylinders.get(i) + " Test";
                if (mmlKey.equals(cylinderTestKey)) {
                    LOGGER.debug("Found a match for the key: " + cylinderTestKey);
                    isThisRetest = true;
                }
            }
        }
        return isThisRetest;
    }

    /**
     * Drives the starter through I/O control on the first matching crank signal in allSignals and
     * returns whether I/O control was entered. Returns false when no crank signal is in the list.
     * The matched signal is kept in hpfsCrankSignal for cancelAll.
     */
    public boolean crankEngine(boolean crankOn) throws CountDownStoppedException {

        boolean commPosResponse = false;
        // The standard ENG_CRANK DID is used only when the vehicle is neither dual fuel nor on the
        // newer crank PID. Both of those cases use DUAL_FUEL_ENG_CRANK.
        if ((!(hpftImpl.isDualFuelVehicle())) && !hpftImpl.isNewCrankPID()) {
            byte[] valueCrank;
            if (!crankOn) {
                valueCrank = HPFT_CRANK_STOP_VALUE;
            } else {
                valueCrank = HPFT_CRANK_VALUE;
            }

            for (Signal hpfsSignal : allSignals) {

                if (hpfsSignal.getName() == ENG_CRANK) {
                    // Stored before I/O control is tried, so cancelAll can exit control even after
                    // a failed attempt.
                    hpfsCrankSignal = hpfsSignal;

                    int size = (int) Common.getSignalMdxDidSize(hpfsCrankSignal, hpftImpl.getApplication());

                    LOGGER.debug("Controlling the DID for engine crank: {}", ENG_CRANK);
                    SuperSignal superSignal = new SuperSignal(hpfsCrankSignal);
                    // Mask and value are sized to the DID length read from the MDX, so the
                    // four-byte arrays are fitted to the real DID size.
                    ByteCollection mask = new ByteCollection(HPFT_CRANK_MASK, size);
                    LOGGER.debug("mask when initialized for crank ON: {}", mask);
                    superSignal.setMask(mask);
                    ByteCollection currentValue = new ByteCollection(valueCrank, size);
                    LOGGER.debug("currentValue when initialized: {}", currentValue);
                    superSignal.setValue(currentValue);

                    // On success the method returns right away. Any later matching signals in the
                    // list are not touched.
                    commPosResponse = hpftImpl.enterIOControl(superSignal);
                    if (commPosResponse) {
                        LOGGER.debug("Success I/O control... : {}", hpfsCrankSignal);
                        return true;
                    } else {
                        LOGGER.error("Failed I/O control enter...");
                        // Exits I/O control after a failed entry. A failed start also checks the
                        // key state, which may throw CountDownStoppedException.
                        hpftImpl.exitIOControl(hpfsCrankSignal, true);
                        if (crankOn) {
                            checkIgnitionStateAndCommsLoss("KEY_ON");
                        }
                        return false;
                    }
                }
            }
        } else {
            // No mask is set on this path; only the one-byte start or stop value is written.
            byte[] valueCrank;
            if (!crankOn) {
                valueCrank = DUAL_FUEL_STOP_CRANK;
            } else {
                valueCrank = DUAL_FUEL_START_CRANK;
            }

            for (Signal hpfsSignal : allSignals) {

                if (hpfsSignal.getName() == DUAL_FUEL_ENG_CRANK) {
                    hpfsCrankSignal = hpfsSignal;
                    int size = (int) Common.getSignalMdxDidSize(hpfsCrankSignal, hpftImpl.getApplication());

                    LOGGER.debug("Controlling the DID for engine crank: {}", DUAL_FUEL_ENG_CRANK);
                    SuperSignal superSignal = new SuperSignal(hpfsCrankSignal);
                    ByteCollection currentValue = new ByteCollection(valueCrank, size);
                    LOGGER.debug("currentValue when initialized: {}", currentValue);
                    superSignal.setValue(currentValue);

                    if (hpftImpl.enterIOControl(superSignal)) {
                        LOGGER.debug("Success I/O control... : {}", hpfsCrankSignal);
                        return true;
                    }
                    LOGGER.error("Failed I/O control enter...");
                    hpftImpl.exitIOControl(hpfsCrankSignal, true);
                    // On this path the key-on request result is not checked and nothing is thrown.
                    // The method simply returns false.
                    hpftImpl.getKeyStateManager().ignitionStateRequest("KEY_ON");
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * @return the processPreConditions
     */
    public ProcessHPFTPreConditions getProcessHPFTPreConditions() {
        return processPreConditions;
    }

    /**
     * Returns the full signal list for node 2016 and only TR_CORRECTED for 2017. Any other address
     * gets an empty list.
     */
    private List<SignalId> getSelectedSignals(int nodeAddress) {
        List<SignalId> requiredSignals = new ArrayList<>();

        SignalId rpmSignal = new SignalId(2016, RPM, "RPM", 0, 15); //0-15
        SignalId frpSignal = new SignalId(2016, FRP_TIME, "FRP_TIME", 16, 31); //16-31
        // FRP_PRESS asks for the same DID as FRP_TIME but the other range. The id string keeps the
        // two apart later.
        SignalId frpPressSignal = new SignalId(2016, FRP_PRESS, "FRP_PRESS", 0, 15); //0-15
        SignalId vpwrSignal = new SignalId(2016, VPWR, "VPWR", 0, 15);
        SignalId ectSignal = new SignalId(2016, ECT, "ECT", 0, 7);
        SignalId engCrankSignal = new SignalId(2016, ENG_CRANK, "ENG_CRANK", 8, 8);
        SignalId dualFuelCrankSignal = new SignalId(2016, DUAL_FUEL_ENG_CRANK, "STRTR_CTRL_STAT", 0, 7);
        SignalId fvcvSignal = new SignalId(2016, F_VCV_CMD, "F_VCV_CMD", 0, 15);
        SignalId ignSwSignal = new SignalId(2016, 42079, "IGN_SW", 26, 26); // Ignition switch
        SignalId ect1vSignal = new SignalId(2016, 855, "ECT1_V", 0, 15); // ECT Voltage
        SignalId inGearSignal = new SignalId(2016, 7684, "IN_GEAR", 13, 13);
        // Clutch pedal position status
        SignalId cppStatusSignal = new SignalId(2016, 1153, "CPP_STATUS", 0, 8);
        SignalId trCorrectedSignal = new SignalId(2016, 7715, "TR_CORRECTED", 0, 7);

        SignalId boo1Signal = new SignalId(2016, 11008, "BOO1", 26, 26);
        SignalId patsenablSignal = new SignalId(2016, 49571, "PATSENABL", 30, 30);

        SignalId chtSignal = new SignalId(2016, 820, "CHT", 0, 15);

        if (nodeAddress == 2016) {
            requiredSignals.add(rpmSignal);
            requiredSignals.add(frpSignal);
            requiredSignals.add(frpPressSignal);
            requiredSignals.add(vpwrSignal);
            requiredSignals.add(ectSignal);
            requiredSignals.add(dualFuelCrankSignal);
            requiredSignals.add(engCrankSignal);
            requiredSignals.add(fvcvSignal);
            requiredSignals.add(ignSwSignal);

            requiredSignals.add(ect1vSignal);
            requiredSignals.add(inGearSignal);
            requiredSignals.add(cppStatusSignal);
            requiredSignals.add(trCorrectedSignal);
            requiredSignals.add(boo1Signal);
            requiredSignals.add(patsenablSignal);
            requiredSignals.add(chtSignal);
        } else if (nodeAddress == 2017) {
            // Same TR_CORRECTED signal as the 2016 one, but requested from the TCM address.
            SignalId trCorrectedSignalTCM = new SignalId(2017, 7715, "TR_CORRECTED", 0, 7);
            requiredSignals.add(trCorrectedSignalTCM);
        }

        return requiredSignals;
    }

    /**
     * Gives the HMI the raw decimal RIF values keyed by MML parameter id. The eight cylinder
     * entries all name RIF_Num_Injs_Tested, so it shows up once. No hex conversion or override is
     * applied.
     */
    public Map<String, Integer> buildRoutineParamsToPassToHMI() {

        List<Integer> addressList = Arrays.asList(hpftImpl.getModuleAddress());
        List<Module> modules = hpftImpl.getModulesAndSystems().getModules(addressList);
        for (Module m : modules) {
            if (m.getNodeAddress() == hpftImpl.getModuleAddress()) {
                // The engine module is appended to selectedModules without checking for
                // duplicates, so that getModuleBasedOnAddr below can find it.
                hpftImpl.getSelectedModules().add(m);
            }
        }

        Module module = hpftImpl.getModuleBasedOnAddr(hpftImpl.getModuleAddress());
        Map<String, String> mdxMmlMap = createMdxMmlParamsMap();
        Map<String, Integer> routineMap = new LinkedHashMap<>();

        for (Map.Entry<String, String> entry : mdxMmlMap.entrySet()) {
            for (Parameter param : module.getParameters()) {
                if (param.getId().startsWith("RIF") && !param.getId().contains("RIF_Transmission_Type")) {
                    String mmlId = param.getId();
                    String mmlValue = entry.getValue();
                    // As in buildRoutineParams, each non-transmission RIF value must parse as a
                    // decimal int, since it is parsed before the id is compared.
                    int intValue = Integer.parseInt(param.getValue());

                    if (mmlId.equalsIgnoreCase(mmlValue)) {
                        // Keyed by parameter id, not by routine input name, so repeated lookups of
                        // the same id just overwrite each other with the same value.
                        String paramKey = param.getId();
                        routineMap.put(paramKey, intValue);
                        break;
                    }
                }
            }
        }

        LOGGER.info("Routine Map toString to pass to HMI: " + routineMap);
        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "Routine Map toString to pass to HMI: " + routineMap);

        return routineMap;
    }

    /**
     * Returns the override only when the system property hpft.mmlOverride is "true" (any case) and
     * the override map holds this MML id. Otherwise the MML value is returned unchanged.
     */
    private int assignRoutineParamValue(String mmlValue, Integer paramValue) {
        Map<String, Integer> map = hpftImpl.getRoutineParamsOverriddenMap();
        if (Boolean.parseBoolean(System.getProperty("hpft.mmlOverride", "false")) && map.containsKey(mmlValue)) {
            return map.get(mmlValue);
        } else {
            return paramValue;
        }
    }

}
