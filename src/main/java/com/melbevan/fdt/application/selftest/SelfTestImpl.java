/*
 * Runs the module-based self test for the connected vehicle. startSelfTest registers this object
 * for the screen commands, then either shows network test (View CMDTCs) results or opens system
 * select, and it blocks until that screen's thread ends. A run started by executeSelfTest works on
 * a worker thread: it takes the application baton, puts the selected module tests in key-state
 * order, then runs either the all-CMDTC pass or each module's physical tests by reflection, and
 * passes the ModuleDTCInfo lists to the HMI and the session log. The lazily built helpers all
 * share this object's mutable state. stopApp tears down the threads, receivers and DSP comms.
 */
package com.melbevan.fdt.application.selftest;

import com.melbevan.dsp.domain.application.services.BaseServiceProcessor;
import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.clearDtc.ClearDtcWorker;
import com.melbevan.fdt.application.selftest.exceptions.SelftestAbortedException;
import com.melbevan.fdt.application.selftest.feedback.SelfTestResultLogger;
import com.melbevan.fdt.application.selftest.hmi.HmiService;
import com.melbevan.fdt.application.selftest.ignitiontype.SelftestIgnitionType;
import com.melbevan.fdt.application.selftest.module.ModuleTestHelper;
import com.melbevan.fdt.application.selftest.selection.NetworkTestResults;
import com.melbevan.fdt.application.selftest.selection.SystemSelect;
import com.melbevan.fdt.application.selftest.specstrategy.SpecExecStrategy;
import com.melbevan.fdt.application.selftest.specstrategy.SpecHandler;
import com.melbevan.fdt.application.selftest.strategy.FordSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.strategy.jv.JVSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestNoRunHelper;
import com.melbevan.fdt.application.selftest.tests.allcmdtc.AllCMDTCHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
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
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.networktest.NetworkTest;
import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;
import com.melbevan.fdt.hmi.host.popups.DataIssuePopup;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.commands.ClearDTCsCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.CloseSelftestProgressScreenCommand;
import com.melbevan.fdt.hmi.selftest.commands.RequestFreezeFrameCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.ResultPageSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.RetestSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.ShowPermanentDTCVHCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.SnapshotCompleteCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.StartPinpointCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.StartSnapshotCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.TabInformationSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestType;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main App module of module based self test. This class holds all variables.
 *
 */
