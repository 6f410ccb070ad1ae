/*
 * Puts selected transmission signals of the clutch leak test under diagnostic I/O control and
 * later releases them. enterCommandedModeRealComms picks the signals and builds a SuperSignal with
 * a value and a mask for each one; sendEnterCommand then drives it through DID reset, diagnostic
 * session, tester present, security access and short term adjustment, on a SuperModuleController
 * cached per node address. sendExitCommand either restores the initial value or returns control to
 * the ECU, and moduleCleanup then removes the DID and the module and stops the session and tester
 * present once nothing is left. Commanded values come either from live samples re-encoded through
 * the signal's converter or from fixed byte pairs chosen by vehicle flags on the test
 * implementation. Each enter attempt that reaches a module controller adds a pass or fail entry to
 * a shared results list.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.iocontrol;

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
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.TransmissionClutchTest10r60Impl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.TransmissionClutchLeakTest10R60Helper;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the per-run state shared across entering and exiting control: cached module controllers,
 * the signals commanded so far, the per-DID results, and the one-time induce-DTC allowance.
 */
public class TransmissionClutchLeakTest10r60IOControl {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTest10r60IOControl.class);

    /**
     * Supplies the application for logging, module lookups, vehicle flags and UI calls.
     * clearObjects sets it to null, after which getModuleController returns null for any node
     * address not already cached.
     */
    private TransmissionClutchTest10r60Impl transmissionClutchLeakTestImpl = null;

    /**
     * Cache of controllers keyed by node address; getModuleController fills it, and moduleCleanup
     * and the invalid-channel retry remove entries from it.
     */
    private HashMap<Integer, SuperModuleController> moduleMapIOControl = new HashMap<>();

    private static final String DATALOGGER_UNIQUE_PROPERTY_NAME = "DATALOGGER_UNIQUE_PROPERTY_NAME";
    private static final String DATALOGGER_ENTRY_SESSION = "DATALOGGER_ENTRY_SESSION";
    private static final String DATALOGGER_NO_SECURITY = "DATALOGGER_IO_NO_SECURITY";

    /**
     * Code of the most recent sendEnterCommand call made by enterCommandedModeRealComms; 0 means
     * success.
     */
    private int commsResponseCode;
    /**
     * Filled on each non-recording attempt, whether it passed or failed, so the list also holds
     * signals whose enter command failed.
     */
    private List<MDLItem> commandsAndSignalInCommandedModeList = new ArrayList<>();
    private Map<MDLItem, Boolean> commandedMdlItemMap = new HashMap<>();
    /**
     * Gets one entry from each sendEnterCommand call that finds a module controller, and
     * getIOControlVHResultType returns this same list object.
     */
    private List<DidNameAndResultType> ioControlsResultsArray = new ArrayList<>();
    private TransmissionClutchLeakTest10R60Helper helper;

    private static final int PCM_NODE = 2016;

    private static final String RPM_DSD = "RPM_DSD";
    private static final String AMP = "AMP";
    private static final String LINEDSD = "LINEDSD";
    private static final String SPARK_ADV = "SPARK_ADV";

    /**
     * Starts at 1 and is raised to 2 by the first LINEDSD failure that takes the induce-DTC path,
     * so that path is taken at most once per instance.
     */
    private int induceDtcRetries = 1;

    /**
     * Keeps both collaborators as given. The helper is consulted only when a LINEDSD enter command
     * fails.
     */
    public TransmissionClutchLeakTest10r60IOControl(TransmissionClutchTest10r60Impl transmissionClutchLeakTestImpl, TransmissionClutchLeakTest10R60Helper helper) {
        this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
        this.helper = helper;
    }

    /**
     * Commands only signals whose id contains "AMP" (case-sensitive) or equals RPM_DSD, LINEDSD or
     * SPARK_ADV ignoring case; all others are skipped. Returns the code from the last send, or 0
     * if nothing is sent.
     */
    public int enterCommandedModeRealComms(final List<Signal> signalList, final ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals, boolean isRecording) {

        // Start time for the total duration logged after the loop, which includes the fixed pause.
        final long start = System.currentTimeMillis();
        List<Signal> releasedRuntimeSignals = new ArrayList<>();
        // Reset so that a call which sends nothing, including one interrupted during the pause,
        // returns 0 and not a code left from an earlier call.
        commsResponseCode = 0;

        try {
            // A fixed two-second pause comes before any command. An interrupt restores the
            // interrupt status and returns without commanding any signal.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            LOG.info("Interrupted Exception {} ", e.getMessage());
            Thread.currentThread().interrupt();
            return commsResponseCode;
        }

        // Signals that match none of the four ids are passed over with no log entry and no result
        // entry.
        for (Signal signal : signalList) {
            boolean exitSignalLoop = false;
            // "AMP" is a case-sensitive substring test, so ids such as SSA_AMP and SSC_AMP match;
            // the other three must equal their constants apart from case.
            if ((signal.getSignalId().contains("AMP")) || (signal.getSignalId().equalsIgnoreCase(RPM_DSD)) || (signal.getSignalId().equalsIgnoreCase(LINEDSD)) || (signal.getSignalId().equalsIgnoreCase(SPARK_ADV))) {
                String logMsg = "Transmission CLutch Leak Test 10R60:Signal Title: " + signal.getTitle();
                LOG.info(logMsg);
                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

                Map<String, VehicleCommsSample> sigCurrentValue = processTransmissionClutchSignals.getSignalCurrentValue();
                // While recording, any AMP signal gets a fixed value and is sent once, with no
                // retry and no popup. It is not added to the commanded list or map either, because
                // the loop continues straight away.
                if (isRecording && signal.getSignalId().contains("AMP")) {
                    ByteCollection currentValue = ByteCollection.parse("03,FC");
                    ByteCollection mask =  getSignalMask(signal);
                    SuperSignal superSignal = new SuperSignal(signal);
                    superSignal.setValue(currentValue);
                    superSignal.setMask(mask);
                    commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);

                    logMsg = "Transmission CLutch Leak Test 10R60: commsResponseCode  " + commsResponseCode;
                    LOG.info(logMsg);
                    AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

                    continue;
                }
                // With no live samples at all, a non-recording signal is skipped entirely: nothing
                // is sent and nothing is recorded.
                if (!sigCurrentValue.isEmpty()) {
                    // AMP signals find no matching branch in getCurrentValue, so outside recording
                    // they are sent with that method's default value.
                    ByteCollection currentValue = getCurrentValue(signal, sigCurrentValue);
                    ByteCollection mask =  getSignalMask(signal);
                    SuperSignal superSignal = new SuperSignal(signal);
                    superSignal.setValue(currentValue);
                    superSignal.setMask(mask);
                    boolean retryAttempt = false;
                    // Runs at most twice. The first nonzero code sets retryAttempt and loops
                    // again, and a second nonzero code reports the error and leaves the loop.
                    while (true) {
                        commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
                        logMsg = "Transmission Clutch Leak Test 10R60: commsResponseCode " + commsResponseCode;
                        LOG.info(logMsg);
                        if (commsResponseCode == 0) {
                            // Clears the failure flag on success, because an earlier signal's
                            // popup path may have set it.
                            transmissionClutchLeakTestImpl.setIOcontrolFailed(false);
                            LOG.trace("Transmission Clutch Leak Test 10R60: Request I/O control... : {}", signal);
                            break;
                        }
                        if (!retryAttempt) {
                            retryAttempt = true;
                            logMsg = "Transmission Clutch Leak Test : I/O control failed. Retrying once...value of commsResponseCode is " + commsResponseCode;
                            LOG.warn(logMsg);
                        } else {
                            logMsg = "Transmission Clutch Leak Test 10R60: Failed I/O control enter for this signal :" + signal.getTitle() + ", Application State: " + ApplicationState.APP_ERROR + ", Severity: " + Severity.HIGH + ", SubType: " + ApplicationStateSubtype.SERVICE_2F_ERROR;
                            Exception e = new Exception(logMsg);
                            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), logMsg, e);
                            AuthorLogUtil.storeApplicationError(transmissionClutchLeakTestImpl.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2F_ERROR);
                            // showErrorPopup returns true only for LINEDSD, SSA_AMP or SSC_AMP.
                            // Those ids stop the whole signal loop, while other failing signals
                            // let the loop go on to the next one.
                            exitSignalLoop = showErrorPopup(superSignal);
                            break;
                        }
                    }
                    // Added after the retry loop, so a failed signal is recorded as commanded as
                    // well. The break just below comes after this, so even the signal that stops
                    // the loop is recorded.
                    commandsAndSignalInCommandedModeList.add(signal);
                    commandedMdlItemMap.put(signal, true);

                    if (exitSignalLoop) {
                        break;
                    }
                }
            }
        }
        String logMsg = "Total time taken for IO control: {}" + (System.currentTimeMillis() - start);
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

        return commsResponseCode;
    }

    public void createVHResultType(String didName, String didType, SuccessType successType) {
        DidNameAndResultType result = new DidNameAndResultType();
        result.setDidName(didName);
        result.setDidValue(didType);
        result.setResult(successType);

        ioControlsResultsArray.add(result);
    }

    public List<DidNameAndResultType> getIOControlVHResultType() {
        return ioControlsResultsArray;
    }

    /**
     * Starts from a fixed default and replaces it only when a sample key equals the signal id
     * apart from case and the id is RPM_DSD, LINEDSD or SPARK_ADV. If several keys match apart
     * from case, the last one iterated wins.
     */
    private ByteCollection getCurrentValue(Signal signal, Map<String, VehicleCommsSample> sigCurrentValue) {
        String logMsg;
        ByteCollection bytec = ByteCollection.parse("00,00");
        // Iterates a copy of the sample map, so changes made to the original map by other code do
        // not touch this loop.
        for (Map.Entry<String, VehicleCommsSample> value : new HashMap<>(sigCurrentValue).entrySet()) {
            if (signal.getSignalId().equalsIgnoreCase(RPM_DSD) && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                bytec = getSignalBytec(value, signal, false);
                continue;
            }
            if (signal.getSignalId().equalsIgnoreCase(LINEDSD) && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                // LINEDSD is the only id encoded with incremented set to true, which makes
                // getRawValue return one of its fixed line-pressure pairs.
                bytec = getSignalBytec(value, signal, true);
                continue;
            }
            if (signal.getSignalId().equalsIgnoreCase(SPARK_ADV) && value.getKey().equalsIgnoreCase(signal.getSignalId())) {
                bytec = getSignalBytec(value, signal, false);
                continue;
            }
            logMsg = "value.getKey() " + signal.getSignalId() + " " + value.getValue().getRawMessage();
            LOG.info(logMsg);

        }
        logMsg = "bytec  " + bytec;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

        return bytec;
    }

    /**
     * Logs the sample and delegates to encodeDoubleValue; the map entry's key is used only for
     * logging.
     */
    private ByteCollection getSignalBytec(Map.Entry<String, VehicleCommsSample> value, Signal signal, boolean incremented) {
        String logMsg = "value.getKey() " + signal.getSignalId() + " " + value.getValue().getRawMessage();
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

        return encodeDoubleValue(value.getValue(), signal,incremented);
    }

    /**
     * Order of steps: clear the DID's signals, add this signal, enter the diagnostic session,
     * start tester present, run security unless the module disables it, then send the short term
     * adjustment. On failure the code is 100 (no module or DID controller, clearing signals, session
     * entry or tester present failed, or security failed with no NRC) or the negative response code.
     */
    public int sendEnterCommand(SuperSignal superSignal, List<Signal> releasedRuntimeSignals) {

        boolean returnVal = false;
        // 100 is the general failure code. It stays in place unless short term adjustment succeeds
        // (0) or a negative response code is read.
        int returnCode = 100;
        String logMsg = "";
        SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());

        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
            if (superDid != null) {

                // The DID's existing signals are cleared first, and the new signal is added even
                // when clearing fails, but in that case no further step runs and the code stays
                // 100.
                returnVal = superDid.clearDidSignals();
                superDid.addSignal(superSignal);

                if (returnVal) {
                    // Collects the signals the DID controller reports as released, so the caller
                    // can see which runtime signals were affected.
                    releasedRuntimeSignals.addAll(superDid.getReleasedSignals());
                    Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(superSignal.getSignal().getNodeAddress());

                    // enter diagnostic session
                    returnVal = superMod.enterDiagnosticSession();

                    logMsg = "After enterDiagnosticSession " + returnVal;
                    LOG.info(logMsg);
                    AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
                    if (returnVal) {
                        //Async tester present .. starting tester present
                        returnVal = testerPresent();
                        logMsg = "After tester present " + returnVal;
                        LOG.info(logMsg);
                        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

                        if (returnVal) {
                            //send security access
                            String mmlValueNoSecurity = CommonParamUtils.getModuleParameter(module, DATALOGGER_NO_SECURITY);
                            if (!Boolean.parseBoolean(mmlValueNoSecurity)) {
                                LOG.info("Ford Vehicle IO Control Security Flow");
                                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Ford Vehicle IO Control Security Flow");
                                returnVal = isSendSecurityAccess(superMod);
                                logMsg = "After sendSecurityAccess " + returnVal;
                                LOG.info(logMsg);
                                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
                                if (!returnVal) {
                                    // When security failed with an "Invalid ChannelID" error, the
                                    // cached module controller is dropped and rebuilt, security is
                                    // tried once more, and the DID controller is removed and
                                    // rebuilt so the signal is added to the new one. Any other
                                    // security failure returns 100 straight away, and no result
                                    // entry is recorded.
                                    if (checkJ2534InvalidChannelIdError(superMod)) {
                                        moduleMapIOControl.remove(superSignal.getSignal().getNodeAddress());
                                        superMod = getModuleController(superSignal.getSignal().getNodeAddress());
                                        if (superMod == null) {
                                            // An early return here also skips the result entry and
                                            // the final logging.
                                            return 100;
                                        }
                                        returnVal = isSendSecurityAccess(superMod);
                                        // The DID controller map is keyed by the signal name read
                                        // as an integer, so the name must be numeric or
                                        // Integer.valueOf throws.
                                        superMod.getDidControllerMap().remove(Integer.valueOf(superSignal.getSignal().getName()));
                                        superDid = superMod.getDidController(superSignal.getSignal());
                                        superDid.addSignal(superSignal);
                                    } else {
                                        return 100;
                                    }
                                }
                            }

                            // This is reached after the invalid-channel retry too. If that second
                            // security attempt also fails, the code comes from the module's NRC,
                            // or is 100 when there is none.
                            if (returnVal) {


                                //Short Term Adjustment
                                returnVal = superDid.shortTermAdjustment(superSignal);
                                logMsg = "After shortTermAdjustment " + returnVal;
                                LOG.info(logMsg);
                                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);

                                if (returnVal) {
                                    // Marks the signal as controlled. isMultipleBitsControlled and
                                    // moduleCleanup read this flag later.
                                    superSignal.setControlEnabled(true);
                                    returnCode = 0;
                                } else {
                                    returnCode = superDid.getNrcOrError().getNegResCode();
                                }
                            } else if (superMod.getNrcOrError() == null) {
                                return 100;
                            } else {
                                returnCode = superMod.getNrcOrError().getNegResCode();
                            }
                        } else {
                            returnCode = 100;
                        }
                    } else {
                        returnCode = 100;
                    }
                } else {
                    returnCode = 100;
                }
            }
            // Recorded once a module controller exists, even when no DID controller was found, in
            // which case the entry is a FAIL with 100. On success the value stored is the signal's
            // current value; otherwise it is the code as text.
            createVHResultType(superSignal.getSignal().getSignalId(), returnCode == 0 ? superSignal.getCurrentValue().toString() : Integer.toString(returnCode), (returnCode == 0 ? SuccessType.PASS : SuccessType.FAIL));
        }

        logMsg = "Return code after shortTermAdjustment " + returnCode;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);


        if (!returnVal) {
            logMsg = "Return code : " + returnCode;
            LOG.info(logMsg);
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
        }

        return returnCode;
    }

    /**
     * A null controller counts as a failure. Every failure stores a HIGH-severity SECURITY
     * application error and takes an error snapshot before returning false.
     */
    private boolean isSendSecurityAccess(SuperModuleController superMod) {
        boolean returnValue = false;
        if (superMod != null) {
            returnValue = superMod.sendSecurityAccess();
        }
        if (!returnValue) {
            Exception ex = new SecurityException();
            Application app = transmissionClutchLeakTestImpl.getApplication();
            LOG.error("Security Access Issue");
            AuthorLogUtil.storeApplicationError(app, ex, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SECURITY);
            AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle() + ": Security issue has been found in application", ex);
        }
        return returnValue;
    }


    /**
     * Clears the failure flag first, so ids without a message leave it cleared and return false.
     */
    private boolean showErrorPopup(final SuperSignal superSignal) {
        transmissionClutchLeakTestImpl.setIOcontrolFailed(false);
        String[] messages = null;

        if (superSignal.getSignal().getSignalId().equalsIgnoreCase(LINEDSD)) {

            // The first LINEDSD failure on a vehicle that supports inducing a DTC shows no popup.
            // It only sets the failure and induce-DTC flags and hides the busy screen, and then
            // returns true to stop the signal loop.
            if (induceDtcRetries == 1 && helper.isVehicleSupportInduceDtc()) {
                induceDtcRetries++;
                transmissionClutchLeakTestImpl.setIOcontrolFailed(true);
                transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
                transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(true);
                return true;
            }
            // Every later LINEDSD failure, or one on a vehicle without induce-DTC support, clears
            // induce-DTC support and falls through to the exit popup.
            transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(false);
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.linedsd")};
        } else if (superSignal.getSignal().getSignalId().equalsIgnoreCase("SSA_AMP")) {
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.ssaamp")};

        } else if (superSignal.getSignal().getSignalId().equalsIgnoreCase("SSC_AMP")) {
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.sscamp")};
        }

        // Every id that produced a message hides the busy screen and shows the exit popup. The
        // true result tells the caller to stop commanding further signals.
        if (messages != null) {
            transmissionClutchLeakTestImpl.setIOcontrolFailed(true);
            transmissionClutchLeakTestImpl.showBusyScreen(false, null, null);
            transmissionClutchLeakTestImpl.showExitPopup(messages);
            return true;
        }

        return false;
    }

    private String[] checkPvtPressure(TransmissionClutchLeakTest10R60Helper helper) {

        String[] messages = null;
        LOG.info("Pvt pressure Value : " + helper.getPvtPressure());
        if (helper.getPvtPressure() < 1000) {
            TransmissionClutchCommonUtils.displayPressureValue(helper.getPvtPressure());
            LOG.info("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : {}", helper.getPvtPressure());
            transmissionClutchLeakTestImpl.setVehicleSupportInduceDtc(false);
            messages = new String[]{Translator.getMessage("transmission.clutch.issue.setDTC.m1"), Translator.getMessage("transmission.clutch.issue.setDTC.m2"), Translator.getMessage("transmission.clutch.issue.setDTC.m3")};
        }
        return messages;
    }

    /**
     * Allows one retry when returning control fails.
     */
    public boolean sendExitCommand(final Signal signal, final boolean softExit) {
        return sendExitCommand(signal, softExit, true);
    }

    public boolean sendExitCommand(final Signal signal, final boolean softExit, final boolean retryAllowed) {

        boolean returnVal = false;
        String logMsg = "";
        SuperModuleController superMod = getModuleController(signal.getNodeAddress());

        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(signal);

            if (superDid != null) {
                SuperSignal superSignal = superDid.getSignalMap().get(signal.getSignalId());
                boolean doModuleCleanup = true;
                if (superSignal != null) {
                    // A soft exit, or a node address written with more than four decimal digits
                    // (12345 has five, 2016 has four), sends nothing. It counts as success and
                    // goes straight to cleanup.
                    if ((softExit) || (String.valueOf(superSignal.getSignal().getNodeAddress()).length() > 4)) {
                        returnVal = true;
                    } else {
                        //if multiple signal id under same DID are being controlled, update short term adjustment based on the remaining bits otherwise call return control to ECU
                        if (isMultipleBitsControlled(superDid, superSignal)) {
                            superSignal.setValue(superSignal.getInitialValue());
                            returnVal = superDid.shortTermAdjustment(superSignal);
                            superSignal.setControlEnabled(false);
                            doModuleCleanup = false;
                        } else {
                            returnVal = superDid.returnControlToECU(superSignal);
                            if (returnVal) {
                                // Clearing the whole signal map after control returns to the ECU
                                // leaves the DID empty, so moduleCleanup removes it.
                                superDid.getSignalMap().clear();
                            } else if (retryAllowed && superDid.getNrcOrError().getNegResCode() == 127) {
                                // retry if possible
                                logMsg = "Inside failed return control to ECU";
                                LOG.info(logMsg);
                                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
                                // If the diagnostic session read succeeds, no retry is made and
                                // the exit stays failed.
                                if (!readDiagSession(superSignal.getSignal().getNodeAddress())) {
                                    //Enter extended diagnostic session again
                                    try {
                                        superMod.getModuleController().enterDiagnosticSession(SessionName.EXTENDED, false);
                                        boolean securityEnabled = isSendSecurityAccess(superMod);
                                        if (securityEnabled) {
                                            // The recursive call passes retryAllowed as false, so
                                            // there is at most one retry. It runs its own cleanup
                                            // on success, which is why this level skips cleanup.
                                            returnVal = sendExitCommand(signal, softExit, false);
                                            doModuleCleanup = false;
                                        }
                                    } catch (FdtCommsException e) {
                                        LOG.info("Failed returnControltoECU retry", e);
                                        AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "Failed returnControltoECU retry", e);
                                    }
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
        return (returnVal);
    }

    /**
     * Removal goes outward in steps: the signal from its DID, the DID from the module once it has
     * no signals, then the module once it has no DIDs. Tester present stops only when no module is
     * cached and no rapid-rate node remains.
     */
    public void moduleCleanup(SuperModuleController superMod, SuperDidController superDid, final Signal signal) {
        // Looked up before the removal below, so the control-enabled check at the end still has
        // the signal.
        SuperSignal superSig = superDid.getSignal(signal.getSignalId());
        superDid.getSignalMap().remove(signal.getSignalId());
        if (superDid.getSignalMap().isEmpty()) {
            superMod.getDidMap().remove(Integer.valueOf(signal.getName()));
        }

        if (superMod.getDidMap().isEmpty()) {
            exitDiagnosticSession(signal, superMod);
            moduleMapIOControl.remove(signal.getNodeAddress());
            // Tester present is stopped only when no I/O-control module is cached and the test has
            // no rapid-rate nodes left.
            if ((moduleMapIOControl.size() == 0) && transmissionClutchLeakTestImpl.getRapidRateNodeAdds().isEmpty()) {
                try {
                    transmissionClutchLeakTestImpl.stopTesterPresent();
                } catch (FdtCommsException e) {
                    LOG.trace("TransmissionClutchLeakTest :moduleCleanup failed", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "vTransmissionClutchLeakTest :moduleCleanup failed", e);
                }
            }
        }

        // An extra teardown when CommsServicesReadPCM.isVw() is true and the node address has more
        // than four digits. For a signal still marked as controlled, the session is exited and
        // every signal and DID on this module controller is cleared.
        if (CommsServicesReadPCM.isVw() && (String.valueOf(signal.getNodeAddress()).length() > 4) && superSig.isControlEnabled()) {
            exitDiagnosticSession(signal, superMod);
            superDid.clearAllSignals();
            superMod.getDidMap().clear();
        }
    }

    /**
     * Skips the exit when the module's entry-session parameter is exactly "03".
     */
    private void exitDiagnosticSession(final Signal signal, final SuperModuleController superMod) {
        Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(signal.getNodeAddress());
        String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);
        if (!"03".equals(parameterValue)) {
            superMod.exitDiagnosticSession();
        }
    }


    /**
     * Returns true when the first response holds the session DID with a non-empty encoded value.
     * It also returns true when the comms exception is caused by a NegativeResponseException, and
     * false for an empty reply or for any other exception, including a missing module controller.
     */
    public boolean readDiagSession(int nodeAddr) {
        try {

            ModuleController mc = getModuleController(nodeAddr).getModuleController();
            List<KeyedDataResponse<Did, DidValue>> readDataIDs = mc.readDidByIdentifier(new Integer[]{CommsServicesReadPCM.getDiagSessionAddr()});
            if (readDataIDs.isEmpty()) {
                return false;
            }
            // Only the first response is examined, because the loop returns on its first pass.
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                return checkIfReadDiagSessionSuccess(response);
            }
        } catch (FdtCommsException ex) {
            LOG.error("restartLiveDisplay Failed", ex);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "restartLiveDisplay Failed", ex);
            Throwable cause = ex.getCause();
            if (cause instanceof NegativeResponseException) {
                return true;
            }
        } catch (Exception e) {
            LOG.error("Exception in D100 check on TCM", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "D100 check Failed", e);
            return false;
        }
        return false;
    }

    private boolean checkIfReadDiagSessionSuccess(KeyedDataResponse<Did, DidValue> response) {
        try {
            if (response == null || response.getDataKeys() == null) {
                return false;
            }
            // Only the first data key is checked, because the loop returns on its first pass; a
            // null response or null key set gives false.
            for (Did did : response.getDataKeys()) {
                return checkDidResponseEncodedValue(did, response);
            }

        } catch (NoSuchDataException e) {
            LOG.error("Bad Ronnie data", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "Bad Ronnie data", e);
        }
        return false;
    }

    private boolean checkDidResponseEncodedValue(Did did, KeyedDataResponse<Did, DidValue> response) throws NoSuchDataException {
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

    /**
     * Compares by reference, so currentSignal itself is skipped and any other entry with control
     * enabled makes the result true.
     */
    private boolean isMultipleBitsControlled(SuperDidController superDid, SuperSignal currentSignal) {
        for (Map.Entry<String, SuperSignal> signalMapEntry : superDid.getSignalMap().entrySet()) {
            if (signalMapEntry.getValue() != currentSignal && signalMapEntry.getValue().isControlEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the stored NRC-or-error holds an exception whose message contains "Invalid
     * ChannelID".
     */
    private boolean checkJ2534InvalidChannelIdError(SuperModuleController superMod) {
        if (superMod.getNrcOrError() != null && superMod.getNrcOrError().getError() != null) {
            String msg = superMod.getNrcOrError().getError().getMessage();
            return msg.contains("Invalid ChannelID");
        }
        return false;
    }

    /**
     * Returns the cached controller for the node address, or builds one, caches it and returns it.
     * A failure to obtain the underlying controller returns null and caches nothing.
     */
    public SuperModuleController getModuleController(int nodeAddr) {
        SuperModuleController superControlMod = null;
        if (moduleMapIOControl.containsKey(nodeAddr)) {
            superControlMod = moduleMapIOControl.get(nodeAddr);
        } else if (transmissionClutchLeakTestImpl != null) {
            try {
                // The controller is built in single-rate mode when the node address is in the
                // test's single-rate set.
                boolean singleRate = transmissionClutchLeakTestImpl.getSingleRateNodeAdds().contains(nodeAddr);
                superControlMod = new SuperModuleController(nodeAddr, transmissionClutchLeakTestImpl.getModuleController(nodeAddr), singleRate);
                LOG.info("getModuleController");
                AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "getModuleController");
                moduleMapIOControl.put(nodeAddr, superControlMod);

            } catch (FdtCommsException e) {
                LOG.debug("TransmissionClutchLeakTest 10R60: Couldn't obtain ModuleController({}) from TransmissionClutchLeakTest : {}", nodeAddr, e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "TransmissionClutchLeakTest 10R60: Couldn't obtain ModuleController({}) from TransmissionClutchLeakTest : {}", e);

                return null;
            }
        }
        return superControlMod;
    }


    /**
     * Only BITMAPPED and PACKETED DIDs get ByteCollection(1), and the BITMAPPED one has its bytes
     * reversed and is rewrapped with the same size. Every other type, and modules whose
     * unique-property parameter equals NO_MASKBITS ignoring case, get ByteCollection(0).
     */
    public ByteCollection getSignalMask(Signal signal) {

        ByteCollection mask = null;

        DidType signalMdxDidType = Common.getSignalMdxDidType(signal, transmissionClutchLeakTestImpl.getApplication());
        if (signalMdxDidType == DidType.BITMAPPED || signalMdxDidType == DidType.PACKETED) {
            Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(signal.getNodeAddress());
            // let's check if we are using mask bits
            String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_UNIQUE_PROPERTY_NAME);
            if (!parameterValue.isEmpty() && "NO_MASKBITS".equalsIgnoreCase(parameterValue)) {
                mask = new ByteCollection(0);
                return mask;
            }
            mask = new ByteCollection(1);

            if (signalMdxDidType == DidType.BITMAPPED) {
                byte[] bytes = mask.toArray();
                ArrayUtils.reverse(bytes);
                mask = new ByteCollection(bytes, mask.getSize());
            }
        } else {
            mask = new ByteCollection(0);
        }
        return mask;
    }

    /**
     * Turns a comms exception from starting tester present into false, so sendEnterCommand can
     * treat it like any other failed step.
     */
    public boolean testerPresent() {
        boolean returnVal = false;
        try {
            transmissionClutchLeakTestImpl.startTesterPresent();
            returnVal = true;
        } catch (FdtCommsException e) {
            LOG.error("TransmissionClutchLeakTest 10R60: testerPresent failed", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "TransmissionClutchLeakTest 10R60: testerPresent failed", e);
        }
        return returnVal;
    }

    /**
     * Decodes the live sample to a Double through the signal's converter and takes any fixed raw
     * pair from getRawValue. Without a command invoker both steps are skipped, the value stays 0.0
     * and the converter stays null, so an empty collection is returned.
     */
    protected ByteCollection encodeDoubleValue(VehicleCommsSample commsSample, final Signal commsSignaldetail, final boolean incremented) {
        ByteCollection newRaw = new ByteCollection();
        final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        Converter<?> converter = null;
        //update the diag commanded value with the current value
        Double convertedValue =0.0;
        String logMsg = "";
        if (cmdInvoker != null) {
            try {
                converter = GenericConverterProvider.getConverter(commsSignaldetail, transmissionClutchLeakTestImpl.getApplication());
                convertedValue = (Double) converter.decode(commsSample);
                logMsg = "convertedValue: " + convertedValue;
                logAndCreateAuthorLog(logMsg);

                //Get Raw Value

                newRaw = getRawValue(commsSignaldetail, incremented);
                // The offset applies only when no fixed pair was chosen: a decoded 600.0 becomes
                // 50.0, while 549.0 is left unchanged.
                if ((newRaw.getSize() == 0) && (convertedValue >= 550.0)) {
                    convertedValue = convertedValue - 550.0;
                }
                logMsg = "Updated Converter Value:  " + convertedValue;
                logAndCreateAuthorLog(logMsg);
            } catch (DiagnosticServerException | MdlServiceException e) {
                LOG.info("Exception is ", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "Exception is", e);
            }
        }


        //check for incremented and update the raw Value.
        if (!incremented && !commsSignaldetail.getSignalId().equalsIgnoreCase(SPARK_ADV) && !commsSignaldetail.getSignalId().equalsIgnoreCase(RPM_DSD)) {
            if (converter instanceof GenericConverterWrapper) {
                try {
                    logMsg = "inside GenericConverterWrapper";
                    logAndCreateAuthorLog(logMsg);
                    newRaw = encodeWithGenericConverterWrapper(converter, convertedValue);
                } catch (DataEncodingException e) {
                    LOG.error("encodeDoubleValue failed", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchLeakTestImpl.getApplication(), "encodeDoubleValue failed", e);
                }
            }
        }
        LOG.info("New raw:  " + newRaw);
        return newRaw;
    }

    private void logAndCreateAuthorLog(String logMsg) {
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), logMsg);
    }

    /**
     * Finds the underlying comms signal, which is the source signal of a PacketSignal or the
     * signal itself. It encodes the value with the wrapper's codec to the wrapper's byte size, and
     * returns an empty collection when neither kind of signal is found.
     */
    private ByteCollection encodeWithGenericConverterWrapper(Converter<?> converter, Double convertedValue) throws DataEncodingException {
        ByteCollection newRaw = new ByteCollection();
        GenericConverterWrapper<Double> genericConverterWrapper = (GenericConverterWrapper<Double>) converter;
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal signal = converter.getSignal();
        CommsSignal commsSignal = null;
        if (signal instanceof PacketSignal) {
            commsSignal = ((PacketSignal) signal).getSourceSignal();
        } else if (signal instanceof CommsSignal) {
            commsSignal = (CommsSignal) signal;
        }
        if (commsSignal != null) {
            final VehicleDomainDataTypeConverter<Double> codec = (VehicleDomainDataTypeConverter<Double>) (Object) genericConverterWrapper.getCodec();
            LOG.info("codec:  " + codec);
            newRaw = codec.encode(convertedValue, (int) genericConverterWrapper.getByteSize());
        }
        return newRaw;
    }

    /**
     * Fixed two-byte values are used for LINEDSD when incremented is true, and for SPARK_ADV and
     * RPM_DSD regardless of that flag. Any other signal gets an empty collection, which
     * encodeDoubleValue treats as "encode the live value".
     */
    private ByteCollection getRawValue(Signal commsSignaldetail, boolean incremented) {
        ByteCollection newRaw = new ByteCollection();
        if (incremented && (commsSignaldetail.getSignalId().equalsIgnoreCase(LINEDSD))) {
            // raw line pressure value, alternate value when configured for the vehicle line
            Module module = transmissionClutchLeakTestImpl.getModuleBasedOnAddr(transmissionClutchLeakTestImpl.getModuleAddress());
            String altPresValueMML = CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_ALT_PRES_VALUE");
            byte[] data;
            if (checkAltPressValue(altPresValueMML)) {
                data = new byte[]{11, (byte) 184};
            } else {
                data = new byte[]{4, 26};
            }

            newRaw = new ByteCollection(data, data.length);
        } else if (commsSignaldetail.getSignalId().equalsIgnoreCase(SPARK_ADV)) {
            newRaw = getRawValueForSPARKDID();
        } else if (commsSignaldetail.getSignalId().equalsIgnoreCase(RPM_DSD)) {
            newRaw = getRawValueForRPMDSD();
        } else {
            LOG.info("No need to update the raw value");
        }
        return newRaw;
    }

    private ByteCollection getRawValueForRPMDSD() {
        ByteCollection newRaw;
        // The first flag checked takes precedence, so its pair is used even when the low-RPM
        // conditions also hold.
        if(transmissionClutchLeakTestImpl.getIsMustang()){
            byte[] data = new byte[]{0x02, 0x6C};
            newRaw = new ByteCollection(data, data.length);
        } else if (shouldUseLowRPMValue()) {
            byte[] data = new byte[]{0x01, (byte) 0xF4};
            newRaw = new ByteCollection(data, data.length);
        } else {
            byte[] data = new byte[]{0x02, 0x2E};
            newRaw = new ByteCollection(data, data.length);
        }
        return newRaw;
    }


    /**
     * True when any of the three paired flag checks holds or the final flag is set; the checks are
     * evaluated left to right and stop at the first true one.
     */
    private boolean shouldUseLowRPMValue() {
        return isBroncoU725() ||
                isExplorerU625NotEnabled() ||
                isRangerV2RPM() ||
                transmissionClutchLeakTestImpl.getIsAviator();
    }

    private boolean isBroncoU725() {
        return transmissionClutchLeakTestImpl.getIsBronco() &&
                transmissionClutchLeakTestImpl.getIsBroncoU725();
    }

    private boolean isExplorerU625NotEnabled() {
        return transmissionClutchLeakTestImpl.getIsExplorer() &&
                !transmissionClutchLeakTestImpl.getIsExplorerU625Enabled();
    }

    private boolean isRangerV2RPM() {
        return transmissionClutchLeakTestImpl.getIsRanger() &&
                transmissionClutchLeakTestImpl.getIsRangerV2RPMEnabled();
    }

    private ByteCollection getRawValueForSPARKDID() {
        ByteCollection newRawSpark = new ByteCollection();

        // The flag-and-enabled pair is tested first. The second branch covers the same vehicle
        // flag with the sub-flag off, and the other vehicle flag with its sub-flag off. Everything
        // else gets the default pair.
        if (transmissionClutchLeakTestImpl.getIsExplorer() && transmissionClutchLeakTestImpl.getIsExplorerU625Enabled()) {
            byte[] data = new byte[]{(byte) 0xFF, (byte) 0xA1};
            newRawSpark = new ByteCollection(data, data.length);

        } else if ((transmissionClutchLeakTestImpl.getIsBronco() && !transmissionClutchLeakTestImpl.getIsBroncoU725()) || (transmissionClutchLeakTestImpl.getIsExplorer() && !transmissionClutchLeakTestImpl.getIsExplorerU625Enabled())) {
            byte[] data = new byte[]{(byte) 0xFF, (byte) 0xCA};
            newRawSpark = new ByteCollection(data, data.length);
        } else {
            byte[] data = new byte[]{(byte) 0xFF, (byte) 0xB0};
            newRawSpark = new ByteCollection(data, data.length);
        }
        return newRawSpark;
    }

    /**
     * Expects the form "line:value", split on ':' and trimmed. "v363 : ALT_LINEDES" gives true
     * because the line is compared ignoring case, while "V363:alt_linedes" gives false because the
     * value must match case exactly. Text with no ':' and a blank value both give false, and
     * fields after the second are ignored.
     */
    private boolean checkAltPressValue(String altPresValueMML) {
        if (altPresValueMML == null || altPresValueMML.trim().isEmpty()) {
            return false;
        } else {
            List<String> altPresValueList = Arrays.asList(altPresValueMML.split(":"));
            if (altPresValueList.size() < 2) {
                return false;
            }
            String vehicleLine = altPresValueList.get(0).trim();
            String altPresValue = altPresValueList.get(1).trim();
            return "V363".equalsIgnoreCase(vehicleLine) && "ALT_LINEDES".equals(altPresValue);
        }
    }

    /**
     * Clears the commanded records and the controller cache and drops the test reference. The
     * results list is left as it is.
     */
    public void clearObjects() {
        commandedMdlItemMap.clear();
        commandsAndSignalInCommandedModeList.clear();
        moduleMapIOControl.clear();
        transmissionClutchLeakTestImpl = null;

    }
}
