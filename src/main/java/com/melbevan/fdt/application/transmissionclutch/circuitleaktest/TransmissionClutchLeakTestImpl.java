/*
 * Runs a transmission clutch circuit leak test against the PCM, or the TCM when it answers.
 * startApp checks that the vehicle line is allowed, classifies the vehicle and waits on
 * instruction screens; handleTftRangeExceeds then leads into startTransmissionClutchLeakTest,
 * which takes the baton, builds signals and converters and pings the DIDs the test needs.
 * processSignal then runs IO control: it starts a comms session with rapid-rate packets of the
 * DIDs that responded, feeds the stream to a reader worker, and turns the averaged recorded
 * pressures into results through a calculator. The steps share state in instance fields, such as
 * respondedDidList, moduleNodeAdressList, converterCache and the flags bStopApp and
 * ioControlfailed, which are checked after blocking steps. stopApp deregisters the receivers,
 * stops the session and workers, and then nulls the helper, view, loader and screens.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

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
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ConfigHelper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.helpers.TransmissionClutchLeakTestHelper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol.TransmissionClutchLeakTestIOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording.TransmissionClutchAcquisitionCntrlCmdReceiver;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording.TransmissionClutchRecordingDataCommandReceiver;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.recording.TransmissionmClutchLeakTestRecordingLoader;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template.HookupPopupScreen;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.ECUResetType;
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
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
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
import com.melbevan.fdt.hmi.transmissionclutch.leaktest.TransmissionclutchCircuitleakTestApplicationView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchLeakTestImpl extends CommsServicesReadPCM implements ToolChangeListener,
    NonAppCommandReceiver, NonAppReleaseFocusCommandReceiver, TransmissionClutchCircuitCommandReceiver,
    ReadDidAndUpdateValueCommandReceiver, ProcessSignalTransmissionClutchCommandReceiver,
    ResultDataUpdateCommandReceiver, TransmissionClutchLeakTestRestartCommandReceiver,
    TransmissionClutchRecordingFailedCommandReceiver, ITransmissionClutchLeakTestAbstractImpl {
  private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTestImpl.class);
  /**
   * Reader worker over the acquisition stream; startDataAcquisition creates it and hands it to
   * helper, and stopApp and cleanUpObjectsBeforeRetest stop it.
   */
  private ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals = null;
  private TransmissionclutchCircuitleakTestApplicationView transmissionClutchView = null;
  private ConfigHelper configHelper;
  private TransmissionClutchLeakTestIOControl transmissionClutchLeakTestIOControl;
  /**
   * Node address used for the precondition reads, the MML parameters and DID 776, and as the
   * module when no TCM is detected.
   */
  private static final int PCM_NODE = 0x07E0;
  /**
   * Preferred module node: getModuleAddress returns it once isTCMPresent has confirmed that the
   * module answers a diagnostic session read.
   */
  public static final int TCM_NODE = 0x07E1;
  /**
   * Signals measured in the comms session. createSession appends the PVT signal on every call, and
   * processIoControl clears the list first so repeated attempts do not stack copies.
   */
  private List<MMSignal> measurementSignals = new ArrayList<>();
  private StreamVariable streamVariable = null;
  /**
   * Maps a DID number to a "hex,mnemonic" label, filled by putDidAndDescription and used to name
   * the DIDs that still fail after the retry. Being static, its entries outlive a single instance.
   */
  private static final Map<Integer, String> DID_NAMES = new HashMap<>();
  private final Map<Integer, String> signalDescription = new HashMap<>();
  /**
   * Holds the last DID read result and is overwritten by every read method; it is static but
   * assigned from instance methods, which the findbugs suppressions on those methods refer to.
   */
  private static List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
  /**
   * DIDs that failed both the first read and the retry in checkPingDidTests; as a set it records a
   * DID once even when it fails on more than one node.
   */
  private final Set<Integer> negativeDidSetVerify = new HashSet<>();
  /**
   * DIDs that returned data, in answer order. When it is empty, startTransmissionClutchLeakTest
   * skips the in-park screen and processIoControl skips acquisition.
   */
  private final List<Integer> respondedDidList = new ArrayList<>();
  /**
   * Nodes whose DIDs are pinged. createSignalProvider adds one node per call (TCM or PCM), and
   * cleanUpObjectsBeforeRetest clears the list so retests do not accumulate nodes.
   */
  private final List<Integer> moduleNodeAdressList = new ArrayList<>();
  private KeyStateManager keyStateManager;
  private SignalProvider signalProvider;
  private List<Signal> respondedSignalList = null;
  private HookupPopupScreen hookupPopup;
  private TransmissionClutchMenuScreen transmissionClutchMenuScreen;
  private PvtOperations pvtOperations;
  private Stream stream;
  private TransmissionClutchLeakTestHelper helper;
  /**
   * Stop request polled after blocking steps (screen waits and PID reads) to abandon the flow;
   * stopApp, hookUpData and setbStopApp set it.
   */
  private boolean bStopApp = false;
  private TransmissionIntructionScreen transmissionIntructionScreen;
  private PreconditionSelectionScreen preconditionSelectionScreen;
  private VehicleInParkPreConditionScreen vehicleInParkPreConditionScreen;
  private BusyScreen busyScreen = null;
  /**
   * Records whether a busy screen is open. Both showBusyScreen overloads compare against it, so a
   * second show or hide is a no-op and nested show/hide pairs do not open a second screen or close
   * a missing one.
   */
  private boolean bBusyScreenShowFlag = false;
  private ResultScreen resultScreen;
  /**
   * Set through setIOcontrolFailed. When true, processIoControl returns before calculation and
   * processSignal shows no result screen.
   */
  private boolean ioControlfailed = false;
  /**
   * When set, a failed IO control makes checkIOControlFailed reset the TCM and restart the test,
   * and readDidAndUpdateValues manages its own busy screen.
   */
  private boolean isVehicleSupportInduceDtc = false;
  private boolean isValidBuildDate = false;
  /**
   * Baton listener for this application's proc uid; its lock-free status is set true whenever the
   * app gives up or fails to get the baton.
   */
  private ToolApplicationBatonListener applicationBatonListener = null;
  private ObjectFactory idsToolsFactory = new ObjectFactory();
  /**
   * Built eagerly with a back-reference to this instance. clearObjects nulls it, after which
   * loadRecording and loadRecordingSignals do nothing.
   */
  private TransmissionmClutchLeakTestRecordingLoader recordingLoader =
      new TransmissionmClutchLeakTestRecordingLoader(this);
  /**
   * Converters keyed by signal id. loadConverters reuses entries that are already present, the PVT
   * signal's converter is stored here too, and getConverter reads from it.
   */
  private Map<String, Converter<?>> converterCache = new HashMap<>();
  private Thread preconditionThread;
  /**
   * Values shown on the result screen by updateResultValue and saved into vehicle history.
   */
  private Map<String, Double> outputCalculationValue = new HashMap<>();
  private TransmissionClutchResultsLogger transmissionClutchResultsLogger;
  /**
   * Calculation output saved into vehicle history, set through setOutputCalculationValueForVH.
   */
  private Map<String, Double> outputForHistory = new HashMap<>();
  /**
   * Pass/fail records for brake, TFT and foot brake, appended by createVHResultType and handed to
   * the results logger for the history save.
   */
  private List<DidNameAndResultType> preconditionResultsArray = new ArrayList<>();
  private List<String> recordingFilesList = new ArrayList<>();
  private boolean vehicleHistoryAdded = false;
  /**
   * Caches a positive TCM detection; a negative detection is not cached.
   */
  private boolean isTCMPresent = false;
  private Thread mainThread;
  private boolean isRecordingFail = false;
  private boolean isRanger = false;
  /**
   * Limits the history save to once per run; stopApp resets it.
   */
  private boolean historySaved = false;
  private boolean isMustang = false;
  private boolean isMustangS650 = false;
  private boolean isSuperDuty = false;
  private boolean isVehicleLineForSpark;
  /**
   * Vehicle-line code from the vehicle data, set by prerequisiteCondition and read by
   * determineVehicleType and resolveTransmissionType.
   */
  private String vehicleLine = "";
  /**
   * Translation key, used as the title of every busy screen and popup in this class.
   */
  private static final String TRANSMISSION_CLUTCH_LEAK_TEST = "transmission.clutch.leak.test";
  private static final String CHECKING_PRECONDITION = "checking.precondition.data";
  private static final String PLEASE_WAIT = "application.please.wait";
  /**
   * DTC group passed to the TCM's clearDiagnosticInformation on the induce-DTC path.
   */
  private static final String GROUP_OF_DTCS = "16777215";
  /**
   * Test type of the current attempt. processIoControl sets it from the view, falling back to
   * "CDF_TEST", and the history save also receives it.
   */
  private String testTypeOption = "";
  private static final String CANCEL_LOG = "User clicked Cancel";


  /**
   * Helper, hookup popup and results logger each keep a back-reference to this instance, so they
   * exist before any flow method runs.
   */
  public TransmissionClutchLeakTestImpl() {
    helper = new TransmissionClutchLeakTestHelper(this);
    hookupPopup = new HookupPopupScreen(this);
    transmissionClutchResultsLogger = new TransmissionClutchResultsLogger(this);
  }

  public void setbStopApp(boolean bStopApp) {
    this.bStopApp = bStopApp;
  }

  public TransmissionClutchLeakTestHelper getHelper() {
    return helper;
  }

  public void setRecordingFail(boolean recordingFail) {
    isRecordingFail = recordingFail;
  }

  public boolean isRecordingFail() {
    return isRecordingFail;
  }

  public boolean isIoControlfailed() {
    return ioControlfailed;
  }

  public boolean isValidBuildDate() {
    return isValidBuildDate;
  }

  public void setValidBuildDate(boolean validBuildDate) {
    isValidBuildDate = validBuildDate;
  }

  /**
   * Scans the cache for an exact id match. Returns null when loadConverters added no converter for
   * that id, for example after its MDL lookup failed.
   */
  public Converter<?> getConverter(String signalId) {
    for (Map.Entry<String, Converter<?>> converter : converterCache.entrySet()) {
      if (converter.getKey().equals(signalId)) {
        return converter.getValue();
      }
    }
    return null;
  }

  @Override
  public void toolChangeNotification(String strTool) {
    // Only the tool id G2471112 triggers baton handling. If that tool already owns the baton the
    // method returns without logging. Otherwise it tries a non-forced acquire: failure sets
    // lock-free status true and returns, success sets it false and falls through to the log.
    if (strTool.compareToIgnoreCase("G2471112") == 0) {
      CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
      BatonOwner batonOwner = cmdInvoker.invoke(
          new GetBatonOwner());

      if (batonOwner != null
          && batonOwner.getApplication() != null
          && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2471112")) {
        return;
      }
      applicationBatonListener = ToolApplicationBatonListener
          .getInstance(getApplication().getProcUid());
      if (!BatonManager.acquireApplicationBaton(getApplication(), false,
          applicationBatonListener)) {
        applicationBatonListener.setLockFreeStatus(true);
        return;
      } else {
        LOG.debug("setLockFreeStatus.");
        applicationBatonListener.setLockFreeStatus(false);
      }
    }
    LOG.debug("Tool change notification received.");
    logAuthorLogInfo("Tool change notification received.");
  }

  @Override
  public void toolReleaseResourceNotification(String strTool) {
    // For G2471112, global cleanUp runs unless the FAKE_CONNECTION system property parses as true;
    // in either case the baton listener is then marked lock free and the release is logged.
    if (strTool.compareToIgnoreCase("G2471112") == 0) {
      applicationBatonListener = ToolApplicationBatonListener
          .getInstance(getApplication().getProcUid());
      if (!Boolean.parseBoolean(SystemProperties.getProperty(
          SystemPropertyType.FAKE_CONNECTION))) {
        cleanUp();
        LOG.info("Calling global clean up for :" + strTool);
      }

      applicationBatonListener.setLockFreeStatus(true);
      AuthorLogUtil.createAuthorLogInfo(getApplication(),
          "Baton has been released for application " + getApplication().getProcUid());
    }
  }

  @Override
  public void readDidAndUpdateValues() {
    LOG.info("ReadDidAndUpdateValues");
    logAuthorLogInfo("ReadDidAndUpdateValues");
    // The three reads run on a worker thread that is joined straight away, so the caller blocks
    // until they finish. Each read is stored in the view's precondition map, and a stop after any
    // read skips the remaining reads, the result records and the busy screen close.
    preconditionThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // The busy screen is shown here only on a retry or when induce-DTC is supported.
        if (transmissionClutchView.isRetry() || isVehicleSupportInduceDtc) {
          showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        }
        brake = readBrakeAppliedPid();
        transmissionClutchView.setPreconditionMap("brake", brake);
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
        boolean tftResult;
        // TFT passes only when it reaches the selected option's minimum: "35" needs at least 35
        // and "50" needs at least 50. For example, option "50" with TFT "42" fails. Any other
        // option, or a TFT that is not an integer, fails.
        try {
          tftResult = (option.equals("35") &&
              Integer.parseInt(tft) >= 35) ||
              (option.equals("50") && Integer.parseInt(tft) >= 50);
        } catch (NumberFormatException e) {
          tftResult = false;
        }
        // Brake fails only on the text "Unknown", and foot brake only on "Not Applied", the value
        // readFootBrake gives for a first byte of 00.
        createVHResultType("brake", brake,
            brake.equals("Unknown") ? SuccessType.FAIL : SuccessType.PASS);
        createVHResultType("tft", tft, tftResult ? SuccessType.PASS : SuccessType.FAIL);
        createVHResultType("footBrake", footBrake,
            footBrake.equals("Not Applied") ? SuccessType.FAIL : SuccessType.PASS);
        if (transmissionClutchView.isRetry() || isVehicleSupportInduceDtc) {
          showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        }
      }
    });
    // The named thread is kept in preconditionThread so closeThreads can interrupt it.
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
   * Builds one vehicle-history record from a DID name, its read value (the didType parameter) and
   * a verdict, and appends it to preconditionResultsArray.
   */
  public void createVHResultType(String didName, String didType, SuccessType successType) {
    DidNameAndResultType result = new DidNameAndResultType();
    result.setDidName(didName);
    result.setDidValue(didType);
    result.setResult(successType);
    preconditionResultsArray.add(result);
  }

  public ObjectFactory getToolsFactoryInstance() {
    return idsToolsFactory;
  }


  public void startApp() throws VehicleCommsException, FdtCommsException, TopologyDataException {
    LOG.info("AuthorLogUtil : appClearCurrentStatus called");
    AuthorLogUtil.appClearCurrentStatus(getApplication());
    // The PCM DID read through the helper happens before the view is fetched and before any
    // receiver is registered.
    getHelper().didReadBeforeTest(PCM_NODE);
    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
    LOG.info("Testing the build ::: TransmissionClutchLeakTest app started");
    logAuthorLogInfo("TransmissionClutchLeakTest: TransmissionClutchLeakTest Tool has started.");
    // The view singleton must be in place before the receivers below can be called and before any
    // precondition option is read from it.
    transmissionClutchView = TransmissionclutchCircuitleakTestApplicationView.getSingleton();
    registerCommandReceiver();
    registerReadDidCommandReceiver();
    registerPerformSignalCommandReceiver();
    registerResultDataUpdateCommandReceiver();
    // On success, determineVehicleType uses the vehicleLine stored by prerequisiteCondition.
    // SuperDuty and S650 flags then override the build-date verdict with false.
    if (prerequisiteCondition()) {
      determineVehicleType();
      if (getIsSuperDuty() || getIsMustangS650()) {
        setValidBuildDate(false);
      }
      // Reading DTCs for vehicle information
      if (!Common.checkFakeConnection()) {
        readDTC();
      }
      // This closes the "please wait" screen before the instruction screen opens. Every later exit
      // path also issues a close, which the flag turns into a no-op when the screen is already
      // closed.
      showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
      transmissionIntructionScreen = new TransmissionIntructionScreen(this);
      transmissionIntructionScreen.showScreen();
      // Blocks until the instruction screen's thread ends; a stop requested there ends the app
      // instead of moving on to the TFT check.
      transmissionIntructionScreen.waitForThread();
      if (!bStopApp) {
        handleTftRangeExceeds();
      } else {
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        stopApp();
      }
    } else {
      showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
      stopApp();
    }
  }

  public void determineVehicleType() {
    // Sets the flags that choose DID lists, thresholds and the module. Only VLFD asks the PCM's
    // MML whether spark advance is enabled. An unknown line leaves every flag false, which selects
    // the default DID list and thresholds. Flags are only ever set here, never cleared.
    switch (vehicleLine) {
      case "VLFG":
        isRanger = true;
        break;
      case "VLTW":
        isVehicleLineForSpark = true;
        break;
      case "VLFD":
        isVehicleLineForSpark = TransmissionClutchCommonUtils
            .isSparkAdvEnableInMML(PCM_NODE, this);
        break;
      case "VLZG":
        isMustang = true;
        break;
      case "VLFE":
        isSuperDuty = true;
        break;
      case "VLFH":
        isSuperDuty = true;
        break;
      case "VLZJ":
        isMustangS650 = true;
        isVehicleLineForSpark = true;
        break;
      default:
        LOG.info("VehicleLine for this vehicle: {}", vehicleLine);
        break;
    }
  }

  public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
    // Built from the PVT signal; createSession passes the result into the comms session.
    return helper.createSignalConfigMap(signalProvider.getPvtSignal());
  }

  private boolean prerequisiteCondition() {
    // Reads the allowed lines from the PCM parameter TRANS_CLUTCH_TST_VEH and the vehicle line
    // from the vehicle data. Turns on live-display visibility when
    // TRANS_CLUTCH_TST_MENU_VISIBILITY is "TRUE", stores the helper's build-date verdict, and
    // returns whether the line is allowed. Also stores vehicleLine in a field as a side effect.
    LOG.info("TransmissionClutchLeakTest Precondition check process has started");
    logAuthorLogInfo("TransmissionClutchLeakTest Precondition check process has started");
    HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
    Date buildDate = hmiVehicleInformation.getBuildDate();
    Calendar vehicleBuildDate = Calendar.getInstance();
    vehicleBuildDate.setTime(buildDate);
    LOG.info("Vehicle Build date:" + vehicleBuildDate);
    Module module = getModule(PCM_NODE);
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    VehicleData vehicleData = commandInvoker
        .invoke(new GetVehicleData());
    vehicleLine = vehicleData.getVehicle().getFeatures().getVehicleLine();
    LOG.info("Vehicle Line from Vehicle Object :" + vehicleLine);
    String
        vehicleLinefromMML =
        CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_VEH");
    String
        testMenuVisibility =
        CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_MENU_VISIBILITY");
    // Visibility is only ever switched on here, never off, so a value other than "TRUE" keeps
    // whatever the display config already had.
    if (!testMenuVisibility.isEmpty() && "TRUE".equals(testMenuVisibility)) {
      LiveDisplaySignalConfig.setVisible(true);
    }
    LOG.info("VehicleLine received from MML: " + vehicleLinefromMML);
    Calendar validDate = Calendar.getInstance();
    validDate.set(Calendar.YEAR, 2022);
    validDate.set(Calendar.MONTH, 7);
    validDate.set(Calendar.DATE, 15);
    setValidBuildDate(helper.isVehicleBuildDateValid());
    LOG.info("VehicleLine Condition Check has Started");
    logAuthorLogInfo("VehicleLine Condition Check has Started");
    if (isVehicleLinePresentInMML(vehicleLinefromMML, vehicleLine)) {
      LOG.info("VehicleLine Condition Check Satisfied with the given Vehicle: "
          + vehicleLine);
      logAuthorLogInfo("VehicleLine Condition Check Satisfied with the given Vehicle: "
          + vehicleLine);
      return true;
    } else {
      // On rejection the busy screen is closed first so the popup listing supported vehicles is
      // not hidden behind it; the popup blocks until OK.
      showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
      String preCond = Translator.getMessage("transmission.clutch.prerequisite") + "\n";
      String build = Translator.getMessage("transmission.clutch.build.message") + "\n";
      String buildvehicle = "2020-2022 Explorer" + "\n";
      String transit = "2020-2023 Transit" + "\n";
      String f150 = "2021-2022 F-150" + "\n";
      String mustang = "2021-2022 Mustang" + "\n";
      String expeditionMK3 = "2022 Expedition/Navigator";
      // Every line except the last ends in a newline, so the popup shows one entry per line.
      String[] messages = {preCond,build,buildvehicle,transit,f150,mustang,expeditionMK3};
      showpopup(messages);
      LOG.info("Vehicle line condition not satisfied: VehicleLine "
          + vehicleLine + " doesnot lies on the vehicle line required for application");
      logAuthorLogInfo("Vehicle line condition not satisfied: VehicleLine "
          + vehicleLine + " doesnot lies on the vehicle line required for application");
      return false;
    }

  }

  /**
   * Shows an OK popup under the app title; used for the unsupported-vehicle list and the
   * engine-running notice.
   */
  private void showpopup(String[] messages) {
    SimplePopupRunnable
        .showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
            messages, "fdt.ok", true);
  }

  private boolean isVehicleLinePresentInMML(String vehicleLinefromMML, String vehicleLine) {
    // Splits the MML value on ';' and accepts on a substring match. For example, "VLFD;VLTW"
    // accepts "VLTW", and an entry "VLFDX" would also accept "VLFD". A null vehicle line is always
    // rejected.
    List<String> vehicleLineList = Arrays
        .asList(vehicleLinefromMML.split(";"));
    if (vehicleLine != null) {
      for (String vehicleLineValue : vehicleLineList) {
        if (vehicleLineValue.contains(vehicleLine)) {
          return true;
        }
      }
    }
    return false;
  }

  private static void readDTC() throws VehicleCommsException, TopologyDataException {
    // Reads every DTC on the virtual network, copies them into the current vehicle's EVIS data,
    // then checks each one. Nothing is returned or stored beyond the EVIS copy.
    LOG.info("Start reading DTC");
    VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
    VirtualNetwork.getInstance().readAllDtc();
    VirtualNetworkHelper.copyDTCsToEvisData(vehicleData, VirtualNetwork.getInstance());
    for (DTC dtc : vehicleData.getEvisData().getDTCList().getDTCs()) {
      dtcTransformCheck(dtc);
    }
  }

  private static void dtcTransformCheck(final DTC dtc) {
    // Skips entries whose id is "No Response". A transformed code in the fixed list produces only
    // a log line and does not affect the flow.
    if (!dtc.getDTCId().equals("No Response")) {
      List<String> dtcCodes = new ArrayList<>(Arrays.asList("P751", "P752",
          "P756", "P757", "P761", "P762",
          "P766", "P767", "P771", "P772",
          "P2700", "P2701", "P2702", "P2703",
          "P2704", "P2705", "P2707", "P2708",
          "P729", "P731", "P732", "P733",
          "P734", "P735", "P736", "P076F",
          "P07D9", "P07F6", "P07F7"));
      if (dtcCodes.contains(dtc.getDTCTransform())) {
        String logMsg = "DTC Condition Satisfied with the given DTC: " + dtc.getDTCTransform();
        LOG.info(logMsg);
      }
    }
  }

  public List<MMSignal> getMeasurementSignals() {
    return measurementSignals;
  }

  /**
   * Starts the transmission clutch leak test.
   *
   * @throws FdtCommsException the FDT communication exception.
   */

  public void startTransmissionClutchLeakTest() throws FdtCommsException {
    // Checking Vehicle identified or not
    if (vehicleIdentified() && isVehicleSupportInduceDtc
        && transmissionIntructionScreen != null) {
      // Re-entry on the induce-DTC path clears the flag first, so a further IO-control failure
      // does not take the reset-and-restart path again unless the flag is set anew. It then closes
      // the old instruction screen and drops the previous run's DIDs, nodes, converters and
      // packets before they are rebuilt below.
      isVehicleSupportInduceDtc = false;
      transmissionIntructionScreen.closeScreen();
      cleanUpObjectsBeforeRetest();
    }
    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
    logAuthorLogInfo("TransmissionClutchLeakTest Tool has started.");
    registerToolChangeListener();
    // The signal provider must exist before loadConverters, which walks its signals and adds the
    // PVT converter. createSignalProvider also decides TCM versus PCM and fills
    // moduleNodeAdressList.
    createSignalProvider();
    loadConverters();
    //fetch the baton status
    CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
    // The baton is acquired only when another application owns it. If G2471112 owns it, or the
    // owner is null, the run continues without acquiring. A failed acquire closes the busy screen
    // and abandons the start.
    BatonOwner batonOwner = cmdInvoker.invoke(
        new GetBatonOwner());
    applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
    if (batonOwner != null && batonOwner.getApplication() != null && !batonOwner.getApplication().getProcUid()
        .equalsIgnoreCase("G2471112")) {
      if (!BatonManager.acquireApplicationBaton(getApplication(), false,
          applicationBatonListener)) {
        applicationBatonListener.setLockFreeStatus(true);
        showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        return;
      }
      applicationBatonListener.setLockFreeStatus(false);
    }
    // Fills respondedDidList, which decides everything below.
    performDidCheckBeforeToolLaunch();
    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
    // With no responding DIDs, or on a fake connection, the flow ends here without the in-park
    // screen or a history save.
    if (!respondedDidList.isEmpty() && !Common.checkFakeConnection()) {
      vehicleInParkPreConditionScreen = new VehicleInParkPreConditionScreen(this);
      vehicleInParkPreConditionScreen.showScreen();
      vehicleInParkPreConditionScreen.waitForThread();
      // The in-park screen's thread drives the rest of the test; once it returns, the precondition
      // records, IO control results, test type and calculation outputs are saved once for this
      // run.
      if (!historySaved) {
        historySaved = true;
        transmissionClutchResultsLogger.saveToVehicleHistoryResult(preconditionResultsArray,
            getTransmissionClutchLeakTestIOControl().getIOControlVHResultType(), testTypeOption,
            outputForHistory, outputCalculationValue);
      }
    }
  }

  /**
   * Last precondition readings as display text, shared between the precondition thread and
   * processSignal's log line.
   */
  private String brake;
  private String tft;
  private String footBrake;

  @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
  private String readBrakeAppliedPid() {
    // Reads DID 7711 (logged as 0x1E1F) and converts its raw hex through the enumerated parameters
    // of the DID's first subfield. A failing response is logged and leaves the value at " " or the
    // last conversion. A comms failure caused by J2534 device loss asks the user: Retry recurses
    // with the busy screen reopened, Cancel stops the app and returns " ". Other comms failures
    // are logged and return " ".
    String convertedValue = " ";
    String encodedValueStr = null;
    try {
      moduleController = getModuleController(getModuleAddress());
      readDataIDs = null;
      readDataIDs = moduleController.readDidByIdentifier(new Integer[]{
          7711});
      for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
        try {
          if (response != null && response.getDataKeys() != null) {
            for (Did did : response.getDataKeys()) {
              DidValue data = response.getData(did);
              ByteCollection encodedValue = data.getEncodedValue();
              // Removes square brackets and commas from the collection's text form so the rest can
              // be converted and parsed as hex.
              encodedValueStr = encodedValue.toString();
              encodedValueStr = encodedValueStr.replaceAll("[\\[\\]]", "");
              encodedValueStr = encodedValueStr.replaceAll("[,]", "");
              SubField subField = did.getSubFields().get(0);
              List<DataDefinition> dataDefinition = subField.getDataDefinition();
              DataDefinition encodedDataDefn = dataDefinition.get(0);
              convertedValue = transmissionClutchView.convertWithEnumeratedParams(
                  encodedValueStr, encodedDataDefn.getEnumeratedParameters());
              // Parsed only for the log. Text that is not hex throws into the per-response catch
              // after convertedValue was already set.
              int encodedValueInt = Integer.parseInt(encodedValueStr, 16);
              String logMsg =
                  "Encoded String Value of Brake Applied - "
                      + encodedValueInt;
              LOG.info(logMsg);
              logMsg =
                  "Converted Value of Brake Applied 0x1E1F:" +
                      convertedValue;
              LOG.info(logMsg);
            }
          }
        } catch (Exception e) {
          LOG.error("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
          logAuthorErrorLogSnapshot("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
        }
      }
    } catch (FdtCommsException e1) {
      LOG.error("Error creating moduleController-PCM Pid Ping", e1);
      logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
      // The busy screen is closed before any device-loss dialog so the dialog is not covered.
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

  @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
  private String readTFT() {
    // The TFT read is delegated to TransmissionClutchCommonUtils with the current module
    // controller. Comms failures are handled the same way as in readBrakeAppliedPid: J2534 loss
    // offers Retry or Cancel, and otherwise " " is returned.
    String convertedValue = " ";
    try {
      moduleController = getModuleController(getModuleAddress());
      convertedValue = TransmissionClutchCommonUtils.readTFT(moduleController, this);
    } catch (FdtCommsException e1) {
      LOG.error("Error creating moduleController-PCM Pid Ping", e1);
      logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
      showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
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

  @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
  private String readFootBrake() {
    // Reads DID 15168 (logged as 0x3B40) and judges only its first byte. Stripped text starting
    // "00" gives "Not Applied", and text starting "01" gives "Applied". Comms failures are handled
    // as in readBrakeAppliedPid.
    String convertedValue = " ";
    String encodedValueStr = null;
    String logMsg = "";
    try {
      moduleController = getModuleController(getModuleAddress());
      readDataIDs = null;
      readDataIDs = moduleController.readDidByIdentifier(new Integer[]{15168});
      for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
        try {
          if (response != null && response.getDataKeys() != null) {
            for (Did did : response.getDataKeys()) {
              DidValue data = response.getData(did);
              ByteCollection encodedValue = data.getEncodedValue();
              encodedValueStr = encodedValue.toString();
              encodedValueStr = encodedValueStr.replaceAll("[\\[\\]]", "");
              encodedValueStr = encodedValueStr.replaceAll("[,]", "");
              // Fewer than two characters make substring throw; the catch below then leaves
              // convertedValue at its earlier value.
              encodedValueStr = encodedValueStr.substring(0, 2);
              logMsg = "Encoded String Value of foot brake: " + encodedValueStr;
              LOG.info(logMsg);
              convertedValue = encodedValueStr.equals("00") ?
                  "Not Applied" : "Applied";
              logMsg = "Converted Value of Foot Brake 0x3B40: " + convertedValue;
              LOG.info(logMsg);
            }
          }
        } catch (Exception e) {
          LOG.error("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
          logAuthorErrorLogSnapshot("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
        }
      }
    } catch (FdtCommsException e1) {
      LOG.error("Error creating moduleController-PCM Pid Ping", e1);
      logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
      showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
      if (e1.getCause() instanceof J2534Exception) {
        if (handleDeviceLoss(e1) == DeviceHandlingResponse.OK_RETRY) {
          LOG.info("TransmissionClutchLeakTest : User clicked Retry on Vehicle Communication Device not Detected popup to read 0x3B40");
          showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
          convertedValue = readFootBrake();
          showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
        } else {
          convertedValue = " ";
          LOG.info("TransmissionClutchLeakTest : User clicked Cancel on Vehicle Communication Device not Detected popup");
          AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
          stopApp();
          getComplexToolApplication().stopAll();
        }
      }
    }
    return convertedValue;
  }

  /**
   * Construct all the converters required to convert the signals, reusing cached converters where
   * available.
   */
  private void loadConverters() {
    ListWrapper<Converter<?>> converterList =
        new ListWrapper<>(
            new ArrayList<Converter<?>>(signalProvider.getSignals().size())
        );
    for (Signal signal :
        signalProvider.getSignals().values()) {
      // On a cache hit the cached converter is reused. On a miss one is built through
      // GenericConverterProvider and cached. A lookup failure is only logged, so that signal has
      // no converter and getConverter returns null for it.
      if (converterCache.get(signal.getSignalId()) != null) {
        LOG.debug("Loading converter from cache {}", signal.getSignalId());
        converterList.add((Converter<?>) converterCache
            .get(signal.getSignalId()));
      } else {
        try {
          Converter<?> converter = GenericConverterProvider.getConverter(signal, getApplication());
          converterList.add(converter);
          converterCache.put(signal.getSignalId(), converter);
        } catch (MdlServiceException me) {
          LOG.error(me.getMessage(), me);
          AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
              "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
          AuthorLogUtil.storeApplicationError(getApplication(), me, ApplicationState.DATA_ERROR,
              Severity.MEDIUM, ApplicationStateSubtype.MDL2);
        } catch (Exception e) {
          LOG.error(e.getMessage(), e);
          logAuthorErrorLogSnapshot(e.getMessage(), e);
        }
      }
    }
    // The PVT signal's converter is rebuilt on every call and replaces any cached one. A failure
    // is rethrown unchecked and aborts startTransmissionClutchLeakTest; handleTftRangeExceeds
    // catches and logs it.
    try {
      //Adding pvt signal conveter
      converterCache.put(getSignalProvider().getPvtSignal().getSignalId(),
          getVcmmConverter(getSignalProvider().getPvtSignal()));
    } catch (MdlServiceException | FdtCommsException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Checks if the Complex tool's KeyState override property is set.
   *
   * @return {@code true} if the Complex tool's KeyState override is set
   */
  protected boolean isEnabled() {
    // The property defaults to "false"; when true, processIoControl skips acquisition and goes
    // straight to calculation.
    return Boolean.parseBoolean(System.getProperty(
        "keystate.complextools.override", "false"));
  }

  private void performDidCheckBeforeToolLaunch() throws FdtCommsException {

    // Registers a label and description for each DID the test may read, adjusted for the vehicle
    // flags. On a connected VCI it then pings each node in moduleNodeAdressList, and DIDs that
    // still fail after the retry are reported together as one negative-response application error.
    putDidAndDescription(62476, "0xF40C,RPM",
        "Engine RPM");
    putDidAndDescription(7706,
        "0x1E1A,LINEDSD",
        "Commanded Transmission Main Line Pressure");
    // DID 776 is left out for SuperDuty, matching checkPingDidTests, which reads it only in that
    // case.
    if (!getIsSuperDuty()) {
      putDidAndDescription(776,
          "0x0308,RPM_DSD", "Desired Engine Speed");
    }
    putDidAndDescription(7763,
        "0x1E53,SSA_AMP",
        "Shift Solenoid A (SSA) Commanded Current");
    putDidAndDescription(7764,
        "0x1E54,SSB_AMP",
        "Shift Solenoid B (SSB) Commanded Current");
    putDidAndDescription(7765,
        "0x1E55,SSC_AMP",
        "Shift Solenoid C (SSC) Commanded Current");
    putDidAndDescription(7766,
        "0x1E56,SSD_AMP",
        "Shift Solenoid D (SSD) Commanded Current");
    putDidAndDescription(7768,
        "0x1E58,SSE_AMP",
        "Shift Solenoid E (SSE) Commanded Current");
    putDidAndDescription(6152,
        "0x1808,SSF_AMP",
        "Shift Solenoid F (SSF) Commanded Current");
    putDidAndDescription(7715,
        "0x1E23,TR_CORRECTED",
        "Transmission Range (TR) Sensor Position - Corrected");
    putDidAndDescription(7708,
        "0x1E1C,TFT",
        "Raw Transmission Fluid Temperature (TFT)");
    // isRanger adds 4459 and removes 7706, while isVehicleLineForSpark only adds 4459. The removal
    // follows the put above, so 7706 has no label on isRanger runs, matching getDidList.
    boolean needsSparkAdv = getIsRanger() || getVehicleLineForSpark();
    boolean needsLineDsdRemoved = getIsRanger();
    if (needsSparkAdv) {
      putDidAndDescription(4459,
          "0x116B,SPARK_ADV",
          "Commanded SPARK ADV Signal");
    }
    if (needsLineDsdRemoved) {
      DID_NAMES.remove(Integer.valueOf(7706));
      signalDescription.remove(Integer.valueOf(7706));
    }
    if (Common.checkVciDeviceConnection()) {
      for (int nodeaddress : moduleNodeAdressList) {
        checkPingDidTests(nodeaddress);
      }

      if (!negativeDidSetVerify.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        // Each label's first comma becomes " : ", so "0x1E1A,LINEDSD" is reported as "0x1E1A :
        // LINEDSD", and labels are separated by tabs.
        for (Integer negativeDid : negativeDidSetVerify) {
          String didNameId = DID_NAMES.get(negativeDid);
          didNameId = didNameId.replaceFirst(",", " : ");
          sb.append(didNameId);
          sb.append("\t");
        }
        logAuthorLogInfoForDids(new NegativeResponsesException(
                "Negative Responses received in read PID", null),
            sb.toString());
      }
    }
  }

  private void putDidAndDescription(int did, String didName, String description) {
    DID_NAMES.put(did, didName);
    signalDescription.put(did, description);
  }

  public List<Signal> getRespondedSignalList() {
    return respondedSignalList;
  }

  /**
   * Start data acquisition with all the required signals.
   */
  private void startDataAcquisition(Map<Integer, List<SignalDetails>> signalDetails,
      List<Signal> signalList, String testTypeOption) throws FdtCommsException {
    // Order matters. The rapid-rate packet and node lists are cleared and rebuilt before
    // createSession builds the session from them. The stream is taken from the session before
    // startCommsSession. The reader worker is running before helper.checkTest drives the test.
    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
    // Live display is switched on through the key-state manager before the packet lists are
    // rebuilt.
    getKsmService().setLiveDisplay(true);
    getRapidRatePackets().clear();
    getRapidRateNodeAdds().clear();
    List<Packet> packet = new ArrayList<>();
    // getSignalDetails also adds rapid-rate node addresses, which is why the node list is cleared
    // above first.
    List<SignalDetails> allSignalDetails = getSignalDetails(signalDetails, packet);
    getRapidRatePackets().addAll(packet);
    createSession(new HashMap<>());
    stream = this.getSession().createStream();
    streamVariable = new StreamVariable(new StreamWrapper(stream));
    VcmmManager.getInstance().registerVcmmListener();
    helper.registerForProbeChangeNotification();
    // If the session fails to start, closeAppIfStartSessionfailed has already logged, stopped the
    // app and stopped the tool; the return keeps the dead session from being used.
    boolean bSuccess = startCommsSession();
    closeAppIfStartSessionfailed(bSuccess);
    if (!bSuccess) {
      return;
    }
    // A missing PVT probe connection is logged as a no-device error, comms are reset and the tool
    // is stopped through logPVTError.
    if (!helper.checkProbeConnection(pvtOperations)) {
      logPVTError();
    }
    /* Perform DataBufferReading from Stream */
    processTransmissionClutchSignals
        = new ProcessTransmissionClutch10r60Signals(streamVariable, allSignalDetails, this, helper);
    processTransmissionClutchSignals.startDataBufferReaderWorker();
    helper.setProcessTransmissionClutchSignals(processTransmissionClutchSignals);
    helper.checkTest(testTypeOption, signalList);
  }

  public boolean vehicleIdentified() {
    // True for isRanger or a spark-advance line. startTransmissionClutchLeakTest checks it,
    // together with the induce-DTC flag, before resetting state for a retest.
    return isRanger || isVehicleLineForSpark;
  }

  public boolean checkIOControlFailed() throws FdtCommsException {
    // Returns true when the caller should stop handling the current attempt: either the induce-DTC
    // path has rerun the test, or a stop was requested and the comms session was stopped. Returns
    // false when IO control did not fail, or failed with neither induce-DTC support nor a stop.
    if (ioControlfailed) {
      // Checking if vehicle supports Induce DTC
      if (isVehicleSupportInduceDtc && !bStopApp) {
        // The last PVT pressure is displayed before the busy screen closes and the G2513431 hookup
        // dialog opens; a failure to show that dialog is only logged.
        TransmissionClutchCommonUtils.displayPressureValue(helper.getPvtPressure());
        // Close busy screen before opening dialog
        showBusyScreen(false);
        try {
          // Open dialog
          getHookupHelper().showGeneralHookupScreen("G2513431");
        } catch (Exception e) {
          LOG.warn("Unable to show hookup screen G2513431", e);
        }

        // TCM operation
        try {
          // Enable busyscreen
          showBusyScreen(true, "TCM Operation in Progress",
              "Resetting TCM module and clearing DTCs...");

          LOG.info("Starting TCM Module Reset and DTC Clear sequence...");
          ModuleController tcmmoduleController = getModuleController(TCM_NODE);

          // A null controller skips both the reset and the clear, but the restart below still
          // happens.
          if (tcmmoduleController == null) {
            LOG.error("ModuleController for TCM is null. Aborting reset/clear.");
          } else {
            // A hard reset is followed by a 3 s wait so the TCM has rebooted before DTCs are
            // cleared. An interrupt during the wait re-sets the interrupt flag and continues to
            // the clear.
            tcmmoduleController.resetECU(ECUResetType.HARD_RESET, false);
            LOG.info("TCM ECU Reset completed successfully.");

            // Add a wait for 3 seconds
            try {
              Thread.sleep(3000L);
            } catch (InterruptedException ie) {
              Thread.currentThread().interrupt();
              LOG.warn("Interrupted while waiting for TCM to reboot", ie);
            }

            tcmmoduleController.clearDiagnosticInformation(GROUP_OF_DTCS);
            LOG.info("TCM DTC Clear completed successfully.");
          }
        } catch (FdtCommsException e) {
          LOG.error("Error during TCM Module Reset or DTC Clear operation: ", e);
        } finally {
          try {
            showBusyScreen(false);
          } catch (Exception e) {
            LOG.warn("Unable to close busy screen", e);
          }
        }

        LOG.info("Show instruction screen for induce DTC");
        // After the G2480575 instruction hookup, state is reset and the test reruns on this same
        // call stack, so this method returns only once that run has finished.
        getHookupHelper().showGeneralHookupScreen("G2480575");
        transmissionIntructionScreen.closeScreen();
        cleanUpObjectsBeforeRetest();
        startTransmissionClutchLeakTest();
        return true;
      }
      // Checking if Stop button pressed
      if (bStopApp) {
        // Stop pressed after an IO-control failure without induce-DTC support: only the comms
        // session is stopped here.
        stopCommsSession();
        return true;
      }
    }
    return false;
  }

  private List<SignalDetails> getSignalDetails(
      Map<Integer, List<SignalDetails>> signalDetails,
      List<Packet> packet) {
    // Packages rapid-rate frames per module: first the TCM when it is the active module, then the
    // PCM whenever it has signals. Each packaged module's node goes into the rapid-rate node list.
    // Details are returned in that order, which is the order the reader worker receives them.
    List<SignalDetails> allSignalDetails = new ArrayList<>();
    // TCM
    if (getModuleAddress() == TCM_NODE) {
      List<SignalDetails> tcmSignalDetails = helper.getSignalDetails(getModuleAddress(),
          signalDetails);
      packet.addAll(helper.doModuleFramePackaging(tcmSignalDetails, getModuleAddress()));
      getRapidRateNodeAdds().add(getModuleAddress());
      allSignalDetails.addAll(tcmSignalDetails);
    }
    // PCM
    List<SignalDetails> pcmSignalDetails = helper.getSignalDetails(getPcmNodeAddr(), signalDetails);
    if (!pcmSignalDetails.isEmpty()) {
      packet.addAll(helper.doModuleFramePackaging(pcmSignalDetails, getPcmNodeAddr()));
      getRapidRateNodeAdds().add(getPcmNodeAddr());
      allSignalDetails.addAll(pcmSignalDetails);
    }
    return allSignalDetails;
  }

  private void closeAppIfStartSessionfailed(boolean bSuccess) {
    // A failed start logs a service 2A error, stops this app and stops the whole tool.
    if (bSuccess) {
      LOG.info("Comms session is started sucessfully");
    } else {
      logError();
      stopApp();
      getComplexToolApplication().stopAll();
    }
  }

  public void checkRecordingMetaFiles() {
    // Exactly two meta files let the run clean up comms and, after a pause, load the recording,
    // unless a stop was requested. Any other count marks the recording as failed.
    if (helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles() != null
        && helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size() == 2) {
      if (!bStopApp) {
        cleanUp();
        loadRecording();
      }
    } else {
      LOG.info("recording failed with file size:{}",
          helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size());
      isRecordingFail = true;
    }
  }

  public void checkRecordingMetaFilesSignals(List<String> signalType, String testType) {
    // Same as checkRecordingMetaFiles but needs three meta files and loads only the requested
    // signal types for the given test type.
    if (helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles() != null
        && helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size() == 3) {
      if (!bStopApp) {
        cleanUp();
        loadRecordingSignals(signalType, testType);
      }
    } else {
      LOG.info("recording failed with file size:{}",
          helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().size());
      isRecordingFail = true;
    }
  }

  private void logPVTError() {
    // Stores a low-severity no-device error, resets comms through the helper and stops the whole
    // tool.
    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
        getApplication().getTitle() + ":Unable to obtain PVT connection",
        new VCIException("Unable to get PVT Connection"));
    AuthorLogUtil.storeApplicationError(getApplication(),
        new VCIException("Unable to get PVT Connection"),
        ApplicationState.APP_ERROR, Severity.LOW, ApplicationStateSubtype.NO_DEVICE_CONNECTION);
    helper.resetCommsClean();
    getComplexToolApplication().stopAll();
  }

  public void logError() {
    // A synthetic exception gives the author log and the stored high-severity error a stack trace
    // for the service 2A negative response at session start.
    Exception e1 = new Exception("Service 2A error for TransmissionClutch Toolbox application");
    LOG.error("Start Comms - Service 2A Returned Negative Response", e1);
    try {
      AuthorLogUtil.createAuthorErrorLogSnapshot(
          getComplexToolApplication().getApplication(),
          "Start Comms - Service 2A Returned Negative Response: ",
          e1);
      AuthorLogUtil.storeApplicationError(
          getComplexToolApplication().getApplication(), e1, ApplicationState.APP_ERROR,
          Severity.HIGH, ApplicationStateSubtype.SERVICE_2A_ERROR);
    } catch (ComplexToolException e) {
      LOG.error("unable to get complex tool application", e);
    }
  }

  private void loadRecording() {
    // Waits 2 s before loading the recorded meta files; an interrupt re-sets the flag and loads at
    // once. Nothing loads once clearObjects has nulled recordingLoader.
    try {
      Thread.sleep(2000L);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      LOG.warn("Thread was interrupted during sleep", e);
    }
    if (recordingLoader != null) {
      recordingLoader.loadRecording(helper.getRecordingOrchestrator()
          .getRecordingMetaVehicleFiles());
    }
  }

  private void loadRecordingSignals(List<String> signalType, String testType) {
    // Same pause and null guard as loadRecording, then loads only the requested signal types.
    try {
      Thread.sleep(2000L);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      LOG.warn("Thread was interrupted during sleep", e);
    }
    if (recordingLoader != null) {
      recordingLoader.loadRecordingSignals(signalType, testType,
          helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles());
    }
  }

  private void startRecording() {
    if (helper.getRecordingOrchestrator() != null) {
      helper.getRecordingOrchestrator().startManualRecording();
    }
  }

  private List<Signal> getRespondedSignalList(List<Integer> respondedDidList) {
    // Keeps each provider signal whose integer name equals a responded DID number, so signals
    // whose DID did not respond are left out of acquisition. The result follows the provider map's
    // order, not respondedDidList's order.
    List<Signal> finalSignalList = new ArrayList<>();
    Map<SignalId, Signal> signalsById = signalProvider.getSignals();
    Set<Map.Entry<SignalId, Signal>> entrySet = signalsById.entrySet();
    for (Map.Entry<SignalId, Signal> entry : entrySet) {
      for (Integer respondedDid : respondedDidList) {
        if (entry.getValue().getName() == respondedDid.intValue()) {
          finalSignalList.add(entry.getValue());
        }
      }
    }
    return finalSignalList;
  }

  private Map<Integer, List<SignalDetails>> createSignalDetailList(List<Signal> signalList) {
    // Groups signals into SignalDetails lists by node address. The first pass creates a list for
    // every node present, so the second pass always finds one and adds every signal.
    Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<>();
    for (Signal signal : signalList) {
      if (!inUseSignal.containsKey(signal.getNodeAddress())) {
        inUseSignal.put(signal.getNodeAddress(), new ArrayList<SignalDetails>());
      }
    }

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

  private void checkPingDidTests(int moduleNodeAdress) {
    // Pings the vehicle-line DID list on the given node and DID 776 on the PCM, then retries each
    // failed DID once. Failures of the retry go into negativeDidSetVerify. checkForResponses
    // removes answered DIDs from the list passed in, so the lists left behind hold only failures.
    // For example, if 7706 fails on the TCM at first, it is asked once more there.
    List<Integer> didList = new ArrayList<>();
    List<Integer> negativeDidList = new ArrayList<>();
    negativeDidList.addAll(checkForResponses(getDidList(), moduleNodeAdress));
    if (!getIsSuperDuty()) {
      didList.add(Integer.valueOf(776));
    }
    // Desired engine speed (0x0308) is always read from the PCM
    negativeDidList.addAll(checkForResponses(didList, PCM_NODE));
    if (!negativeDidList.isEmpty()) {
      if (negativeDidList.contains(776)) {
        // After the first PCM read, didList holds 776 only if it failed, so this re-reads just
        // that DID. removeAll first drops it from negativeDidList, so it is not asked again on the
        // module node, which may be the TCM.
        negativeDidList.removeAll(didList);
        negativeDidSetVerify.addAll(checkForResponses(didList, PCM_NODE));
      }
      negativeDidSetVerify.addAll(checkForResponses(negativeDidList, moduleNodeAdress));
    }
  }

  private List<Integer> getDidList() {
    // Returns a fresh mutable list each call because checkForResponses removes entries from it.
    // isRanger's list has 4459 but not 7706, spark lines have both, and the rest have 7706 only.
    // DID 776 is absent because checkPingDidTests reads it separately on the PCM.
    List<Integer> didList = null;
    if (getIsRanger()) {
      didList = new ArrayList<>(Arrays.asList(62476,
          7763, 7764, 7765, 7766,
          7768, 6152,
          7715, 7708, 4459));
    } else if (getVehicleLineForSpark()) {
      didList = new ArrayList<>(Arrays.asList(62476,
          7763, 7764, 7765, 7766,
          7768, 6152,
          7715, 7708,
          7706, 4459));
    } else {
      didList = new ArrayList<>(Arrays.asList(62476,
          7763, 7764, 7765, 7766,
          7768, 6152,
          7715, 7708,
          7706));
    }
    return didList;
  }

  private void logAuthorLogInfoForDids(Exception auxiliaryData, String message) {
    // Writes the failing DID labels to the author log and stores a medium-severity PID_GROUP error
    // carrying the given exception.
    try {
      AuthorLogUtil.createAuthorLogInfo(
          getComplexToolApplication().getApplication(),
          "Pids Received Negative Response: " + message);
      AuthorLogUtil.storeApplicationError(
          getComplexToolApplication().getApplication(), auxiliaryData, ApplicationState.APP_ERROR,
          Severity.MEDIUM, ApplicationStateSubtype.PID_GROUP);
    } catch (ComplexToolException e) {
      LOG.error("unable to get complex tool application", e);
    }
  }

  @SuppressFBWarnings("SSD_DO_NOT_USE_INSTANCE_LOCK_ON_SHARED_STATIC_DATA")
  private synchronized List<Integer> checkForResponses(List<Integer> didList,
      int moduleNodeAdress) {
    // Reads every DID in one multi-DID request and moves each answered DID from didList into
    // respondedDidList, then returns that same, shrunk list as the failures. An empty response or
    // a comms failure returns the list unchanged, so every DID counts as failed. Example: [62476,
    // 7706] with only 62476 answered returns [7706] and appends 62476 to respondedDidList.
    try {
      moduleController = getModuleController(moduleNodeAdress);
      readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
      if (readDataIDs.isEmpty()) {
        return didList;
      } else {
        for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
          setRespondedDidList(response, didList);
        }
      }
    } catch (FdtCommsException e1) {
      LOG.error("Error creating moduleController-PCM Pid Ping", e1);
      logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
    }
    return didList;
  }

  private void setRespondedDidList(KeyedDataResponse<Did, DidValue> response,
      List<Integer> didList) {
    // A null response, or one without data keys, is skipped. Exceptions are logged so one bad
    // response does not stop the remaining ones.
    try {
      if (response != null && response.getDataKeys() != null) {
        addDidToRespondedDidList(response, didList);
      }
    } catch (Exception e) {
      LOG.error("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
      logAuthorErrorLogSnapshot("TransmissionClutchLeakTest : validateKeyedDataResponse failed", e);
    }
  }

  private void addDidToRespondedDidList(KeyedDataResponse<Did, DidValue> response,
      List<Integer> didList) {
    // indexOf followed by remove(int) takes out the first match only, so each DID moves once. A
    // DID seen again in a later response is no longer in didList and is ignored.
    for (Did did : response.getDataKeys()) {
      if (did != null && didList.contains(did.getNumber())) {
        int index = didList.indexOf(did.getNumber());
        respondedDidList.add(didList.remove(index));
      }
    }
  }

  public KeyStateManager getKsmService() {
    // Created lazily and nulled by clearObjects, so the next call after a stop builds a new one.
    if (keyStateManager == null) {
      keyStateManager = new KeyStateManager(this);
    }
    return keyStateManager;
  }

  public ConfigHelper getConfigHelper() {
    if (configHelper == null) {
      configHelper = new ConfigHelper(this);
    }
    return configHelper;
  }

  public TransmissionClutchLeakTestIOControl getTransmissionClutchLeakTestIOControl() {
    // Created lazily with the current helper; clearObjects nulls it, so the next call builds a
    // fresh instance.
    if (transmissionClutchLeakTestIOControl == null) {
      transmissionClutchLeakTestIOControl =
          new TransmissionClutchLeakTestIOControl(this, helper);
    }
    return transmissionClutchLeakTestIOControl;
  }

  public void createSession(Map<Module, TransmissionModeSupported> transmissionModes)
      throws FdtCommsException {
    // The PVT signal is appended before the session is built so getMeasurementSignals includes it.
    // The pre-trigger time comes from the live display config in seconds, and the buffer size from
    // ConfigHelper. VCMM capture settings are applied once the session exists.
    LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
    int preTriggerTimeSec = ldConfig.getPreTriggerDuration();
    measurementSignals.add(signalProvider.getPvtSignal());
    int streamBufferSize = getConfigHelper().calculateStreamBufferSize();
    session =
        getCommsService()
            .createSession(getSingleRateSignals(), getRapidRatePackets(),
                new Time(preTriggerTimeSec, TimeUnit.SECONDS), streamBufferSize, transmissionModes,
                false, getMeasurementSignals(), getSignalConfigMap());
    getConfigHelper().setupVcmmCaptureSettings(ldConfig);
  }

  private void createSignalProvider() {
    // Does nothing when no application is available. Otherwise it picks the TCM or the PCM as the
    // node to ping, and builds the signal provider for the same address; both choices go through
    // isTCMPresent.
    Application application = checkApplication();
    if (application != null) {
      pvtOperations = new PvtOperations(this, null);
      if (isTCMPresent()) {
        moduleNodeAdressList.add(TCM_NODE);
      } else {
        moduleNodeAdressList.add(PCM_NODE);
      }
      signalProvider =
          new TransmissionClutchLeakTestSignalProviderImpl(this, getModuleAddress(), application,
              pvtOperations);
    }
  }

  public SignalProvider getSignalProvider() {
    return signalProvider;
  }

  public int getModuleAddress() {
    // Because only a positive TCM detection is cached, a call may query the TCM again until it has
    // answered once.
    return isTCMPresent() ? TCM_NODE : PCM_NODE;
  }

  private Application checkApplication() {
    Application application = null;
    try {
      // A ComplexToolException is logged and null is returned, which makes createSignalProvider
      // skip its work.
      application = getComplexToolApplication().getApplication();
      LOG.info("Application exists, continue the test");
    } catch (ComplexToolException e) {
      LOG.error("Unable to get the application!" + e);
    }
    return application;
  }

  private void registerToolChangeListener() {
    // A missing invoker is skipped, and a registration failure is logged rather than thrown.
    try {
      CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
      if (cmdInvoker != null) {
        cmdInvoker.invoke(new RegisterToolChangeListener(this));
      }
    } catch (CommandInvokerException e) {
      LOG.error("Failed to call RegisterToolChangeListener!", e);
      logAuthorErrorLogSnapshot("Failed to call RegisterToolChangeListener!", e);
    }
  }

  public void stopApp() {
    // Receivers are deregistered and bStopApp is set first so running loops see the stop. On a
    // real connection it then stops the comms session, module controllers, VCMM and probe
    // listeners, marks the baton free, and stops the reader worker, the loader worker and the
    // recording orchestrator. clearObjects runs last, and resetting historySaved lets a later run
    // save history again.
    deregisterCommandReceiver();
    deregisterRecordingCommandReceiver();
    bStopApp = true;
    historySaved = false;
    deregisterReadDidCommandReceiver();
    deregisterPerformSignalCommandReceiver();
    deregisterResultDataUpdateCommandReceiver();
    deregisterToolChangeListener();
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
    LOG.info("TransmissionClutchLeakTest app stopped");
    logAuthorLogInfo("TransmissionClutchLeakTest app stopped");
  }

  private void cleanUpObjectsBeforeRetest() {
    // Resets only per-run collections and the reader worker, keeping helper, screens and recording
    // loader, so startTransmissionClutchLeakTest can rebuild signals, nodes, converters and
    // packets. The tool change listener is deregistered here and registered again by that method.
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
    getRapidRateNodeAdds().clear();
    getRapidRatePackets().clear();
    deregisterToolChangeListener();
  }

  public TransmissionmClutchLeakTestRecordingLoader getRecordingLoader() {
    return recordingLoader;
  }

  private void clearObjects() {
    // Calls clearObjects on each collaborator that has one and nulls the references, leaving the
    // instance without helper, view, loader, IO control, hookup popup or screens.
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
    // The helper's own clearObjects runs only while it still has a recording orchestrator; helper
    // is nulled in either case.
    if (helper != null && helper.getRecordingOrchestrator() != null) {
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

  private void deregisterRecordingCommandReceiver() {
    // Removes the two receivers that registerCommandReceivers adds during initialize.
    CommandUtil.deregisterReceiver(AcquisitionControlCommandReceiver.class);
    CommandUtil.deregisterReceiver(RecordingCommandReceiver.class);
  }

  private void deregisterToolChangeListener() {
    try {
      CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
      if (cmdInvoker != null) {
        cmdInvoker.invoke(new DeregisterToolChangeListener(this));
      }
    } catch (CommandInvokerException e) {
      // Failures are logged only locally, not to the author log as they are on registration.
      LOG.error("Failed to call DeregisterToolChangeListener!", e);
    }
  }

  @Override
  public void initialize() {
    // Creates the feedback event factory when the complex tool application is available, then
    // registers the acquisition-control and recording receivers. These two are removed by stopApp,
    // like the receivers that startApp registers.
    logAuthorLogInfo("Initialising TransmissionClutchLeakTest");
    try {
      if (getComplexToolApplication() != null) {
        getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
      }
    } catch (ComplexToolException ex) {
      logAuthorErrorLogSnapshot("TransmissionClutchLeakTest failed", ex);
    }
    registerCommandReceivers();
  }

  private void registerCommandReceivers() {
    TransmissionClutchAcquisitionCntrlCmdReceiver daqControlReceiver =
        new TransmissionClutchAcquisitionCntrlCmdReceiver(this);
    CommandUtil.registerReceiver(AcquisitionControlCommandReceiver.class, daqControlReceiver);
    TransmissionClutchRecordingDataCommandReceiver recordingCommandReceiver =
        new TransmissionClutchRecordingDataCommandReceiver(this);
    CommandUtil.registerReceiver(RecordingCommandReceiver.class, recordingCommandReceiver);
  }

  public void logAuthorLogInfo(String expMessage) {
    try {
      // A failure to reach the application is logged locally, so callers never see a
      // ComplexToolException.
      AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);
    } catch (ComplexToolException e) {
      LOG.error("TransmissionClutchLeakTest: unable to get complex tool application", e);
    }
  }

  public void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
    try {
      AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(),
          expMessage, exp);
    } catch (ComplexToolException e) {
      LOG.error("TransmissionClutchLeakTest: unable to get complex tool application", e);
    }
  }

  @Override
  public void startService() {
    // fetch the baton status
    BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
    // When G2471112 holds the baton, this runs the same handling as a tool change notification for
    // that id.
    if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid()
        .equalsIgnoreCase("G2471112")) {
      toolChangeNotification("G2471112");
    }
  }

  @Override
  public void stopServiceReq() {
  }

  public HookupPopupScreen getHookupHelper() {
    // Recreated on demand after clearObjects has nulled it.
    if (hookupPopup == null) {
      hookupPopup = new HookupPopupScreen(this);
    }
    return hookupPopup;
  }

  public boolean hookUpData() {
    // Hookup screens
    if (TransmissionclutchCircuitleakTestApplicationView.isResultData()) {
      if (!transmissionClutchView.getTestFunction()) {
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
    return false;
  }

  public void setThread(Thread mainThread) {
    this.mainThread = mainThread;
  }

  private void registerCommandReceiver() {
    // Removed again by deregisterCommandReceiver, except the recording-failed receiver, which
    // deregisterReadDidCommandReceiver removes.
    CommandUtil.registerReceiver(TransmissionClutchCircuitCommandReceiver.class, this);
    CommandUtil.registerReceiver(TransmissionClutchLeakTestRestartCommandReceiver.class, this);
    CommandUtil.registerReceiver(TransmissionClutchRecordingFailedCommandReceiver.class, this);
  }

  private void deregisterReadDidCommandReceiver() {
    CommandUtil.deregisterReceiver(ReadDidAndUpdateValueCommandReceiver.class);
    CommandUtil.deregisterReceiver(TransmissionClutchRecordingFailedCommandReceiver.class);
  }

  private void registerReadDidCommandReceiver() {
    CommandUtil.registerReceiver(ReadDidAndUpdateValueCommandReceiver.class, this);
  }

  private void deregisterCommandReceiver() {
    CommandUtil.deregisterReceiver(TransmissionClutchCircuitCommandReceiver.class);
    CommandUtil.deregisterReceiver(TransmissionClutchLeakTestRestartCommandReceiver.class);
  }

  private void deregisterPerformSignalCommandReceiver() {
    CommandUtil.deregisterReceiver(ProcessSignalTransmissionClutchCommandReceiver.class);
  }

  private void registerResultDataUpdateCommandReceiver() {
    CommandUtil.registerReceiver(ResultDataUpdateCommandReceiver.class, this);
  }

  private void deregisterResultDataUpdateCommandReceiver() {
    CommandUtil.deregisterReceiver(ResultDataUpdateCommandReceiver.class);
  }

  public void setVehicleSupportInduceDtc(boolean isVehicleSupportInduceDtc) {
    this.isVehicleSupportInduceDtc = isVehicleSupportInduceDtc;
  }

  private void registerPerformSignalCommandReceiver() {
    CommandUtil.registerReceiver(ProcessSignalTransmissionClutchCommandReceiver.class, this);
  }

  void showBusyScreen(boolean bShow) {
    // Same flag check as the three-argument overload, with a fixed title and message, but it calls
    // the busy screen directly on the current thread.
    if (bShow != bBusyScreenShowFlag) {
      if (bShow) {
        busyScreen = new BusyScreen(getComplexToolApplication());
        busyScreen.showBusyScreen(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
            Translator.getMessage(PLEASE_WAIT));
      } else {
        busyScreen.closeBusyScreen();
        busyScreen = null;
      }

      bBusyScreenShowFlag = bShow;
    }
  }

  @Override
  public boolean processSignal() {
    try {
      // Runs one test attempt on the calling thread and records that thread so closeThreads can
      // interrupt it. It does IO control and calculation, releases the VCMM and probe listeners,
      // and shows the result screen only when IO control succeeded and no stop came. The baton is
      // then marked free. It always returns false, and the device-error retries call it again.
      logAuthorLogInfo("Brake - " + brake + " TFT - " + tft + " FootBrake - " + footBrake);
      showEngRunningPopup();
      helper.createRequiredObjects();
      setThread(Thread.currentThread());

      processIoControl();
      VcmmManager.getInstance().unRegisterVcmmListener();
      if (helper != null) {
        helper.deregisterForProbeChangeNotification();
      }
      if (!ioControlfailed && !bStopApp) {
        resultScreen = new ResultScreen(this);
        resultScreen.showScreen();
        resultScreen.waitForThread();
      }
      applicationBatonListener.setLockFreeStatus(true);
    } catch (FdtCommsException e) {
      LOG.error("Exception occured while starting startTransmissionClutchLeakTest", e);
    }

    return false;
  }

  private void showEngRunningPopup() {
    String[] messages = {Translator.getMessage("transmission.clutch.engine.running")};
    showpopup(messages);
  }

  @Override
  public void showExitPopup(String[] messages) {
    // Blocks on the exit popup, then resets comms under a busy screen and stops the whole tool.
    SimplePopupRunnable
        .showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
            messages, "fdt.exit", true);
    logAuthorLogInfo("User clicked Exit");
    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
    helper.resetCommsClean();
    showBusyScreen(false, null, null);
    getComplexToolApplication().stopAll();
  }

  private void processIoControl()
      throws FdtCommsException {
    // Clears the measurement signals and recorded meta files so a retry starts empty. Acquisition
    // runs only when DIDs responded, the connection is real and the KeyState override is off.
    // Acquisition errors go to handleStartDataAcquisitionException, whose Retry calls this method
    // again.
    measurementSignals.clear();
    helper.getRecordingOrchestrator().getRecordingMetaVehicleFiles().clear();
    testTypeOption = transmissionClutchView.getTestTypeOption() == null
        ? "CDF_TEST" : transmissionClutchView.getTestTypeOption();
    if (!respondedDidList.isEmpty()
        && !Common.checkFakeConnection() && !isEnabled()) {
      respondedSignalList = getRespondedSignalList(respondedDidList);
      helper.createNewLiveDisplayConfiguration();
      Map<Integer, List<SignalDetails>> signalDetails = createSignalDetailList(respondedSignalList);
      // Add selected modules
      ArrayList<Module> moduleList = new ArrayList<>();
      // TCM
      if (getModuleAddress() == TCM_NODE) {
        // The TCM module is added only when it is active; the PCM module is always selected.
        moduleList.add(getModule(getModuleAddress()));
      }
      // PCM
      moduleList.add(getModule(getPcmNodeAddr()));
      setSelectedModules(moduleList);
      try {
        startDataAcquisition(signalDetails, respondedSignalList, testTypeOption);
      } catch (Exception e) {
        handleStartDataAcquisitionException(e);
      }
      // A failed IO control or a stop ends the attempt before the calculation, leaving the
      // "collect data" busy screen to later handling.
      if (ioControlfailed || bStopApp) {
        return;
      }
    }
    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST,
        "transmission.collect.data");
    handleCalculation(testTypeOption);
  }

  /**
   * Handles the calculation based on the given test type option.
   *
   * @param testTypeOption The type of test option for which the calculation needs to be performed.
   */
  private void handleCalculation(String testTypeOption) {
    // Every branch needs the recording loader's averaged map; when it is empty nothing was
    // recorded and no result is computed.
    if ("line_pressure_A_C".equalsIgnoreCase(testTypeOption)) {
      if (recordingLoader.getAveragePressureMap().isEmpty()) {
        return;
      }
      double preRampSSAValue = recordingLoader.getAveragePressureMap().get("preRampSSA_AMPValue");
      double appliedSSAValue = recordingLoader.getAveragePressureMap().get("appliedSSA_AMPValue");
      double preRampSSBValue = recordingLoader.getAveragePressureMap().get("preRampSSB_AMPValue");
      double appliedSSBValue = recordingLoader.getAveragePressureMap().get("appliedSSB_AMPValue");
      double preRampSSCValue = recordingLoader.getAveragePressureMap().get("preRampSSC_AMPValue");
      double appliedSSCValue = recordingLoader.getAveragePressureMap().get("appliedSSC_AMPValue");
      // LinkedHashMap keeps the solenoid order SSA, SSB, SSC for the calculator's iteration.
      Map<String, Double> preRampValues = new LinkedHashMap<>();
      preRampValues.put("SSA", preRampSSAValue);
      preRampValues.put("SSB", preRampSSBValue);
      preRampValues.put("SSC", preRampSSCValue);
      Map<String, Double> appliedValues = new LinkedHashMap<>();
      appliedValues.put("SSA", appliedSSAValue);
      appliedValues.put("SSB", appliedSSBValue);
      appliedValues.put("SSC", appliedSSCValue);
      Map<String, Double> thresholdValues = new LinkedHashMap<>();
      if (getIsSuperDuty()) {
        // Thresholds are fractions of the pre-ramp SSA average. With a pre-ramp of 100, the SSA
        // threshold is 85 for SuperDuty and 70 otherwise. SuperDuty uses the larger fraction for
        // each solenoid.
        thresholdValues.put("SSA", 0.85 * preRampSSAValue);
        thresholdValues.put("SSB", 0.80 * preRampSSAValue);
        thresholdValues.put("SSC", 0.75 * preRampSSAValue);
      } else {
        thresholdValues.put("SSA", 0.70 * preRampSSAValue);
        thresholdValues.put("SSB", 0.76 * preRampSSAValue);
        thresholdValues.put("SSC", 0.67 * preRampSSAValue);
      }
      String logInfo = "Average preRampSSAValue : " + preRampSSAValue
          + ",Average appliedSSAValue : " + appliedSSAValue
          + ",Average preRampSSBValue : " + preRampSSBValue
          + ",Average appliedSSBValue : " + appliedSSBValue
          + ",Average preRampSSCValue :" + preRampSSCValue
          + ",Average appliedSSCValue : " + appliedSSCValue;
      LOG.info(logInfo);
      logAuthorLogInfo(logInfo);
      LinePressureCalculator linePressureCalculator = new LinePressureCalculator(this);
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
      if (getIsSuperDuty()) {
        // Each threshold is a fraction of that solenoid's own pre-ramp average. For example, a
        // pre-ramp SSD of 200 gives 160 for SuperDuty and 124 otherwise.
        thresholdValues.put("SSD", 0.80 * preRampSSDValue);
        thresholdValues.put("SSE", 0.80 * preRampSSEValue);
        thresholdValues.put("SSF", 0.85 * preRampSSFValue);
      } else {
        thresholdValues.put("SSD", 0.62 * preRampSSDValue);
        thresholdValues.put("SSE", 0.75 * preRampSSEValue);
        thresholdValues.put("SSF", 0.68 * preRampSSFValue);
      }
      String logInfo = "Average preRampSSDValue : " + preRampSSDValue
          + ", Average appliedSSDValue : " + appliedSSDValue
          + ", Average preRampSSEValue : " + preRampSSEValue
          + ", Average appliedSSEValue : " + appliedSSEValue
          + ",Average preRampSSFValue :" + preRampSSFValue
          + ", Average appliedSSFValue : " + appliedSSFValue;
      LOG.info(logInfo);
      logAuthorLogInfo(logInfo);
      LinePressureCalculator linePressureCalculator = new LinePressureCalculator(this);
      linePressureCalculator.outputCalculation(preRampValues, appliedValues, thresholdValues);
    } else {
      // Any other test type, including the default "CDF_TEST", goes to CdfPressureCalculator with
      // the pre-ramp A and applied A and C averages.
      if (recordingLoader.getAveragePressureMap().isEmpty()) {
        return;
      }
      double preRampAValue = recordingLoader.getAveragePressureMap().get("preRampAValue");
      double appliedAValue = recordingLoader.getAveragePressureMap().get("appliedAValue");
      double appliedCValue = recordingLoader.getAveragePressureMap().get("appliedCValue");
      String logInfo = "Average PreRampValue: " + preRampAValue
          + ", Average AppliedValue: " + appliedAValue
          + ", AverageAppliedCValue: " + appliedCValue;
      LOG.info(logInfo);
      logAuthorLogInfo(logInfo);
      CdfPressureCalculator cdfPressureCalculator = new CdfPressureCalculator(this);
      cdfPressureCalculator.outputCalculation(preRampAValue, appliedAValue, appliedCValue);
    }
  }

  private void handleStartDataAcquisitionException(Exception e) throws FdtCommsException {
    // Only comms failures are handled. Cancel in the device-loss dialog, or a tool-wide cancel,
    // stops everything; any other answer reruns processIoControl from the start. Other exception
    // types are only logged.
    LOG.info("Exception occured while starting start Data Acquisition", e);
    if (e instanceof FdtCommsException) {
      DeviceHandlingResponse flg = handleDeviceLossDL(e);
      if (flg == DeviceHandlingResponse.CANCEL ||
          getComplexToolApplication().getCancelStatus()) {
        LOG.info(CANCEL_LOG);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
        getComplexToolApplication().stopAll();
      } else {
        LOG.info("User clicked Retry");
        processIoControl();

      }
    }
  }


  public void setOutputCalculationValueForVH(Map<String, Double> outputCalculationValue) {
    // Kept apart from outputCalculationValue: this map goes to the vehicle-history save, the other
    // to the result screen.
    this.outputForHistory = outputCalculationValue;
  }


  public void setIOcontrolFailed(boolean ioControlfailed) {
    // The log runs only on the first call, while the failure flag is overwritten on every call.
    if (!vehicleHistoryAdded) {
      LOG.info("Calling transmissionClutchResultsLogger -to save failure sceanrio");
      vehicleHistoryAdded = true;
    }
    this.ioControlfailed = ioControlfailed;
  }


  public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {
    // Runs synchronously on the display thread, so the flag check and the screen change happen
    // there. Repeated shows or hides are ignored. Title and message are translation keys and are
    // not used when hiding.
    DisplayUtils.syncExec(new Runnable() {
      @Override
      public void run() {
        if (bShow != bBusyScreenShowFlag) {
          if (bShow) {
            busyScreen = new BusyScreen(getComplexToolApplication());
            busyScreen.showBusyScreen(Translator.getMessage(title),
                Translator.getMessage(displayValue));
          } else {
            busyScreen.closeBusyScreen();
            busyScreen = null;
          }

          bBusyScreenShowFlag = bShow;
        }
      }
    });
  }

  public void updateResultValue() {
    // Pushes the current calculation output to the view and refreshes its result area.
    LOG.info("Set CDF calculator aClutchLeakageRate and cvsAComaprison value");
    transmissionClutchView.setResultValueMap(outputCalculationValue);
    transmissionClutchView.updateResultData();
  }

  /**
   * @return the outputCalculationValue
   */
  public Map<String, Double> getOutputCalculationValue() {
    return outputCalculationValue;
  }

  /**
   * @param outputCalculationValue the outputCalculationValue to set
   */
  public void setOutputCalculationValue(Map<String, Double> outputCalculationValue) {
    this.outputCalculationValue = outputCalculationValue;
  }

  public Converter<?> getVcmmConverter(Signal signal) throws MdlServiceException,
      FdtCommsException {
    // Builds a converter from the signal's vehicle-domain subfield, wrapped with a unit converter
    // built from the PVT signal and targeting kPa. When no subfield exists it logs and throws
    // MdlServiceException, which loadConverters rethrows unchecked.
    LOG.debug("Loading Converter from vehicle domain");
    GenericSignal genericSignal = new GenericSignal(signal.getNodeAddress(),
        signal.getSignalId(), signal.getName(), signal.getLsb(), signal.getMsb(), null);
    ServiceProcessor service = ServiceHelper
        .getService(ServiceProcessor.class);
    Subfield vehicleDomainSubfieldForSignal =
        service.getSignalSubfield(signal, getApplication());
    if (vehicleDomainSubfieldForSignal == null) {
      logAuthorErrorLogSnapshot("Unable to get signal converter for :",
          new MdlServiceException(
              "Unable to get signal converter for :" + signal.getSignalId()));
      throw new MdlServiceException(
          "Unable to get signal converter for :" + signal.getSignalId());
    }
    UnitsConverter unitCnv = new UnitsConverter(signalProvider.getPvtSignal(),
        getApplication());
    unitCnv.setTargetMdxUnit(Units.KPA);
    unitCnv.setTargetUnit(Units.KPA);
    genericSignal.setNakedSignal(signal);
    return new GenericConverterWrapper(vehicleDomainSubfieldForSignal, unitCnv, genericSignal);
  }

  public List<String> getRecordingFilesList() {
    return recordingFilesList;
  }

  public void setRecordingFilesList(String fileName) {
    // Appends one file name; the list is never replaced.
    recordingFilesList.add(fileName);
  }


  public void closeThreads() {
    // Interrupts the precondition and main test threads and drops the stream references. Both
    // threads must already be set, which happens in readDidAndUpdateValues and processSignal.
    transmissionIntructionScreen.closeScreen();
    preconditionThread.interrupt();
    mainThread.interrupt();
    stream = null;
    streamVariable = null;
  }

  public void handleDeviceError(boolean pvtError) {
    HmiComplexToolApplication hmiComplexApp = getComplexToolApplication();
    DeviceHandlingResponse flg = null;
    // Two recovery paths. For VCI loss (pvtError false), no recorded last exception means there is
    // nothing to do; otherwise the last recording file is deleted and Cancel stops the tool, while
    // Retry resets comms and reruns processSignal. A PVT error, or a null application, uses the
    // probe check's answer instead.
    if (hmiComplexApp != null && !pvtError) {
      if (hmiComplexApp.getLastException() == null) {
        return;
      }
      flg = handleDeviceLossDL(hmiComplexApp.getLastException());
      helper.deleteLastRecordingFile(recordingFilesList);
      if (flg == DeviceHandlingResponse.CANCEL ||
          getComplexToolApplication().getCancelStatus()) {
        LOG.info(CANCEL_LOG);
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
        helper.clearPrevData();
        getComplexToolApplication().stopAll();
      } else {
        LOG.info("User clicked retry");
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        helper.resetCommsClean();
        showBusyScreen(false, null, null);
        processSignal();
      }
    } else {
      // Retry after a probe error stops the VCMM and probe listeners and the session before
      // rerunning processSignal; Cancel resets comms and stops the tool.
      boolean retry = helper.checkProbeConnection(pvtOperations);
      helper.deleteLastRecordingFile(recordingFilesList);
      if (retry) {
        LOG.info("User clicked retry on PVT probe Popup");
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        helper.setPVTError(true);
        VcmmManager.getInstance().unRegisterVcmmListener();
        helper.deregisterForProbeChangeNotification();
        stopCommsSession();
        showBusyScreen(false, null, null);
        processSignal();
      } else {
        LOG.info("User clicked Cancel");
        showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), CANCEL_LOG);
        helper.resetCommsClean();
        showBusyScreen(false, null, null);
        getComplexToolApplication().stopAll();
      }
    }
  }

  public Module getModule(int moduleAddress) {
    // Returns the first non-null module known for the address, or null when the topology has none.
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

  public boolean isTCMPresent() {
    // A positive result is cached, while isRanger always means PCM. Otherwise the TCM counts as
    // present when the helper reports support for that node and a diagnostic session read on it
    // succeeds. A negative result is not cached and is checked again on the next call.
    if (isTCMPresent) {
      return true;
    } else if (isRanger) {
      LOG.info("Ranger vehicle identified and PCM node address is used ");
      isTCMPresent = false;
      return false;
    } else if (helper.isVehicleSupport(TCM_NODE)) {
      if (getTransmissionClutchLeakTestIOControl().readDiagSession(TCM_NODE)) {
        isTCMPresent = true;
        return true;
      }
    }
    return false;
  }

  @Override
  public void stopTransmissionApp() {
    // Shows the recording-failed message through the exit popup, which ends the tool.
    String[] messages = {Translator.getMessage("transmission.clutch.recording.failed")};
    showExitPopup(messages);
  }

  public boolean getIsRanger() {
    return isRanger;
  }

  public boolean getVehicleLineForSpark() {
    return isVehicleLineForSpark;
  }

  public boolean getIsMustang() {
    return isMustang;
  }

  public boolean getIsMustangS650() {
    return isMustangS650;
  }

  public boolean getIsSuperDuty() {
    return isSuperDuty;
  }

  private void handleTftRangeExceeds() {
    // Re-reads TFT and, with option "35" and a TFT above 49, warns, lets the user choose the
    // precondition again and checks again recursively. For example, option "35" with TFT "52"
    // loops, while TFT "45", option "50" or a blank TFT goes on to the test. Exceptions from the
    // test start are logged.
    showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
    String tft = readTFT();
    if (bStopApp) {
      return;
    }
    boolean tftResult = false;
    String option = transmissionClutchView.getPreconditionOption();
    if (option != null && !option.isEmpty() && !tft.trim().isEmpty()) {
      tftResult =
          option.equals("35") && Integer.parseInt(tft) > 49;
    }
    showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, CHECKING_PRECONDITION);
    if (tftResult) {
      SimplePopupRunnable
          .showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
              new String[]{Translator.getMessage("transmission.fluid.temperature.exeeds.message")},
              "fdt.ok", true);
      preconditionSelectionScreen = new PreconditionSelectionScreen(this);
      preconditionSelectionScreen.showScreen();
      preconditionSelectionScreen.waitForThread();
      handleTftRangeExceeds();
    } else {
      try {
        startTransmissionClutchLeakTest();
      } catch (Exception e) {
        LOG.error("Exception occured while starting startTransmissionClutchLeakTest or "
            + "CDF Pressure Calculator", e);
        logAuthorErrorLogSnapshot("Exception occured while starting"
            + " startTransmissionClutchLeakTest"
            + " or CDF Pressure Calculator", e);
      }
    }
  }

  public String resolveTransmissionType() {
    // determineVehicleType sets isSuperDuty only for VLFE and VLFH, so the first code is returned
    // exactly for those lines and the second for all others.
    if (isSuperDuty && ("VLFE".equals(vehicleLine) || "VLFH".equals(vehicleLine))) {
      return "10R140";
    } else {
      return "10R80";
    }
  }

}