public class SelfTestImpl extends CommsServicesReadPCM implements ClearDTCsCommandReceiver,
        RetestSTCommandReceiver, ResultPageSTCommandReceiver, TabInformationSTCommandReceiver,
        SnapshotCompleteCommandReceiver, RequestFreezeFrameCommandReceiver, ToolChangeListener,
        NonAppReleaseFocusCommandReceiver, DtcDescriptionMMLCommandReceiver, StartSnapshotCommandReceiver,
        StartPinpointCommandReceiver, ShowPermanentDTCVHCommandReceiver {

    // Variables
    private BusyScreen busyScreen;
    /**
     * Marker test id. Any test id that contains this text takes the all-CMDTC path instead of the
     * physical tests, and setAllCmdtcTests uses it as the test id of every module selection it
     * builds. For example, a test id "Run_AllCMDTCs_1" contains it, so isAllCMDTCs becomes true
     * and every eligible module is tested.
     */
    private static final String ALL_CMD_TEST = "AllCMDTCs";
    private SelfTestResultLogger selftestResultLogger;
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestImpl.class);
    private SystemSelect systemModuleSelect;
    private NetworkTestResults networkTestResults;
    /**
     * Test id of the current on-demand routine test, kept exactly as it appears in the module's
     * test list. executePhysicalTests sets it whenever a test id starts with 0x, so it holds the
     * last such test seen. It stays null until the first one runs.
     */
    private String routineValue = null;
    /**
     * Modules eligible for self test, rebuilt by collectAllModules at the start of each run. It is
     * null until collectAllModules first runs, and code that iterates it
     * (getRequiredModuleFromModuleList, dtcDescriptions, setAllCmdtcTests) expects it to be filled
     * already.
     */
    private ListWrapper<Module> allModules;
    private SelftestHelper selfTestHelper;
    private SelftestNoRunHelper selftestNoRunHelper;
    private ClearDtcWorker clearDtcWrk;
    private SelftestUtil selfTestUtil;
    /**
     * Module and test pairs in the order executePhysicalTests runs them. The caller's list is
     * stored as given, without a copy. sortModuleList reorders it in place, and setAllCmdtcTests
     * clears and refills it, so the caller sees both changes.
     */
    private List<ModuleTestSelect> selectedModuleTests = new ArrayList<>();

    /**
     * Volatile so that a value written on one thread is seen by the other threads that read it
     * through getRetryExceeded. executeSelfTest resets it to false after it creates the worker.
     */
    private volatile boolean retryExceeded;

    private List<Group> selectedSystemGroups = new ArrayList<>();
    /**
     * Worker thread of the current run. checkAndCloseExecuteSTThread and stopApp interrupt it and
     * then drop the reference.
     */
    private Thread thread;
    /**
     * Thread that runs DiagnosticLinkProcessor once results are shown. A new one replaces it on
     * each start, and it is interrupted on stop or before a new run.
     */
    private Thread diagLinkProcessor;
    /**
     * True when the current run is the all-CMDTC pass. setAllCmdtcTests sets it each run. It
     * suppresses the extra key-state popup choices, marks key-state failure instead of retrying,
     * and keeps the DTC list from being sent to the vehicle model.
     */
    private boolean isAllCMDTCs = false;
    /**
     * Set when the first empty module list is seen and never cleared. This means the empty-list
     * application error is stored at most once for the lifetime of this object.
     */
    private boolean isModuleListEmpty;
    private boolean isTest;
    private List<String> currentTestList = new ArrayList<>();
    private AllCMDTCHelper allCMDTCTest;
    private HmiService hmiService;
    private KeyStateManager keyStateManager;
    /**
     * True from initializeVariables until any test actually runs in the physical loop or the
     * all-CMDTC path. It is passed to every results display call.
     */
    private boolean allTestNotRun;
    /**
     * Generic key state whose ignition check ran last. runIgnitionTestBeforeStartingTest skips a
     * new check when the next test needs the same state. Each physical run resets it to empty, and
     * checkHEVRpm may reset it as well.
     */
    private String lastRunKeyTest = "";
    private HookupPopupHelper hookupHelper;
    private SelftestIgnitionType selftestIgnitionType;
    /**
     * Asks the worker to abandon the results and return to module select. It is set by the
     * device-cancel paths here and by helpers through setReturnToModuleSelect. The worker clears
     * it once it has acted on it.
     */
    private boolean returnToModuleSelect = false;
    private List<ModuleDTCInfo> moduleDTCInfoList = new ArrayList<>();
    /**
     * Snapshot threads of the all-CMDTC pass, taken from AllCMDTCHelper. checkSnapshotThreads
     * polls them and stopSnapShotThreads interrupts them.
     */
    private List<Thread> snapshotThreadsList = new ArrayList<>();
    /**
     * Set only by stopApp; initializeVariables does not clear it. Once set, no ignition checks
     * run, the physical loop returns empty, and resultPageIsShown stops waiting.
     */
    private boolean stopAppFlag = false;
    /**
     * Loop flag of checkSnapshotThreads. deregisterCommandReceiver sets it false, which ends that
     * polling loop early.
     */
    private boolean allThreadsNotCompleted = true;
    /**
     * Holds resultPageIsShown in its wait loop until the results for the current run are final. It
     * is cleared after network test results are read, after snapshot threads finish, or on
     * deregistration.
     */
    private boolean snapshotThreadNotCompleted = true;
    /**
     * Final per-module results shown after snapshots. checkSnapShotModulePresent builds it from
     * modDtcList, taking the snapshot version of a module when one exists. In the network-test
     * path it is simply the same list object as modDTCInfoList.
     */
    private List<ModuleDTCInfo> tempModuleDTCInfoCache = new ArrayList<>();
    /**
     * Every module that ran a 0x routine test. This class only adds to it and never clears it, so
     * it grows across runs.
     */
    private final ArrayList<Module> currentOnDemandModules = new ArrayList<>();
    /**
     * Results of the View CMDTCs (network test) path. It is separate from modDtcList, which holds
     * the results of a run started through executeSelfTest.
     */
    private List<ModuleDTCInfo> modDTCInfoList = new ArrayList<>();
    /**
     * True while no run is active. executeSelfTest starts its worker only when this is true and
     * sets it false first, and the worker sets it back to true on every exit path. clearDTCs and
     * retestModules also act only while it is true.
     */
    private boolean inProgress = true;
    /**
     * Action label written with the next session result record. It is reset to "" after each
     * synchronous write. retestModules sets it to "Retest" or "Clear and Retest".
     */
    private String currentAction = "";
    private boolean clearDtcFlag = false;
    /**
     * Id of the results tab the user is on, sent by the screen through tabInfo. It is attached to
     * every session result write.
     */
    private String tabId = "";
    /**
     * Set when key-state verification gives up during an all-CMDTC pass. While it is set,
     * checkIgnitionStateBeforeTest skips its retry popups and returns the failed result at once.
     */
    private boolean allCMDTCKeyStateFailed = false;
    /**
     * Service processor cached by getRetrieveService. Several methods read this field directly and
     * test it for null, so they do nothing until getRetrieveService has run at least once.
     */
    private ServiceProcessor serviceInstance = null;
    private boolean isNetworkTest = false;
    private boolean entryConditionScreenAutoAcknowledged = false;
    /**
     * Results of the current run that was started through executeSelfTest. It is replaced at the
     * start of each worker run and read later by snapshot, mode 2, pinpoint and freeze-frame
     * handling.
     */
    private List<ModuleDTCInfo> modDtcList = new ArrayList<>();
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * Set by handleReadDiagSessionOption to end the remaining tests of the current module. It is
     * reset before each module and before the all-CMDTC pass.
     */
    private boolean skipFutureTests = false;
    /**
     * Set when key state cannot be verified after retries. It ends the whole physical run, and the
     * run then goes through showModuleSelectScreenOrResultsScreen.
     */
    private boolean skipRemainingTestsAndModules = false;

    private static final String SELF_TEST_KEY_STATE_TYPE = "SELF_TEST_KEY_STATE_TYPE";
    /**
     * True while a single test is executing (set by helpers through setIsTestRunning). If it is
     * still true when startSelfTest resumes, the close is logged as an unfinished test.
     */
    protected boolean isTestRunning = false;
    /**
     * True from snapshotComplete until mode 2 processing ends. retestModules logs an error if a
     * retest starts while it is still set.
     */
    protected boolean testRunningStatus = false;

    /**
     * Start time in milliseconds of the latest physical test. startSelfTest uses it to report how
     * long the user waited before closing.
     */
    private long startTestTimer = 0;
    /**
     * Node address of the module under test. checkIgnitionStateBeforeTest compares it with the
     * required module to decide whether to show the ON_NOT_READY popup.
     */
    private int moduleNodeAddress;

    /**
     * DTC count limit for the manufacturer checked in mode2Complete. Above it, mode 2, extended
     * data and diagnostic-link processing are skipped; for example, 101 DTCs skips them and 100
     * does not.
     */
    private static final int MAX_VW_DTCS = 100;

    private static final String SELF_TEST_PARAMETER_TOOL_ENABLE = "TOOL_ENABLE";

    public void addModuleDTCInfo(ModuleDTCInfo moduleDTCInfo) {
        moduleDTCInfoList.add(moduleDTCInfo);
    }

    public List<ModuleDTCInfo> getModuleDTCInfoList() {
        return moduleDTCInfoList;
    }

    public boolean getIsAllCMDTCs() {
        return isAllCMDTCs;
    }

    public boolean getAllTestNotRun() {
        return allTestNotRun;
    }

    public String getRoutineValue() {
        return routineValue;
    }

    public void setRoutineValue(String routineValue) {
        this.routineValue = routineValue;
    }

    public ListWrapper<Module> getAllModules() {
        return allModules;
    }

    public List<ModuleTestSelect> getSelectedModuleTests() {
        return selectedModuleTests;
    }

    public boolean isEntryConditionScreenAutoAcknowledged() {
        return entryConditionScreenAutoAcknowledged;
    }

    public void setEntryConditionScreenAutoAcknowledged(boolean entryConditionScreenAutoAcknowledged) {
        this.entryConditionScreenAutoAcknowledged = entryConditionScreenAutoAcknowledged;
    }

    /**
     * This method is to set the Selected modules.
     *
     * @param selectedModuleTests The selected module tests selected on module
     * select screen
     */
    public void setSelectedModuleTests(List<ModuleTestSelect> selectedModuleTests) {
        // Stores the caller's list itself, without a copy, then rebuilds the module list used for
        // the diagnostic-session read. Both must be set together, or isAtleastOneModuleResponded
        // would check modules from a stale selection.
        this.selectedModuleTests = selectedModuleTests;
        setSelectedModulesForDiagSessionRead(selectedModuleTests);
    }

    /**
     * Populates the selected modules list that will be used to make sure that
     * the require diagnostic session is enabled before running the test.
     *
     * @param selectedModuleTests The selected module tests selected on module
     * select screen
     */
    public void setSelectedModulesForDiagSessionRead(List<ModuleTestSelect> selectedModuleTests) {
        // Keeps the order of the selected tests; a module that is selected with two tests appears
        // twice.
        List<Module> selectedModules = new ArrayList<>();
        for (ModuleTestSelect moduleTest : selectedModuleTests) {
            selectedModules.add(moduleTest.getModule());
        }
        // The cast holds because the list was created as an ArrayList just above.
        setSelectedModules((ArrayList<Module>) selectedModules);
    }


    public SelftestHelper getSelftestHelper() {
        // Built on first use only. The execution strategy is chosen once from the current
        // vehicle's manufacturer, so a change of vehicle after that is not seen until clearObjects
        // drops the helper.
        if (selfTestHelper == null) {
            selfTestHelper = new SelftestHelper(this);

            VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
            VehicleManufacturer vehicleManufacturer = getVehicleManufacturer(vehicleData);
            // A manufacturer in the JV manufacturer list gets its own strategy from
            // JVSelftestExecStrategy. A null or other manufacturer falls back to the default
            // strategy.
            if ((vehicleManufacturer != null) && (JVSelftestExecStrategy.getJvManufacturers().contains(
                            vehicleManufacturer))) {
                selfTestHelper.setSelftestExecuteStrategy(JVSelftestExecStrategy.getStrategy(vehicleManufacturer));
            } else {
                selfTestHelper.setSelftestExecuteStrategy(new FordSelftestExecStrategy());
            }
        }
       
        return selfTestHelper;
    }

    private VehicleManufacturer getVehicleManufacturer(VehicleData vehicleData) {
        return vehicleData.getVehicleManufacturer();
    }

    public SelftestNoRunHelper getSelftestNoRunHelper() {
        if (selftestNoRunHelper == null) {
            selftestNoRunHelper = new SelftestNoRunHelper(this);
        }
        return selftestNoRunHelper;
    }

    public ServiceProcessor getRetrieveService() {
        
        // Looked up from ServiceHelper once and cached in serviceInstance. Later calls return the
        // same processor, and code that reads the field directly depends on this first call.
        if (serviceInstance == null) {
            serviceInstance = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceInstance;
    }

    public KeyStateManager getKsmService() {
        if (keyStateManager == null) {
            // A new KeyStateManager is bound to this object. initializeVariables drops it each run
            // unless isTest is set, so tests can keep the one they injected.
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * This method is used to fetch the ClearDtcWorker class object.
     *
     * @return ClearDtcWorker
     */
    public ClearDtcWorker getClearDtcWorker() {
        if (clearDtcWrk == null) {
            clearDtcWrk = new ClearDtcWorker(this);
        }
        return clearDtcWrk;
    }

    /**
     * This method is used to fetch the SelftestUtil class object.
     *
     * @return SelftestUtil
     */
    public SelftestUtil getSelfTestUtil() {
        if (selfTestUtil == null) {
            selfTestUtil = new SelftestUtil(this);
        }
        return selfTestUtil;
    }

    /**
     * This method is to start System Select.
     *
     * @param showResultScreenDirectly To decide whether to show screen or not.
     */
    public void startSystemSelect(boolean showResultScreenDirectly) {
        // Only the first call creates and shows the screen. While systemModuleSelect is set, later
        // calls do nothing; stopSystemModuleSelectThread clears it so that a new one can be built.
        if (systemModuleSelect == null) {
            systemModuleSelect = new SystemSelect(this, showResultScreenDirectly);
            systemModuleSelect.showScreen();
        }
    }

    /**
     * This method is to fetch the NetworkTestResults Object.
     *
     * @return NetworkTestResults
     */
    public NetworkTestResults getNetworkTestResults() {
        if (networkTestResults == null) {
            networkTestResults = new NetworkTestResults(this);
        }
        return networkTestResults;
    }

    /**
     * This method is to start Network Test results.
     *
     */
    public void startNTResults() {

        // Marks this object as being in network-test mode, which isNTResult reports to other code.
        isNetworkTest = true;
        boolean isselftestTested = false;
        boolean isViewCMDTCS = false;
        boolean deviceConnected = false;
        // Check VirtualNetwork data
        networkTestResults = getNetworkTestResults();
        isViewCMDTCS = checkAllModuleStatus();
        deviceConnected = noDeviceConnectedPopup();
        boolean timeUp = networkTestResults.check1minTimeInterval();
        isselftestTested = HmiVehicleInformation.getIsviewCMDTCsPresent();
        // && binds tighter than ||, so this reads (!isViewCMDTCS && !isselftestTested) || timeUp.
        // When it holds on a real connection, the method returns without showing results unless a
        // device is connected and the connected VIN matches the current vehicle. For example, if a
        // module responded and the 1-minute interval has not passed, the whole check is skipped.
        if ((!isViewCMDTCS) && (!isselftestTested) || timeUp) {
            VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
            if (!Common.checkFakeConnection()) {
                String vin = ToolboxManagerSingleton.getInstance().getConnectedVin();
                if (!(deviceConnected) || !(vin.equals(vehicleData.getVehicle().getVin().getVin()))) {
                    return;
                }
            }
        }
        // The busy screen stays up while results load, and the finally block closes it even when
        // the network test throws VehicleServiceException.
        showSTBusyScreen(true, "selftest.busy.refresh.results");
        try {
            if (Common.checkFakeConnection()) {
                modDTCInfoList = networkTestResults.showNetworkTestResultsFake(
                        networkTestResults.loadNetworkTestFakeResults());
            } else {
                LOG.info("Running View CMDTCs");
                executeNetworkTest(deviceConnected, timeUp);
            }
        } catch (VehicleServiceException e) {
            LOG.error("Error NT", e);
        } finally {
            showSTBusyScreen(false, "");
        }
        // Sorts by ModuleDTCInfo's natural order before targeting and logging, so the session
        // record and the display see the same order.
        Collections.sort(modDTCInfoList);
        LOG.info("Attempting to find targeting candidate for diagnostic links...");
        callFindTargetingCandidateForViewCMDTC(modDTCInfoList);
        getSelfTestResultLogger().writeResultsIntoSessionEvent(modDTCInfoList, "All_CMDTCs", "MODULE_TAB_ID", false);
        getHmiServie().startHmiDisplay(true);
    }

    private void executeNetworkTest(boolean deviceConnected, boolean timeUp) {
        // The network test is run again only when a device is connected and either no network test
        // has run yet or the time interval is up. Stored results are read in every case.
        if (deviceConnected) {
            boolean isNetworkTestRan = NetworkTest.checkNetworkTestRan();
            if (!isNetworkTestRan || timeUp) {
                networkTestResults.executeNetworkTest();
            }
        }

        HmiVehicleInformation.setStartTime();
        modDTCInfoList = networkTestResults.showNetworkTestResults();
        addTimeSincePidForViewCMDTC(modDTCInfoList);
        // Clearing this lets resultPageIsShown stop waiting. The cache becomes the same list
        // object as modDTCInfoList, so a later results update shows these results.
        snapshotThreadNotCompleted = false;
        tempModuleDTCInfoCache = modDTCInfoList;
    }

    private void callFindTargetingCandidateForViewCMDTC(List<ModuleDTCInfo> modDTCInfoListApi) {
        LOG.info("callling Find Targeting Candidate For ViewCMDTC");
        // A missing property parses as false, so diagnostic links are processed only when the
        // property is literally "true" (in any case).
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS))) {
            getAllCMDTCTest().processDiagnosticLinks(modDTCInfoListApi);
        }
    }

    /**
     * This method is to add the snapshot for ViewCMDTC.
     *
     */
    private void addTimeSincePidForViewCMDTC(List<ModuleDTCInfo> modDTCInfoListUpdated) {
        selfTestHelper = getSelftestHelper();
        SnapshotHelper snstHelper = new SnapshotHelper(selfTestHelper);
        for (ModuleDTCInfo modDTCInfo : modDTCInfoListUpdated) {
            // Time-since-set values are added only for modules that report both a DD00 unit and a
            // value. DTC lists without DTC info entries are skipped.
            if ((modDTCInfo.getCurrentDD00Unit() != null) && (modDTCInfo.getCurrentDD00Value() != null)) {
                List<DtcList> dtcList = modDTCInfo.getModuleDtcList();
                for (DtcList dtclstItem : dtcList) {
                    List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();
                    if(dtcInfo!=null){
                    snstHelper.addTimeSinceSet(modDTCInfo, dtcInfo);
                    }
                }
            }
        }
    }

    private boolean noDeviceConnectedPopup() {
        try {
            // Any answer other than CANCEL counts as connected. An exception also returns true, so
            // a failed device check does not block the network-test view.
            if (getComplexToolApplication().getDeviceConnection()
                    != DeviceHandlingResponse.CANCEL) {
                return true;
            }

        } catch (Exception ex) {
            LOG.error("startSelfTest Exception", ex);
            return true;
        }
        return false;
    }

    private boolean checkAllModuleStatus() {
        boolean isViewCMDTCS = false;
        ListWrapper<Module> modulesListVariable = getAllModules();
        // Stops at the first module that responds, so the result is true as soon as any module
        // answers, and false for an empty module list.
        for (Module module : modulesListVariable) {
            isViewCMDTCS = checkCMDTCsPresent(module);
            if (isViewCMDTCS) {
                break;
            }
        }
        return isViewCMDTCS;
    }

    public boolean isNTKeyStatePassed() {
        // Reads serviceInstance directly, so getRetrieveService must have been called before this
        // method.
        return serviceInstance.isNTKeyStatePassed();
    }

    /**
     * To get the list of nodes in the Network Test result.
     *
     * @return moduleDTCInfo
     */
    public List<ModuleDTCInfo> getNTResults() {
        
        // Returns a new empty list while the View CMDTCs option is off, so callers never see stale
        // network-test results from an earlier view.
        if (!ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
            return new ArrayList<>();
        }
        return modDTCInfoList;
    }

    private boolean checkCMDTCsPresent(Module module) {
        // The module's node address and network type are mapped to the DSP vehicle network enum
        // before asking the service whether the module responded.
        com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork networkType =
                DSPServiceUtils.getVehicleNetworkValue(
                Common.getModuleNetworkType(
                        module.getNodeAddress(),
                        module.getNetworkType()));
        return getRetrieveService().isModuleResponded(module.getNodeAddress(), networkType, true);
    }

    private void registerCommandReceiver() {
        // Every receiver registered here is removed in deregisterCommandReceiver; the two lists
        // must stay in step.
        CommandUtil.registerReceiver(ClearDTCsCommandReceiver.class, this);
        CommandUtil.registerReceiver(RetestSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(SnapshotCompleteCommandReceiver.class, this);
        CommandUtil.registerReceiver(ResultPageSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(TabInformationSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(RequestFreezeFrameCommandReceiver.class, this);
        CommandUtil.registerReceiver(StartSnapshotCommandReceiver.class, this);
        CommandUtil.registerReceiver(StartPinpointCommandReceiver.class, this);
        CommandUtil.registerReceiver(ShowPermanentDTCVHCommandReceiver.class, this);
    }

    /**
     * This method is used to launch Self Test.
     *
     */
    public void startSelfTest() {
        // Without an application instance, a reinstall popup is shown and nothing is registered,
        // so no teardown is needed.
        if (this.getApplication() == null) {
            String[] messages = {Translator.getMessage("fdrs.selfest.refresh.reinstall")};
            String title = Translator.getMessage("unable.launch.app");
            SimplePopupRunnable.showPopup(title, messages, "fdt.exit", true);
            return;
        }
        // The device check applies only to physical self test on a real connection. CANCEL ends
        // the launch, while an exception is only logged and the launch continues.
        if (!(ToolboxManagerSingleton.getInstance().getViewCMDTCs())
                && !(Common.checkFakeConnection())) {
            try {
                if (getComplexToolApplication().getDeviceConnection()
                        == DeviceHandlingResponse.CANCEL) {
                    return;
                }
            } catch (Exception ex) {
                LOG.error("startSelfTest Exception due to device disconnection", ex);
            }
        }

        // Receivers are registered before runSelftest, because the screens it opens send commands
        // back to this object.
        registerCommandReceiver();
        registerToolChangeListener();
        registerNonAppReleaseFocusCommandReceiver();
        registerDtcDescriptionMMLCommandReceiver();
        getSelfTestUtil().registerSpecBasedProcessCommandReceiver();
        getSelfTestResultLogger().registerFeedbackClearDTCsReceiver();
        // Blocks until the system select thread ends, which is when the user leaves the
        // application.
        runSelftest();
        // If a test is still marked running here, the user closed the application mid-test. The
        // wait time is logged as an application error and comms are disconnected. For example, a
        // start time 12000 ms before the close is logged as "User waited for 12000ms".
        if (isTestRunning) {
            String message = "User waited for "
                    + (System.currentTimeMillis() - startTestTimer)
                    + "ms before closing the application.";
            Exception exception = new FdrsRuntimeException("The test never finished and user attempted to close the application");

            AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), message, exception);
            AuthorLogUtil.storeApplicationError(getApplication(), exception,
                    ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SCREEN);
            isTestRunning = false;
            disconnectDSPComms();
        }
        // Teardown mirrors the registrations made before runSelftest.
        deregisterCommandReceiver();
        deregisterToolChangeListener();
        getSelfTestUtil().unregisterSpecBasedProcessCommandReceiver();
        getSelfTestResultLogger().unregisterFeedbackClearDTCsReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
        deregisterDtcDescriptionMMLCommandReceiver();
    }

    private void runSelftest() {
        if (ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
            startNTResults();
        } else {
            startSystemSelect(false);
        }

        // waitForThread is called only when system select was opened. The network-test branch has
        // already finished its work in startNTResults.
        if (systemModuleSelect != null) {
            systemModuleSelect.waitForThread();
        }
    }



    /**
     * check VirtualNetwork instance.
     *
     */
    public void checkVirtualNetworkInstance() {
        // The virtual network instance is created only if it does not exist yet, so repeated calls
        // keep the data already collected.
        if (VirtualNetwork.getInstance() == null) {
            this.getRetrieveService().createVirtualNetworkInstance();
        }
    }

    private void deregisterCommandReceiver() {
        // Clearing both flags releases the polling loops in checkSnapshotThreads and
        // resultPageIsShown before the receivers are removed.
        allThreadsNotCompleted = false;
        snapshotThreadNotCompleted = false;
        CommandUtil.deregisterReceiver(ClearDTCsCommandReceiver.class);
        CommandUtil.deregisterReceiver(RetestSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(SnapshotCompleteCommandReceiver.class);
        CommandUtil.deregisterReceiver(ResultPageSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(TabInformationSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(RequestFreezeFrameCommandReceiver.class);
        CommandUtil.deregisterReceiver(StartSnapshotCommandReceiver.class);
        CommandUtil.deregisterReceiver(StartPinpointCommandReceiver.class);
        CommandUtil.deregisterReceiver(ShowPermanentDTCVHCommandReceiver.class);
    }

    /**
     * Executes the self test.
     */
    public void executeSelfTest() {
        // The helpers are fetched first, so the worker and the methods it calls find non-null
        // fields.
        selfTestHelper = getSelftestHelper();
        // Resetting this lets the offline warning appear once again for this run.
        SelftestHelper.setOfflinePopupShown(false);
        selftestNoRunHelper = getSelftestNoRunHelper();
        selfTestUtil = getSelfTestUtil();
        modDTCInfoList = new ArrayList<>();
        if (getRetrieveService() instanceof ServiceProcessorImpl) {
            ((ServiceProcessorImpl) getRetrieveService()).clear("DSP_SNAPSHOT");
        }
        // The previous worker and diagnostic-link threads are stopped before the shared lists and
        // caches below are reset, so an old run does not write into the new state.
        checkAndCloseExecuteSTThread();
        selfTestHelper.getcachedDTCformatMap().clear();
        VirtualNetwork.getInstance().resetData();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.info("executeSelfTest thread started [threadName={}]", 
                            Thread.currentThread().getName());
                    // The baton listener is kept in the field so that every later exit path, and
                    // disconnectDSPComms, can release the lock.
                    applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
                    if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                        LOG.warn("Failed to acquire application baton, returning");
                        applicationBatonListener.setLockFreeStatus(true);
                        inProgress = true;
                        return;
                    } else {
                     LOG.debug("Application baton acquired successfully");
                    }
                    applicationBatonListener.setLockFreeStatus(false);
                    modDtcList = new ArrayList<>();
                    initializeVariables();
                    LOG.debug("BUSY SCREEN CALLED");
                    // Returns early when reordering finds the device response is no longer
                    // OK_RETRY, or when the ignition read reports OTA_NEGATIVE_RESPONSE. The baton
                    // lock is released and the run is marked inactive.
                    if (!orderModuleTestsBasedOnCurrentKeyState()) {
                        LOG.info("orderModuleTestsBasedOnCurrentKeyState returned false, returning");
                        applicationBatonListener.setLockFreeStatus(true);
                        inProgress = true;
                        return;
                    }
                    boolean isNoResponse = false;
                    getHmiServie().startHmiDisplay(false);
                    String testId = "";
                    try {
                        testId = getHmiServie().getTestId();
                        LOG.info("Starting Self Test with testId=[{}], clearDtcFlag=[{}]", 
                                testId, clearDtcFlag);
                        collectAllModules();
                        setAllCmdtcTests(testId);
                        selfTestHelper.clearMdxList();
                        // The test id comes from the HMI. setAllCmdtcTests has already replaced
                        // the selection with every module when the id names the all-CMDTC test.
                        if (testId.contains(ALL_CMD_TEST)) {
                            LOG.info("Executing All CMDTC test");
                            AuthorLogUtil.createAuthorLogInfo(getApplication(), 
                                "starting all cmdtcs test");
                            getRetrieveService().clearRealTimeCurrentData();
                            allCMDTCKeyStateFailed = false;
                            testAllCmdtc(modDtcList, testId);
                            AuthorLogUtil.createAuthorLogInfo(getApplication(), 
                                "passing ALLCMDTCS results to Results Screen...");
                        } else {
                            LOG.info("Executing physical tests");
                            modDtcList = executePhysicalTests();
                            // Set false here even though individual tests clear it too, so a
                            // physical run always ends with no test marked running.
                            isTestRunning = false;
                            getSelfTestUtil().addMissingDidsToAuthorLog();
                            AuthorLogUtil.createAuthorLogInfo(getApplication(), 
                                "passing physical tests results to Results Screen...");
                        }
                        // clearDtcFlag is set only by clearDTCs, which also assigns clearDtcWrk,
                        // so the worker is present whenever this branch runs.
                        if (clearDtcFlag) {
                            LOG.info("Reading F41C DID for clear DTC");
                            clearDtcWrk.readF41CDid(getSelectedModuleTests(), modDtcList);
                        }

                        if (selfTestHelper != null) {
                            selfTestHelper.checkMdxMissingListVW();
                        }
                        // A test that did not complete, on a module whose on-demand list includes
                        // CONT, is treated as a key-state problem. The popup is decided after the
                        // snapshot step.
                        if (checkIfContinuousInOnDemand()) {
                            isNoResponse = true;
                            LOG.info("Continuous test in on-demand detected - key state issue");
                        } 
                        // An empty result or a request to go back ends the run without results.
                        // The display stops unless the application is stopping, and the baton lock
                        // is released. The finally block still marks the run inactive.
                        if (returnToModuleSelect == true || modDtcList.isEmpty() == true) {
                            LOG.debug("No DTC found and Return to Module Select Screen");
                            returnToModuleSelect = false;
                            if (!isAppStopping()) {
                                getHmiServie().stopHmiDisplay();
                            }
                            if (applicationBatonListener != null) {
                                applicationBatonListener.setLockFreeStatus(true);
                            }
                            return;
                        }

                    } catch (final SecurityException | IllegalArgumentException e) {
                        LOG.error("executeSelfTest failed", e);
                    } catch (final SelftestAbortedException e) {
                        LOG.error("executeSelfTest aborted", e);
                        getHmiServie().stopHmiDisplay();
                        if (applicationBatonListener != null) {
                            applicationBatonListener.setLockFreeStatus(true);
                        }
                    } catch (final RuntimeException ex) {
                        LOG.error("Exception is", ex);
                        AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), ex.getMessage(), ex);
                        AuthorLogUtil.storeApplicationError(getApplication(), ex,
                                ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
                        getHmiServie().stopHmiDisplay();
                        if (applicationBatonListener != null) {
                            applicationBatonListener.setLockFreeStatus(true);
                        }
                    } finally {
                        // Runs on every path out of the try, including the early return, so a
                        // later executeSelfTest or clearDTCs can proceed.
                        inProgress = true;
                    }
                    // For all-CMDTC this blocks until the snapshot threads finish. For physical
                    // tests it writes the results asynchronously.
                    checkSnapshotInProgess(modDtcList, testId, tabId);

                    // The network-test key-state flag is set true first and set false again only
                    // when the KEY_ON check below fails.
                    if (serviceInstance != null) {
                        serviceInstance.setNTKeyStatePassedFlag(true);
                    }
                    if (isNoResponse) {
                        // The KEY_ON check starts at retry count 0, so the user can get up to two
                        // key-state popups before the not-responded popup appears.
                        if (!checkIgnitionStateBeforeTest("KEY_ON", 0)) {
                            showNotRespondedKeystatePopup();
                            if (serviceInstance != null) {
                                serviceInstance.setNTKeyStatePassedFlag(false);
                            }
                        }
                    }

					boolean offlineMode = Common.checkOfflineMode();
					// Shown once per run, because executeSelfTest resets the shown flag before it
					// starts the worker.
					if (offlineMode && !SelftestHelper.isOfflinePopupShown()) {
						SelftestHelper.setOfflinePopupShown(true);
						String messages[] = { "selftest.tsb.information.cannot.be.displayed" };
						SimplePopupRunnable.showPopup("fdt.warn", messages, "fdt.ok");
					}

                    // Tester presents and sessions are cleared only when the application is not
                    // stopping; stopApp does its own teardown.
                    if (!(isAppStopping())) {
                        LOG.info("Stopping all testerpresents");
                        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Stopping all testerpresents");
                        DspTesterPresent.getInstance(null).stopAllTesterPresent();
                        selfTestUtil.clearAllSessionsOrResetECUs();
                    }

                    // Physical results go to the vehicle model here. All-CMDTC results go from
                    // snapshotComplete instead.
                    if (!isAllCMDTCs) {
                        getSelfTestUtil().sendDTCListToVehicleModel(modDtcList);
                    }


                } catch (Exception threadException) {
                    // Anything that escapes the inner handling is logged and stored as an
                    // application error. The display is stopped and the lock released, each in its
                    // own try, so a failure in one step does not skip the next.
                    LOG.error("Unexpected error in executeSelfTest thread [testRunningStatus={}, isAllCMDTCs={}, innerException={}]: {}", 
                            testRunningStatus, isAllCMDTCs, threadException.getClass().getSimpleName(), 
                            threadException.getMessage(), threadException);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), 
                        "Unexpected thread error during executeSelfTest: " + threadException.getMessage(), threadException);
                    AuthorLogUtil.storeApplicationError(getApplication(), threadException,
                            ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
                    
                    
                    try {
                        LOG.info("Attempting to stop HMI display after thread exception");
                        getHmiServie().stopHmiDisplay();
                    } catch (Exception stopEx) {
                        LOG.error("Error stopping HMI display after thread exception [stopException={}]: {}", 
                                stopEx.getClass().getSimpleName(), stopEx.getMessage(), stopEx);
                    }
                    
                    if (applicationBatonListener != null) {
                        try {
                            LOG.info("Releasing application baton after thread exception");
                            applicationBatonListener.setLockFreeStatus(true);
                        } catch (Exception releaseLockEx) {
                            LOG.error("Error releasing application baton listener lock [releaseException={}]: {}", 
                                    releaseLockEx.getClass().getSimpleName(), releaseLockEx.getMessage(), releaseLockEx);
                        }
                    }
                }
            }
        });
        thread.setName("ST-Selftest Main Thread");
        // The thread starts only if no run is active. inProgress is cleared before start, so a
        // second call before the worker finishes does not start another thread.
        if (inProgress) {
            inProgress = false;
            thread.start();
        }
        setRetryExceeded(false);
    }

   
    private void checkAndCloseExecuteSTThread() {

        // Interrupts the old worker and sleeps 500 ms instead of joining it. The old thread may
        // still be running when the new run starts resetting state.
        if ((thread != null) && (thread.isAlive())) {
                LOG.debug("Stop the main thread");
                thread.interrupt();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LOG.error("Exception is ", e);
                }
                thread = null;
            }

        if ((diagLinkProcessor != null) && (diagLinkProcessor.isAlive())) {
            diagLinkProcessor.interrupt();
            diagLinkProcessor = null;
        }
    }

    /**
     * checkIfContinuousInOnDemand
     *
     * @return true if CONT test was present in SELF_TEST_ON_DEMAND params
     */
    public boolean checkIfContinuousInOnDemand() {
        // Node addresses are stored as hex text; for example "7E0" parses to 2016 and is looked up
        // in the module list. A missing test status counts as completed.
        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            for (DtcList dtc : moduleDTCInfo.getModuleDtcList()) {
                if ((dtc.getTestStatus() != null  && !dtc.getTestStatus().equalsIgnoreCase("Completed"))) {
                    Module module = getModulesAndSystems().getModuleWithAddress(Integer.parseInt(moduleDTCInfo.getModuleNodeAddress(), 16));
                    List<String> testList = getModulesAndSystems().getValidListOfTests(module, "ON_DEMAND");
                    // Only the first incomplete test that is found on a CONT module is needed, so
                    // the method returns at once.
                    if (testList.contains("CONT")) {
                        LOG.debug("One of the tests has not completed as expected and the module which did not respond contains CONT in SELF_TEST_ON_DEMAND parameter's value");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a popup when a module did not respond to any selftest requests
     */
    public void showNotRespondedKeystatePopup() {
        getSelfTestUtil().closeLastHookupScreenIfFound();
        LOG.debug("Showing popup for keystate issue");
        String[] messages = {"keystate.change.message"};
        SimplePopupRunnable.showPopup("keystate.change.title", messages, "fdt.ok");
    }

    private void initializeVariables() {

        // Cleared first, then rebuilt by getSelftestIgnitionType below, so each run starts with
        // fresh KOEO and KEY_ON flags.
        selftestIgnitionType = null;
        hmiService = null;

        if (!isTest) {
            keyStateManager = null;
        }

        allTestNotRun = true;
        returnToModuleSelect = false;
        snapshotThreadNotCompleted = true;
        // Fresh lists replace the old ones instead of being cleared, so any thread still holding
        // the previous list keeps its data.
        moduleDTCInfoList = new ArrayList<>();
        snapshotThreadsList = new ArrayList<>();
        selftestIgnitionType = getSelftestIgnitionType();
        tempModuleDTCInfoCache = new ArrayList<>();
    }

    private void checkSnapshotInProgess(List<ModuleDTCInfo> modDtcList, String testId, String tabId) {

        LOG.debug("Snapshot is in progress.");
        // The snapshot threads exist only for all-CMDTC. Physical tests have no snapshots, so
        // their results are written straight away.
        if (testId.contains(ALL_CMD_TEST)) {
            snapshotThreadsList = getAllCMDTCTest().getSnapshotThreadsList();
            checkSnapshotThreads(snapshotThreadsList, modDtcList);
        } else {
            writeResultsIntoSession(modDtcList, tabId, false);
        }
        LOG.debug("Snapshot completed.");
        getSelfTestUtil().addMissingDidsToAuthorLog();
        // The clear flag lasts for one run only. clearDTCs must set it again before the next
        // retest.
        clearDtcFlag = false;
        LOG.debug("SelfTest completed.");
    }

    private void writeResultsIntoSession(final List<ModuleDTCInfo> modDtcList, final String tabId,
                                         final boolean isWriteOnlyFreezeframe) {
        // The write runs on its own HmiThread so the caller does not wait for the session logger.
        HmiThread hmiThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                writeResultsInToSessionSynchronously(modDtcList, tabId, isWriteOnlyFreezeframe);
            }
        }, "Write Results Into Session Thread");
        hmiThread.start();
    }

    /**
     * synchronized so that concurrent writes do not interleave and each one picks up and resets
     * currentAction in turn. A failed write is logged, and the finally block still resets the
     * label.
     */
    private synchronized void writeResultsInToSessionSynchronously(
        List<ModuleDTCInfo> modDtcList, String tabId, boolean isWriteOnlyFreezeframe) {

        try {
            getSelfTestResultLogger().writeResultsIntoSessionEvent(modDtcList,
                    currentAction, tabId, isWriteOnlyFreezeframe);
        } catch (Exception e) {
            LOG.error("Selftest : refreshModuleScreen failed", e);
            return;
        } finally {
            currentAction = "";
        }
    }

    public void checkSnapshotThreads(List<Thread> snapshotList, List<ModuleDTCInfo> modDtcList) {

        allThreadsNotCompleted = true;
        int delayMS = 500;
        // Rescans the list from the start after each wait and stops once no thread is alive. The
        // wait shrinks by 100 ms per live thread found, down to 200 ms: 500, 400, 300, 200, 200,
        // and so on.
        while (allThreadsNotCompleted) {
            allThreadsNotCompleted = false;
            for (Thread snapshotThread : snapshotList) {
                if ((snapshotThread != null) && (snapshotThread.isAlive())) {
                    allThreadsNotCompleted = true;
                    // delay will be DelayProcess(500), DelayProcess(400), DelayProcess(300), DelayProcess(200)
                    delayProcess(delayMS);
                    if (delayMS > 200) {
                        delayMS = delayMS - 100;
                    }
                    break;
                }
            }
        }
        // Runs only after every snapshot thread has ended, so the snapshot results in
        // getModuleDTCInfoList are complete.
        checkSnapShotModulePresent(modDtcList);
        snapshotThreadNotCompleted = false;
    }

    private void checkSnapShotModulePresent(List<ModuleDTCInfo> modDtcList) {
        // For each run module, the entry that matches on both module and network type is taken
        // from the snapshot list; otherwise the run's own entry is used. The cache is appended to,
        // not replaced.
        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            boolean moduleNotFound = true;
            ModuleDTCInfo tempModule = new ModuleDTCInfo();
            for (ModuleDTCInfo tempmoduleDTCInfo : getModuleDTCInfoList()) {
                if (moduleDTCInfo.getModule().equals(tempmoduleDTCInfo.getModule())
                        && (moduleDTCInfo.getNetworkType() == tempmoduleDTCInfo.getNetworkType())) {
                    moduleNotFound = false;
                    tempModule = tempmoduleDTCInfo;
                    break;
                }
            }
            if (moduleNotFound) {
                tempModuleDTCInfoCache.add(moduleDTCInfo);
            } else {
                tempModuleDTCInfoCache.add(tempModule);
            }
        }

    }

    public AllCMDTCHelper getAllCMDTCTest() {
        if (allCMDTCTest == null) {
            // Built once with the current helper and util. clearObjects drops it so that the next
            // run builds one with the new helpers.
            allCMDTCTest = new AllCMDTCHelper(this, getSelftestHelper(), getSelfTestUtil());
        }
        return allCMDTCTest;
    }

    /**
     * executePhysicalTests
     * @return list of ModuleDTCInfo created after the physical tests are ran
     */
    @SuppressFBWarnings(value = "DM_CONVERT_CASE")
    public List<ModuleDTCInfo> executePhysicalTests() {
        // The flag is reset before the loop so a skip from the previous run does not end this one.
        skipRemainingTestsAndModules = false;
        List<ModuleDTCInfo> modDtcList = new ArrayList<>();
        // Starting from OK_RETRY means that any other value seen later came from device handling
        // during this run.
        setDeviceHandlingResponse(DeviceHandlingResponse.OK_RETRY);

        try {
            boolean dtcExist = false;
            getSelfTestUtil().logModulesTestInfo();
            lastRunKeyTest = "";
            for (ModuleTestSelect modTest : selectedModuleTests) {
                setCurrentModuleUnderTest(modTest.getModule());
                skipFutureTests = false;
                Module module = modTest.getModule();
                String testMenuId = modTest.getTestId();
                // A module with a data issue shows a popup with its acronym and hex address, then
                // runs its tests anyway; for example node 2016 shows as "0x7e0".
                if (module.getDataIssue()) {
                    String[] messages = {Translator.getMessage("fdt.dataIssue.message3", new Object[]{
                            module.getAcronym().toUpperCase(Locale.ENGLISH),
                            "0x" + Integer.toHexString(module.getNodeAddress())})};
                    SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok", true);
                    module.setDataIssue(true);
                }

                hmiService = getHmiServie();
                keyStateManager = getKsmService();
                moduleNodeAddress = module.getNodeAddress();
                String modProtocol = selfTestUtil.getModuleProtocol(moduleNodeAddress);
                NetworkType netType = module.getNetworkType();
                ModuleDTCInfo modDtcsUpdated = selfTestUtil.createModuleDTCInfo(module,
                        testMenuId, modProtocol);
                ArrayList<DtcList> moduleDtcList = new ArrayList<>();
                // The valid tests for the module and menu id. Each one is run in order until a
                // skip flag ends the module or the run.
                List<String> testList = getModulesAndSystems().getValidListOfTests(module, testMenuId);
                currentTestList = testList;
                modDtcsUpdated.setModuleDtcList(moduleDtcList);
                selfTestHelper.initializeParams();
                boolean keyStateRequired = true;
                boolean runTest = true;
                allCMDTCKeyStateFailed = false;

                for (String testId : testList) {
                    if (skipFutureTests) {
                        break;
                    }

                    // Uses the default locale, as the FindBugs suppression on the method allows.
                    // The upper-case value builds the reflected method name.
                    String testVal = testId.toUpperCase();
                    checkCMDTCSupported(module, modDtcsUpdated);
                    startTestTimer = System.currentTimeMillis();

                    // An id starting with 0x is an on-demand routine. It is recorded and run
                    // through the common Routine method; for example "0x0202" calls
                    // startRoutineTest.
                    if (testVal.startsWith("0X")) {
                        currentOnDemandModules.add(module);
                        setRoutineValue(testId);
                        testVal = "Routine";
                    }
                    LOG.debug("Starting the test for :: " + testId);
                    hmiService.startAnimation(module.getAcronym(), testId.toUpperCase(), netType.toString());
                    hmiService.completeInProgressBar();
                    // keyStateRequired is true only until the module's first test actually runs,
                    // so ignition is checked before the earlier tests of each module only.
                    runTest = runIgnitionTestBeforeStartingTest(module, testMenuId, keyStateRequired, testId,
                            testVal);

                    if (skipRemainingTestsAndModules) {
                        isTestRunning = false;
                        break;
                    }

                    if (!dtcExist && (selfTestHelper != null)) {
                        dtcExist = selfTestHelper.isDTCsFound(modDtcsUpdated.getModuleDtcList());
                    }

                    // A device that was not answered with OK_RETRY returns to module select, but
                    // only if no DTCs were found and no test of this module completed.
                    if ((getDeviceHandlingResponse() != DeviceHandlingResponse.OK_RETRY) && !dtcExist) {
                        if ((selfTestHelper != null) && !selfTestHelper.isAtleastOneTestCompleted(modDtcsUpdated)) {
                            LOG.debug("Going back to Module Select ");
                            returnToModuleSelect = true;
                            return new ArrayList<>();
                        }
                    }
                    try {
                        if (getDeviceHandlingResponse() != DeviceHandlingResponse.OK_RETRY) {
                            runTest = false;
                        }
                        if (isAppStopping()) {
                            LOG.info("Application is stopped");
                            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Application is stopped");
                            return new ArrayList<>();
                        }

                        // Reflection resolves "start" + testVal + "Test" on the helper with
                        // (Module, ModuleDTCInfo); for example "KOEO" calls startKOEOTest. The
                        // returned info replaces the module's result.
                        if (runTest) {
                            keyStateRequired = false;
                            allTestNotRun = false;
                            Method method = SelftestHelper.class.getDeclaredMethod("start" + testVal + "Test",
                                    Module.class, ModuleDTCInfo.class);
                            modDtcsUpdated = (ModuleDTCInfo) method.invoke(selfTestHelper, module,
                                    modDtcsUpdated);
                            com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork networkType = DSPServiceUtils
                                    .getVehicleNetworkValue(Common.getModuleNetworkType(module.getNodeAddress(),
                                            module.getNetworkType()));
                            // Negative responses are recorded for the module right after each run
                            // test, so later tests see them.
                            VirtualNetworkHelper.updateModuleNegativeResponse(module.getNodeAddress(),
                                    networkType);

                            if (returnToModuleSelect) {
                                LOG.debug("Test fail , Going back to Module Select ");
                                return new ArrayList<>();
                            }
                        } else {
                            // A test that may not run is given its result by the no-run helper's
                            // method of the same name.
                            Method method = SelftestNoRunHelper.class.getDeclaredMethod("start" + testVal + "Test",
                                    Module.class, ModuleDTCInfo.class);
                            modDtcsUpdated = (ModuleDTCInfo) method.invoke(selftestNoRunHelper, module,
                                                                           modDtcsUpdated);
                        }
                    } catch (NoSuchMethodException e) {
                        LOG.trace(e.getMessage(), e);
                        LOG.debug("The selected test :: {} is not yet implemented for SelfTest", testVal);
                        createSelfTestModType(module, testVal);
                    }
                    isTestRunning = false;
                }

                if (skipRemainingTestsAndModules) {
                    break;
                }

                modDtcList.add(modDtcsUpdated);
            }
            setCurrentModuleUnderTest(null);
            long start = System.nanoTime();
            HmiApplicationStopWatch.getInstance().addStartTime(start, "after");
        } catch (final SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {

            LOG.error("executePhysicalTests failed", e);
            DspTesterPresent.getInstance(null).stopAllTesterPresent();
        } catch (final SelftestAbortedException e) {

            LOG.error("executeSelfTest aborted", e);
            DspTesterPresent.getInstance(null).stopAllTesterPresent();

            throw e;
        }

        // After a key-state give-up, results are shown only if some test completed; otherwise an
        // empty list sends the user back.
        if (skipRemainingTestsAndModules) {
            return showModuleSelectScreenOrResultsScreen(modDtcList);
        }

        if (!modDtcList.isEmpty()) {

            getSelfTestUtil().printModuleDTCInfo(modDtcList);
            // Duplicate DTCs are removed only after printing, so the log shows the raw results.
            modDtcList = ModuleTestHelper.removeDuplicateDTCS(modDtcList);
        }

        SelfTestApplicationView.getSingleton().setIsRetestInProgress(false);
        getHmiServie().startResultsDisplay(modDtcList, allTestNotRun, false);

        if (Boolean.parseBoolean(SystemProperties.getProperty(
                SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS))) {
            // Diagnostic links are processed on a separate thread after the results display
            // starts, and that thread refreshes the display when done.
            diagLinkProcessor = new Thread(new DiagnosticLinkProcessor());
            diagLinkProcessor.start();
        }

        if (applicationBatonListener != null) {
            applicationBatonListener.setLockFreeStatus(true);
        }

        return modDtcList;
    }

    /**
     * start Snapshot if user selected Get Snapshot on results screen
     */
    public void startSnapshotProcess() {
        getAllCMDTCTest().startSnapshotProcess();
        // The session record uses the helper's result list, taken after the snapshot process has
        // been started.
        getSelfTestResultLogger().writeResultsIntoSessionEvent(getAllCMDTCTest().getModDtcListForResult(),
                "User Pressed Get Snapshot", tabId, false);
    }

    /**
     * start Pinpoints process if user selects Start Pinpoints on results screen
     */
    public void startPinpointProcess() {

        // Redraws the current run's results before a new diagnostic-link thread starts, and that
        // thread redraws them again when it is done.
        getHmiServie().updateResultsDisplay(modDtcList, allTestNotRun, false);

        if (Boolean.parseBoolean(SystemProperties.getProperty(
                SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS))) {
            diagLinkProcessor = new Thread(new DiagnosticLinkProcessor());
            diagLinkProcessor.start();
        }
    }

    /**
     * this method is used for displaying Permanent DTCs in VH Popup
     */
    public void showPermanentDTCVH() {
        // Writes the network-test results when View CMDTCs is on, and the run's results otherwise.
        if (ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
            writeResultsIntoSession(modDTCInfoList, tabId, false);
        } else {
            writeResultsIntoSession(modDtcList, tabId, false);
        }
    }

    /**
     * class DiagnosticLinkProcessor for Diagnostic Link Processor
     */
    class DiagnosticLinkProcessor implements Runnable {
        @Override
        public void run() {
            // Reads modDtcList when the thread runs, not when it is created, so it uses whatever
            // list the field holds at that time.
            getAllCMDTCTest().processDiagnosticLinks(modDtcList);
            getHmiServie().updateResultsDisplay(modDtcList, allTestNotRun, false);
        }
    }

    private List<ModuleDTCInfo> showModuleSelectScreenOrResultsScreen(List<ModuleDTCInfo> modDtcList) {

        boolean atLeastOneTestCompleted = false;
        // An empty list stops the display at once and returns empty, which leads back to module
        // select.
        if (modDtcList.isEmpty()) {
            getHmiServie().stopHmiDisplay();
            return new ArrayList<>();
        }

        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            for (DtcList dtcList : moduleDTCInfo.getModuleDtcList()) {
                // One "Completed" status in any module is enough to show results; the break ends
                // only the inner loop.
                if (dtcList.getTestStatus().equals("Completed")) {
                    atLeastOneTestCompleted = true;
                    break;
                } else {
                    continue;
                }
            }
        }
        if (atLeastOneTestCompleted) {
            getHmiServie().startResultsDisplay(modDtcList, allTestNotRun, false);
            return modDtcList;
        } else {
            LOG.debug("Test fail , Going back to Module Select ");
            return new ArrayList<>();
        }

    }

    /**
     * description Checks if it is supported by the selected module for CMDTC
     * test
     *
     * @param module Module selected by user
     * @param modDtcsUpdated ModuleDTCInfo object
     */
    public void checkCMDTCSupported(Module module, ModuleDTCInfo modDtcsUpdated) {
        String testLists;
        String mmlParam = "SELF_TEST_PRIMARY_MENU_SELECTIONS";
        // Only clears the CMDTC support flag, never sets it. A module without this parameter, or
        // one whose value contains "CMDTCs", keeps its current flag.
        if (module.getParameter("SELF_TEST_PRIMARY_MENU_SELECTIONS") != null) {
            testLists = module.getParameter("SELF_TEST_PRIMARY_MENU_SELECTIONS").getValue();
            if (!testLists.contains("CMDTCs")) {
                modDtcsUpdated.isCMDTCSupported(false);
            }
        }
    }

    /**
     * This method is for ordering the run sequence if KOER is required by any
     * of the test. If so, it checks the current ignition state.
     *
     * @return boolean value for sorted module list
     */
    protected boolean orderModuleTestsBasedOnCurrentKeyState() {
        ArrayList<ModuleTestSelect> modulesRequireKOER = new ArrayList<ModuleTestSelect>();

        try {
            // The system property selftest.selection.order=true keeps the user's order and skips
            // the key-state check.
            if (!(Boolean.parseBoolean(System.getProperty("selftest.selection.order", "false")))) {
                for (ModuleTestSelect moduleTestSelect : getSelectedModuleTests()) {
                    isKOERRequired(moduleTestSelect, modulesRequireKOER);
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            LOG.error("Error while processing module test selection", e);
        }
        return sortModuleList(modulesRequireKOER);
    }

    private void isKOERRequired(ModuleTestSelect moduleTestSelect, ArrayList<ModuleTestSelect> modulesRequireKOER) {
        // Only 0x routine tests are looked at. The first one that needs ENGINE_RUNNING marks the
        // whole module selection, and the scan stops there.
        for (String eachTest : getModulesAndSystems().getValidListOfTests(moduleTestSelect.getModule(),
                moduleTestSelect.getTestId())) {
            if (eachTest.toUpperCase(Locale.US).startsWith("0X")) {
                String requiredKeyState = getSelftestIgnitionType().getIgnitionType(moduleTestSelect.getModule(),
                        moduleTestSelect.getTestId(), eachTest);
                if ("ENGINE_RUNNING".equalsIgnoreCase(requiredKeyState)) {
                    modulesRequireKOER.add(moduleTestSelect);
                    break;
                }
            }
        }
    }

    private boolean sortModuleList(ArrayList<ModuleTestSelect> modulesRequireKOER) {

        // With no selections needing the engine running, the key state is never read and the order
        // is kept.
        if (!modulesRequireKOER.isEmpty()) {
            String currentKeyState = getKsmService().getCurrentIgnitionState();

            if (getDeviceHandlingResponse() != DeviceHandlingResponse.OK_RETRY) {
                LOG.debug("Going back to Module Select ");
                return false;
            }

            if ("OTA_NEGATIVE_RESPONSE".equalsIgnoreCase(currentKeyState)) {
                stopApp();
                return false;
            }
            if ("ENGINE_RUNNING".equalsIgnoreCase(currentKeyState)) {
                // Engine running moves those selections to the front, otherwise to the end. For
                // example, with [A, B, C] and B needing it, running gives [B, A, C] and not
                // running gives [A, C, B].
                getSelectedModuleTests().removeAll(modulesRequireKOER);
                getSelectedModuleTests().addAll(0, modulesRequireKOER);
            } else {
                getSelectedModuleTests().removeAll(modulesRequireKOER);
                getSelectedModuleTests().addAll(modulesRequireKOER);
            }
        }
        return true;
    }

    /**
     * check with the ignition status at the time of test execution
     *
     */
    public boolean checkIgnitionStateBeforeTest(final String testVal1, final int nCurRetryCount) {
        String testVal = testVal1;

        // ENGINE_RUNNING_400 is reduced to ENGINE_RUNNING for popups and comparisons. The original
        // value still goes to checkValidRpmValue and to the recursive calls.
        if (testVal.compareToIgnoreCase("ENGINE_RUNNING_400") == 0) {
            testVal = "ENGINE_RUNNING";
        }

        boolean validRpmValue = false;
        validRpmValue = checkValidRpmValue(testVal1);

        if (!validRpmValue) {
            // Popups are offered at retry counts 0 and 1. Count 2, or an earlier all-CMDTC
            // key-state failure, gives up without asking again.
            if ((nCurRetryCount < 2) && (allCMDTCKeyStateFailed == false)) {
                getSelfTestUtil().closeLastHookupScreenIfFound();

                // Check if the Read Diagnostic Session option is enabled
                if ((getKsmService().getReadDiagSessionEnabledValue() != 0)
                        && (testVal.equalsIgnoreCase("KEY_ON")
                        || testVal.equalsIgnoreCase("KOEO")) && (!isAllCMDTCs) && !getKsmService().isSelectedModuleOnlyPCM()
                        && (!(testVal.equalsIgnoreCase("KOEO")
                        && getKsmService().getCurrentIgnitionState().equalsIgnoreCase("ENGINE_RUNNING")))) {
                    int userAction = getKsmService().showKeyStatePopupWithAdditionalUserSelection(testVal);
                    // Read diagnostic session
                    if (userAction == 2) {
                        validRpmValue = handleReadDiagSessionOption(testVal1, nCurRetryCount, testVal);
                        // Abort
                    } else if (userAction != 1) {
                        DspTesterPresent.getInstance(null).stopAllTesterPresent();
                        throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                    } else {
                        // On the second retry the "not verified" popup is shown and the rest of
                        // the run is flagged to be skipped, but one more check is still made at
                        // count 2.
                        if (nCurRetryCount == 1) {
                            String[] messages = {Translator.getMessage("key.state.not.verified")};
                            SimplePopupRunnable.showPopup(Translator.getMessage("key.state.not.verified.title"), messages, "fdt.ok", true);
                            skipRemainingTestsAndModules = true;
                        }
                        validRpmValue = checkIgnitionStateBeforeTest(testVal1, nCurRetryCount + 1);
                    }
                } else {
                    // Marks the retry state only on the second attempt.
                    getKsmService().setRetryState((nCurRetryCount == 1) ? true : false);
                    if (testVal.equals("ON_NOT_READY")) {
                        Module pcmMod = getRequiredModuleFromModuleList();
                        // The ON_NOT_READY popup appears only when the module under test is the
                        // required module; the result then comes from the helper without
                        // recursion.
                        if (pcmMod != null && moduleNodeAddress == pcmMod.getNodeAddress()) {
                            if (!selfTestHelper.showOnNotReadyPopup(pcmMod)) {
                                DspTesterPresent.getInstance(null).stopAllTesterPresent();
                                throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                            }
                        }
                        validRpmValue = selfTestHelper.getValidRpmValue();
                    } else {
                        // Closing the key-state popup aborts. Confirming it checks again at the
                        // next retry count.
                        if (!getKsmService().showKeyStatePopup(testVal)) {
                            DspTesterPresent.getInstance(null).stopAllTesterPresent();
                            throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                        }
                        validRpmValue = checkIgnitionStateBeforeTest(testVal1, nCurRetryCount + 1);
                    }
                }
            } else {
                // The give-up path also stops all tester presents and returns false.
                if (isAllCMDTCs == true) {
                    allCMDTCKeyStateFailed = true;
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), "All cmdtcs key state failed");
                }
                DspTesterPresent.getInstance(null).stopAllTesterPresent();
                LOG.debug("Exit to Caller - Unable to verify requested Ignition State");
            }
        } else {
            LOG.debug("Return to caller - verified requested Ignition State");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Verified requested Ignition State");
        }
        return validRpmValue;
    }

    /**
     * Handles the read diagnostic session option on key state popup
     *
     * @param testVal1
     * @param nCurRetryCount
     * @param testVal
     * @return boolean
     */
    private boolean handleReadDiagSessionOption(final String testVal1, final int nCurRetryCount, final String testVal) {
        boolean validRpmValue;

        // read the Diag Session
        int diagSessionValue = getDiagSessionValue();
        if (diagSessionValue == -400) {
            throw new SelftestAbortedException("Tests aborted due to exit from device manager popup");
        }
        // Check that the session is correct for the required Key State
        validRpmValue = keyStateManager.checkDiagSessionResponse(diagSessionValue);
        // When the session does not match and no selected module answered, the user gets the plain
        // key-state popup and the check runs again at the next count.
        if (!validRpmValue && !isAtleastOneModuleResponded()) {
            if (!getKsmService().showKeyStatePopup(testVal)) {
                DspTesterPresent.getInstance(null).stopAllTesterPresent();
                throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
            }
            validRpmValue = checkIgnitionStateBeforeTest(testVal1, nCurRetryCount + 1);
        }
        // If other modules answered but the module under test did not, its remaining tests are
        // skipped.
        if (!validRpmValue && isInterestedModuleDidNotRespond()) {
            skipFutureTests = true;
        }
        return validRpmValue;
    }

    /**
     * Checks whether the vehicle is in the requested key state.
     *
     * @return boolean
     */
    public boolean checkValidRpmValue(String testVal1) {
        boolean validRpmValue = false;
        try {

            // With the key-state type "hev", the hybrid check runs unless the override property is
            // set. For other types, the override returns true at once; otherwise the RPM is read.
            if (checkFeature()) {
                if (!isEnabled()) {
                    LOG.debug("Key state check for hybrid vehicle !");
                    validRpmValue = selfTestHelper.checkGivenRPMHybrid(testVal1);
                } else {
                    validRpmValue = true;
                }
            } else {


                if (isEnabled()) {
                    validRpmValue = true;
                    return validRpmValue;
                }

                LOG.debug("Application Requested Ready State but vehicle was determined to be non HEV");
                int rpm = getRPMKSM();
                // Per the code, -5 stops the application and reports the state as valid, while
                // -400 aborts.
                if (rpm == -5) {
                    stopApp();
                    validRpmValue = true;
                } else if (rpm == -400) {
                    throw new SelftestAbortedException("Tests aborted due to exit from Key state popup");
                } else {
                    LOG.info("Getting a valid rpm value");
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), "Getting a valid rpm value");
                    validRpmValue = getKsmService().checkGivenRPMvalue(testVal1, rpm);
                }
            }
        } catch (VehicleServiceException e) {
            // A service failure while reading is logged and reported as an invalid key state.
            LOG.error("", e);
        }
        return validRpmValue;
    }

    private boolean checkFeature() {
        String val = "";
        // Without a required module from the list, the data-issue popup is shown modally on the
        // display thread. The method then reports false, so the vehicle is treated as not "hev".
        Module pcmMod = getRequiredModuleFromModuleList();
        Module pcmModule = pcmMod != null ? getSelfTestUtil().getModule(pcmMod.getNodeAddress()) : null;
        if (pcmModule == null) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("PCM module not present for this vehicle ");
                    String popUpMessage = Translator.getMessage("fdt.cxAppDataIssue") + "~PCM[7E0]";
                    String title = "fdt.dataIssue";
                    DataIssuePopup issuePopup = new DataIssuePopup(Translator.getMessage("fdt.dataIssue"), popUpMessage,
                            true, "fdt.exit");
                    issuePopup.doModal();
                }
            });
        } else {
            val = CommonParamUtils.getModuleParameter(pcmModule, SELF_TEST_KEY_STATE_TYPE);
        }
        return val.equalsIgnoreCase("hev");
    }

    public Module getRequiredModuleFromModuleList() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // The vehicle program is read once, and then the list is scanned for the program-specific
        // node address or the "PCM" acronym. It returns null when nothing matches.
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
        VehicleProgram vehicleProgram = vehicleData.getVehicleProgram();

        for (Module module : allModules) {
            if (vehicleProgram == VehicleProgram.JMC_V837) {
                // For JMC_V837 the module is looked up by node address
                if (module.getNodeAddress() == 0x7E2) {
                    return module;
                }
                continue;
            } else if (module.getAcronym().equals("PCM")) {
                return module;
            }

        }
        return null;
    }

    /**
     * Execute ignition test for selected module
     *
     * @param module Module selected by user
     * @param testMenuId TestID for module
     * @param keyStateRequired To decide whether to verify ignition state or not
     * @param testId TestID for module
     * @param testVal upper-case test value
     */
    private boolean runIgnitionTestBeforeStartingTest(Module module, String testMenuId, boolean keyStateRequired,
            String testId, String testVal) {
        // After stopApp no test is run.
        if (stopAppFlag) {
            return false;
        }

        boolean runTest = true;
        if (keyStateRequired) {

            String testGeneric = selftestIgnitionType.getIgnitionType(module, testMenuId, testId);
            checkHEVRpm(testGeneric);

            // An empty state, or the same state as the last check, skips the check; for example,
            // two KOEO tests in a row check only once.
            if (!testGeneric.isEmpty() && !testGeneric.equalsIgnoreCase(lastRunKeyTest)) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Entering key state check....");
                lastRunKeyTest = testGeneric;
                runTest = checkIgnitionStateBeforeTest(testGeneric, 0);
                // For modules other than the key state module, a failed key-state check is
                // overridden and the test still runs. The exception is when some module responded
                // but the module of interest did not.
                if (module.getNodeAddress() != getKeyStateNodeAddress(GetCurrentVehicle.getVehicleData())
                        && !isInterestedModuleDidNotRespond()) {
                    runTest = true;
                }
                // The KOEO and KEY_ON exit flags are recorded from the final result after any
                // override.
                setIgnitionStatus(runTest, testGeneric);
            }
            // The instruction screen appears only while the module has not yet run a test.
            hmiService.showInstructionScreen(module, testVal);
        }
        return runTest;
    }

    public void checkHEVRpm(String testGeneric) {
        // For "hev" vehicles that stay in ENGINE_RUNNING, a value of 5 or less for the read DID
        // clears the last state, so the next test checks again; a value of 6 keeps it.
        if (checkFeature() && lastRunKeyTest.equals("ENGINE_RUNNING")
                && testGeneric.equalsIgnoreCase(lastRunKeyTest)) {
            lastRunKeyTest = getSelftestHelper().getDIDValue(0xF40C) > 5 ? lastRunKeyTest : "";

        }
    }

    /**
     * checks whether at least one module responded but not the interested module.
     *
     * @return boolean
     */
    private boolean isInterestedModuleDidNotRespond() {
        // False when no module answered, so a vehicle that is silent overall is not treated as the
        // module of interest failing.
        return (isAtleastOneModuleResponded() && !isInterestedModuleResponded());
    }

    private void setIgnitionStatus(boolean runTest, String testGeneric) {
        // A failed KOEO check while the RPM check found the engine running marks both KOEO flags.
        // A failed KEY_ON check marks the KEY_ON exit only if KOEO was not checked.
        if (testGeneric.equals("KOEO") && !runTest && keyStateManager.isRpmEngineRunningKOEOCheck()) {
            selftestIgnitionType.setKoeoChecked(true);
            selftestIgnitionType.setKoeoExitEngineRunning(true);
        }
        if (selftestIgnitionType != null) {
            if (!selftestIgnitionType.isKoeoChecked() && testGeneric.equals("KEY_ON") && !runTest) {
                selftestIgnitionType.setKeyOnExitSelected(true);
            }
        }
    }

    private void createSelfTestModType(Module module, String testVal) {
        // Builds a one-test, NO_DTC result with the upper-case test value as both id and
        // description, so the HMI lists tests that have no implementation.
        SelfTestType testType = new SelfTestType();
        SelfTestModType modType = new SelfTestModType();
        testType.setTestStatus(TestStatus.NO_DTC);
        testType.setTestId(testVal);
        testType.setTestDesc(testVal);
        List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();
        testTypeList.add(testType);
        modType.setModuleName(module.getAcronym());
        modType.setPhysicalNetworkName(module.getNetworkType().toString());
        modType.setTestTypeList(testTypeList);
        passResultstoHMI(modType);
    }

    /**
     * passResultstoHMI description Passes the test type post test execution to
     * HMI
     *
     * @param testType SelfTestModType object containing details about the module
     * and test id.
     */
    public void passResultstoHMI(SelfTestModType testType) {
        getHmiServie().passResultstoHMI(testType);
    }

    /**
     * description Collects All Modules for Self-Test.
     */
    public void collectAllModules() {
        ListVariable<Module> allModulesList = getModulesAndSystems().getAllModules();
        ListWrapper<Module> modules = allModulesList.getValue();
        allModules = new ListWrapper<Module>();

        // Only the first empty list in this object's life logs and stores the error.
        if ((modules.isEmpty()) && (!isModuleListEmpty)) {
            isModuleListEmpty = true;
            LOG.info("Selftest Modules List is Empty");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Selftest Modules List is Empty");
            AuthorLogUtil.storeApplicationError(getApplication(), new Exception("Selftest Module List is empty"),
                    ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.MODULE_LIST_EMPTY);
        }

        for (Module module : modules) {
            if (module != null) {
                Parameter selfTestParam = module.getParameter(SELF_TEST_PARAMETER_TOOL_ENABLE);
                // Any TOOL_ENABLE value that contains "false" drops the module; a module without
                // the parameter is kept.
                boolean skipModule = selfTestParam != null && selfTestParam.getValue().contains("false");
                if (skipModule) {
                    continue;
                }
                // The data-issue flag is recalculated for each kept module on every collection.
                boolean dataIssue = Common.checkIfDataIssue(module.getAcronym(),
                        Integer.toString(module.getNodeAddress()), getComplexToolApplication());
                module.setDataIssue(dataIssue);
                allModules.add(module);

            }
        }

    }

    /**
     * getThread description Gets the thread object
     *
     * @return Thread object
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * setAllCmdtcTests description Checks if it is an All CMDTC test
     *
     * @param testId Test ID passed as String Object
     */
    public void setAllCmdtcTests(String testId) {
        isAllCMDTCs = false;
        if (testId.contains(ALL_CMD_TEST)) {
            isAllCMDTCs = true;
            // Clears the stored selection in place, so the caller's list passed to
            // setSelectedModuleTests is emptied too, then adds one all-CMDTC selection per module.
            selectedModuleTests.clear();
            for (Module module : allModules) {
                if (module != null) {
                    ModuleTestSelect modTest = new ModuleTestSelect(module, ALL_CMD_TEST);
                    selectedModuleTests.add(modTest);
                }
            }
        }
    }

    /**
     * This method is used to clear DTCs.
     *
     * @param hmiToolsEvent HmiToolsEvent object
     * @param typeofClear DTCClearType object
     * @return boolean value for Clear DTCs
     */
    public boolean clearDTCs(HmiToolsEvent hmiToolsEvent, DTCClearType typeofClear) {
        // Clearing is refused while a run is active. The flag set here makes the next run read
        // F41C after it completes.
        if (inProgress) {
            LOG.info("Starting ClearDTCs function....");
            clearDtcWrk = getClearDtcWorker();
            clearDtcFlag = true;
            ToolboxManagerSingleton.getInstance().setClearDtc(true);
            return clearDtcWrk.performClearDtcs(hmiToolsEvent, typeofClear);
        }
        return false;
    }

    public HmiService getHmiServie() {
        if (hmiService == null) {
            // initializeVariables drops this, so each run gets a fresh HmiService.
            hmiService = new HmiService(this);
        }
        return hmiService;
    }



    public boolean isTest() {
        return isTest;
    }

    /**
     * set setTest decides whether it is input test or not.
     *
     * @param isTest decides whether it is input test or not.
     */
    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * getSelfTestResultLogger description create a object of SelfTestResultLogger
     *
     * @return SelfTestResultLogger selftest logger
     */
    public SelfTestResultLogger getSelfTestResultLogger() {
        if (selftestResultLogger == null) {
            selftestResultLogger = new SelfTestResultLogger(this);
        }
        return selftestResultLogger;
    }

    public HookupPopupHelper getHookupHelper() {
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupHelper(this, "SelfTestPopUp");
        }
        return hookupHelper;
    }

    /**
     * Retrieves the Ignition State of the vehicle
     */
    public SelftestIgnitionType getSelftestIgnitionType() {
        if (selftestIgnitionType == null) {
            // Created with all three flags false. initializeVariables drops it so each run starts
            // over.
            selftestIgnitionType = new SelftestIgnitionType(false, false, false);
        }
        return selftestIgnitionType;
    }

    /**
     * Restart the self test from the beginning.
     *
     * @param moduleName module names
     */
    public synchronized void retestModules(List<String> moduleName) {
        // Receivers are removed and added again. This also clears the snapshot wait flags of the
        // previous run.
        deregisterCommandReceiver();
        registerCommandReceiver();

        if (testRunningStatus == true) {
            String message = "Starting Retest.";
            Exception exception = new FdrsRuntimeException("The user initiated Clear and Retest before the previous test actions were completed.");
            AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "Starting Retest.", exception);
            AuthorLogUtil.storeApplicationError(getApplication(), exception,
                    ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SCREEN);
        }
        // A retest starts only when no run is active. Per the code, a -400 result from the RPM
        // read leaves the user on the results screen.
        if (inProgress) {
            LOG.info("Starting Retest....");
            if (-400 == getRPMKSM()) {
                LOG.debug("Going back to results screen");
                return;
            }

            CommandUtil.invokeCommand(new CloseSelftestProgressScreenCommand());

            executeSelfTest();
        }
        // The label is set after the worker starts and is picked up by its later session write.
        currentAction = clearDtcFlag ? "Clear and Retest" : "Retest";
    }

    /**
     * snapshotComplete description Snap shot is taken into account after this
     * method is executed
     */
    public void snapshotComplete() {
        testRunningStatus  = true;
        Operation op = OperationManager.retrieveTrackedOperation(AllCMDTCHelper.class.getName(), "Getting Snapshots");
        op.succeed();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Getting snapshots complete..");
        // Freeze-frame requests are turned off before the mode 2 decision.
        getRetrieveService().requestFreezeFrameData(false);

        // When mode 2 is needed the test stays marked running until mode2Complete. Otherwise
        // results are written and comms are disconnected here.
        if (getAllCMDTCTest().checkProcessMode2Test(modDtcList)) {
            getAllCMDTCTest().processMode2Test(modDtcList);
        } else {
            testRunningStatus  = false;
            writeResultsIntoSession(modDtcList, tabId, false);
            disconnectDSPComms();
        }
        BaseServiceProcessor.setIsAllCmdtcs(false);
        // The display and vehicle model get the merged snapshot cache, not the raw run list.
        getHmiServie().updateResultsDisplay(tempModuleDTCInfoCache, allTestNotRun, false);
        getSelfTestUtil().sendDTCListToVehicleModel(tempModuleDTCInfoCache);
    }

    /**
     * getDtcCount method is used to get the number of dtc for the moddule
     * DO NOT REFACTOR TO COMPARETOIGNORECASE !!!!
     */
    public int getDtcCount() {
        VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
        int dtcCount = 0;
        // Returns 0 for any manufacturer other than the one checked here.
        if (getVehicleManufacturer(vehicleData).equals(VehicleManufacturer.VW)) {
            dtcCount = getAllCMDTCTest().getDtcCount();
        }
        return dtcCount;
    }

    /**
     * mode2Complete description Checks Mode 2 is completed and processes
     * diagnostic links when enabled
     */
    public void mode2Complete() {
        VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
        ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();
        // Over the limit, results are written, comms are disconnected and the method ends without
        // mode 2, extended data or links.
        if (getVehicleManufacturer(vehicleData).equals(VehicleManufacturer.VW) && getAllCMDTCTest().getDtcCount() > MAX_VW_DTCS) {
            LOG.info("VW vehicle has too many dtcs to run mode 2 or diagnostic links");
            writeResultsIntoSession(modDtcList, tabId, false);
            disconnectDSPComms();
            testRunningStatus  = false;
            return;
        }

        try {
            Operation op = OperationManager.retrieveTrackedOperation(AllCMDTCHelper.class.getName(),
                    "Getting Mode2 dtcs");
            op.succeed();
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Getting mode2 dtcs complete...");

            if (getVehicleManufacturer(vehicleData).equals(VehicleManufacturer.VW)
                && Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_VW_EXTDATA))) {
                LOG.info("Processing extended data records...");
                getAllCMDTCTest().processExtendedDataRecords(serviceInstance, modDtcList);
            }

            // Results are written before the DATACOL and UDS processing, and comms are
            // disconnected before the diagnostic links, which run only online and when pinpoint
            // links are not skipped.
            writeResultsIntoSession(modDtcList, tabId, false);
            getAllCMDTCTest().processDATACOLTest(selfTestHelper);
            getAllCMDTCTest().processUDSRequest(serviceInstance);
            selfTestHelper.logDtcFormatMismatch();
            disconnectDSPComms();

            if (Boolean.parseBoolean(SystemProperties.getProperty(
                            SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS))) {
                if (!appPrefHelper.isSkipPinPointsTestLink() && !Common.checkOfflineMode()) {
                    getAllCMDTCTest().processDiagnosticLinks(modDtcList);
                }
            }
            
            testRunningStatus  = false;
            SelfTestApplicationView.getSingleton().setIsRetestInProgress(false);
            getHmiServie().updateResultsDisplay(modDtcList, allTestNotRun, false);

        } catch (VehicleCommsException e) {
            testRunningStatus  = false;
            LOG.error("Exception is", e);
        }
    }

    public void setReturnToModuleSelect(boolean goBackToModuleSelect) {
        returnToModuleSelect = goBackToModuleSelect;
    }

    public boolean isAppStopping() {
        return stopAppFlag;
    }

    /**
     * This method is called to stop the whole processes
     */
    public void stopApp() {
        // The flag is set first so that loops and checks on other threads stop. With a fake
        // connection nothing else is torn down.
        stopAppFlag = true;
        LOG.debug("SelftestImpl stopApp");
        if (Common.checkFakeConnection()) {
            return;
        }
        DspTesterPresent.getInstance(null).stopAllTesterPresent();
        getRetrieveService().getModuleNegResponseCode().clear();
        getRetrieveService().stopAllProcess();

        if (selfTestHelper != null) {
            selfTestHelper.stopAnyProcess();
        }
        checkAndCloseExecuteSTThread();
        getSelfTestResultLogger().unregisterFeedbackClearDTCsReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
        deregisterToolChangeListener();
        stopSystemModuleSelectThread();
        stopSnapShotThreads();
        getHmiServie().stopInProgressDisplay();
        // Per-run fields are reset before clearObjects drops the helpers and lists.
        initializeVariables();
        clearObjects();
        LOG.debug("Before stop main thread.");
        // Checks again for a worker that checkAndCloseExecuteSTThread has not stopped.
        if ((thread != null) && (thread.isAlive())) {
            LOG.debug("Stop the main thread");
            thread.interrupt();
            thread = null;
        }

        if ((diagLinkProcessor != null) && (diagLinkProcessor.isAlive())) {
            diagLinkProcessor.interrupt();
            diagLinkProcessor = null;
        }

        disconnectDSPComms();
        LOG.debug("stopApp End.");
    }

    private void stopSnapShotThreads() {
        for (Thread snapshotThread : snapshotThreadsList) {
            // Live snapshot threads are interrupted; the list itself is left unchanged.
            if ((snapshotThread != null) && (snapshotThread.isAlive())) {
                snapshotThread.interrupt();
            }

        }
    }

    private void stopSystemModuleSelectThread() {
        if (systemModuleSelect != null) {
            Thread sysThread = systemModuleSelect.getThread();

            if ((sysThread != null) && (sysThread.isAlive())) {
                LOG.debug("Stop the systemModuleSelect thread");
                sysThread.interrupt();
            }
            // The reference is cleared so a later startSystemSelect can open a new screen.
            systemModuleSelect = null;
        }
    }

    private void testAllCmdtc(List<ModuleDTCInfo> modDtcList, String testId) {
        skipFutureTests = false;
        allTestNotRun = false;
        getAllCMDTCTest().processAllCMDTCs(modDtcList, testId);
        // A device cancel during the pass sends the worker back to module select.
        if (getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
            returnToModuleSelect = true;
        }
    }

    /**
     * DelayProcess description Process delay interval based on the int passed
     *
     * @param nMilliSeconds interval according to which the process will be
     * delayed
     */
    public void delayProcess(long nMilliSeconds) {
        try {
            // An interrupt ends only the current sleep; it is logged, and the caller carries on
            // with its loop.
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException e) {
            LOG.info("DelayProcess", e);
        }
    }

    /**
     * This method is called when Result Page is Shown
     *
     * @param resultPageShown whether the result page is shown
     */
    public void resultPageIsShown(boolean resultPageShown) {

        // Waits in 500 ms steps until the results are final or the application stops, then marks
        // the run inactive.
        while ((snapshotThreadNotCompleted) && !stopAppFlag) {
            delayProcess(500);
        }
        inProgress = true;
        getHmiServie().updateResultsDisplay(tempModuleDTCInfoCache, allTestNotRun, false);
    }

    /**
     * This method is called when tab info is passed
     *
     * @param tabId the current tab id
     */
    public void tabInfo(String tabId) {
        this.tabId = tabId;
    }

    private void showSTBusyScreen(boolean bShow, String textMessage) {
        if (bShow) {
            // A new busy screen is created each time, but in test mode it is never shown; closing
            // works either way.
            busyScreen = new BusyScreen(getComplexToolApplication());
            if (!isTest()) {
                busyScreen.showBusyScreen(Translator.getMessage("selftest.title"), Translator.getMessage(textMessage));
            }
        } else {
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }

        }
    }

    public ArrayList<Module> getCurrentOnDemandModules() {
        return currentOnDemandModules;
    }

    public boolean isSkipFutureTests() {
        return skipFutureTests;
    }

    public void disconnectDSPComms() {
        // The baton lock is released before the disconnect, even when there is no service to
        // disconnect.
        if (applicationBatonListener != null) {
            applicationBatonListener.setLockFreeStatus(true);
        }
        if (serviceInstance != null) {
            try {
                LOG.info("Starting DSP comms disconnection [isAllCMDTCs={}, isTestRunning={}, inProgress={}]", 
                        isAllCMDTCs, isTestRunning, inProgress);
                serviceInstance.disconnectComms();
                LOG.info("DSP comms disconnection completed successfully");
            } catch (VehicleCommsException e) {
                String errorMsg = e.getMessage() != null ? e.getMessage() : "";
                
                // Invalid filter or channel errors mean that part of the connection was already
                // closed. They are logged as warnings, and other comms errors as errors.
                if (errorMsg.contains("ERR_INVALID_FILTER_ID") || 
                    errorMsg.contains("ERR_INVALID_CHANNEL_ID") || 
                    errorMsg.contains("Invalid Filter ID") || 
                    errorMsg.contains("Invalid ChannelID")) {
                    LOG.warn("Filter/channel already closed or invalid : {}", errorMsg);
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), "Cleanup error: " + errorMsg);
                } else {
                    LOG.error("J2534 error while disconnecting DSP comms [errorMsg={}]: ", errorMsg, e);
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), "DSP comms disconnection error: " + errorMsg);
                }
            } catch (Exception e) {
                // Catch any other unexpected exceptions to prevent app crash
                LOG.error("Unexpected error type [{}] during DSP comms disconnection: {}", 
                        e.getClass().getSimpleName(), e.getMessage(), e);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), 
                    "Unexpected error during DSP comms disconnection: " + e.getMessage());
            } finally {
                // Always log that disconnection was attempted to help with debugging
                LOG.info("DSP comms disconnection cleanup completed");
            }
        } else {
            LOG.debug("serviceInstance is null, skipping DSP comms disconnection");
        }
    }

    public boolean isNTResult() {
        return isNetworkTest;
    }

    public void setNTResult(boolean isNTResult) {
        this.isNetworkTest = isNTResult;
    }

    /**
     * Requests the freeze frame data for a DTC and passes it to the HMI
     *
     * @param moduleNodeAddress
     * @param saeCode
     * @param networkType
     * @param specification
     */
    public void requestFreezeFrame(String moduleNodeAddress, String saeCode,
            NetworkType networkType, String specification) {
        LOG.debug("Requesting Freeze Frame Data");
        List<String> cmdtcList = new ArrayList<>();
        boolean ffDataPassedToHmi = false;
        List<ModuleDTCInfo> updatedModDtcInfo = new ArrayList<>();
        cmdtcList.add(saeCode);
        // Freeze-frame mode is switched on and the mode 2 retry count is reset before reading this
        // one DTC.
        getRetrieveService().requestFreezeFrameData(true);
        getSelftestHelper().getMode2OBDHelper().setRetryMode2Count(0);
        List<DTCInfo> dtcInfoList =
                getSelftestHelper().getMode2OBDHelper().readCommsMode2DTCsfromService(Integer.parseInt(moduleNodeAddress, 16),
                                                                      networkType, specification, cmdtcList);
        for (DTCInfo dtcInfo : dtcInfoList) {
            for (SnapShotDID snapShotDID : dtcInfo.getDtcSnapshot()) {
                List<DID> list = snapShotDID.getDidList();
                // Every snapshot with DIDs is sent to the HMI. If none has any, one incomplete
                // placeholder is sent instead.
                if ((list == null) || list.isEmpty()) {
                    LOG.debug("No snapshot DIDs found for freeze Frame");
                } else {
                    // Pass data to screen
                    getHmiServie().passFreezeFrameDatatoHMI(moduleNodeAddress, saeCode, snapShotDID);
                    ffDataPassedToHmi = true;
                }
            }
        }

        if (!ffDataPassedToHmi) {
            SnapShotDID snapShotDID = new SnapShotDID();
            snapShotDID.setIncompleteFFData(true);
            snapShotDID.setSnapshotMode("selftest.freeze.frame.data");
            getHmiServie().passFreezeFrameDatatoHMI(moduleNodeAddress, saeCode, snapShotDID);
        } else {
            // The network-test results are updated when they exist, otherwise the run's results.
            List<ModuleDTCInfo> modDtcInfoList = (modDTCInfoList.isEmpty()) ? modDtcList : modDTCInfoList;
            for (ModuleDTCInfo modDtcInfo : modDtcInfoList) {
                if (modDtcInfo.getModuleNodeAddress().equals(moduleNodeAddress)) {
                    List<DtcList> dtcListLst = modDtcInfo.getModuleDtcList();
                    for (DtcList dtclstItem : dtcListLst) {
                        // Only MODE2 entries of the matching module get the snapshot of the DTC
                        // with the same SAE code.
                        if (dtclstItem.getTestId().equals("MODE2")) {
                            for (DTCInfo dtcInfo : dtclstItem.getDtcInfoList()) {
                                for (DTCInfo dtcInfoFreezeFrame : dtcInfoList) {
                                    if (dtcInfo.getSaeCode().equals(dtcInfoFreezeFrame.getSaeCode())) {
                                        dtcInfo.setDtcSnapshot(dtcInfoFreezeFrame.getDtcSnapshot());
                                    }
                                }
                                LOG.info("Mode 2 data is there in " + dtcInfo.getSaeCode());
                                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                                        "Mode 2 data is there in " + dtcInfo.getSaeCode());
                            }
                        }
                    }
                    updatedModDtcInfo.add(modDtcInfo);
                }
            }
            // Only the updated modules are written, marked as freeze-frame only.
            writeResultsIntoSession(updatedModDtcInfo, tabId, true);
        }
    }

    /**
     * registerToolChangeListener description its registers the global tool
     * change listener
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // Nothing is registered without an invoker; an invoker failure is only logged.
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(SelfTestImpl.this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * deregisterToolChangeListener description its de-registers the global tool
     * change listener
     */
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(SelfTestImpl.this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * toolReleaseResourceNotification description release the resource
     * notification for any other tool interrupt
     *
     * @param strTool
     */
    @Override
    public void toolReleaseResourceNotification(String strTool) {

        // Reacts only to this one tool id. On a real connection the baton must be acquired before
        // processes and comms are stopped, and the lock is released in both cases.
        if (strTool.compareToIgnoreCase("G1823198") == 0) {
            LOG.info("Calling global clean up for :" + strTool);

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(
                    getApplication().getProcUid());
            if (!(Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))) {
                if (applicationBatonListener.acquireApplicationBaton() == false) {
                    return;
                }
                if (selfTestHelper != null) {
                    selfTestHelper.stopAnyProcess();
                }
                DspTesterPresent.getInstance(null).stopAllTesterPresent();
                disconnectDSPComms();
            }
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info("Successfully cleaned resources for the tool " + strTool);

        }

    }

    /**
     * toolChangeNotification description check the tool change notification
     *
     * @param strTool
     */
    @Override
    public void toolChangeNotification(String strTool) {

        if (strTool.compareToIgnoreCase("G1823198") == 0) {
            HmiApplication hmiApplication = SelfTestApplicationView.getSingleton().getHmiApplication();
            // The application is made exclusive while ownership is checked. Every path that
            // returns inside this branch removes the exclusive mode again.
            hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if ((batonOwner != null) && (batonOwner.getApplication() != null) && (batonOwner.getApplication().
                    getProcUid().equalsIgnoreCase(
                    "G1823198"))) {

                hmiApplication.getHmiApplicationManager().removeAppExclusive();
                return;
            }
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(
                    getApplication().getProcUid());
            // If the baton cannot be taken, the lock is released and the method returns.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                hmiApplication.getHmiApplicationManager().removeAppExclusive();
                return;
            }

            if (SelfTestApplicationView.getSingleton().isUnitChangeEnabled()) {
                SelfTestApplicationView.getSingleton().unitChangeNotification();
            }
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                hmiApplication.getHmiApplicationManager().removeAppExclusive();
                return;
            }
            hmiApplication.getHmiApplicationManager().removeAppExclusive();

        }
        LOG.debug("Tool change notification received.");
    }

    public void registerNonAppReleaseFocusCommandReceiver() {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        // Deregistering also stops the comms session on a real connection, so callers get that
        // side effect too.
        if (!(Common.checkFakeConnection())) {
            stopCommsSession();
        }
    }


    public void registerDtcDescriptionMMLCommandReceiver() {
        LOG.debug("Register DtcDescriptionMMLCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(DtcDescriptionMMLCommandReceiver.class, this);
        }
    }

    public void deregisterDtcDescriptionMMLCommandReceiver() {
        LOG.debug("UnRegister DtcDescriptionMMLCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(DtcDescriptionMMLCommandReceiver.class);
        }
    }

    public void startService() {
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        // When that tool id already owns the baton, the tool-change handling runs at once.
        if ((batonOwner != null) && (batonOwner.getApplication() != null) && (batonOwner.getApplication().
                getProcUid().equalsIgnoreCase(
                "G1823198"))) {

            toolChangeNotification("G1823198");
        }
    }

    /**
     * Dtc description from MML
     *
     * @param nodeAddress module node address in hex
     * @param parameter parameter name
     * @return String value from MMl
     */
    public String dtcDescriptions(String nodeAddress, String parameter) {
        String dtcDescr = "";
        // The hex address is parsed as base 16. Every matching module overwrites the result, so
        // the last match wins, and no match returns "".
        int nodeAddressInt = Integer.parseInt(nodeAddress, 16);
        for (Module module : getAllModules()) {
            if ((module != null) && (nodeAddressInt == module.getNodeAddress())) {
                dtcDescr = CommonParamUtils.getModuleParameter(module, parameter);
            }
        }
        return dtcDescr;
    }

    private void clearObjects() {
        // The supported-PID cache is cleared through getSelftestHelper first, because
        // selfTestHelper is set to null further down.
        getSelftestHelper().getCommonPidSupportDataHelper().clearallSupportedPids();
        modDTCInfoList.clear();
        currentTestList.clear();
        modDtcList.clear();
        allCMDTCTest = null;
        selfTestHelper = null;
        selftestNoRunHelper = null;
        selftestResultLogger = null;
        selftestIgnitionType = null;
        tempModuleDTCInfoCache.clear();
        selfTestUtil = null;
        hookupHelper = null;

        // This also resets the module list used for the diagnostic-session read.
        setSelectedModuleTests(new ArrayList<>());
    }

    public void setIsTestRunning(boolean runningStatus) {
        this.isTestRunning = runningStatus;

    }

    private boolean isEnabled() {
        // Reads a JVM system property; a missing value means false.
        return Boolean.parseBoolean(System.getProperty("keystate.complextools.override", "false"));
    }

    /**
     * Method returns current physical tests.
     *
     * @return current physical tests.
     */
    public List<String> getCurrentTestList() {
        return currentTestList;
    }

    /**
     * Returns the strategy for a specification process, or null if the
     * specification is unknown.
     * @param specificationName specification name
     */
    public SpecExecStrategy getSpecExecStrategy(String specificationName) {
        // A new handler is built on each call. An unknown name, signalled by
        // IllegalArgumentException, gives null.
        SpecHandler specHandler = new SpecHandler(this);
        SpecExecStrategy strategy;
        try {
            strategy = specHandler.getSpecFunctionality(specificationName);
        } catch (IllegalArgumentException e) {
            return null;
        }

        return strategy;
    }

    /** The PCM's node address, or 0x7E2 for a JMC V837, whose key state module sits there. */
    public int getKeyStateNodeAddress(VehicleData vehicleData) {
        // A null vehicle data also gives 0x7E0.
        return vehicleData != null && vehicleData.getVehicleProgram() == VehicleProgram.JMC_V837 ? 0x7E2 : 0x7E0;
    }

    /** Whether any selected module answered the last request sent to it. */
    public boolean isAtleastOneModuleResponded() {
        // An empty selection returns false.
        for (Module module : getSelectedModules()) {
            if (isModuleResponded(module)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the module under test answered the last request sent to it. */
    public boolean isInterestedModuleResponded() {
        Module module = getCurrentModuleUnderTest();
        // False when no module is under test.
        return module != null && isModuleResponded(module);
    }

    private boolean isModuleResponded(Module module) {
        // The node address and network type are mapped to the DSP network value before the service
        // is asked.
        return getRetrieveService().isModuleResponded(module.getNodeAddress(),
                getSelfTestUtil().getVehicleNetworkValue(module.getNodeAddress(), module.getNetworkType()), true);
    }

    /** Whether the retries of the run are used up. */
    public boolean getRetryExceeded() {
        return retryExceeded;
    }

    public void setRetryExceeded(boolean retryExceeded) {
        this.retryExceeded = retryExceeded;
    }

    /**
     * A lost device during the self test: the device manager is offered and its answer kept as the
     * device handling response of the run.
     */
    public DeviceHandlingResponse handleDeviceLossST(Exception e) {
        return handleDeviceLossDL(e);
    }

    /** The system groups the user selected on the system select screen. */
    public void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups) {
        // Copied, so later changes to the caller's list do not reach this object.
        this.selectedSystemGroups = new ArrayList<>(selectedSystemGroups);
    }
}
