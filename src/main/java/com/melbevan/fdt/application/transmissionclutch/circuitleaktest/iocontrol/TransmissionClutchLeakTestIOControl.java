package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.NegativeResponseException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.Signal.VehicleDomainDataTypeConverter;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.helpers.TransmissionClutchLeakTestHelper;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.TransmissionClutchCommonUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameAndResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes care of all IO operations with ECU's.
 * Ex: Enter I/O controls, interpret signal values and send it to IO controller for enter commanded mode and return
 * control.
 **/
public class TransmissionClutchLeakTestIOControl {
    /**
     * Logger to log traces and debug.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTestIOControl.class);

    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl = null;
    private HashMap<Integer, SuperModuleController> moduleMapIOControl = new HashMap<>();
    private static final String DATALOGGER_UNIQUE_PROPERTY_NAME = "DATALOGGER_UNIQUE_PROPERTY_NAME";
    private static final String DATALOGGER_ENTRY_SESSION = "DATALOGGER_ENTRY_SESSION";
    private static final String DATALOGGER_NO_SECURITY = "DATALOGGER_IO_NO_SECURITY";
    /**
     * Reset to 0 at the start of every run. It keeps the last value set until a signal updates it.
     */
    private int commsResponseCode;


    private List<MDLItem> commandsAndSignalInCommandedModeList = new ArrayList<>();
    private Map<MDLItem, Boolean> commandedMdlItemMap = new HashMap<>();
    private List<DidNameAndResultType> ioControlsResultsArray = new ArrayList<>();
    // Allows a single induce-DTC attempt when the line DSD control fails
    private int induceDtcRetries = 1;
    private TransmissionClutchLeakTestHelper helper;
    private static final int PCM_NODE = 2016;
    private static final String RPM_DSD = "RPM_DSD";
    private static final String AMP = "AMP";
    private static final String LINEDSD = "LINEDSD";
    private static final String SPARK_ADV = "SPARK_ADV";
    /**
     * Track which modules have already had DiagnosticSession + SecurityAccess unlocked
     * in this recording/run. The unlock sequence is performed only once per module,
     * then reused for all subsequent signals on the same module.
     */
    private final Set<Integer> unlockedModules = new HashSet<>();

    // ---------------------------------------------------------------
    // Gradual RPM decrement: reads current engine RPM via DID 0xF40C
    // and steps down in increments of RPM_MAX_STEP before applying the
    // final target RPM I/O control.
    // ---------------------------------------------------------------
    /** PID 0xF40C: Engine RPM sensor. */
    private static final int RPM_DID = 0xF40C;
    /** Maximum RPM change allowed per gradual control step. */
    private static final int RPM_MAX_STEP = 100;

    /**
     * Constructor.
     */
    public TransmissionClutchLeakTestIOControl(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl,
                                               TransmissionClutchLeakTestHelper helper) {
        this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
        this.helper = helper;
    }

