/*
 * Runs a transmission clutch circuit leak test against the module at PCM_NODE, from start-up
 * checks through data acquisition to a calculated result. startApp fixes the vehicle-line flags,
 * reads DTCs and shows the instruction screen, and handleTftRangeExceeds gates the start on fluid
 * temperature. startTransmissionClutchLeakTest then takes the baton, builds the signal provider
 * and converters, and pings the test DIDs. processSignal streams the responded signals into
 * recordings and turns them into line-pressure results through handleCalculation. Shared flags
 * such as bStopApp and ioControlfailed are set by dialogs, helpers and command receivers and
 * checked between steps, and stopApp with clearObjects tears down comms, receivers and screens.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ConfigHelper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.TransmissionClutchLeakTest10R60Helper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.iocontrol.TransmissionClutchLeakTest10r60IOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording.TransmissionClutchAcquisitionCntrlCmdReceiver;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording.TransmissionClutchRecordingDataCommandReceiver;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording.TransmissionmClutchLeakTest10r60RecordingLoader;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.template.HookupPopupScreen;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.AcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ProcessSignalTransmissionClutchCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ReadDidAndUpdateValueCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ResultDataUpdateCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchCircuitCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchLeakTestRestartCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchRecordingFailedCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.TransmissionClutchCommonUtils;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.PreconditionSelectionScreen;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.ResultScreen;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.TransmissionClutchMenuScreen;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.TransmissionIntructionScreen;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.VehicleInParkPreConditionScreen;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60.TransmissionClutch10r60ApplicationView;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameAndResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides basic framework and functionality for a Transmission clutch Leak test Tool implementation.
 *
 */