    /**
     * This method is used to check signal values and send it to appropriate ECU for enter commanded mode
     * Entering multiple signal values for same module.
     *
     * @return commsResponseCode
     */
    public int enterCommandedModeRealComms(List<Signal> signalList,
    ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals, boolean isRecording) {
        long start = System.currentTimeMillis();
        List<Signal> releasedRuntimeSignals = new ArrayList<>();
        // Reset the unlock tracker before any enterCommandedModeRealComms run
        unlockedModules.clear();
        // Also clear stale IO-control tracking from the previous run.
        moduleMapIOControl.clear();
        commsResponseCode = 0;
        // Both caches are cleared so that every run enters the session and security again on each
        // module and builds new module controllers, and no code of the previous run is returned.
        boolean exitSignalLoop;
        if (signalList != null && !signalList.isEmpty()) {
            for (Signal signal : signalList) {
                String logMsg;
                exitSignalLoop = false;
                // Cached per node address. After clearObjects it returns null for any address not
                // already cached.
                SuperModuleController superMod = getModuleController(signal.getNodeAddress());
                // ---- Unlock once per module ----
                int moduleKey = signal.getNodeAddress();
                if (!unlockedModules.contains(moduleKey)) {
                    LOG.info("Transmission Clutch Test: Initializing global session and security access.");
                    boolean sessionOk = superMod != null && superMod.enterDiagnosticSession();
                    if (!sessionOk) {
                        LOG.error("Transmission Clutch Test: Failed to enter Diagnostic Session.");
                        // Returns before any later signal is processed. 100 is also the code
                        // returned for a null or empty signal list.
                        return 100;
                    }

                    // The result is ignored, so security access is attempted even if tester
                    // present failed to start.
                    testerPresent();
                    boolean securityOk = isSendSecurityAccess(superMod);
                    if (!securityOk) {
                        LOG.error("Transmission Clutch Test: Global Security Access Failed.");
                        // As with the session failure, the remaining signals are not processed.
                        return 51;
                    }
                    
                    unlockedModules.add(moduleKey);
                    LOG.info("Transmission Clutch Test: Global Security Access Unlocked Successfully.");
                }

                String sigId = signal.getSignalId();
                boolean isValidSignal;
                // AMP is matched as a substring, while the other IDs must match whole, ignoring
                // case.
                isValidSignal = sigId.contains(AMP) || sigId.equalsIgnoreCase(LINEDSD)
                        || sigId.equalsIgnoreCase(SPARK_ADV);
                // Include RPM_DSD for non-super-duty vehicles
                boolean isSuperDuty = transmissionClutchLeakTestImpl.getIsSuperDuty();
                isValidSignal = isValidSignal || (!isSuperDuty && sigId.equalsIgnoreCase(RPM_DSD));
                
                if (isValidSignal) {
                    String logMsg2 = "Transmission CLutch Leak Test :Signal Title: " + signal.getTitle();
                    LOG.info(logMsg2);
                    AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg2);
                    Map<String, VehicleCommsSample> sigCurrentValue = processTransmissionClutchSignals
                            .getSignalCurrentValue();
                    SuperSignal superSignal = new SuperSignal(signal);
                    boolean clearToExecute = false;
                    // While recording, AMP signals get this fixed value instead of a sampled one.
                    // Without samples, the other signals are skipped entirely and are not added to
                    // the commanded lists.
                    if (isRecording && signal.getSignalId().contains(AMP)) {
                        ByteCollection currentValue = ByteCollection.parse("03,FC");
                        ByteCollection mask = getSignalMask(signal);
                        superSignal.setValue(currentValue);
                        superSignal.setMask(mask);
                        clearToExecute = true;
                    } else if (!sigCurrentValue.isEmpty()) {
                        // Only RPM_DSD, LINEDSD and SPARK_ADV are resolved from samples. Any other
                        // valid signal, such as an AMP signal when not recording, gets the default
                        // "00,00".
                        ByteCollection currentValue =
                                getCurrentValue(signal, sigCurrentValue);
                        ByteCollection mask = getSignalMask(signal);
                        superSignal.setValue(currentValue);
                        superSignal.setMask(mask);
                        clearToExecute = true;
                    }
                    if (clearToExecute) {
                        // Initial attempt
                        boolean retryAttempt = false;
                        // This loop runs at most twice: a first failure continues once, and every
                        // other path breaks. On the retry, the RPM stepping runs again from a
                        // fresh live reading.
                        while (true) {
                            // Gradual RPM decrement: step down from current RPM
                            // to target in increments of RPM_MAX_STEP before
                            // applying the final value.
                            if (signal.getSignalId().equalsIgnoreCase(RPM_DSD)) {
                                int stepResponseCode = performGradualRpmDecrement(superMod, superSignal, releasedRuntimeSignals);
                                if (stepResponseCode != 0) {
                                    commsResponseCode = stepResponseCode;
                                    // Gradual decrement failed, don't proceed to the final step
                                    break;
                                }
                            }

                            commsResponseCode = executeShortTermAdjustmentOnly(superMod, superSignal, releasedRuntimeSignals);
                            logMsg = "Transmission CLutch Leak Test : commsResponseCode  " + commsResponseCode;
                            if (commsResponseCode == 0) {
                                transmissionClutchLeakTestImpl.setIOcontrolFailed(false);
                                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                                        logMsg);
                                LOG.trace("Transmission CLutch Leak Test : Request I/O control... : {}",
                                        signal.toString());
                                break;
                            } else {
                                // commsResponseCode keeps the code of the last failed attempt.
                                if (!retryAttempt) {
                                    // Retry once
                                    retryAttempt = true;
                                    logMsg =
                                        "Transmission Clutch Leak Test: First I/O attempt failed for signal "
                                                + signal.getTitle() + ". ResponseCode=" + commsResponseCode
                                                + ". Retrying once.";
                                    LOG.warn(logMsg);
                                    continue;
                                } else {
                                    logMsg = "Transmission CLutch Leak Test : Failed I/O control enter for this signal: "
                                             + signal.getTitle()
                                             + ", Application State:" + ApplicationState.APP_ERROR
                                             + ", Severity : " + Severity.HIGH
                                             + ", SubType : " + ApplicationStateSubtype.SERVICE_2F_ERROR;
                                    Exception e = new Exception(logMsg);
                                    AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl
                                            .getApplication(), logMsg, e);
                                    AuthorLogUtil.storeApplicationError(transmissionClutchLeakTestImpl
                                                    .getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH,
                                            ApplicationStateSubtype.SERVICE_2F_ERROR);
                                    // True stops processing of the remaining signals after this
                                    // one has been recorded.
                                    exitSignalLoop = showErrorPopup(superSignal);
                                }
                            }
                            break;
                        }

                        // Add to the lists thats need to be return
                        commandsAndSignalInCommandedModeList.add(signal);
                        // Added even when control failed, so these collections record attempts,
                        // not only successes.
                        commandedMdlItemMap.put(signal, true);
                        if (exitSignalLoop) {
                            break;
                        }
                    }
                }
            }
            String logMsg = "Total time taken for IO control: {}"
                    + (System.currentTimeMillis() - start);
            LOG.info(logMsg);
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
            // This is the code of the last processed signal: a later success overwrites an earlier
            // failure whose popup returned false. If no signal qualified, 0 is returned.
            return commsResponseCode;
        } else {
            return 100;
        }
    }

    /**
     * Execute shortTermAdjustment directly without dispatching to queue.
     * Also tracks released signals.
     *
     * @param superMod the SuperModuleController
     * @param superSignal the signal to control
     * @param releasedRuntimeSignals list to track released signals
     * @return 0 on success, or error code on failure
     */
    private int executeShortTermAdjustmentOnly(SuperModuleController superMod, SuperSignal superSignal,
                                               List<Signal> releasedRuntimeSignals) {
        int returnCode = 100;
        boolean returnVal = false;
        // A null superMod returns 100 and records no result.
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
            // Without a DID controller nothing is sent, and the result is recorded as FAIL with
            // code 100.
            if (superDid != null) {
                // Track released signals
                superDid.clearDidSignals();
                // The DID controller is emptied first so that it holds only this signal for the
                // adjustment.
                superDid.addSignal(superSignal);
                releasedRuntimeSignals.addAll(superDid.getReleasedSignals());
                // Direct shortTermAdjustment
                returnVal = superDid.shortTermAdjustment(superSignal);
                String logMsg = "Direct execution shortTermAdjustment for " + superSignal.getSignal().getTitle()
                        + ": " + returnVal;
                LOG.info(logMsg);
                if (returnVal) {
                    superSignal.setControlEnabled(true);
                    returnCode = 0;
                } else {
                    // The negative response code becomes the return value, and the result is
                    // recorded as FAIL with that code.
                    returnCode = superDid.getNrcOrError().getNegResCode();
                }
            }
            createVHResultType(superSignal.getSignal().getSignalId(),
                    returnCode == 0 ? superSignal.getCurrentValue().toString() : Integer.toString(returnCode),
                    returnCode == 0 ? SuccessType.PASS : SuccessType.FAIL);
        }
        return returnCode;
    }

    /**
     * This method is used to get vehicle line and modulel year from the PCM(2016) and validate it.
     * @return boolean
     */
    private boolean isVehicleSupportInduceDtc() {
        // Reading vehicle line and model year from the PCM
        Module module = transmissionClutchLeakTestImpl.getModule(PCM_NODE);
        // getting the data for the TRANS_CLUTCH_TST_Model_YR from the MML file.
        String vehicleLineWithModelYear = CommonParamUtils.getModuleParameter(module,
                "TRANS_CLUTCH_TST_Model_YR");

        LOG.info("VehicleLine with Model year received from MML: " + vehicleLineWithModelYear);
        // Returns true directly only when no TCM is present and a listed vehicle line and model
        // year match. In every other case the helper decides.
        if (transmissionClutchLeakTestImpl.isTCMPresent() || !isValidVehicleLineModelYear(vehicleLineWithModelYear)) {
            return helper.isVehicleSupport(transmissionClutchLeakTestImpl.getModuleAddress());
        }
        return true;
    }

    /**
     * This method is used to update values for VH
     */
    public void createVHResultType(String didName, String didType, SuccessType successType) {
        DidNameAndResultType result = new DidNameAndResultType();
        result.setDidName(didName);
        result.setDidValue(didType);
        result.setResult(successType);

        ioControlsResultsArray.add(result);
    }

    /**
     * This method is used to return list of values for VH
     */
    public List<DidNameAndResultType> getIOControlVHResultType() {
        return ioControlsResultsArray;
    }

    private boolean isValidVehicleLineModelYear(String vehicleLineWithModelYear) {
        //Checking for multiple vehicle line and model year combination
        List<String> vehicleLineModelYearList = Arrays.asList(vehicleLineWithModelYear.split(";"));
        // The parameter holds ";"-separated entries such as "U553:MY19". The first entry that
        // matches wins.
        if (vehicleLineModelYearList != null && !vehicleLineModelYearList.isEmpty()) {
            for (String vehicleLineModelYear : vehicleLineModelYearList) {
                boolean vehicleLineModelYearMatched = checkVehicleLineModelYear(vehicleLineModelYear);
                if (vehicleLineModelYearMatched) {
                    return  true;
                }
            }
        }

        return false;
    }

    private boolean checkVehicleLineModelYear(String vehicleLineModelYear) {
        List<String> vehicleLineList = Arrays.asList(vehicleLineModelYear.split(":"));
        List<String> validVehicleLine = Arrays.asList("U552", "U553", "U554");
        if (vehicleLineList != null && vehicleLineList.size() > 1) {
            String vehicleLineFromMML = vehicleLineList.get(0);
            String modelYearFromMML =  vehicleLineList.get(1);
            // "MY19" becomes "2019", which is then checked against the inclusive range 2018–2021.
            String modelYear = modelYearFromMML.replace("MY", "20");
            // A year that is not numeric throws NumberFormatException, which is not caught in this
            // class. Fields after the second ":" are ignored.
            int modelYearBuild = Integer.parseInt(modelYear);
            if (validVehicleLine.contains(vehicleLineFromMML)
                    && modelYearBuild >= 2018 && modelYearBuild <= 2021) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the raw value to command for the given signal, based on its current sampled value.
     *
     * @return raw value, "00,00" if no matching sample is found.
     */
    private ByteCollection getCurrentValue(Signal signal, Map<String, VehicleCommsSample> sigCurrentValue) {
        ByteCollection bytec = ByteCollection.parse("00,00");

        // Iterates a copy, so changes to the sample map during the loop cannot cause
        // ConcurrentModificationException. If several keys match ignoring case, the last one
        // visited wins.
        for (Map.Entry<String, VehicleCommsSample> value : new HashMap<String, VehicleCommsSample>
                (sigCurrentValue).entrySet()) {
            // RPM_DSD is resolved only for non-super-duty vehicles. For super-duty it keeps the
            // default.
            if (!transmissionClutchLeakTestImpl.getIsSuperDuty() && signal.getSignalId().equalsIgnoreCase(RPM_DSD)
                    && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                bytec = getSignalBytec(value, signal, false);
            } else if (signal.getSignalId().equalsIgnoreCase(LINEDSD)
                    && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                // LINEDSD alone is encoded with incremented = true, which selects a fixed raw
                // value in getRawValue.
                bytec = getSignalBytec(value, signal, true);
            } else if (signal.getSignalId().equalsIgnoreCase(SPARK_ADV)
                    && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                bytec = getSignalBytec(value, signal, false);
            } else {
                String logMsg2 = "value.getKey() "
                        + signal.getSignalId()
                        + " "
                        + value.getValue().getRawMessage();
                LOG.info(logMsg2);
            }
        }
        String logMsg = "bytec  " + bytec;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
        return bytec;
    }

    private ByteCollection getSignalBytec(Map.Entry<String, VehicleCommsSample> value, Signal signal,
                                          boolean incremented) {
        String logMsg2 = "value.getKey() "
                + signal.getSignalId()
                + " "
                + value.getValue().getRawMessage();
        LOG.info(logMsg2);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg2);
        return encodeDoubleValue(value.getValue(), signal, incremented);
    }

    /**
     * This methods send security access for single ECU.
     *
     * @return boolean value.
     */
    private boolean isSendSecurityAccess(SuperModuleController superMod) {
        boolean returnValue = false;
        if (superMod != null) {
            returnValue = superMod.sendSecurityAccess();
        }

        if (!returnValue) {
            // Track unable to send Security Access
            Exception ex = new SecurityException();
            Application app = transmissionClutchLeakTestImpl.getApplication();
            LOG.error("Security Access Issue");
            AuthorLogUtil.storeApplicationError(app, ex, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SECURITY);
            AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle() + ": Security issue has been found in application", ex);
        }
        return returnValue;
    }

    /*
     * This methods show popup if failed in Enter commanded mode, based on the signal type
     * */
    private boolean showErrorPopup(SuperSignal superSignal) {
        // The failure flag is cleared first and set again only when this method returns true.
        transmissionClutchLeakTestImpl.setIOcontrolFailed(false);
        String[] messages = null;
        if (superSignal.getSignal().getSignalId().equalsIgnoreCase(LINEDSD)) {
            // The induce-DTC path is taken only once per instance, because induceDtcRetries is
            // never reset, not even by clearObjects. That first time returns true without a popup,
            // which stops the signal loop. On later failures a popup appears only if
            // checkPvtPressure returns messages.
            if (induceDtcRetries == 1 && isVehicleSupportInduceDtc()) {
                induceDtcRetries++;
                transmissionClutchLeakTestImpl.setIOcontrolFailed(true);
                transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
                transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(true);
                return true;
            } else if (isVehicleSupportInduceDtc()) {
                //Checking the PVT Pressure value whether it is below 1000 or not
                messages = checkPvtPressure(helper);
            } else {
                transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(false);
                messages = new String[]{Translator.getMessage("transmission.clutch.issue.linedsd")};
            }
        } else if (superSignal.getSignal().getSignalId().equalsIgnoreCase("SSA_AMP")) {
            // These are exact IDs. Other signals whose ID contains AMP fall through with no popup.
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.ssaamp")};
        } else if (superSignal.getSignal().getSignalId().equalsIgnoreCase("SSC_AMP")) {
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.sscamp")};
        } else if (!transmissionClutchLeakTestImpl.getIsSuperDuty() && superSignal.getSignal().getSignalId()
                .equalsIgnoreCase(RPM_DSD)) {
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.rpmdsd")};
        }
        // A null here means the caller keeps processing the remaining signals.
        if (messages != null) {
            transmissionClutchLeakTestImpl.setIOcontrolFailed(true);
            transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
            transmissionClutchLeakTestImpl.showExitPopup(messages);
            return true;
        }
        return false;
    }

    //Checking the PVT Pressure value whether it is below 1000 or not
    private String[] checkPvtPressure(TransmissionClutchLeakTestHelper helper) {
        String[] messages = null;
        LOG.info("Pvt pressure Value : " + helper.getPvtPressure());
        // A pressure of 1000 or higher returns null, so the caller shows no popup and the signal
        // loop goes on.
        if (helper.getPvtPressure() < 1000) {
            TransmissionClutchCommonUtils.displayPressureValue(helper.getPvtPressure());
            LOG.info("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : {}",
                    helper.getPvtPressure());
            transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(false);
            messages = new String[]{
                    Translator.getMessage("transmission.clutch.issue.setDTC.m1"),
                    Translator.getMessage("transmission.clutch.issue.setDTC.m2"),
                    Translator.getMessage("transmission.clutch.issue.setDTC.m3")};
        }
        return messages;
    }

    /**
     * This method is used to return Control to Module, with a retry allowed.
     *
     * @param signal
     * @param softExit
     * @return
     */
    public boolean sendExitCommand(Signal signal, boolean softExit) {
        return sendExitCommand(signal, softExit, true);
    }

    /**
     * This method is used to return Control to Module.
     *
     * @param signal
     * @param softExit
     * @param retryAllowed indicates if retry can be performed.
     * @return boolean value indicating if IO Control has been exited.
     */
    public boolean sendExitCommand(Signal signal, boolean softExit, boolean retryAllowed) {
        boolean returnVal = false;
        String logMsg = "";
        SuperModuleController superMod = getModuleController(signal.getNodeAddress());
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(signal);
            if (superDid != null) {
                SuperSignal superSignal =
                        superDid.getSignalMap().get(signal.getSignalId());
                boolean doModuleCleanup = true;
                if (superSignal != null) {
                    // An address with more than four decimal digits (10000 or higher) is treated
                    // as already exited and nothing is sent. A four-digit address such as 2016
                    // still goes through the exit path.
                    if (softExit || String.valueOf(superSignal.getSignal().getNodeAddress()).length() > 4) {
                        returnVal = true;
                    } else if (isMultipleBitsControlled(superDid, superSignal)) {
                        // While another signal of the same DID is still controlled, this signal is
                        // set back to its initial value by adjustment, and control of the DID is
                        // not returned. Cleanup is skipped, so the DID and module entries stay in
                        // the maps.
                        superSignal.setValue(superSignal.getInitialValue());
                        // Direct shortTermAdjustment for exit-mode
                        returnVal = superDid.shortTermAdjustment(superSignal);
                        superSignal.setControlEnabled(false);
                        doModuleCleanup = false;
                    } else {
                        // A retry happens only when negative response code 0x7f comes back and
                        // retries are still allowed. The recursive call passes false, so there is
                        // at most one retry.
                        returnVal = superDid.returnControlToECU(superSignal);
                        if (returnVal) {
                            superDid.getSignalMap().clear();
                        } else if (retryAllowed && superDid.getNrcOrError().getNegResCode() == 0x7f) {
                            logMsg = "Inside failed return control to ECU";
                            LOG.info(logMsg);
                            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                                    logMsg);
                            // The session and security are re-established only when the session
                            // DID gives no answer at all. A read value or a negative response
                            // counts as an answer.
                            if (!readDiagSession(superSignal.getSignal().getNodeAddress())) {
                                try {
                                    superMod.getModuleController().enterDiagnosticSession(SessionName.EXTENDED, false);
                                    boolean securityEnabled = isSendSecurityAccess(superMod);
                                    if (securityEnabled) {
                                        // The result of this retry is returned by this call. On
                                        // success, the retry does its own cleanup.
                                        returnVal = sendExitCommand(signal, softExit, false);
                                        doModuleCleanup = false;
                                    }
                                } catch (FdtCommsException e) {
                                    LOG.info("Failed returnControltoECU retry", e);
                                    AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl
                                            .getApplication(), "Failed returnControltoECU retry", e);
                                }
                            }
                        }
                    }

                    if (returnVal && doModuleCleanup) {
                        moduleCleanup(superMod, superDid, superSignal.getSignal());
                    }
                }
            }
        }
        return returnVal;
    }

    /*
     * This method used to cleanup the data
     * */
    public void moduleCleanup(SuperModuleController superMod, SuperDidController superDid, Signal signal) {
        SuperSignal superSig = superDid.getSignal(signal.getSignalId());
        superDid.getSignalMap().remove(signal.getSignalId());
        if (superDid.getSignalMap().isEmpty()) {
            // The signal name must parse as an integer DID number, otherwise Integer.valueOf
            // throws NumberFormatException.
            superMod.getDidMap().remove(Integer.valueOf(signal.getName()));
        }

        if (superMod.getDidMap().isEmpty()) {
            exitDiagnosticSession(signal, superMod);
            moduleMapIOControl.remove(signal.getNodeAddress());
            // Tester present is stopped only once no IO-controlled module and no rapid-rate node
            // address remains, so it keeps running for other users.
            if (moduleMapIOControl.size() == 0 && transmissionClutchLeakTestImpl.getRapidRateNodeAdds().isEmpty()) {
                try {
                    transmissionClutchLeakTestImpl.stopTesterPresent();
                } catch (FdtCommsException e) {
                    LOG.trace("TransmissionClutchLeakTest :moduleCleanup failed", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                            "vTransmissionClutchLeakTest :moduleCleanup failed", e);
                }
            }
        }
        // superSig was fetched before removal, but it is null if the signal map had already been
        // cleared before this call.
        if (CommsServicesReadPCM.isVw() && (String.valueOf(signal.getNodeAddress())).length() > 4
                && superSig.isControlEnabled()) {
            exitDiagnosticSession(signal, superMod);
            superDid.clearAllSignals();
            superMod.getDidMap().clear();
        }
    }

    private void exitDiagnosticSession(Signal signal, SuperModuleController superMod) {
        Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(signal.getNodeAddress());
        String parameterValue = CommonParamUtils.getModuleParameter(module,
                DATALOGGER_ENTRY_SESSION);
        // When the module parameter is exactly "03", the session is left open. Any other value,
        // including an empty one, closes it.
        if (!"03".equals(parameterValue)) {
            superMod.exitDiagnosticSession();
        }
    }

    /**
     * This method is used to read the diagnostic session DID from the module.
     *
     * @return true if a session value (or a negative response) was received.
     */
    public boolean readDiagSession(int nodeAddr) {
        try {
            ModuleController mc = getModuleController(nodeAddr).getModuleController();
            List<KeyedDataResponse<Did, DidValue>> readDataIDs = mc.readDidByIdentifier(
                    new Integer[]{CommsServicesReadPCM.getDiagSessionAddr()});
            if (readDataIDs.isEmpty()) {
                return false;
            }
            // Only the first response is examined.
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                // The same holds here: only the first key of that response is checked.
                return checkIfReadDiagSessionSuccess(response);
            }
            return false;
        } catch (FdtCommsException ex) {
            LOG.error("restartLiveDisplay Failed", ex);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                    "restartLiveDisplay Failed", ex);
            // if an nrc response was provided, then check for response code
            if (ex.getCause() instanceof NegativeResponseException) {
                // A negative response still proves that the module answered, so it counts as
                // success.
                return true;
            }
            return false;
        } catch (Exception e) {
            LOG.error("Exception in D100 check on TCM", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                    "D100 check Failed", e);
            return false;
        }
    }

    private boolean checkIfReadDiagSessionSuccess(KeyedDataResponse<Did, DidValue> response) {
        try {
            if (response == null || response.getDataKeys() == null) {
                return false;
            }
            for (Did did : response.getDataKeys()) {
                return checkDidResponseEncodedValue(did, response);
            }
        } catch (NoSuchDataException e) {
            LOG.error("Bad Casey data", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                    "Bad Casey data", e);
            return false;
        }
        return false;
    }

    private boolean checkDidResponseEncodedValue(Did did, KeyedDataResponse<Did, DidValue> response)
            throws NoSuchDataException {
        if (did != null && did.getNumber() == CommsServicesReadPCM.getDiagSessionAddr()) {
            DidValue data = response.getData(did);
            if (data.getEncodedValue() != null && data.getEncodedValue().getBitLength() > 0) {
                String logMsg = "Data 0xD100 value: " + data.getEncodedValue();
                LOG.info(logMsg);
                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
                return true;
            }
        }
        return false;
    }

    /*
     * This method checks whether another signal of the same DID is still under control
     * */
    private boolean isMultipleBitsControlled(SuperDidController superDid, SuperSignal currentSignal) {
        for (Map.Entry<String, SuperSignal> signalMapEntry : superDid.getSignalMap().entrySet()) {
            // Compares by reference, so only a different SuperSignal instance that is still
            // enabled counts.
            if (signalMapEntry.getValue() != currentSignal && signalMapEntry.getValue().isControlEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is used to receive the response from comms handler and if the Invalid ChannelID error occurs it
     * returns true.
     *
     * @param superMod
     *            - CommsServiceEcuController
     * @return Boolean value.
     */
    private boolean checkJ2534InvalidChannelIdError(SuperModuleController superMod) {
        if (superMod.getNrcOrError() != null && superMod.getNrcOrError().getError() != null) {
            String msg = superMod.getNrcOrError().getError().getMessage();
            // Only the error message text is matched. A negative response code alone gives false.
            return (msg.contains("Invalid ChannelID"));
        }
        return false;
    }

    /**
     * This methods create ModuleController Instance if its does not exist.
     *
     * @param nodeAddr
     *            - module address to configure.
     * @return SuperModuleController .
     */
    public SuperModuleController getModuleController(int nodeAddr) {
        SuperModuleController superControlMod = null;
        if (moduleMapIOControl.containsKey(nodeAddr)) {
            superControlMod = moduleMapIOControl.get(nodeAddr);
        } else if (transmissionClutchLeakTestImpl != null) {
            try {
                // The single-rate flag is fixed when the controller is created and is kept for as
                // long as it stays cached.
                boolean singleRate = transmissionClutchLeakTestImpl.getSingleRateNodeAdds().contains(nodeAddr);
                superControlMod = new SuperModuleController(nodeAddr, transmissionClutchLeakTestImpl
                        .getModuleController(nodeAddr), singleRate);
                LOG.info("getModuleController");
                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                        "getModuleController");

                moduleMapIOControl.put(nodeAddr, superControlMod);
            } catch (FdtCommsException e) {
                LOG.debug("TransmissionClutchLeakTest : Couldn't obtain ModuleController({}) from TransmissionClutchLeakTest : {}",
                        nodeAddr, e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                        "TransmissionClutchLeakTest : Couldn't obtain ModuleController({}) from TransmissionClutchLeakTest : {}",
                        e);
                return null;
            }
        }

        return superControlMod;
    }

    /**
     * This method is used to get the mask for the signal
     *
     * @param signal
     * @return
     */
    public ByteCollection getSignalMask(Signal signal) {
        ByteCollection mask = null;
        DidType signalMdxDidType = Common.getSignalMdxDidType(signal, transmissionClutchLeakTestImpl.getApplication());
        if (signalMdxDidType == DidType.BITMAPPED || signalMdxDidType == DidType.PACKETED) {
            Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(signal.getNodeAddress());
            String parameterValue = CommonParamUtils.getModuleParameter(module,
                    DATALOGGER_UNIQUE_PROPERTY_NAME);
            // The NO_MASKBITS parameter, matched ignoring case, gives an empty mask even for
            // bitmapped or packeted DIDs.
            if (!parameterValue.isEmpty() && parameterValue.equalsIgnoreCase("NO_MASKBITS")) {
                mask = new ByteCollection(0);
            } else {
                mask = new ByteCollection(1);
                if (signalMdxDidType == DidType.BITMAPPED) {
                    // Reverse the mask byte order for bitmapped signals
                    byte[] bytes = mask.toArray();
                    // Only bitmapped DIDs have the mask bytes reversed. Packeted DIDs keep the
                    // original order.
                    ArrayUtils.reverse(bytes);
                    mask = new ByteCollection(bytes, mask.getSize());
                }
            }
        } else {
            mask = new ByteCollection(0);
        }
        return mask;
    }

    /**
     * This method is used to enable the Tester Present.
     *
     * @return
     */
    public boolean testerPresent() {
        boolean returnVal = false;
        try {
            transmissionClutchLeakTestImpl.startTesterPresent();
            returnVal = true;
        } catch (FdtCommsException e) {
            LOG.error("TransmissionClutchLeakTest : testerPresent failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                    "TransmissionClutchLeakTest : testerPresent failed", e);
        }
        return returnVal;
    }

    /**
     * This method decodes the sampled value and returns the raw bytes to command for the signal.
     *
     * @param commsSample
     * @param commsSignaldetail
     * @return raw value
     */
    protected ByteCollection encodeDoubleValue(VehicleCommsSample commsSample, Signal commsSignaldetail,
                                               boolean incremented) {
        ByteCollection newRaw = new ByteCollection();
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        Converter<?> converter = null;
        Double convertedValue = 0d;
        String logMsg = "";

        if (cmdInvoker != null) {
            try {
                converter = GenericConverterProvider.getConverter(commsSignaldetail,
                        transmissionClutchLeakTestImpl.getApplication());

                convertedValue = (Double) converter.decode(commsSample);
                logMsg = "convertedValue: " + convertedValue;
                logAndCreateAuthorLog(logMsg);

                newRaw = getRawValue(commsSignaldetail, incremented);

                // Subtract the 550 offset when no fixed raw value applies
                if (newRaw.getSize() == 0 && convertedValue >= 550) {
                    // Worked example: a decoded 800 becomes 250. Values below 550, and values
                    // paired with a fixed raw value, are left unchanged.
                    convertedValue = convertedValue - 550;
                }

                logMsg = "Updated Converter Value:  " + convertedValue;
                logAndCreateAuthorLog(logMsg);
            } catch (DiagnosticServerException | MdlServiceException e) {
                LOG.info("Exception is ", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                        "Exception is", e);
            }
        }

        // Only signals that are not incremented, are not SPARK_ADV or RPM_DSD, and have a
        // GenericConverterWrapper are re-encoded. For every other signal the fixed raw value from
        // getRawValue, or an empty collection, is returned. If decoding threw, convertedValue is
        // still 0 when it is encoded here.
        if (!incremented && !commsSignaldetail.getSignalId().equalsIgnoreCase(SPARK_ADV)
                && !commsSignaldetail.getSignalId().equalsIgnoreCase(RPM_DSD)
                && converter instanceof GenericConverterWrapper) {
            try {
                logMsg = "inside GenericConverterWrapper";
                logAndCreateAuthorLog(logMsg);
                newRaw = encodeWithGenericConverterWrapper(converter, convertedValue);
            } catch (DataEncodingException e) {
                LOG.error("encodeDoubleValue failed", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(),
                        "encodeDoubleValue failed", e);
            }

        }

        LOG.info("New raw:  " + newRaw);
        return newRaw;
    }

    private void logAndCreateAuthorLog(String logMsg) {
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
    }

    private ByteCollection encodeWithGenericConverterWrapper(Converter<?> converter,
            Double convertedValue) throws DataEncodingException {
        ByteCollection newRaw = new ByteCollection();
                  GenericConverterWrapper<Double> genericConverterWrapper =
                          (GenericConverterWrapper<Double>) converter;
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal =
                converter.getSignal();
                    CommsSignal commsSignal = null;
        // A packet signal is unwrapped to its source comms signal. Any other signal type leaves
        // commsSignal null, and an empty collection is returned.
        if (signal instanceof PacketSignal) {
            PacketSignal packetSignal = (PacketSignal) signal;
            commsSignal = packetSignal.getSourceSignal();
        } else if (signal instanceof CommsSignal) {
            commsSignal = (CommsSignal) signal;
        }
        if (commsSignal != null) {
                VehicleDomainDataTypeConverter<Double> codec =
                        (VehicleDomainDataTypeConverter<Double>) (Object) genericConverterWrapper.getCodec();
                LOG.info("codec:  " + codec);
            // The encoded width comes from the wrapper's byte size, not from the decoded value.
            newRaw = codec.encode(convertedValue, (int) genericConverterWrapper.getByteSize());
        }
        return newRaw;
    }

    private ByteCollection getRawValue(Signal commsSignaldetail, boolean incremented) {
        ByteCollection newRaw = new ByteCollection();
        if (incremented && commsSignaldetail.getSignalId().equalsIgnoreCase(LINEDSD)) {
            Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(transmissionClutchLeakTestImpl
                    .getModuleAddress());
            String altPresValueMML = CommonParamUtils.getModuleParameter(module,
                    "TRANS_CLUTCH_TST_ALT_PRES_VALUE");

            byte[] data;
            // The parameter must read "V363:ALT_LINEDES" (line compared ignoring case, value
            // exactly) to select the first pair of bytes. A missing or malformed parameter selects
            // the second pair.
            if (checkAltPressValue(altPresValueMML)) {
                data = new byte[] {0x0B, (byte) 0xB8};
            } else {
                data = new byte[] {0x04, 0x1A};
            }
            newRaw = new ByteCollection(data, data.length);
        } else if (commsSignaldetail.getSignalId().equalsIgnoreCase(SPARK_ADV)) {
            newRaw = getRawValueForSPARKDID();
        } else if (!transmissionClutchLeakTestImpl.getIsSuperDuty()
            && commsSignaldetail.getSignalId().equalsIgnoreCase(RPM_DSD)) {
            newRaw = getRawValueForRPMDSD();
        } else {
            LOG.info("No need to update the raw value");
        }
        return newRaw;
    }

    private ByteCollection getRawValueForRPMDSD() {
        ByteCollection newRaw;
        // Branch order matters: getIsMustang is checked before getIsMustangS650, so when both are
        // true the first value is used.
        if (transmissionClutchLeakTestImpl.getIsMustang()) {
            byte[] data = {0x02, 0x6C};
            newRaw = new ByteCollection(data, data.length);
        }  else if (transmissionClutchLeakTestImpl.getIsMustangS650()) {
            //500 rpm
            byte[] data = {0x01, (byte) 0xF4};
            newRaw = new ByteCollection(data, data.length);
        } else if (transmissionClutchLeakTestImpl.getVehicleLineForSpark()) {
            //615 rpm
            byte[] data = {0x02, 0x67};
            newRaw = new ByteCollection(data, data.length);
        } else {
            //500 rpm
            byte[] data = {0x01, (byte) 0xF4};
            newRaw = new ByteCollection(data, data.length);
        } 
        return newRaw;
    }

    private ByteCollection getRawValueForSPARKDID() {
        ByteCollection newRawSpark;
        // Checked in the order S650, spark vehicle line, Ranger. Any other vehicle gets an empty
        // collection.
        if (transmissionClutchLeakTestImpl.getIsMustangS650()) {
            byte[] data = {(byte) 0xFF, (byte) 0xCA};
            newRawSpark = new ByteCollection(data, data.length);
        } else if (transmissionClutchLeakTestImpl.getVehicleLineForSpark()) {
            byte[] data = {(byte) 0xFF, (byte) 0xF0};
            newRawSpark = new ByteCollection(data, data.length);
        } else if (transmissionClutchLeakTestImpl.getIsRanger()) {
            byte[] data = {(byte) 0xFF, (byte) 0xB0};
            newRawSpark = new ByteCollection(data, data.length);
        } else {
            return new ByteCollection();
        }
        return newRawSpark;
    }

    private boolean checkAltPressValue(String altPresValueMML) {
        if (altPresValueMML != null && !altPresValueMML.trim().isEmpty()) {
            List<String> altPresValueList = Arrays.asList(altPresValueMML.split(":"));
            if (altPresValueList.size() < 2) {
                return false;
            }

            String vehicleLine = altPresValueList.get(0).trim();
            String altPresValue =  altPresValueList.get(1).trim();
            // Whitespace around both fields is trimmed before comparing.
            return "V363".equalsIgnoreCase(vehicleLine) && "ALT_LINEDES".equals(altPresValue);
        }
        return false;
    }


    /**
     * ioControlsResultsArray and induceDtcRetries are not cleared here, so VH results keep
     * accumulating across runs. After this call, getModuleController returns null for any address
     * not already cached.
     */
    public void clearObjects() {
        commandedMdlItemMap.clear();
        commandsAndSignalInCommandedModeList.clear();
        moduleMapIOControl.clear();
        unlockedModules.clear();
        transmissionClutchLeakTestImpl = null;
    }

    /**
     * Gradually steps down the engine RPM from the current (live) engine RPM
     * to the target RPM in decrements of RPM_MAX_STEP.
     *
     * Flow:
     *  1. Read the current engine RPM from the ECU via readDid (0xF40C).
     *  2. Step the RPM down by RPM_MAX_STEP while the step value is above the target RPM.
     *  3. Each intermediate step is sent as a full I/O control with the
     *     complete 2-byte value.
     *  4. The final target value is restored on the signal; the caller then
     *     sends the final control at the exact target RPM.
     *
     * If any step fails, the method stops and returns that response code.
     * If the current RPM cannot be read, the decrement is skipped.
     *
     * @param superMod      the SuperModuleController for the PCM
     * @param superSignal   the target RPM signal to be commanded
     * @return 0 on success or when skipped, otherwise the failing step's response code
     */
    private int performGradualRpmDecrement(SuperModuleController superMod, SuperSignal superSignal,
                                           List<Signal> releasedRuntimeSignals) {
        // Read the final target raw value
        ByteCollection finalTargetRaw = superSignal.getCurrentValue();
        byte[] finalTargetBytes = finalTargetRaw.toArray();
        if (finalTargetBytes.length < 2) {
            return 0;
        }
        // Reads the target as a big-endian 2-byte value, so the signal value must hold at least
        // two bytes. For example, bytes 0x03,0x20 give 3 * 256 + 32 = 800.
        int targetRpm = ((finalTargetBytes[0] & 0xFF) << 8) | (finalTargetBytes[1] & 0xFF);
                int currentRpm = targetRpm;

        int responseCode;
        int stepRpm;
        try {
            // Read the current engine RPM via DID 0xF40C
            currentRpm = transmissionClutchLeakTestImpl.readDid(
                    transmissionClutchLeakTestImpl.getModuleAddress(), RPM_DID);
            responseCode = 0;
            // The first step is one RPM_MAX_STEP below the live reading. With a live 1150 and a
            // target of 800, the steps sent are 1050, 950 and 850; 750 is not sent because it is
            // not above the target. If the live reading is at most target + 100, no step is sent
            // at all.
            stepRpm = currentRpm - RPM_MAX_STEP;
        } catch (Exception e) {
            LOG.warn("Failed to read current RPM (DID {}). Gradual RPM decrement will be skipped.",
                    RPM_DID, e);
            // If we cannot read current RPM, return success so the caller proceeds
            // with the original direct command behavior.
            return 0;
        }

        // Step down by RPM_MAX_STEP from current RPM until we reach the target value
        for (; stepRpm > targetRpm; stepRpm -= RPM_MAX_STEP) {
            // Build a full 2-byte ByteCollection for this intermediate RPM step.
            byte[] stepData = {
                (byte) ((stepRpm >> 8) & 0xFF),
                (byte) (stepRpm & 0xFF)
            };
            // This overwrites the signal's value for each step. If a step fails, the signal keeps
            // that intermediate value, because the restore below is only reached when every step
            // succeeds.
            superSignal.setValue(new ByteCollection(stepData, stepData.length));
            responseCode = executeShortTermAdjustmentOnly(superMod, superSignal, releasedRuntimeSignals);

            LOG.info("Gradual RPM decrement step: target RPM {}, response code {}.", stepRpm, responseCode);
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                    "Gradual RPM decrement step: target RPM " + stepRpm + ", response code " + responseCode);

            // If this step fails, stop; the caller will handle the failure
            if (responseCode != 0) {
                // The caller breaks out of its loop on this code without the single retry and
                // without an error popup, but the signal is still recorded as commanded.
                return responseCode;
            }
        }

        // Restore the full 2-byte final target value onto the SuperSignal.
        // The caller sends it via executeShortTermAdjustmentOnly().
        superSignal.setValue(finalTargetRaw);
        // Also returned when the live RPM could not be read, so the caller sends the final target
        // directly with no stepping.
        return 0;
    }
}