public class TransmissionClutchTest10r60Impl extends CommsServicesReadPCM implements ToolChangeListener,
        NonAppCommandReceiver, NonAppReleaseFocusCommandReceiver, TransmissionClutchCircuitCommandReceiver,
        ReadDidAndUpdateValueCommandReceiver, ProcessSignalTransmissionClutchCommandReceiver,
        ResultDataUpdateCommandReceiver, TransmissionClutchLeakTestRestartCommandReceiver,
        TransmissionClutchRecordingFailedCommandReceiver, ITransmissionClutchLeakTestAbstractImpl {

    /**
     * Class logger; author-log entries for the session log go through logAuthorLogInfo and
     * logAuthorErrorLogSnapshot instead.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchTest10r60Impl.class);
    /**
     * Hookup screen helper; clearObjects sets it to null and getHookupHelper recreates it on
     * demand, so code after a stop should use the getter rather than this field.
     */
    private HookupPopupScreen hookupPopup;
    private static final String TRANSMISSION_CLUTCH_LEAK_TEST = "transmission.clutch.leak.test";
    private static final String PLEASE_WAIT = "application.please.wait";
    private TransmissionClutchLeakTest10R60Helper helper;
    /**
     * Signals whose names matched a responded DID, built in processIoControl and later passed to
     * the helper when the user picks a line-pressure test; null until the first acquisition.
     */
    private List<Signal> respondedSignalList = null;
    /**
     * DIDs that gave no data twice in a row during the ping in checkPingDidTests; a set, so a DID
     * that fails on several runs is logged once.
     */
    private final Set<Integer> negativeDidSetVerify = new HashSet<>();
    /**
     * Plain-language descriptions keyed by DID number, filled in performDidCheckBeforeToolLaunch
     * alongside DID_NAMES with the same spark-advance swap.
     */
    private final Map<Integer, String> signalDescription = new HashMap<>();
    private boolean isRecordingFail = false;
    private PvtOperations pvtOperations;
    private ResultScreen resultScreen;
    private List<String> recordingFilesList = new ArrayList<>();
    /**
     * Static, so the last DID read response is shared by every instance; checkForResponses,
     * readTFT, readFootBrake and readBrakeAppliedPid all overwrite it before use.
     */
    private static List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
    /**
     * Values computed by the line-pressure calculation and pushed to the view by
     * updateResultValue; setOutputCalculationValue replaces the map rather than merging into it.
     */
    private Map<String, Double> outputCalculationValue = new HashMap<String, Double>();
    /**
     * Result values kept for the vehicle history record, passed to saveToVehicleHistoryResult
     * together with outputCalculationValue.
     */
    private Map<String, Double> outputForHistory = new HashMap<String, Double>();
    private ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals = null;
    /**
     * Created once per instance with this as owner; clearObjects sets it to null and nothing here
     * recreates it, so handleCalculation and loadRecordingSignals depend on it still being set.
     */
    private TransmissionmClutchLeakTest10r60RecordingLoader recordingLoader = new TransmissionmClutchLeakTest10r60RecordingLoader(this);
    /**
     * Set through setVehicleSupportInduceDtc; when true, a failed IO control leads to the DTC
     * clear and restart in checkIOControlFailed, and startTransmissionClutchLeakTest clears it
     * again on the restart.
     */
    private boolean isVehicleSupportInduceDtc = false;
    private ToolApplicationBatonListener applicationBatonListener = null;
    private List<MMSignal> measurementSignals = new ArrayList<MMSignal>();
    /**
     * Module addresses pinged in performDidCheckBeforeToolLaunch; createSignalProvider adds
     * PCM_NODE and cleanUpObjectsBeforeRetest empties it, so each run holds the address once.
     */
    private final List<Integer> moduleNodeAdressList = new ArrayList<>();
    private SignalProvider signalProvider;
    /**
     * DID numbers that returned data during the ping, in response order; an empty list makes
     * startTransmissionClutchLeakTest skip the park screen and processIoControl skip acquisition.
     */
    private final List<Integer> respondedDidList = new ArrayList<>();
    private TransmissionClutch10r60ApplicationView transmissionClutchView = null;
    /**
     * Tracks whether a busy screen is up, so both showBusyScreen overloads only open or close on a
     * real change of state.
     */
    private boolean bBusyScreenShowFlag = false;
    private BusyScreen busyScreen = null;
    /**
     * Becomes true on the first setIOcontrolFailed call and is never reset in this class.
     */
    private boolean vehicleHistoryAdded = false;
    private ObjectFactory idsToolsFactory = new ObjectFactory();
    private KeyStateManager keyStateManager;
    private boolean isValidBuildDate = false;
    private String vehicleLine = "";
    /**
     * Converters keyed by signal id, filled by loadConverters and read by getConverter; cleared on
     * retest and stop, so each run rebuilds them.
     */
    private Map<String, Converter<?>> converterCache = new HashMap<>();
    private VehicleInParkPreConditionScreen vehicleInParkPreConditionScreen;
    private TransmissionClutch10r60ResultsLogger transmissionClutchResultsLogger;
    private boolean ioControlfailed = false;
    private StreamVariable streamVariable = null;
    private boolean isRanger = false;
    private boolean isAviator = false;
    private boolean isExplorer = false;
    private boolean isExplorerU625Enabled = false;
    private boolean isRangerRPMEnabled = false;
    private boolean isRangerV2RPMEnabled = false;
    private boolean isBronco = false;
    private boolean isBroncoU725 = false;
    private boolean isMustang = false;
    private boolean isVehicleLineForSpark;
    /**
     * Static DID-to-name map shared across instances, refilled by performDidCheckBeforeToolLaunch;
     * each value is "number,name", which the negative-response log reformats.
     */
    private static final Map<Integer, String> DID_NAMES = new HashMap<>();
    private Stream stream;
    private String testTypeOption = "";
    /**
     * Address used for every DID read, the selected module and the rapid-rate packets in this
     * class; getModuleAddress returns it.
     */
    private static final int PCM_NODE = 0x7E0;
    public static final int TCM_NODE = 0x7E1;
    private boolean isTCMPresent = false;
    private ConfigHelper configHelper;
    /**
     * Stop flag, set by stopApp, setbStopApp and hookUpData; each long step rechecks it so a
     * cancel made in a dialog ends the flow instead of going on to the next read or screen.
     */
    private boolean bStopApp = false;
    private TransmissionClutchLeakTest10r60IOControl transmissionClutchLeakTestIOControl;
    private static final String CHECKING_PRECONDITION = "checking.precondition.data";
    private TransmissionIntructionScreen transmissionIntructionScreen;
    private PreconditionSelectionScreen preconditionSelectionScreen;
    /**
     * Precondition results (brake, TFT, foot brake) saved into vehicle history; createVHResultType
     * only ever appends to it.
     */
    private List<DidNameAndResultType> preconditionResultsArray = new ArrayList<>();
    private static final String CANCEL_LOG = "User clicked Cancel";
    private static final String GROUP_OF_DTCS = "16777215";
    private TransmissionClutchMenuScreen transmissionClutchMenuScreen;
    /**
     * Thread running the precondition reads; kept so closeThreads can interrupt it.
     */
    private Thread preconditionThread;
    /**
     * Thread recorded by processSignal before acquisition starts; closeThreads interrupts it.
     */
    private Thread mainThread;
    /**
     * Last precondition readings, written by the precondition thread and logged again by
     * processSignal.
     */
    private String footBrake;
    private String tft;
    private String brake;

    /**
     * Constructor.
     */
    public TransmissionClutchTest10r60Impl() {
        // The helper, hookup screen and results logger each get this instance, so they can call
        // back into it during the test.
        this.helper = new TransmissionClutchLeakTest10R60Helper(this);
        this.hookupPopup = new HookupPopupScreen(this);
        this.transmissionClutchResultsLogger = new TransmissionClutch10r60ResultsLogger(this);

    }

    /**
     * Initialize the 10r60Impl object.
     */
    public void initialize() {
        // Must run before startApp so the acquisition and recording receivers exist when the
        // recording commands arrive; stopApp deregisters both of them.
        logAuthorLogInfo("Initialising Transmission clutch 10R60 Test");
        try {
            // Without a complex tool application no feedback event factory is created, but
            // receivers are still registered below.
            if (getComplexToolApplication() != null) {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            logAuthorErrorLogSnapshot("TransmissionClutchTest10R60 Test failed", ex);
        }

        registerCommandReceivers();
    }
    /**
     * Check if IO control failed. If so, prompt user to perform induce DTC and
     * restart leak test
     * 
     * @throws FdtCommsException
     */
    public boolean checkIOControlFailed() throws FdtCommsException {
        // Returns true when a failure has been handled here, either by restarting the test or by
        // stopping the session, and false when the IO control did not fail, so the caller knows
        // whether to go on.
        if (ioControlfailed) {
            // A restart is only offered when the vehicle supports induced DTCs and no stop was
            // requested; otherwise a set stop flag just ends the comms session.
            if (isVehicleSupportInduceDtc && !bStopApp) {
                // Shows the last PVT pressure before the hookup screen, so the user sees the
                // reading that went with the failure.
                TransmissionClutchCommonUtils.displayPressureValue(helper.getPvtPressure());
                showBusyScreen(false);
                try {
                    getHookupHelper().showGeneralHookupScreen("G2513431");
                } catch (Exception e) {
                    LOG.warn("Unable to show hookup screen G2513431", e);
                }

                try {
                    // Clear DTCs before Restart the Leak Test
                    ModuleController pcmmoduleController = getModuleController(PCM_NODE);
                    if (pcmmoduleController == null) {
                        LOG.error("ModuleController for PCM is null. Aborting reset/clear.");
                    } else {
                        // Clears the DTCs in GROUP_OF_DTCS on the PCM before the retest; a comms
                        // failure here is only logged and the restart still goes ahead.
                        pcmmoduleController.clearDiagnosticInformation(GROUP_OF_DTCS);
                        LOG.info("PCM DTC Clear completed successfully.");
                    }

                } catch (FdtCommsException e) {
                    LOG.error("Error during PCM  DTC Clear operation: ", e);

                } finally {
                    try {
                        // Runs in finally so the busy screen is hidden whether or not the clear
                        // threw.
                        showBusyScreen(false);
                    } catch (Exception e) {
                        LOG.warn("Unable to close busy screen", e);
                    }
                }

                LOG.info("Show instruction screen for induce DTC");
                getHookupHelper().showGeneralHookupScreen("G2480575");
                // The instruction screen and the old run's objects must be gone before
                // startTransmissionClutchLeakTest sets up the signal provider and receivers again.
                transmissionIntructionScreen.closeScreen();
                cleanUpObjectsBeforeRetest();
                // Restart the leak test when DTCs are set for a failed IO Control
                startTransmissionClutchLeakTest();
                return true;
            } else if (bStopApp) {
                stopCommsSession();
                return true;
            }

        }
        return false;
    }
    /**
     * Register required command receivers.
     */
    private void registerCommandReceivers() {
        // Both receivers get this instance so recording and acquisition commands reach this test.
        TransmissionClutchAcquisitionCntrlCmdReceiver daqControlReceiver = new TransmissionClutchAcquisitionCntrlCmdReceiver(this);
        CommandUtil.registerReceiver(AcquisitionControlCommandReceiver.class, daqControlReceiver);

        TransmissionClutchRecordingDataCommandReceiver recordingCommandReceiver
                = new TransmissionClutchRecordingDataCommandReceiver<TransmissionClutchTest10r60Impl>(this);
        CommandUtil.registerReceiver(RecordingCommandReceiver.class, recordingCommandReceiver);
    }

    /**
     * @param expMessage - info message for counter measure
     */
    public void logAuthorLogInfo(String expMessage) {
        // Any failure to reach the complex tool application is only written to the local log, so
        // callers never see an exception from author logging.
        try {
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);
        } catch (ComplexToolException e) {
            LOG.error("TransmissionClutchTest10R60: unable to get complex tool application", e);
        }
    }

    /**
     * @param expMessage - error message for counter measure
     * @param exp -Exception for counter measure
     */
    public void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            LOG.error("TransmissionClutchTest10R60: unable to get complex tool application", e);
        }
    }    
    
    /**
     * This method is used to start/launch the application.
     *
     * @throws VehicleCommsException when a comms error occurs.
     * @throws FdtCommsException when there is a CDF related exception.
     * @throws TopologyDataException when there is a topology related
     * exception.
     */
    public void startApp() throws VehicleCommsException, FdtCommsException, TopologyDataException {
        LOG.info("AuthorLogUtil : appClearCurrentStatus called");
        // Clears any status left from an earlier run before the busy screen opens.
        AuthorLogUtil.appClearCurrentStatus(getApplication());
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        LOG.info("Testing the build ::: TransmissionClutchLeakTest app started");
        logAuthorLogInfo("TransmissionClutchLeakTest 10R60: TransmissionClutchLeakTest 10R60 Tool has started.");
        transmissionClutchView = TransmissionClutch10r60ApplicationView.getSingleton();

        // The receivers must be in place before the screens open, as the instruction and
        // precondition screens send commands back to this object.
        registerCommandReceiver();
        registerReadDidCommandReceiver();
        registerPerformSignalCommandReceiver();
        registerResultDataUpdateCommandReceiver();

        // check for vehicle type
        determineVehicleType();
        if (!Common.checkFakeConnection()) {
            // read all DTC and get the transformed codes
            readDTC();
        }
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        transmissionIntructionScreen = new TransmissionIntructionScreen(this);
        transmissionIntructionScreen.showScreen();
        // Blocks until the instruction screen's thread ends; the screen's handling may set
        // bStopApp, which decides the branch below.
        transmissionIntructionScreen.waitForThread();
        if (!bStopApp) {
            handleTftRangeExceeds();
        } else {
            showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
            stopApp();
        }
    }
      /**
     * Reads all DTC and gets the transformed codes
     */
    private static void readDTC() throws VehicleCommsException, TopologyDataException {
        LOG.info("Start reading DTC");
        final VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
        // Reads the DTCs of every module into the virtual network, then copies them into the
        // vehicle's data so the list below can be walked.
        VirtualNetwork.getInstance().readAllDtc();
        VirtualNetworkHelper.copyDTCsToEvisData(vehicleData, VirtualNetwork.getInstance());
        for (DTC dtc : vehicleData.getEvisData().getDTCList().getDTCs()) {
            dtcTransformCheck(dtc);
        }
    }

    /**
     * Checks if the DTC matches the specific dtc codes and logs a match
     */
    private static void dtcTransformCheck(DTC dtc) {

        // Entries whose id is "No Response" are skipped; every other transformed code that is in
        // the list is logged, and nothing else is changed.
        if (!dtc.getDTCId().equals("No Response")) {
            final List<String> dtcCodes = new ArrayList<>(Arrays.asList("P751", "P752", "P756", "P757", "P761", "P762", "P766", "P767", "P771", "P772",
                    "P2700", "P2701", "P2702", "P2703", "P2704", "P2705", "P2707", "P2708", "P729", "P731", "P732",
                    "P733", "P734", "P735", "P736", "P076F", "P07D9", "P07F6", "P07F7"));
            if (dtcCodes.contains(dtc.getDTCTransform())) {
                final String LogMsg = "DTC Condition Satisfied with the given DTC: " + dtc.getDTCTransform();
                LOG.info(LogMsg);
            }
        }
    }
    
     /**
     * * This method is called to compare TFT value with user selected values
     */
    private void handleTftRangeExceeds() {

        // Show busy screen 
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        // readTFT can stop the app on a cancelled device-loss dialog, which sets bStopApp, so the
        // check right after it ends here before any parse.
        String tft = readTFT();
        if (bStopApp) {
            return;
        }
        boolean tftResult = false;
        String option = transmissionClutchView.getPreconditionOption();
        if (option != null && !option.isEmpty() && tft != null && !tft.trim().isEmpty()) {
            // Only the "35" precondition option is checked against an upper limit: with option
            // "35", a TFT of "60" shows the warning and reselection, while "40" starts the test;
            // option "50" always starts the test here.
            if (option.equals("35") && Integer.parseInt(tft) > 49) {
                tftResult = true;
            }
        }
        // close the busy screen after precondition values check
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        if (tftResult) {
            SimplePopupRunnable.showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
                    new String[] {
                        Translator.getMessage("transmission.fluid.temperature.exeeds.message")
            },
                    "fdt.ok", true);
            preconditionSelectionScreen = new PreconditionSelectionScreen(this);
            preconditionSelectionScreen.showScreen();
            preconditionSelectionScreen.waitForThread();
            // Calls itself after the user picks again, so the TFT is reread and checked with the
            // new option until it is in range or the app stops.
            handleTftRangeExceeds();
        } else {
            try {
                startTransmissionClutchLeakTest();
            } catch (Exception e) {
                LOG.error("Exception occured while starting startTransmissionClutchLeakTest ", e);
                logAuthorErrorLogSnapshot("Exception occured while starting startTransmissionClutchLeakTest ", e);
            }
        }
    }    

    /**
     * Start the leak test. When restarting after a failed IO Control with
     * induced DTCs, the objects of the previous run are cleaned up first.
     *
     * @throws FdtCommsException
     */
    public void startTransmissionClutchLeakTest() throws FdtCommsException {

        // On a restart with induced DTCs on a spark-advance vehicle, the flag is cleared first so
        // this cleanup runs only once per restart.
        if (vehicleIdentified() && isVehicleSupportInduceDtc && transmissionIntructionScreen != null) {
            isVehicleSupportInduceDtc = false;
            transmissionIntructionScreen.closeScreen();
            cleanUpObjectsBeforeRetest();
        }

        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        logAuthorLogInfo("TransmissionClutchLeakTest 10R60 Tool has started.");
        // Listener registration, signal provider and converters are set up in this order because
        // loadConverters reads the provider's signals and PVT signal.
        registerToolChangeListener();
        // create signal provider
        createSignalProvider();
        loadConverters();
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

        // The baton is only acquired when the current owner is a different application from the
        // one whose id is checked; if acquisition fails the listener is marked lock-free and the
        // test does not start.
        BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
        applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        if (batonOwner != null && batonOwner.getApplication() != null
                && !batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2526938")) {
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                return;
            } else {
                applicationBatonListener.setLockFreeStatus(false);
            }
        }
        
        // perform DID check before launching tool
        performDidCheckBeforeToolLaunch();
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        // Blocks on the park precondition screen, and only once it returns are the precondition
        // results, IO control result type and output maps saved to vehicle history.
        if (!respondedDidList.isEmpty() && !Common.checkFakeConnection()) {
            vehicleInParkPreConditionScreen = new VehicleInParkPreConditionScreen(this);
            vehicleInParkPreConditionScreen.showScreen();
            vehicleInParkPreConditionScreen.waitForThread();
            transmissionClutchResultsLogger.saveToVehicleHistoryResult(preconditionResultsArray,
                    getTransmissionClutchLeakTestIOControl().getIOControlVHResultType(), testTypeOption, outputForHistory, outputCalculationValue);
        }
    }

    private void performDidCheckBeforeToolLaunch() throws FdtCommsException {
        // Repeated puts on each run overwrite the same keys; on a spark-advance vehicle 0x116B
        // replaces 0x1E1A, in step with getDidList.
        DID_NAMES.put(0xF40C, "0xF40C,RPM");
        DID_NAMES.put(0x1E1A, "0x1E1A,LINEDSD");
        DID_NAMES.put(0x308, "0x0308,RPM_DSD");
        DID_NAMES.put(0x1E53, "0x1E53,SSA_AMP");
        DID_NAMES.put(0x1E54, "0x1E54,SSB_AMP");
        DID_NAMES.put(0x1E55, "0x1E55,SSC_AMP");
        DID_NAMES.put(0x1E56, "0x1E56,SSD_AMP");
        DID_NAMES.put(0x1E58, "0x1E58,SSE_AMP");
        DID_NAMES.put(0x1808, "0x1808,SSF_AMP");
        DID_NAMES.put(0x1E23, "0x1E23,TR_CORRECTED");
        DID_NAMES.put(0x1E1C, "0x1E1C,TFT");
        if (getVehicleLineForSpark()) {
            DID_NAMES.put(0x116B, "0x116B,SPARK_ADV");
            DID_NAMES.remove(0x1E1A);
        }
        signalDescription.put(0xF40C, "Engine RPM");
        signalDescription.put(0x308, "Desired Engine Speed");
        signalDescription.put(0x1E1A, "Commanded Transmission Main Line Pressure");
        signalDescription.put(0x1E53, "Shift Solenoid A (SSA) Commanded Current");
        signalDescription.put(0x1E54, "Shift Solenoid B (SSB) Commanded Current");
        signalDescription.put(0x1E55, "Shift Solenoid C (SSC) Commanded Current");
        signalDescription.put(0x1E56, "Shift Solenoid D (SSD) Commanded Current");
        signalDescription.put(0x1E58, "Shift Solenoid E (SSE) Commanded Current");
        signalDescription.put(0x1808, "Shift Solenoid F (SSF) Commanded Current");
        signalDescription.put(0x1E23, "Transmission Range (TR) Sensor Position - Corrected");
        signalDescription.put(0x1E1C, "Raw Transmission Fluid Temperature (TFT)");
        if (getVehicleLineForSpark()) {
            signalDescription.put(0x116B, "Commanded SPARK ADV Signal");
            signalDescription.remove(0x1E1A);
        }
        // The ping runs only with a VCI device connected; each DID that lands in
        // negativeDidSetVerify needs an entry in DID_NAMES, because its name is read without a
        // null check.
        if (Common.checkVciDeviceConnection()) {
            for (int nodeaddress : moduleNodeAdressList) {
                checkPingDidTests(nodeaddress);
            }

            if (!negativeDidSetVerify.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                for (Integer negativeDid : negativeDidSetVerify) {
                    // Turns "0xF40C,RPM" into "0xF40C : RPM"; the names are joined with tabs into
                    // one author-log line.
                    final String didNameId = DID_NAMES.get(negativeDid).replaceFirst(",", " : ");
                    sb.append(didNameId);
                    sb.append("\t");
                }
                logAuthorLogInfoForDids(new NegativeResponsesException("Negative Responses received in read PID", null), sb.toString());

            }
        }

    }
    
    /**
     * To get the VL variable value
     */
    public String getVehicleLine() {
        // Empty until determineVehicleType has run.
        return this.vehicleLine;
    }
    
    /**
     * @param e - generic exception
     */
    private void logAuthorLogInfoForDids(Exception e, String message) {
        try {
            // Writes the DID names to the author log and also stores one application error of
            // medium severity under the PID group subtype.
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(),
                    "Pids Received Negative Response: " + message);
            AuthorLogUtil.storeApplicationError(getComplexToolApplication().getApplication(), e, ApplicationState.APP_ERROR,
                    Severity.MEDIUM, ApplicationStateSubtype.PID_GROUP);
        } catch (ComplexToolException e1) {
            LOG.error("unable to get complex tool application", e1);
        }
    }
    
    /**
     * checkForResponses returns the DIDs of the list it was given that did not answer. The test
     * DIDs are read from the given address and 0x308 from PCM_NODE, and any DID missing from the
     * first pass is read once more; only DIDs that fail both reads go into negativeDidSetVerify.
     * Responses from either pass are added to respondedDidList.
     */
    private void checkPingDidTests(final int moduleNodeAdress) {

        List<Integer> didList = new ArrayList<>();
        List<Integer> negativeDidList = new ArrayList<>();
        negativeDidList.addAll(checkForResponses(getDidList(),moduleNodeAdress));
        // didList is a new list that checkForResponses changes in place, so after this call it
        // still holds 0x308 only when 0x308 did not answer, and the retry below reads just that
        // DID.
        didList.add(0x308);
        negativeDidList.addAll(checkForResponses(didList,PCM_NODE));
        if (!negativeDidList.isEmpty()) {

            if (negativeDidList.contains(0x308)) {
                negativeDidSetVerify.addAll(checkForResponses(didList,PCM_NODE));
                // 0x308 is dropped here because it belongs to PCM_NODE and has already been
                // retried, while the rest are retried on the module's own address.
                negativeDidList.remove(Integer.valueOf(0x308));
            }
            negativeDidSetVerify.addAll(checkForResponses(negativeDidList,moduleNodeAdress));

        }
    }

     @SuppressFBWarnings("SSD_DO_NOT_USE_INSTANCE_LOCK_ON_SHARED_STATIC_DATA")
    private synchronized List<Integer> checkForResponses(List<Integer> didList, int moduleNodeAdress) {
        try {
            moduleController = getModuleController(moduleNodeAdress);
            readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
            if (readDataIDs.isEmpty()) {
                return didList;
            }
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                setRespondedDidList(response, didList);
            }
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
        }
        return didList;
    }
    
    private void setRespondedDidList(final KeyedDataResponse<Did, DidValue> response, final List<Integer> didList) {
        try {
            // Responses that are null or have no data keys are ignored, and any exception while
            // matching is logged so the remaining responses are still processed.
            if (response != null && response.getDataKeys() != null) {
                addDidToRespondedDidList(response, didList);
            }
        } catch (Exception e) {
            LOG.error("TransmissionClutchLeakTest 10R60 : validateKeyedDataResponse failed", e);
            logAuthorErrorLogSnapshot("TransmissionClutchLeakTest 10R60: validateKeyedDataResponse failed", e);
        }

    }
    
    /**
     * To verify the whether took place all the recordings
     * @param recordingFail
     */
    public void setRecordingFail(boolean recordingFail) {
        // Set by checkRecordingMetaFilesSignals when the recording did not produce the expected
        // files.
        this.isRecordingFail = recordingFail;
    }
    
    private void addDidToRespondedDidList(final KeyedDataResponse<Did, DidValue> response, final List<Integer> didList) {

        // Each DID that answered moves from didList to respondedDidList; a number not in didList
        // is skipped, so a repeated key moves only once.
        for (Did did : response.getDataKeys()) {
            if (did != null && didList.contains(did.getNumber())) {
                final int index = didList.indexOf(did.getNumber());
                respondedDidList.add(didList.remove(index));
            }
        }

    }
    
     /**
      * Returns a new, modifiable list on each call, which checkForResponses needs, since it
      * removes entries; the spark-advance variant swaps 0x1E1A for 0x116B.
      */
     private List<Integer> getDidList() {
       final List<Integer> didList;
        if (getVehicleLineForSpark()) {
            didList = new ArrayList<>(Arrays.asList(0xF40C, 0x1E53, 0x1E54, 0x1E55, 0x1E56, 0x1E58, 0x1808, 0x1E23, 0x1E1C, 0x116B));
        } else {
            didList = new ArrayList<>(Arrays.asList(0xF40C, 0x1E53, 0x1E54, 0x1E55, 0x1E56, 0x1E58, 0x1808, 0x1E23, 0x1E1C, 0x1E1A));
        }
        return didList;
    }
     
    private void loadConverters() {

        // Needs signalProvider already built; createSignalProvider leaves it unset when no
        // application is available.
        ListWrapper<Converter<?>> converterList = new ListWrapper<Converter<?>>(new ArrayList<Converter<?>>(signalProvider.getSignals().size()));

        for (Signal signal : signalProvider.getSignals().values()) {

            // A cached converter is reused; otherwise one is fetched and cached, so a later run in
            // the same session skips the lookup until the cache is cleared.
            if (converterCache.get(signal.getSignalId()) != null) {
                LOG.debug("Loading converter from cache {}", (signal.getSignalId()));
                converterList.add(converterCache.get(signal.getSignalId()));
                continue;
            }
            try {
                Converter<?> converter = GenericConverterProvider.getConverter(signal, getApplication());
                converterList.add(converter);
                converterCache.put(signal.getSignalId(), converter);
            } catch (MdlServiceException me) {
                LOG.error(me.getMessage(), me);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                        "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
                AuthorLogUtil.storeApplicationError(getApplication(), me, ApplicationState.DATA_ERROR, Severity.MEDIUM,
                        ApplicationStateSubtype.MDL2);

            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                logAuthorErrorLogSnapshot(e.getMessage(), e);
            }

        }
        try {
            // The PVT signal's converter is built separately through getVcmmConverter and put only
            // into the cache; any failure becomes a RuntimeException that leaves
            // startTransmissionClutchLeakTest.
            converterCache.put(getSignalProvider().getPvtSignal().getSignalId(), getVcmmConverter(getSignalProvider().getPvtSignal()));
        } catch (MdlServiceException | FdtCommsException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Method to build converter from the signal subfield in the vehicle domain.
     *
     * @param signal
     * @return converter
     * @throws MdlServiceException
     * @throws FdtCommsException
     */
    public Converter<?> getVcmmConverter(Signal signal) throws MdlServiceException, FdtCommsException {

        LOG.debug("Loading Converter from vehicle domain");
        // The wrapper pairs the signal's vehicle-domain subfield with a units converter, and the
        // GenericSignal keeps the original signal as its naked signal.
        GenericSignal genericSignal = new GenericSignal(signal.getNodeAddress(), signal.getSignalId(), signal.getName(), signal.getLsb(),
                signal.getMsb(), null);

        ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
        Subfield vehicleDomainSubfieldForSignal = service.getSignalSubfield(signal, getApplication());

        // A missing subfield is both author-logged and thrown, so loadConverters gets a checked
        // MdlServiceException to wrap.
        if (vehicleDomainSubfieldForSignal == null) {
            logAuthorErrorLogSnapshot("Unable to get signal converter for :",
                    new MdlServiceException("Unable to get signal converter for :" + signal.getSignalId()));
            throw new MdlServiceException("Unable to get signal converter for :" + signal.getSignalId());
        }

        // The units converter is always built from the provider's PVT signal, not from the signal
        // argument, and targets kPa in both unit systems.
        UnitsConverter unitCnv = new UnitsConverter(signalProvider.getPvtSignal(), getApplication());
        unitCnv.setTargetMdxUnit(Units.KPA);
        unitCnv.setTargetUnit(Units.KPA);
        genericSignal.setNakedSignal(signal);
        return new GenericConverterWrapper(vehicleDomainSubfieldForSignal, unitCnv, genericSignal);
    }

    /**
     * Method to create signal provider.
     *
     */
    private void createSignalProvider() {
        Application application = checkApplication();
        // Without an application nothing is built, leaving signalProvider null and
        // moduleNodeAdressList empty, so no DIDs are pinged.
        if (application != null) {
            pvtOperations = new PvtOperations(this, null);
            // Added once per run; cleanUpObjectsBeforeRetest clears the list so a restart does not
            // ping PCM_NODE twice.
            moduleNodeAdressList.add(PCM_NODE);          
            signalProvider = new TransmissionClutchLeakTest10r60SignalProviderImpl(this, getModuleAddress(), application, pvtOperations);
            
        }
    }

    private Application checkApplication() {
        Application application = null;
        try {
            // A ComplexToolException is only logged, and null is returned.
            application = getComplexToolApplication().getApplication();
            LOG.info("Application exists, continue the test");
        } catch (ComplexToolException e) {
            LOG.error("Unable to get the application!" + e);
        }
        return application;
    }

    /**
     * Registers this object as a tool change listener.
     */
    private void registerToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Registers so that toolChangeNotification and toolReleaseResourceNotification are
                // called on this object; deregisterToolChangeListener undoes it.
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
            logAuthorErrorLogSnapshot("Failed to call RegisterToolChangeListener!", e);
        }
    }

     /**
     * Clean up the Hashmap objects and Realted objects before restarting the
     * test after IO Control failure
     */
    public void cleanUpObjectsBeforeRetest() {
        // The signal processor is stopped before its objects are cleared, so its reader stops
        // before its data goes away.
        if (processTransmissionClutchSignals != null) {
            processTransmissionClutchSignals.stop();
            processTransmissionClutchSignals.clearObjects();
        }

        if (respondedDidList != null && !respondedDidList.isEmpty()) {
            respondedDidList.clear();
        }
        moduleNodeAdressList.clear();

        if (converterCache != null && !converterCache.isEmpty()) {
            converterCache.clear();
        }
        // Rapid-rate node addresses and packets are cleared so the next getSignalDetails and
        // startDataAcquisition start from empty lists.
        getRapidRateNodeAdds().clear();
        getRapidRatePackets().clear();
        deregisterToolChangeListener();
    }

     /**
     * Deregister as the change listener.
     */
    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }
    /**
     * Deregister all command receivers.
     */
    private void deregisterCommandReceiver() {
        // Pairs with registerCommandReceiver except for the recording-failed receiver, which
        // deregisterReadDidCommandReceiver removes.
        CommandUtil.deregisterReceiver(TransmissionClutchCircuitCommandReceiver.class);
        CommandUtil.deregisterReceiver(TransmissionClutchLeakTestRestartCommandReceiver.class);

    }
    /**
     * deregisterPerformSignalCommandReceiver
     */
    private void deregisterPerformSignalCommandReceiver() {
        CommandUtil.deregisterReceiver(ProcessSignalTransmissionClutchCommandReceiver.class);
    }
    /**
     * deregisterReadDidCommandReceiver
     */
    private void deregisterReadDidCommandReceiver() {
        CommandUtil.deregisterReceiver(ReadDidAndUpdateValueCommandReceiver.class);
        CommandUtil.deregisterReceiver(TransmissionClutchRecordingFailedCommandReceiver.class);
    }

    /**
     * deregisterRecordingCommandReceiver
     */
    private void deregisterRecordingCommandReceiver() {
        CommandUtil.deregisterReceiver(AcquisitionControlCommandReceiver.class);
        CommandUtil.deregisterReceiver(RecordingCommandReceiver.class);
    }
    /**
     * deregisterResultDataUpdateCommandReceiver
     */
    private void deregisterResultDataUpdateCommandReceiver() {
        CommandUtil.deregisterReceiver(ResultDataUpdateCommandReceiver.class);
    }
    /**
     * Validation method for Transmission Clutch Leak Detection Hidden tool. 
     * Method has been added to Validate vehicle is SPARK Spark Advance enabled vehicle.
     */    
    public boolean vehicleIdentified() {
        // Same flag as getVehicleLineForSpark; set in determineVehicleType.
        return isVehicleLineForSpark;
    }    

    /**
     * readTFT
     *
     * @return Converted value of 0x1E1C PID
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    private String readTFT() {

        // A single space is returned when the read fails; callers test it with trim().isEmpty().
        String convertedValue = " ";

        try {
            moduleController = getModuleController(getModuleAddress());

            // The read and conversion of the TFT DID are left to TransmissionClutchCommonUtils;
            // this method adds the device-loss handling around it.
            convertedValue = TransmissionClutchCommonUtils.readTFT(moduleController, this);
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
            showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
            // Only a J2534Exception cause offers Retry or Cancel; Retry calls this method again,
            // and Cancel stops the app, which sets bStopApp for the caller. Any other comms error
            // just returns the blank value.
            if (e1.getCause() instanceof J2534Exception) {
                if (handleDeviceLoss(e1) == DeviceHandlingResponse.OK_RETRY) {
                    LOG.info("TransmissionClutchLeakTest : User clicked Retry on Vehicle Communication Device not Detected popup to read 0x1E1C");
                    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                    convertedValue = readTFT();
                    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                } else {
                    convertedValue = " ";
                    LOG.info(CANCEL_LOG);
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                    stopApp();
                    getComplexToolApplication().stopAll();
                }
            }
        }
        return convertedValue;
    }
    
      /**
     * Set IO Control flag to indiaate IO control status
     *
     * @param failed flag indicating result of IO Control
     */
    public void setIOcontrolFailed(boolean failed) {
            // Only the first call flips vehicleHistoryAdded; ioControlfailed takes the latest
            // value on every call.
            if (!vehicleHistoryAdded) {
                LOG.info("Calling transmissionClutchResultsLogger -to save failure sceanrio");            
                vehicleHistoryAdded = true;            
            }
            ioControlfailed = failed;
    }

    /**
     * This method sets the flag that indicates if DTCs need to be cleared
     *
     * @param isVehicleSupportInduceDtc flag to indicate if DTCs need to be
     * cleared
     */
    public void setVehicleSupportInduceDtc(boolean isVehicleSupportInduceDtc) {
        this.isVehicleSupportInduceDtc = isVehicleSupportInduceDtc;
    }

    /**
     * @return TransmissionClutchLeakTest10r60IOControl
     */
    public TransmissionClutchLeakTest10r60IOControl getTransmissionClutchLeakTestIOControl() {
        // Created lazily with this and the helper; clearObjects sets it to null, so the next call
        // builds a new one.
        if (transmissionClutchLeakTestIOControl == null) {
            transmissionClutchLeakTestIOControl = new TransmissionClutchLeakTest10r60IOControl(this, helper);
        }
        return transmissionClutchLeakTestIOControl;
    }

    public int getModuleAddress() {
        return PCM_NODE;
    }
     /**
     * @return TransmissionmClutchLeakTest10r60RecordingLoader
     */
    public TransmissionmClutchLeakTest10r60RecordingLoader getRecordingLoader() {
        return recordingLoader;
    }

    /**
     * Determine the Vehicle Type based on the retrieved VehicleLine
     */
    public void determineVehicleType() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Reads the vehicle line once per start; the flags set below are only ever set to true in
        // this class.
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
        vehicleLine = vehicleData.getVehicle().getFeatures().getVehicleLine();        
        // Five vehicle-line codes set their vehicle flag; three also set the spark-advance flag,
        // one unconditionally and two from helper or common-utility checks against PCM_NODE, and
        // the rest leave every flag false.
        switch (vehicleLine) {
        case "VLFG":
            // Ranger
            isRanger = true;
            break;
        case "VLRD":
            // Ranger V2
            isRanger = true;            
            isVehicleLineForSpark = helper.isRangerSparkAdvEnabled(getModuleAddress(), this);
            LOG.info("isVehicleLineForSpark for VLRD :" + isVehicleLineForSpark);
            isRangerRPMEnabled = helper.isRangerRPMEnabled(getModuleAddress(), this);
            LOG.info("isRangerRPMEnabled for VLRD :" + isRangerRPMEnabled);            
            isRangerV2RPMEnabled = helper.isRangerV2RPMEnabled(getModuleAddress(), this);
            LOG.info("isRangerV2RPMEnabled for VLRD :" + isRangerV2RPMEnabled);            
            break;
        case "VLTV":
            // Aviator
            isAviator = true;
            break;
        case "VLTW":
            // Explorer
            isExplorer = true;
            isVehicleLineForSpark = true;
            isExplorerU625Enabled = helper.isExplorerU625Enabled(getModuleAddress(), this);
            LOG.info("isExplorerU625Enabled for VLTW :" + isExplorerU625Enabled);                        
            break;
        case "VLG1":
            // Bronco
            isBronco = true;
            isVehicleLineForSpark = TransmissionClutchCommonUtils.isSparkAdvEnableForU725(getModuleAddress(), this);            
            LOG.info("isVehicleLineForSpark for VLG1 U725 :" + isVehicleLineForSpark);            
            isBroncoU725 = helper.isBroncoU725(getModuleAddress(), this);
            LOG.info("isBroncoU725 for VLG1 :" + isBroncoU725);             
            break;
        case "VLZG":
            // Mustang
            isMustang = true;
            break;
        default:            
            LOG.info("VehicleLine for this vehicle: {}", vehicleLine);
            break;
        }
        LOG.info("VehicleLine for this vehicle :" + vehicleLine);

    }    
    /**
     * Register the ResultDataUpdateCommandReceiver as observer
     *
     */
    private void registerResultDataUpdateCommandReceiver() {
        CommandUtil.registerReceiver(ResultDataUpdateCommandReceiver.class, this);
    }

    /**
     * registerPerformSignalCommandReceiver
     *
     */    
    private void registerPerformSignalCommandReceiver() {
        CommandUtil.registerReceiver(ProcessSignalTransmissionClutchCommandReceiver.class, this);
    }
    /**
     * Register the command receiver
     *
     */
    private void registerCommandReceiver() {
        // Registers this instance for three command types; the matching deregistrations are split
        // across deregisterCommandReceiver and deregisterReadDidCommandReceiver.
        CommandUtil.registerReceiver(TransmissionClutchCircuitCommandReceiver.class, this);
        CommandUtil.registerReceiver(TransmissionClutchLeakTestRestartCommandReceiver.class, this);
        CommandUtil.registerReceiver(TransmissionClutchRecordingFailedCommandReceiver.class, this);
    }
    /**
     * Register the command receiver
     *
     */
    private void registerReadDidCommandReceiver() {
        CommandUtil.registerReceiver(ReadDidAndUpdateValueCommandReceiver.class, this);
    }
    
     /**
     * @param bShow - to show busy screen
     * @param title - busyscreen title
     * @param displayValue - busyscreen message
     */
    public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {
        // Runs on the display thread and waits for it; the state check also runs there, so
        // overlapping calls from worker threads are handled in order.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // A call matching the current state does nothing, so a repeated hide with null
                // title and message is harmless.
                if (bShow != bBusyScreenShowFlag) {
                    if (bShow) {
                        busyScreen = new BusyScreen(getComplexToolApplication());
                        busyScreen.showBusyScreen(Translator.getMessage(title), Translator.getMessage(displayValue));
                    } else {
                        busyScreen.closeBusyScreen();
                        busyScreen = null;
                    }

                    bBusyScreenShowFlag = bShow;
                }
            }
        });
    }
     /**
     * @param bShow - boolean value to show busy screen
     */
    void showBusyScreen(boolean bShow) {
        // Same toggle as the three-argument form with the default title and message, but run on
        // the calling thread rather than through syncExec.
        if (bShow != bBusyScreenShowFlag) {
            if (bShow) {
                busyScreen = new BusyScreen(getComplexToolApplication());
                busyScreen.showBusyScreen(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), Translator.getMessage(PLEASE_WAIT));
            } else {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }
            bBusyScreenShowFlag = bShow;
        }
    }
    /**
     * This method is used to stop the application.
     */
    public void stopApp() {        
        // Receivers are removed first so that no new command reaches a test being torn down.
        deregisterCommandReceiver();
        deregisterRecordingCommandReceiver();
        // The stop flag is set early, so loops and screens that check it stop while the rest of
        // the teardown runs.
        bStopApp = true;
        deregisterReadDidCommandReceiver();
        deregisterPerformSignalCommandReceiver();
        deregisterResultDataUpdateCommandReceiver();
        deregisterToolChangeListener();
        // Comms, VCMM, probe, recording and baton teardown only happen on a real connection;
        // object cleanup below runs in both cases.
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
            clearModuleControllerList();
            VcmmManager.getInstance().unRegisterVcmmListener();
            if (helper != null) {
                helper.deregisterForProbeChangeNotification();
            }
            if (applicationBatonListener != null) {
                applicationBatonListener.setLockFreeStatus(true);
            }
            if (processTransmissionClutchSignals != null) {
                processTransmissionClutchSignals.stop();
            }
            if (recordingLoader != null && recordingLoader.getRecordingLoaderWorker() != null) {
                recordingLoader.getRecordingLoaderWorker().stop();
            }
            if (helper != null && helper.getRecordingOrchestrator() != null) {
                helper.getRecordingOrchestrator().stopRecordingOrchestrator();
            }
        }
        clearObjects();
        LOG.info("TransmissionClutchLeakTest 10R60 app stopped");
        logAuthorLogInfo("TransmissionClutchLeakTest 10R60 app stopped");
    }
     /**
     * This method used to clean up all the objects
     */
    private void clearObjects() {
        // Stops and clears the signal processor, DID lists and converters first, then drops the
        // remaining objects. getHookupHelper, getConfigHelper, getKsmService and
        // getTransmissionClutchLeakTestIOControl can rebuild theirs later, while helper and
        // recordingLoader are only created in the constructor.
        cleanUpObjectsBeforeRetest();
        if (pvtOperations != null) {
            pvtOperations.clearObjects();
        }

        if (processTransmissionClutchSignals != null) {
            processTransmissionClutchSignals.clearObjects();
        }
        processTransmissionClutchSignals = null;

        if (recordingLoader != null) {
            recordingLoader.clearObjects();
        }
        recordingLoader = null;
        transmissionClutchView = null;

        if (transmissionClutchLeakTestIOControl != null) {
            transmissionClutchLeakTestIOControl.clearObjects();
        }
        transmissionClutchLeakTestIOControl = null;

        if (hookupPopup != null) {
            hookupPopup.clearObjects();
        }
        hookupPopup = null;

        if (stream != null) {
            stream.clear();
        }
        // Clean up the RecordingOrchestrator
        if (helper != null && helper.getRecordingOrchestrator() != null) {
            // The helper's orchestrator is cleared before the helper itself; helper.clearObjects
            // runs only when an orchestrator exists.
            helper.getRecordingOrchestrator().clearObjects();
            helper.clearObjects();
        }
        helper = null;

        if (transmissionIntructionScreen != null) {
            transmissionIntructionScreen.clearObjects();
        }
        transmissionIntructionScreen = null;
        preconditionSelectionScreen = null;

        if (vehicleInParkPreConditionScreen != null) {
            // Ends the screen startTransmissionClutchLeakTest waits on, so the tool's run ends too.
            vehicleInParkPreConditionScreen.closeScreen();
            vehicleInParkPreConditionScreen.clearObjects();
        }
        vehicleInParkPreConditionScreen = null;

        if (resultScreen != null) {
            resultScreen.clearObjects();
        }
        resultScreen = null;

        recordingLoader = null;
        keyStateManager = null;
        if (configHelper != null) {
            configHelper.clearObjects();
        }
        configHelper = null;
        converterCache.clear();
    }
    /**
     * @param signalId fetch the signal 
     */
    public Converter<?> getConverter(String signalId) {

        // Returns the cached converter whose key equals signalId, or null when none matches or the
        // cache was cleared.
        Iterator<Entry<String, Converter<?>>> converterListIterator = converterCache.entrySet().iterator();

        while (converterListIterator.hasNext()) {
            Entry<String, Converter<?>> converter = converterListIterator.next();
            if (converter.getKey().equals(signalId)) {
                return converter.getValue();
            }
        }
        return null;
    }
    /**
     * create comm session
     */
    public void createSession(Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException {
        // The pre-trigger duration comes from the current live display config and is passed to the
        // session in seconds.
        LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        int preTriggerTimeSec = ldConfig.getPreTriggerDuration();
        // Adds the PVT signal to the measured signals; processIoControl clears this list first, so
        // repeated runs do not stack entries.
        measurementSignals.add(signalProvider.getPvtSignal());
        
        int streamBufferSize = getConfigHelper().calculateStreamBufferSize();
        // Uses the rapid-rate packets filled by startDataAcquisition, so they must be added before
        // this call.
        session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                new Time(preTriggerTimeSec, TimeUnit.SECONDS), streamBufferSize, transmissionModes, false,
                getMeasurementSignals(), getSignalConfigMap());
        
        // VCMM capture settings are applied after the session exists, from the same live display
        // config.
        getConfigHelper().setupVcmmCaptureSettings(ldConfig);
    }

    public ConfigHelper getConfigHelper() {
        // Created on first use and set to null by clearObjects, so it is rebuilt on the next call.
        if (configHelper == null) {
            configHelper = new ConfigHelper(this);
        }
        return configHelper;
    }

    /**
     * Get boolean value on whether the vehicle is Ranger.
     *
     * @return Ranger vehicle True/False.
     */
    public boolean getIsRanger() {
        return this.isRanger;
    }

    /**
     * Get boolean value on whether the vehicle is Aviator.
     *
     * @return Aviator vehicle True/False.
     */
    public boolean getIsAviator() {
        return this.isAviator;
    }

    /**
     * Get boolean value on whether the vehicle is Explorer
     *
     * @return Explorer vehicle True/False.
     */
    public boolean getIsExplorer() {
        return this.isExplorer;
    }

    /**
     * Get boolean value on whether the vehicle is Explorer U625 Enabled
     *
     * @return Explorer vehicle True/False.
     */
    public boolean getIsExplorerU625Enabled() {
        return this.isExplorerU625Enabled;
    }

    /**
     * Get boolean value on whether the vehicle is Ranger RPM Enabled
     *
     * @return Ranger vehicle True/False.
     */
    public boolean getIsRangerRPMEnabled() {
        return isRangerRPMEnabled;
    }

    /**
     * Get boolean value on whether the vehicle is Ranger V2 RPM Enabled
     *
     * @return Ranger V2 vehicle True/False.
     */
    public boolean getIsRangerV2RPMEnabled() {
        return isRangerV2RPMEnabled;
    }

    /**
     * Get boolean value on whether the vehicle is Bronco.
     *
     * @return Bronco vehicle True/False.
     */
    public boolean getIsBronco() {
        return this.isBronco;
    }

    /**
     * Get boolean value on whether the vehicle is Bronco U725.
     *
     * @return Bronco U725 vehicle True/False.
     */
    public boolean getIsBroncoU725() {
        return this.isBroncoU725;
    }

    /**
     * Get boolean value on whether the vehicle is Mustang.
     *
     * @return Mustang vehicle True/False.
     */
    public boolean getIsMustang() {
        return this.isMustang;
    }

    /**
     * MMSignal which needs to be in the session for PVT
     */
    public List<MMSignal> getMeasurementSignals() {
        return measurementSignals;
    }

    public Module getModule() {
        // Looks up modules for PCM_NODE only and returns the first non-null one, or null when none
        // is found.
        List<Integer> addressList = new ArrayList<>();
        addressList.add(getModuleAddress());
        List<Module> modules = getModulesAndSystems().getModules(addressList);
        for (Module module : modules) {
            if (module != null) {
                return module;
            }
        }
        return null;
    }
    
     @Override
    public Module getModule(int moduleAddress) {
        // Same lookup as getModule() for the given address.
        List<Integer> addressList = new ArrayList<>();
        addressList.add(moduleAddress);
        List<Module> modules = getModulesAndSystems().getModules(addressList);
        for (Module module : modules) {
            if (module != null) {
                return module;
            }
        }
        return null;
    }
    
    public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
        // Needs helper and signalProvider set; the map is built from the PVT signal alone.
        return helper.createSignalConfigMap(signalProvider.getPvtSignal());
    }
    
    /**
     * @return signalProvider
     */
    public SignalProvider getSignalProvider() {
        return this.signalProvider;
    }
    /**
     * Gets the tool ids factory instance.
     * 
     * @return ObjectFactory object.
     */
    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }
    /**
     * Validation method for Transmission Clutch Leak Detection Hidden tool. Method
     * has been added to Validate vehicle is SPARK Spark Advance enabled vehicle.
     * 
     */
    public boolean getVehicleLineForSpark() {
        return isVehicleLineForSpark;
    }    
    
    /**
     * @return boolean
     */
    public boolean isValidBuildDate() {
        return isValidBuildDate;
    }
    
    /**
     *
     * @param outputCalculationValue
     */
    public void setOutputCalculationValue(Map<String, Double> outputCalculationValue) {
        // Replaces the whole result map; updateResultValue pushes whatever map is set here to the
        // view.
        this.outputCalculationValue = outputCalculationValue;
    }

    /**
     *
     * @param outputCalculationValue
     */
    public void setOutputCalculationValueForVH(Map<String, Double> outputCalculationValue) {
        this.outputForHistory = outputCalculationValue;

    }

    /**
     *
     * @param fileName
     */
    public void setRecordingFilesList(String fileName) {
        // Appends one file name; the list is only added to in this class and is used by
        // deleteLastRecordingFile.
        this.recordingFilesList.add(fileName);
    }
    /**
     *
     * @param bStopApp
     */
    public void setbStopApp(boolean bStopApp) {
        this.bStopApp = bStopApp;
    }
    
    /**
     * This method is used show exit popup and stops the application
     *
     * @param messages
     *
     */
    public void showExitPopup(String[] messages) {
        // Shows the exit popup first, then resets comms with a busy screen up, and ends every tool
        // run with stopAll.
        SimplePopupRunnable.showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), messages, "fdt.exit", true);
        logAuthorLogInfo("User clicked Exit");
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        resetCommsClean();
        showBusyScreen(false, null, null);
        getComplexToolApplication().stopAll();
    }
    
     /**
     * This method is to reset comms and clean up
     */
    public void resetCommsClean() {
        // Does nothing without a complex tool application; otherwise resets the connection and,
        // when a VCMM manager exists, shuts down its measurement device.
        if (getComplexToolApplication() != null) {
            resetConnection();
            VcmmManager vcmmManager = VcmmManager.getInstance();
            if (vcmmManager != null) {
                vcmmManager.deinitMeasurementDevice();
            }
        }
    }
    
      /**
     * This method is used show exit popup since recording failed and stops the
     * application
     *
     */
    public void stopTransmissionApp() {
        String[] messages;
        // A single translated message about the failed recording, shown through the exit popup.
        messages = new String[] {Translator.getMessage("transmission.clutch.recording.failed") };
        showExitPopup(messages);
    }
    
   /**
     * Handles a device loss or PVT probe error by letting the user retry or cancel.
     *
     * @param pvtError
     */
    public void handleDeviceError(boolean pvtError) {
        final HmiComplexToolApplication hmiComplexApp = (HmiComplexToolApplication) getComplexToolApplication();
        // The device-loss path runs only when pvtError is false and an application exists; every
        // other case takes the PVT probe path below.
        if (hmiComplexApp != null && !pvtError) {
            // Without a stored last exception there is nothing to handle, so the method returns
            // without a dialog.
            if (hmiComplexApp.getLastException() == null) {
                return;
            }
            DeviceHandlingResponse flg = handleDeviceLossDL(hmiComplexApp.getLastException());
            // The partial recording is deleted whichever button was pressed.
            deleteLastRecordingFile();
            if (flg == DeviceHandlingResponse.CANCEL || getComplexToolApplication().getCancelStatus()) {
                LOG.info(CANCEL_LOG);
                showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                getComplexToolApplication().stopAll();
            } else {
                LOG.info("User clicked retry");
                showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
                resetCommsClean();
                showBusyScreen(false, null, null);
                // Retry reruns processSignal after the comms reset, which takes the acquisition
                // branch again unless the user selection screen is open.
                processSignal();
            }

        } else {
            boolean retry = helper.checkProbeConnection(pvtOperations);
            deleteLastRecordingFile();
            if (retry) {
                LOG.info("User clicked retry on PVT probe Popup");                
                showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);  
                // Before a probe retry, the PVT error flag is set on the helper and the VCMM
                // listener, probe notification and comms session are torn down, so processSignal
                // starts them fresh.
                helper.setPVTError(true);
                VcmmManager.getInstance().unRegisterVcmmListener();
                helper.deregisterForProbeChangeNotification();
                stopCommsSession();
                showBusyScreen(false, null, null); 
                processSignal();

            } else {
                LOG.info(CANCEL_LOG);
                showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                resetCommsClean();
                showBusyScreen(false, null, null);
                getComplexToolApplication().stopAll();
            }
        }
    }
     
    /**
     * This method is used to delete the recording file from directory
     */
    public void deleteLastRecordingFile() {
        // Each recorded name is checked against every file in the working directory, and
        // helper.deleteRecFile decides which file matches.
        File recordingPath = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

        for (String fileName : recordingFilesList) {
            for (File file : recordingPath.listFiles()) {
                helper.deleteRecFile(fileName, file);
            }
        }
    }
    /**
     * Update CDF values with the result obtained
     *
     */
    public void updateResultValue() {
        LOG.info("Set CDF calculator aClutchLeakageRate and cvsAComaprison value");        
        // Pushes the calculated results into the view, then asks it to refresh its result data.
        transmissionClutchView.setResultValueMap(outputCalculationValue);
        transmissionClutchView.updateResultData();

    }    
    
     /**
     * Process signals aquired during the IO Control test
     */
    public boolean processSignal() {

        try {
            // If the user selection screen is not open, a new acquisition runs; otherwise the
            // chosen line-pressure test type is read from the view and calculated from the loaded
            // recordings.
            if (!helper.isUserselectionScreenOpened()) {
                logAuthorLogInfo("Brake - " + brake + " TFT - " + tft + " FootBrake - " + footBrake);
                showEngRunningPopup();
                helper.createRequiredObjects();
                // Records the current thread as mainThread, so closeThreads can interrupt this
                // run.
                setThread(Thread.currentThread());
                processIoControl();
            } else {
                testTypeOption = transmissionClutchView.getTestTypeOption();
                helper.handleLinePressureTestUserSelection(testTypeOption, respondedSignalList);
                handleCalculation(transmissionClutchView.getTestTypeOption());
            }

            VcmmManager.getInstance().unRegisterVcmmListener(); 
            if (helper != null) {
                helper.deregisterForProbeChangeNotification();
            }
            // The result screen is only shown after a run where IO control did not fail and no
            // stop was requested; it blocks until closed.
            if (!ioControlfailed && !bStopApp) {
                resultScreen = new ResultScreen(this);
                resultScreen.showScreen();
                resultScreen.waitForThread();
            }
            // The baton lock is released on every path that gets past the result screen.
            this.applicationBatonListener.setLockFreeStatus(true);

        } catch (FdtCommsException e) {
            LOG.error("Exception occured while starting startTransmissionClutchLeakTest", e);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
        }
        // Always returns false.
        return false;
    }
    /**
     *
     * @param mainThread
     */
    public void setThread(Thread mainThread) {
        this.mainThread = mainThread;
    }

    /**
     * Checks if KeyState Manager is to be enabled and therefore KeyState Wait
     * initiated.
     *
     * @return TRUE if enabled.
     */
    protected boolean isEnabled() {
        // When the system property keystate.complextools.override is "true", processIoControl
        // skips data acquisition.
        return Boolean.parseBoolean(System
                .getProperty("keystate.complextools.override", "false"));
    }

   /**
     * getRecordingFilesList
     * @return
     */
    public List<String> getRecordingFilesList() {
        return recordingFilesList;
    }

    /**
     * getRespondedSignalList
     * @return
     */
    public List<Signal> getRespondedSignalList() {
        return respondedSignalList;
    }

     /**
     *
     * @param respondedDidList
     * @return
     */
    private List<Signal> getRespondedSignalList(List<Integer> respondedDidList) {
        // Collects provider signals whose name matches a responded DID number; each signal is
        // compared with every responded DID.
        List<Signal> finalSignalList = new ArrayList<>();
        final Map<SignalId, Signal> signalsById = signalProvider.getSignals();
        final Set<Map.Entry<SignalId, Signal>> entrySet = signalsById.entrySet();
        for (Map.Entry<SignalId, Signal> entry : entrySet) {
            for (Integer respondedDid : respondedDidList) {
                if (entry.getValue().getName() == respondedDid) {
                    finalSignalList.add(entry.getValue());
                }

            }
        }
        return finalSignalList;
    }
     /**
     * @return Map
     */
    private Map<Integer, List<SignalDetails>> createSignalDetailList(List<Signal> signalList) {
        // Groups the signals by node address, one SignalDetails per signal.
        Map<Integer, java.util.List<SignalDetails>> inUseSignal = new HashMap<Integer, java.util.List<SignalDetails>>();
        for (Signal signal : signalList) {
            if (!inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<SignalDetails>());
            }
        }

        // The first loop already made a list for each node address in signalList, so every signal
        // here is added to its node's list.
        for (Signal signal : signalList) {
            int nodeAddress = signal.getNodeAddress();

            if (signal instanceof MMSignal && !inUseSignal.containsKey(nodeAddress)) {
                inUseSignal.put(nodeAddress, new ArrayList<SignalDetails>());
            }

            if (inUseSignal.containsKey(nodeAddress)) {
                inUseSignal.get(nodeAddress).add(new SignalDetails(signal));
            }
        }
        return inUseSignal;

    }

    /**
     *
     * @throws FdtCommsException
     */
    private void processIoControl() throws FdtCommsException {
        // Per-run state is reset first so that a retry through handleStartDataAcquisitionException
        // does not reuse the last run's measurement signals or meta files.
        measurementSignals.clear();
        helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().clear();
        // Defaults to LINE_PRESSURE_TEST when the view has no test type selected.
        testTypeOption = transmissionClutchView.getTestTypeOption() == null ? "LINE_PRESSURE_TEST" : transmissionClutchView.getTestTypeOption();
        if (!respondedDidList.isEmpty() && !Common.checkFakeConnection() && !isEnabled()) {

            respondedSignalList = getRespondedSignalList(respondedDidList);
            helper.createNewLiveDisplayConfiguration();
            Map<Integer, java.util.List<SignalDetails>> signalDetails = createSignalDetailList(respondedSignalList);
            ArrayList<Module> moduleList = new ArrayList<>();
            // The PCM is the only module selected for the session.
            moduleList.add(getModule(getPcmNodeAddr()));
            setSelectedModules(moduleList);
            try {
                startDataAcquisition(signalDetails, respondedSignalList);
            } catch (Exception e) {
                handleStartDataAcquisitionException(e);
            }
            // Return from here if IO control failed or app stopped
            if (ioControlfailed || bStopApp) {
                return;
            }
        }
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
    }

    private void handleStartDataAcquisitionException(Exception e) throws FdtCommsException {
        LOG.info("Exception occured while starting start Data Acquisition", e);
        // Only comms exceptions get the device-loss dialog; other exception types are just logged
        // and acquisition is not retried.
        if (e instanceof FdtCommsException) {
            DeviceHandlingResponse flg = handleDeviceLossDL(e);
            if (flg == DeviceHandlingResponse.CANCEL || getComplexToolApplication().getCancelStatus()) {
                LOG.info("User clicked Cancel");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                getComplexToolApplication().stopAll();
            } else {
                LOG.info("User clicked Retry");
                // Retry runs the whole of processIoControl again, which clears the per-run lists
                // and builds a new session.
                processIoControl();
            }
        }
    }

    /**
     * This method will return ksmService.
     *
     * @return the ksmService of type {@code KeyStateManager}
     */
    public KeyStateManager getKsmService() {

        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }   
     /**
     * 
     * @param testTypeOption
     */
    private void handleCalculation(String testTypeOption) {
        if ("line_pressure_A_C".equalsIgnoreCase(testTypeOption)) {
            // An empty average map means no recordings were loaded, so no result is computed. A
            // non-empty map must hold all six keys for the chosen test, since each lookup is
            // unboxed into a double.
            if (recordingLoader.getAveragePressureMap().isEmpty()) {
                return;
            }
            double preRampSSAValue = recordingLoader.getAveragePressureMap().get("preRampSSA_AMPValue");
            double appliedSSAValue = recordingLoader.getAveragePressureMap().get("appliedSSA_AMPValue");

            double preRampSSBValue = recordingLoader.getAveragePressureMap().get("preRampSSB_AMPValue");
            double appliedSSBValue = recordingLoader.getAveragePressureMap().get("appliedSSB_AMPValue");

            double preRampSSCValue = recordingLoader.getAveragePressureMap().get("preRampSSC_AMPValue");
            double appliedSSCValue = recordingLoader.getAveragePressureMap().get("appliedSSC_AMPValue");

            // Insertion-ordered maps keep the solenoids in A, B, C order for the calculator.
            Map<String, Double> preRampValues = new LinkedHashMap<>();
            preRampValues.put("SSA", preRampSSAValue);
            preRampValues.put("SSB", preRampSSBValue);
            preRampValues.put("SSC", preRampSSCValue);

            Map<String, Double> appliedValues = new LinkedHashMap<>();
            appliedValues.put("SSA", appliedSSAValue);
            appliedValues.put("SSB", appliedSSBValue);
            appliedValues.put("SSC", appliedSSCValue);

            Map<String, Double> thresholdValues = new LinkedHashMap<>();
            // Thresholds are fractions of the pre-ramp average: 0.85 for SSA and SSB and 0.80 for
            // SSC, so a pre-ramp SSA average of 200 gives a threshold of 170.
            thresholdValues.put("SSA", 0.85 * preRampSSAValue);
            thresholdValues.put("SSB", 0.85 * preRampSSBValue);
            thresholdValues.put("SSC", 0.80 * preRampSSCValue);
            String logInfo = "Average preRampSSAValue : " + preRampSSAValue + ","
                    + "Average appliedSSAValue : " + appliedSSAValue + ","
                    + "Average preRampSSBValue : " + preRampSSBValue + ","
                    + "Average appliedSSBValue : " + appliedSSBValue + ","
                    + "Average preRampSSCValue :" + preRampSSCValue + ","
                    + "Average appliedSSCValue : " + appliedSSCValue;
        
            LOG.info(logInfo);
            logAuthorLogInfo(logInfo);            
            LinePressureCalculator linePressureCalculator = new LinePressureCalculator(this);
            // The calculator gets this instance and may pass its results back through
            // setOutputCalculationValue.
            linePressureCalculator.outputCalculation(preRampValues, appliedValues, thresholdValues);
        } else if ("line_pressure_D_F".equalsIgnoreCase(testTypeOption)) {
            if (recordingLoader.getAveragePressureMap().isEmpty()) {
                return;
            }
            double preRampSSDValue = recordingLoader.getAveragePressureMap().get("preRampSSD_AMPValue");
            double appliedSSDValue = recordingLoader.getAveragePressureMap().get("appliedSSD_AMPValue");

            double preRampSSEValue = recordingLoader.getAveragePressureMap().get("preRampSSE_AMPValue");
            double appliedSSEValue = recordingLoader.getAveragePressureMap().get("appliedSSE_AMPValue");

            double preRampSSFValue = recordingLoader.getAveragePressureMap().get("preRampSSF_AMPValue");
            double appliedSSFValue = recordingLoader.getAveragePressureMap().get("appliedSSF_AMPValue");

            Map<String, Double> preRampValues = new LinkedHashMap<>();
            preRampValues.put("SSD", preRampSSDValue);
            preRampValues.put("SSE", preRampSSEValue);
            preRampValues.put("SSF", preRampSSFValue);

            Map<String, Double> appliedValues = new LinkedHashMap<>();
            appliedValues.put("SSD", appliedSSDValue);
            appliedValues.put("SSE", appliedSSEValue);
            appliedValues.put("SSF", appliedSSFValue);

            Map<String, Double> thresholdValues = new LinkedHashMap<>();

            // Here SSD uses 0.75, SSE 0.85 and SSF 0.80; a pre-ramp SSD average of 120 gives a
            // threshold of 90.
            thresholdValues.put("SSD", 0.75 * preRampSSDValue);
            thresholdValues.put("SSE", 0.85 * preRampSSEValue);
            thresholdValues.put("SSF", 0.80 * preRampSSFValue);
            String logInfo = "Average preRampSSDValue : " + preRampSSDValue + ", "
                    + "Average appliedSSDValue : " + appliedSSDValue + ", "
                    + "Average preRampSSEValue : " + preRampSSEValue + ", "
                    + "Average appliedSSEValue : " + appliedSSEValue + ","
                    + "Average preRampSSFValue :" + preRampSSFValue + ", "
                    + "Average appliedSSFValue : " + appliedSSFValue;

            LOG.info(logInfo);
            logAuthorLogInfo(logInfo);            
            LinePressureCalculator linePressureCalculator = new LinePressureCalculator(this);
            linePressureCalculator.outputCalculation(preRampValues, appliedValues, thresholdValues);
        }
    }

    /**
     * loadRecordingSignals
     *
     * @param signalType
     * @param testType
     */
    private void loadRecordingSignals(List<String> signalType, String testType) {
        try {
            // Waits two seconds before loading; if interrupted, the interrupt flag is restored and
            // loading still goes ahead.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.warn("Thread was interrupted during sleep", e);
        }
        // recordingLoader is null after clearObjects, in which case nothing is loaded.
        if (recordingLoader != null) {
            recordingLoader.loadRecordingSignals(signalType, testType, helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles());
        }
    }

    /**
     * checkRecordingMetaFilesSignals
     *
     * @param signalType
     * @param testType
     */
    public void checkRecordingMetaFilesSignals(List<String> signalType, String testType) {
        // Loading goes ahead only with exactly three recording meta files; any other count marks
        // the recording as failed, and a requested stop skips loading.
        if (helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles() != null
                && helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size() == 3) {
            if (!bStopApp) {
                // cleanUp runs before the recordings are loaded, so the live session is torn down
                // first.
                cleanUp();
                loadRecordingSignals(signalType, testType);
            }
        } else {
            LOG.info("recording failed with file size:{}", helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size());
            isRecordingFail = true;
        }
    }

    /**
     * Get ioControlfailed Status
     *
     */
    public boolean isIoControlfailed() {
        return ioControlfailed;
    }

    /**
     *
     * @param signalDetails
     * @param packet
     * @return
     */
    private List<SignalDetails> getSignalDetails(Map<Integer, List<SignalDetails>> signalDetails, List<Packet> packet) {
        List<SignalDetails> allSignalDetails = new ArrayList<>();
        // Only PCM signal details are used; when there are some, they are packed into rapid-rate
        // frames appended to the caller's packet list, and PCM is added as a rapid-rate node.
        List<SignalDetails> pcmSignalDetails = helper.getSignalDetails(getPcmNodeAddr(), signalDetails);
        if (!pcmSignalDetails.isEmpty()) {
            packet.addAll(helper.doModuleFramePackaging(pcmSignalDetails, getPcmNodeAddr()));
            getRapidRateNodeAdds().add(getPcmNodeAddr());
            allSignalDetails.addAll(pcmSignalDetails);
        }
        return allSignalDetails;
    }

    /**
     * Creates the comms session and starts reading the signal stream.
     *
     * @param signalDetails
     * @param signalList
     * @throws FdtCommsException
     */
    private void startDataAcquisition(Map<Integer, List<SignalDetails>> signalDetails, List<Signal> signalList) throws FdtCommsException {
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
        // Live display is turned on through the key state manager before any session is built.
        getKsmService().setLiveDisplay(true);
        List<Packet> packet = new ArrayList<>();
        final List<SignalDetails> allSignalDetails = getSignalDetails(signalDetails, packet);
        // Packets must be in the rapid-rate list before createSession, which reads that list.
        getRapidRatePackets().addAll(packet);

        createSession(new HashMap<>());
        stream = getSession().createStream();
        streamVariable = new StreamVariable(new StreamWrapper(stream));
        // The VCMM listener and probe notification are registered before comms start; stopApp and
        // processSignal unregister them.
        VcmmManager.getInstance().registerVcmmListener();
        helper.registerForProbeChangeNotification();
        boolean bSuccess = startCommsSession();
        // On failure the Service 2A error is logged and the app is stopped before this method
        // returns.
        closeAppIfStartSessionfailed(bSuccess);
        if (!bSuccess) {
            return;
        }
        // A missing probe connection is logged and ends the tool run through stopAll.
        if (!helper.checkProbeConnection(pvtOperations)) {
            logPVTError();
        }
        // The signal processor reads the stream through streamVariable, and the helper gets a
        // reference to it before the test steps begin.
        processTransmissionClutchSignals = new ProcessTransmissionClutch10r60Signals(streamVariable, allSignalDetails, this, helper);

        processTransmissionClutchSignals.startDataBufferReaderWorker();
        helper.setProcessTransmissionClutchSignals(processTransmissionClutchSignals);
        helper.checkTest(signalList);
    }
    
     /**
     *
     * @param bSuccess
     */
    private void closeAppIfStartSessionfailed(boolean bSuccess) {
        if (bSuccess) {
            LOG.info("Comms session is started sucessfully");
        } else {
            logError();
            stopApp();
            getComplexToolApplication().stopAll();
        }
    }
    /**
     *
     * @Action this method is used to log Service 2A error
     */
    public void logError() {

        // The exception is created only to carry the message into the logs; it is recorded as a
        // high-severity Service 2A application error.
        final Exception eX = new Exception("Service 2A error for TransmissionClutch Toolbox application");
        LOG.error("Start Comms - Service 2A Returned Negative Response", eX);
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(),
                    "Start Comms - Service 2A Returned Negative Response: ", eX);
            AuthorLogUtil.storeApplicationError(getComplexToolApplication().getApplication(), eX,
                    ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2A_ERROR);
        } catch (ComplexToolException e) {
            LOG.error("unable to get complex tool application", e);
        }
    }
    /**
     * Logs a missing PVT connection and stops the application.
     */
    private void logPVTError() {
        // Records a low-severity no-device-connection error, then resets comms and stops every
        // tool run.
        AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), (getApplication().getTitle()) + ":" + "Unable to obtain PVT connection",
                new VCIException("Unable to get PVT Connection"));
        AuthorLogUtil.storeApplicationError(getApplication(), new VCIException("Unable to get PVT Connection"), ApplicationState.APP_ERROR,
                Severity.LOW, ApplicationStateSubtype.NO_DEVICE_CONNECTION);
        resetCommsClean();
        getComplexToolApplication().stopAll();
    }
     /**
     * This functions displays popup to the user once engine is started
     *
     */
    private void showEngRunningPopup() {
        String[] messages;
        messages = new String[] {Translator.getMessage("transmission.clutch.engine.running") };
        showpopup(messages);
    }
    /**
     * This functions displays popup to the user
     *
     */
    private void showpopup(String[] messages) {
        SimplePopupRunnable.showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), messages, "fdt.ok", true);
    }
    /**
     * This method reads 0x3B40 pid
     *
     * @return Converted value of 0x3B40 PID
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    private String readFootBrake() {

        String convertedValue = " ";
        String logMsg = "";
        try {
            // Reads 0x3B40 from PCM_NODE; readDataIDs is cleared first so an old response is never
            // reused.
            moduleController = getModuleController(getModuleAddress());
            readDataIDs = null;
            readDataIDs = moduleController.readDidByIdentifier(new Integer[] {0x3B40 });

            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if (response != null && response.getDataKeys() != null) {
                        for (Did did : response.getDataKeys()) {
                            DidValue data = response.getData(did);
                            ByteCollection encodedValue = data.getEncodedValue();
                            String encodedValueStr = encodedValue.toString();
                            // Brackets and commas are removed from the encoded bytes' text and the
                            // first two characters kept; "00" gives "Not Applied" and any other
                            // value gives "Applied".
                            encodedValueStr = encodedValueStr.replaceAll("[\\[\\]]", "");
                            encodedValueStr = encodedValueStr.replaceAll("[,]", "");
                            encodedValueStr = encodedValueStr.substring(0, 2);
                            logMsg = "Encoded String Value of foot brake: " + encodedValueStr;
                            LOG.info(logMsg);
                            convertedValue = encodedValueStr.equals("00") ? "Not Applied" : "Applied";
                            logMsg = "Converted Value of Foot Brake 0x3B40: " + convertedValue;
                            LOG.info(logMsg);
                        }
                    }

                } catch (Exception e) {
                    LOG.error("TransmissionClutchLeakTest 10R60: validateKeyedDataResponse failed", e);
                    logAuthorErrorLogSnapshot("TransmissionClutchLeakTest 10R60: validateKeyedDataResponse failed", e);
                }
            }
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
            showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
            // Same Retry or Cancel handling as readTFT: Retry reads again, and Cancel stops the
            // app and returns a blank value.
            if (e1.getCause() instanceof J2534Exception) {
                if (handleDeviceLoss(e1) == DeviceHandlingResponse.OK_RETRY) {
                    LOG.info("TransmissionClutchLeakTest 10R60 : User clicked Retry on Vehicle Communication Device not Detected popup to read 0x3B40");
                    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                    convertedValue = readFootBrake();
                    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                } else {
                    convertedValue = " ";
                    LOG.info("TransmissionClutchLeakTest 10R60 : User clicked Cancel on Vehicle Communication Device not Detected popup");
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                    stopApp();
                    getComplexToolApplication().stopAll();
                }
            }
        }
        return convertedValue;
    }
    /**
     * This method read the PIDS while updating the test screen
     *
     */
    public void readDidAndUpdateValues() {
        LOG.info("ReadDidAndUpdateValues 10R60");
        logAuthorLogInfo("ReadDidAndUpdateValues 10R60");
        // The reads run on a named worker thread so closeThreads can interrupt them, but join
        // below makes the caller wait for the thread to finish.
        preconditionThread = new Thread(new Runnable() {

            public void run() {
                // The busy screen is shown only on a retry or an induced-DTC run.
                if (transmissionClutchView.isRetry() || isVehicleSupportInduceDtc) {
                    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                }
                brake = readBrakeAppliedPid();
                transmissionClutchView.setPreconditionMap("brake", brake);
                // Each read can stop the app through a cancelled dialog, so bStopApp is checked
                // after each one before the next read.
                if (bStopApp) {
                    return;
                }
                tft = readTFT();
                transmissionClutchView.setPreconditionMap("tft", tft);
                if (bStopApp) {
                    return;
                }
                footBrake = readFootBrake();
                transmissionClutchView.setPreconditionMap("footBrake", footBrake);
                if (bStopApp) {
                    return;
                }
                LOG.info("Brake - " + brake + " TFT - " + tft + " FootBrake - " + footBrake);
                transmissionClutchView.updatePreconditionData();

                String option = transmissionClutchView.getPreconditionOption();
                boolean tftResult = false;
                // TFT passes when it reaches the chosen option: with option "50", a TFT of "45"
                // fails and "50" passes; with option "35", "35" passes.
                if (!tft.trim().isEmpty() && option.equals("35") && Integer.parseInt(tft) >= 35) {
                    tftResult = true;
                } else if (!tft.trim().isEmpty() && option.equals("50") && Integer.parseInt(tft) >= 50) {
                    tftResult = true;
                }
                // Brake fails only when it reads "Unknown", and foot brake fails only when it
                // reads "Not Applied"; the results are appended for vehicle history.
                createVHResultType("brake", brake, brake.equals("Unknown") ? SuccessType.FAIL : SuccessType.PASS);
                createVHResultType("tft", tft, tftResult ? SuccessType.PASS : SuccessType.FAIL);
                createVHResultType("footBrake", footBrake, footBrake.equals("Not Applied") ? SuccessType.FAIL : SuccessType.PASS);
                if (transmissionClutchView.isRetry() || isVehicleSupportInduceDtc) {
                    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                }
            }
        });
        preconditionThread.setName("TransmissionClutch_Precondition_thread");
        preconditionThread.start();
        try {
            preconditionThread.join();
        } catch (InterruptedException e) {
            logAuthorErrorLogSnapshot("Interrupted exception:{}", e);
            LOG.error("Interrupted exception:{}", e);
        }
    }
    /**
     *
     * @param didName
     * @param didType
     * @param successType
     */
    public void createVHResultType(String didName, String didType, SuccessType successType) {
        // Adds a result entry with the name, the read value and the pass or fail state.
        DidNameAndResultType result = new DidNameAndResultType();
        result.setDidName(didName);
        result.setDidValue(didType);
        result.setResult(successType);
        preconditionResultsArray.add(result);
    }
    /**
     * This method is used to read 0x1E1F Brake Applied PID
     *
     * @return Converted value of 0x1E1F PID
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    private String readBrakeAppliedPid() {
        String convertedValue = " ";
        String logMsg = " ";
        try {
            moduleController = getModuleController(getModuleAddress());
            readDataIDs = null;
            try {
                LOG.info("Reading DID 0x1E1F Emergency Brake Applied");
                // A comms error on this read lands in the catch below and is only logged; only a
                // failure of getModuleController or of the fallback read reaches the device-loss
                // handling.
                readDataIDs = moduleController.readDidByIdentifier(new Integer[] {0x1E1F });
            } catch (Exception ex) {
                // When the MDX has no definition for 0x1E1F, whether thrown directly or as a
                // cause, the range DID 0x1E23 is read instead; other errors leave readDataIDs null
                // and the blank value is returned.
                if (ex instanceof MdxResolutionException || ex.getCause() instanceof MdxResolutionException) {
                    LOG.info("DID 0x1E1F missing in MDX. Falling back to DID 0x1E23");
                    logMsg = "DID 0x1E1F missing in MDX. Falling back to DID 0x1E23";
                    logAuthorLogInfo(logMsg);
                    readDataIDs = moduleController.readDidByIdentifier(new Integer[] {0x1E23 });
                } else {
                    LOG.error("Error reading DID", ex);
                    logAuthorErrorLogSnapshot("Error reading DID", ex);
                }
            }
            if (readDataIDs != null) {
                for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                    // Each response can replace the value, so the last response with data wins.
                    convertedValue = processDidResponse(convertedValue, response);
                }
            }
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
            showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
            if (e1.getCause() instanceof J2534Exception) {
                if (handleDeviceLoss(e1) == DeviceHandlingResponse.OK_RETRY) {
                    LOG.info("TransmissionClutchLeakTest : User clicked Retry on Vehicle Communication Device not Detected popup to read 0x1E1F");
                    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                    convertedValue = readBrakeAppliedPid();
                    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
                } else {
                    convertedValue = " ";
                    LOG.info(CANCEL_LOG);
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
                    stopApp();
                    getComplexToolApplication().stopAll();
                }
            }
        }
        return convertedValue;
    }

    private String processDidResponse(String convertedValue, KeyedDataResponse<Did, DidValue> response) {
        String convertedValueData = convertedValue;
        try {
            if (response != null && response.getDataKeys() != null) {
                for (Did did : response.getDataKeys()) {
                    DidValue data = response.getData(did);
                    ByteCollection encodedValue = data.getEncodedValue();
                    String encodedValueStr = encodedValue.toString();
                    encodedValueStr = encodedValueStr.replaceAll("[\\[\\]]", "");
                    encodedValueStr = encodedValueStr.replaceAll("[,]", "");
                    // The value is converted with the enumerated parameters of the first data
                    // definition of the first subfield.
                    SubField subField = did.getSubFields().get(0);
                    DataDefinition dataDefinition = subField.getDataDefinition().get(0);
                    convertedValueData = transmissionClutchView.convertWithEnumeratedParams(encodedValueStr, dataDefinition.getEnumeratedParameters());
                    // The converted text is already assigned, so if parsing the hex text for the
                    // log throws, the catch still returns the converted value.
                    int encodedValueInt = Integer.parseInt(encodedValueStr, 16);
                    String encodedLogMsg = "Encoded String Value of DID 0x" + Integer.toHexString(did.getNumber()).toUpperCase() + " : "
                            + encodedValueInt;
                    LOG.info(encodedLogMsg);
                    String convertedLogMsg = "Converted Value of DID 0x" + Integer.toHexString(did.getNumber()).toUpperCase() + " : "
                            + convertedValueData;
                    LOG.info(convertedLogMsg);

                }

            }
        } catch (Exception e) {
            LOG.error("TransmissionClutchLeakTest 10R60: validateKeyedDataResponse failed", e);
            logAuthorErrorLogSnapshot("TransmissionClutchLeakTest 10R60: validateKeyedDataResponse failed", e);
        }
        return convertedValueData;
    }
    /**
     * Validate the state of the vehicle
     *
     */

    public boolean hookUpData() {

        // With result data present, the hookup screen or the menu screen decides what follows;
        // without it, the precondition and instruction screens are closed.
        if (TransmissionClutch10r60ApplicationView.isResultData()) {
            if (!transmissionClutchView.getTestFunction()) {
                // Confirming the hookup opens precondition selection; declining it sets the stop
                // flag and closes the instruction screen.
                if (getHookupHelper().showGeneralHookupScreen("G2478052")) {
                    preconditionSelectionScreen = new PreconditionSelectionScreen(this);
                    preconditionSelectionScreen.showScreen();
                    preconditionSelectionScreen.waitForThread();
                } else {
                    bStopApp = true;
                    transmissionIntructionScreen.closeScreen();
                }
            } else {
                transmissionClutchMenuScreen = new TransmissionClutchMenuScreen(this);
                transmissionClutchMenuScreen.showScreen();
                transmissionClutchMenuScreen.waitForThread();
            }
        } else {
            preconditionSelectionScreen.closeScreen();
            transmissionIntructionScreen.closeScreen();
        }
        // Always returns false.
        return false;
    }

    public HookupPopupScreen getHookupHelper() {
        // Recreated after clearObjects has set it to null.
        if (hookupPopup == null) {
            hookupPopup = new HookupPopupScreen(this);
        }
        return hookupPopup;
    }
    
    /**
     * This method starts the service when the baton is given to the application.
     *
     */
    public void startService() {

        // Only calls toolChangeNotification when the baton owner has the same id that notification
        // looks for.
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if ((batonOwner != null) && (batonOwner.getApplication() != null)
                && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2526938"))) {
            toolChangeNotification("G2526938");
        }
    }
    /**
     * This method is used to stop the service when any complex tool outside is
     * running but it has to be implemented in the complex tool which is already
     * running
     *
     */
    public void stopServiceReq() {
    }

    public void toolChangeNotification(String strTool) {
        // For that tool id, the baton is acquired unless that tool already owns it; a failed
        // acquisition marks the lock free. Any other tool id only logs the notification.
        if (strTool.compareToIgnoreCase("G2526938") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2526938")) {
                return;
            }
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            LOG.debug("setLockFreeStatus.");
            applicationBatonListener.setLockFreeStatus(false);
        }

        LOG.debug("Tool change notification received.");
        logAuthorLogInfo("Tool change notification received.");
    }

    /**
     * This method is used to release the baton and helps to run another
     * complex tool either inside or outside.Also it is used to complex tool's
     * application specific Hardware resources(if any) and should reset
     * the Hardware to the initial state ,but dont release the VCI connection
     *
     */
    public void toolReleaseResourceNotification(String strTool) {
        // For that tool id the comms cleanup is skipped on a fake connection, but the baton lock
        // is released and logged in both cases.
        if (strTool.compareToIgnoreCase("G2526938") == 0) {
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(
                    SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                cleanUp();
                LOG.info("Calling global clean up for :" + strTool);
            }
            applicationBatonListener.setLockFreeStatus(true);
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "Baton has been released for application " + getApplication().getProcUid());
        }
    }
    /**
     * This method closes threads
     */
    public void closeThreads() {
        // Needs both threads and the instruction screen to exist, as readDidAndUpdateValues and
        // processSignal set them; the stream references are dropped after the interrupts.
        transmissionIntructionScreen.closeScreen();
        preconditionThread.interrupt();
        mainThread.interrupt();
        stream = null;
        streamVariable = null;
    }
}
