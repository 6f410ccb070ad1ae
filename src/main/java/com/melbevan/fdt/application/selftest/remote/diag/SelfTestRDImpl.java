/*
 * Runs a remote-diagnostics self test and keeps its results for the HMI. startRDSelfTest registers
 * this object for self-test commands, calls runRDSelfTest, and deregisters afterwards;
 * runRDSelfTest shows the system select screen and calls its waitForThread. executeRDSelfTest
 * starts a background thread that gathers modules, builds AllCMDTCs selections when the test id
 * asks for them, collects DTC results into modDtcList, and then either polls snapshot threads or
 * writes results to the session. Later HMI callbacks (snapshot complete, result page shown,
 * retest, clear DTCs) read lists and flags that this thread fills, chiefly modDtcList,
 * tempModuleDTCInfoCache, inProgress and snapshotThreadNotCompleted. stopApp interrupts the main,
 * system-select and snapshot threads.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.dsp.domain.application.services.BaseServiceProcessor;
import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.app.base.BaseAppServices;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.selftest.clearDtc.ClearDtcWorker;
import com.melbevan.fdt.application.selftest.exceptions.SelftestAbortedException;
import com.melbevan.fdt.application.selftest.feedback.SelfTestResultLogger;
import com.melbevan.fdt.application.selftest.hmi.HmiService;
import com.melbevan.fdt.application.selftest.module.ModuleTestHelper;
import com.melbevan.fdt.application.selftest.strategy.remotediag.RemoteDiagSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.tests.allcmdtc.AllCMDTCHelper;
import com.melbevan.fdt.application.selftest.utils.RDSelftestUtil;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftest.commands.ClearDTCsCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.CloseSelftestProgressScreenCommand;
import com.melbevan.fdt.hmi.selftest.commands.RequestFreezeFrameCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.ResultPageSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.RetestSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.SnapshotCompleteCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.TabInformationSTCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements several command-receiver interfaces so that registerCommandReceiver can register this
 * one instance for each of them; the callbacks then run against the same fields the run thread
 * writes.
 */
public class SelfTestRDImpl extends BaseAppServices implements RDSelfTest, ClearDTCsCommandReceiver,
       RetestSTCommandReceiver, ResultPageSTCommandReceiver, TabInformationSTCommandReceiver,
       SnapshotCompleteCommandReceiver, RequestFreezeFrameCommandReceiver, DtcDescriptionMMLCommandReceiver,
       ToolChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestRDImpl.class);

    /**
     * Snapshot results added through addModuleDTCInfo. initializeVariables swaps in a fresh list
     * at the start of each run, so a reference handed out earlier by a getter keeps the previous
     * run's entries.
     */
    private List<ModuleDTCInfo> moduleDTCInfoList = new ArrayList<ModuleDTCInfo>();
    private ToolApplicationBatonListener applicationBatonListener = null;
    private RDSystemSelect rdSystemModuleSelect;
    private RDSelftestHelper rdSelfTestHelper;
    private Thread thread;
    /**
     * True means a new run may start. executeRDSelfTest starts its thread only when this is true
     * and clears it first. The thread's finally block sets it back, and so does resultPageIsShown.
     * clearDTCs returns false while it is false.
     */
    private boolean inProgress = true;

    /**
     * Test ids are matched with contains, so any id that includes this text takes the AllCMDTCs
     * path.
     */
    private static final String ALL_CMD_TEST = "AllCMDTCs";
    /**
     * Results of the current run. It is replaced with a new list at the start of each run thread
     * and may be replaced again by the de-duplicated list.
     */
    private List<ModuleDTCInfo> modDtcList = new ArrayList<ModuleDTCInfo>();
    private HmiService rdHmiService;
    private boolean isAllCMDTCs = false;
    private List<ModuleTestSelect> selectedModuleTests = new ArrayList<ModuleTestSelect>();
    private ListWrapper<Module> allModules;
    private AllCMDTCHelper allCMDTCTest;
    private RDSelftestUtil rdSelfTestUtil;
    private boolean returnToModuleSelect = false; // flag to return to module
    private String tabId = "";
    private List<Thread> snapshotThreadsList = new ArrayList<Thread>();
    private String currentAction = "";
    private boolean clearDtcFlag = false;
    /**
     * Loop flag for checkSnapshotThreads. It is rewritten on every polling pass.
     */
    private boolean allThreadsNotCompleted = true;
    /**
     * Set true by initializeVariables and cleared only at the end of checkSnapshotThreads.
     * resultPageIsShown spins until it is false.
     */
    private boolean snapshotThreadNotCompleted = true;
    private SelfTestResultLogger selftestResultLogger;
    /**
     * One entry per modDtcList module, built by checkSnapShotModulePresent. Each entry is the
     * snapshot version when one exists. It is shown by snapshotComplete and resultPageIsShown.
     */
    private List<ModuleDTCInfo> tempModuleDTCInfoCache = new ArrayList<ModuleDTCInfo>();
    private boolean stopAppFlag = false;

    private static final String SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS = "SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS";
    private boolean allTestNotRun;
    private boolean isTest;
    private boolean skipFutureTests = false;
    private ClearDtcWorker clearDtcWrk;
    private BusyScreen busyScreen;

    /**
     * Returns the live list, not a copy, so later additions show through. A run started afterwards
     * replaces the field, and the caller then keeps the old list.
     */
    @Override
    public List<ModuleDTCInfo> getAllCMDTC() {
        return moduleDTCInfoList;
    }

    @Override
    public void showRDSTResultScreen() {
    }

    /**
     * The receivers are registered before the run so that commands arriving while the select
     * screen is up reach this object. They are removed in reverse order once runRDSelfTest
     * returns.
     */
    @Override
    public void startRDSelfTest() {
        registerCommandReceiver();
        registerDtcDescriptionMMLCommandReceiver();
        getSelfTestResultLogger().registerFeedbackClearDTCsReceiver();
        runRDSelfTest();
        getSelfTestResultLogger().unregisterFeedbackClearDTCsReceiver();
        deregisterDtcDescriptionMMLCommandReceiver();
        deregisterCommandReceiver();
    }

    public void runRDSelfTest() {
        startRDSystemSelect();
        if (rdSystemModuleSelect != null) {
            rdSystemModuleSelect.waitForThread();
        }
    }

    public void startRDSystemSelect() {
        // The field is assigned only here, so the screen is created and shown at most once per
        // instance. Later calls do nothing.
        if (rdSystemModuleSelect == null) {
            rdSystemModuleSelect = new RDSystemSelect(this);
            rdSystemModuleSelect.showScreen();
        }
    }

    /**
     * Registers this same object for all six interfaces. The DTC-description receiver is
     * registered separately through the CommandInvoker.
     */
    private void registerCommandReceiver() {
        CommandUtil.registerReceiver(ClearDTCsCommandReceiver.class, this);
        CommandUtil.registerReceiver(RetestSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(SnapshotCompleteCommandReceiver.class, this);
        CommandUtil.registerReceiver(ResultPageSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(TabInformationSTCommandReceiver.class, this);
        CommandUtil.registerReceiver(RequestFreezeFrameCommandReceiver.class, this);
    }

    private void deregisterCommandReceiver() {
        CommandUtil.deregisterReceiver(ClearDTCsCommandReceiver.class);
        CommandUtil.deregisterReceiver(RetestSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(SnapshotCompleteCommandReceiver.class);
        CommandUtil.deregisterReceiver(ResultPageSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(TabInformationSTCommandReceiver.class);
        CommandUtil.deregisterReceiver(RequestFreezeFrameCommandReceiver.class);
    }

    /**
     * Ensures the helper with its strategy exists before the thread runs, then builds the run
     * thread. The thread is started only when inProgress allows it.
     */
    public void executeRDSelfTest() {
        rdSelfTestHelper = getRDSelftestHelper();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts each run with an empty list so a retest does not mix in the previous
                // run's results.
                modDtcList = new ArrayList<ModuleDTCInfo>();
                initializeVariables();

                // The display is started before getTestId because the test id is read from the HMI
                // service.
                getHmiService().startRDHmiDisplay(false);
                String testId = "";
                try {
                    testId = getHmiService().getTestId();
                    LOG.info("Starting Self Test!...");
                    collectAllModules();
                    // Must follow collectAllModules, because setAllCmdtcTests iterates allModules,
                    // which stays null until the first collection.
                    setAllCmdtcTests(testId);
                    // Only this call receives modDtcList. Other test ids therefore arrive at the
                    // next check with an empty list and return early.
                    if (testId.contains(ALL_CMD_TEST)) {
                        testAllCmdtc(modDtcList, testId);
                    }
                    // On this early return the finally block still resets inProgress, but
                    // checkSnapshotInProgess is skipped. The display is left alone while the app
                    // is stopping, and the baton lock is freed when a listener is set.
                    if (returnToModuleSelect || modDtcList.isEmpty()) {
                        LOG.debug("No DTC found and Return to Module Select Screen");
                        returnToModuleSelect = false;
                        if (!isAppStopping()) {
                            getHmiService().stopHmiDisplay();
                        }
                        if (applicationBatonListener != null) {
                            applicationBatonListener.setLockFreeStatus(true);
                        }
                        return;
                    }
                    if (!modDtcList.isEmpty() && !testId.contains(ALL_CMD_TEST)) {
                        getRDSelfTestUtil().printModuleDTCInfo(modDtcList);
                        // The raw list is printed before duplicates are removed, so the log shows
                        // what was actually collected.
                        modDtcList = ModuleTestHelper.removeDuplicateDTCS(modDtcList);
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    LOG.error("executeRDSelfTest failed", e);
                } catch (SelftestAbortedException e) {
                    LOG.error("executeRDSelfTest aborted", e);
                    getHmiService().stopHmiDisplay();
                } catch (RuntimeException ex) {
                    LOG.error("Exception is", ex);
                    getHmiService().stopHmiDisplay();
                } finally {
                    // inProgress is reset before the snapshot wait below, so clearDTCs or a new
                    // run can begin while snapshot threads are still being polled.
                    inProgress = true;
                }
                checkSnapshotInProgess(modDtcList, testId, tabId);
            }
        });
        thread.setName("ST-RD Selftest Main Thread");
        // If a run has not yet reached its finally block, this new thread object is built but
        // never started.
        if (inProgress) {
            inProgress = false;
            thread.start();
        }
    }

    public HmiService getHmiService() {
        if (rdHmiService == null) {
            rdHmiService = new HmiService(this);
        }
        return rdHmiService;
    }

    /**
     * Resets isAllCMDTCs on every call. Only an AllCMDTCs id rebuilds selectedModuleTests, with
     * one AllCMDTCs selection per non-null module; other ids leave the previous selection
     * untouched.
     */
    public void setAllCmdtcTests(String testId) {
        isAllCMDTCs = false;
        if (testId.contains(SelfTestRDImpl.ALL_CMD_TEST)) {
            isAllCMDTCs = true;
            selectedModuleTests.clear();
            for (Module module : allModules) {
                if (module != null) {
                    ModuleTestSelect modTest = new ModuleTestSelect(module,
                                                                    SelfTestRDImpl.ALL_CMD_TEST);
                    selectedModuleTests.add(modTest);
                }
            }
        }
    }

    /**
     * Rebuilds allModules on each call and skips null entries. Each module's data-issue flag is
     * set from its acronym and its node address as a decimal string, so address 0x726 is passed as
     * "1830". An empty source list is only logged.
     */
    public void collectAllModules() {
        ListVariable<Module> allModulesList = getModulesAndSystems().getAllModules();
        ListWrapper<Module> modules = allModulesList.getValue();
        allModules = new ListWrapper<Module>();
        if (modules.isEmpty()) {
            LOG.info("Selftest Modules List is Empty");
        }
        for (Module module : modules) {
            if (module != null) {
                boolean dataIssue =
                        Common.checkIfDataIssue(module.getAcronym(),
                                                Integer.toString(module.getNodeAddress()),
                                                getComplexToolApplication());
                module.setDataIssue(dataIssue);
                allModules.add(module);
            }
        }
    }

    public List<ModuleTestSelect> getSelectedModuleTests() {
        return selectedModuleTests;
    }

    /**
     * The helper receives the same list object that the run thread later tests for emptiness.
     * Results must therefore be added to this list, not to a new one.
     */
    protected void testAllCmdtc(List<ModuleDTCInfo> modDtcList, String testId) {
        getAllCMDTCTestHelper().processRDAllCMDTCs(modDtcList, testId);
    }

    /**
     * Created lazily. getRDSelftestHelper guarantees that the shared helper already carries its
     * execution strategy.
     */
    private AllCMDTCHelper getAllCMDTCTestHelper() {
        if (allCMDTCTest == null) {
            allCMDTCTest = new AllCMDTCHelper(this,
                                              getRDSelftestHelper(),
                                              getRDSelfTestUtil());
        }
        return allCMDTCTest;
    }

    public RDSelftestUtil getRDSelfTestUtil() {
        if (rdSelfTestUtil == null) {
            rdSelfTestUtil = new RDSelftestUtil(this);
        }
        return rdSelfTestUtil;
    }

    /**
     * The remote-diagnostics strategy is attached once, at creation. executeRDSelfTest stores this
     * same instance in the field.
     */
    public RDSelftestHelper getRDSelftestHelper() {
        if (rdSelfTestHelper == null) {
            rdSelfTestHelper = new RDSelftestHelper(this);
            rdSelfTestHelper.setSelftestExecuteStrategy(new RemoteDiagSelftestExecStrategy());
        }
        return rdSelfTestHelper;
    }

    public ListWrapper<Module> getAllModules() {
        return allModules;
    }

    /**
     * When no CommandInvoker is available, registration is skipped silently.
     */
    public void registerDtcDescriptionMMLCommandReceiver() {
        LOG.info("Register DtcDescriptionMMLCommandReceiver...");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(DtcDescriptionMMLCommandReceiver.class, this);
        }
    }

    public void deregisterDtcDescriptionMMLCommandReceiver() {
        LOG.info("UnRegister DtcDescriptionMMLCommandReceiver...");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(DtcDescriptionMMLCommandReceiver.class);
        }
    }

    /**
     * The busy screen is shown only when no clear is pending, because clearDTCs has already shown
     * one. It is then closed unconditionally, so it stays up only while the progress screen is
     * closed. currentAction labels the session write that follows. checkSnapshotInProgess resets
     * it to "" and clears clearDtcFlag.
     */
    public void retestModules(List<String> moduleName) {
        // Show Busy Screen refresh results and then execute
        if (!clearDtcFlag) {
            showRDSTBusyScreen(true, "selftest.busy.refresh.results");
        }
        CommandUtil.invokeCommand(new CloseSelftestProgressScreenCommand());
        showRDSTBusyScreen(false, "selftest.busy.refresh.results");
        executeRDSelfTest();
        currentAction = clearDtcFlag ? "Clear and Retest" : "Retest";
    }

    /**
     * For AllCMDTCs runs, results are not written to the session here; the helper's snapshot
     * threads are polled, and snapshotComplete writes the session later. Other runs write the
     * session asynchronously right away. The tabId parameter is the value the run thread read, not
     * a fresh read of the field.
     */
    private void checkSnapshotInProgess(List<ModuleDTCInfo> modDtcList, String testId,
                                        String tabId) {
        LOG.debug("snapshotInprogress..");
        // wait until the snapshot threads have finished
        if (testId.contains(SelfTestRDImpl.ALL_CMD_TEST)) {
            snapshotThreadsList = getAllCMDTCTestHelper().getSnapshotThreadsList();
            checkSnapshotThreads(snapshotThreadsList, modDtcList);
        } else {
            writeResultsIntoSession(modDtcList, tabId, false);
        }
        LOG.debug("snapshotCompleted...");

        currentAction = "";
        clearDtcFlag = false;

        LOG.debug("SelfTest completed.");
    }

    // Polls the snapshot threads until none is alive, shortening the delay each round
    private void checkSnapshotThreads(List<Thread> snapshotList, List<ModuleDTCInfo> modDtcList) {
        // The delay falls by 100 ms after each sleep but only while it is above 200: 500, 400,
        // 300, 200, then 200 from then on. Each pass sleeps at the first live thread and rescans
        // from the start. An empty list exits at once.
        allThreadsNotCompleted = true;
        int delayMS = 500;
        while (allThreadsNotCompleted) {
            allThreadsNotCompleted = false;
            for (Thread snapshotThread : snapshotList) {
                if (snapshotThread != null && snapshotThread.isAlive()) {
                    allThreadsNotCompleted = true;
                    // delayProcess swallows interrupts, so interrupting the run thread here does
                    // not end the loop. It ends only when every snapshot thread has died.
                    delayProcess(delayMS);
                    if (delayMS > 200) {
                        delayMS = delayMS - 100;
                    }
                    break;
                }
            }
        }
        // The cache is built before the flag is cleared, so resultPageIsShown never displays a
        // half-built cache.
        checkSnapShotModulePresent(modDtcList);
        snapshotThreadNotCompleted = false;
    }

    private void writeResultsIntoSession(final List<ModuleDTCInfo> modDtcList, final String tabId,
                                         final boolean isWriteOnlyFreezeframe) {
        // Copies currentAction now, because checkSnapshotInProgess resets the field right after
        // this call returns while the HMI thread may not have run yet.
        final String action = currentAction;
        HmiThread hmiThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                writeResultsInToSessionSynchronously(modDtcList, tabId, isWriteOnlyFreezeframe,
                                                     action);
            }
        }, "Write Results Into Session Thread");

        hmiThread.start();
    }

    /**
     * For each entry of modDtcList, appends the first moduleDTCInfoList entry with an equal
     * module, or the entry itself when there is none. Example: modDtcList [A, B] with snapshot
     * list [B'] appends [A, B']. Entries are appended to what the cache already holds, and each
     * getModule must be non-null.
     */
    private void checkSnapShotModulePresent(List<ModuleDTCInfo> modDtcList) {
        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            boolean moduleNotFound = true;
            ModuleDTCInfo tempModule = new ModuleDTCInfo();
            for (ModuleDTCInfo tempmoduleDTCInfo : getModuleDTCInfoList()) {
                if (moduleDTCInfo.getModule().equals(tempmoduleDTCInfo.getModule())) {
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

    /**
     * Uses currentAction as it stands when called, unlike the asynchronous path, which captures it
     * earlier.
     */
    private synchronized void writeResultsInToSessionSynchronously(List<ModuleDTCInfo> modDtcList,
                                                                   String tabId,
                                                                   boolean isWriteOnlyFreezeframe) {
        writeResultsInToSessionSynchronously(modDtcList, tabId, isWriteOnlyFreezeframe,
                                             currentAction);
    }

    /**
     * Synchronized on this instance so that concurrent session-write threads run one at a time.
     * Any exception is logged here rather than escaping the HMI thread.
     */
    private synchronized void writeResultsInToSessionSynchronously(List<ModuleDTCInfo> modDtcList,
                                                                   String tabId,
                                                                   boolean isWriteOnlyFreezeframe,
                                                                   String action) {
        try {
            getSelfTestResultLogger().writeResultsIntoSessionEvent(modDtcList,
                                                                   action,
                                                                   tabId,
                                                                   isWriteOnlyFreezeframe);
        } catch (Exception e) {
            LOG.error("Selftest : refreshModuleScreen failed", e);
        }
    }

    public SelfTestResultLogger getSelfTestResultLogger() {
        if (selftestResultLogger == null) {
            selftestResultLogger = new SelfTestResultLogger(this);
        }
        return selftestResultLogger;
    }

    public boolean isAppStopping() {
        return stopAppFlag;
    }

    /**
     * The stop flag is set first so that a run thread reaching its early return leaves the display
     * alone. With a fake connection nothing else is stopped. Otherwise the method stops tester
     * present, then the helper, then deregisters receivers, then interrupts threads. The AllCMDTCs
     * helper is created here if it does not exist yet.
     */
    public void stopApp() {
        stopAppFlag = true;
        LOG.debug("SelftestImpl stopApp");
        if (Common.checkFakeConnection()) {
            return;
        }

        DspTesterPresent.getInstance(null).stopAllTesterPresent();
        if (rdSelfTestHelper != null) {
            rdSelfTestHelper.stopAnyProcess();
        }

        // deregister all receiver present in RD
        getSelfTestResultLogger().unregisterFeedbackClearDTCsReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
        deregisterToolChangeListener();
        stopRDSystemModuleSelectThread();

        getAllCMDTCTestHelper().clearSnapshotDataOnAppClose();
        stopSnapShotThreads();
        getHmiService().stopInProgressDisplay();

        LOG.debug("Before stop main thread.");
        if (thread != null && thread.isAlive()) {
            LOG.debug("Stop the main thread");
            // The interrupt is delivered and the reference is dropped. Sleeps inside delayProcess
            // absorb it, so the thread may keep running until its loops finish.
            thread.interrupt();
            thread = null;
        }
        LOG.debug("stopApp End.");
    }

    /**
     * An interrupt is logged and not rethrown, and the interrupt status is not restored. Callers
     * keep going after a shortened sleep.
     */
    public void delayProcess(long nMilliSeconds) {
        try {
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException e) {
            LOG.info("DelayProcess", e);
        }
    }

    /**
     * Appends to whichever list is current. After initializeVariables swaps the list, additions go
     * to the new one.
     */
    public void addModuleDTCInfo(ModuleDTCInfo moduleDTCInfo) {
        moduleDTCInfoList.add(moduleDTCInfo);
    }

    public List<ModuleDTCInfo> getModuleDTCInfoList() {
        return moduleDTCInfoList;
    }

    /**
     * The deregistration is sent as a command. A failure is logged and does not stop the rest of
     * stopApp.
     */
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.info("UnRegister NonAppReleaseFocusCommandReceiver...");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
    }

    /**
     * Uses the list taken from the helper by checkSnapshotInProgess. Before that, it is the empty
     * list from initializeVariables, and nothing is interrupted.
     */
    private void stopSnapShotThreads() {
        for (Thread snapshotThread : snapshotThreadsList) {
            if (snapshotThread != null && snapshotThread.isAlive()) {
                snapshotThread.interrupt();
            }
        }
    }

    /**
     * Only interrupts the thread and does not wait for it to end.
     */
    private void stopRDSystemModuleSelectThread() {
        if (rdSystemModuleSelect != null) {
            Thread sysThread = rdSystemModuleSelect.getThread();
            if (sysThread != null && sysThread.isAlive()) {
                LOG.debug("Stop the systemModuleSelect thread");
                sysThread.interrupt();
            }
        }
    }

    // Freeze frame does NOT apply
    public void requestFreezeFrame(String moduleNodeAddress, String saeCode,
                                   NetworkType networkType, String specification) {

    }

    public void mode2Complete() {
        LOG.info("RD Mode2Complete");
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // links are processed only when the property is explicitly true.
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS) )) {
            getAllCMDTCTestHelper().processDiagnosticLinks(modDtcList);
        }
        getHmiService().updateResultsDisplay(modDtcList, allTestNotRun, false);
    }

    /**
     * Marks the tracked snapshot operation as succeeded, then shows the merged cache. The session
     * write below gets modDtcList rather than the cache, so the display and the session can
     * differ. Finally the cache goes to the vehicle model and the comms-log command map is
     * cleared.
     */
    public void snapshotComplete() {
        Operation op =
                OperationManager.retrieveTrackedOperation(AllCMDTCHelper.class.getName(),
                                                          "Getting Snapshots");
        op.succeed();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Getting snapshots complete..");
        BaseServiceProcessor.setIsAllCmdtcs(false);
        getHmiService().updateResultsDisplay(tempModuleDTCInfoCache, allTestNotRun,
                                             false);
        writeResultsIntoSession(modDtcList, tabId,
                                false);
        getRDSelfTestUtil().sendDTCListToVehicleModel(tempModuleDTCInfoCache);
        RemoteDiagUtils.clearCommsLogDiagComandsMap();
        LOG.info("RD Snapshot Complete");
    }

    /**
     * Stored for later reads by the run thread and by snapshotComplete.
     */
    public void tabInfo(String tabId) {
        this.tabId = tabId;
    }

    public void resultPageIsShown(boolean resultPageShown) {
        // Blocks the calling thread in 500 ms steps until checkSnapshotThreads has built the cache
        // and cleared the flag.
        while (snapshotThreadNotCompleted) {
            delayProcess(500);
        }
        inProgress = true;
        getHmiService().updateResultsDisplay(tempModuleDTCInfoCache,
                                             allTestNotRun,
                                             false);
    }

    public boolean clearDTCs(HmiToolsEvent hmiToolsEvent, DTCClearType typeofClear) {
        // Proceeds only while inProgress is true. Otherwise it returns false without touching
        // anything.
        if (inProgress) {
            showRDSTBusyScreen(true, "selftest.busy.refresh.results");
        } else {
            return false;
        }
        clearDtcWrk = getClearDtcWorker();
        // Tells retestModules to skip its own busy screen and to label the action "Clear and
        // Retest". The flag is cleared when the next run finishes checkSnapshotInProgess.
        clearDtcFlag = true;
        return clearDtcWrk.performRDClearDtcs(hmiToolsEvent, typeofClear);
    }

    /**
     * Called at the start of each run thread. It replaces the shared lists instead of clearing
     * them, so any list handed out earlier keeps its old contents.
     */
    private void initializeVariables() {
        allTestNotRun = true;
        returnToModuleSelect = false;
        snapshotThreadNotCompleted = true;

        moduleDTCInfoList = new ArrayList<ModuleDTCInfo>();
        snapshotThreadsList = new ArrayList<Thread>();
        tempModuleDTCInfoCache = new ArrayList<ModuleDTCInfo>();
    }

    public void toolChangeNotification(String strTool) {
    }

    public void toolReleaseResourceNotification(String strTool) {
    }

    /*
     * Returns the CMDTC results only when the toolbox is set to view CMDTCs
     */
    public List<ModuleDTCInfo> getNTResults() {
        if (!ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
            // Returns a new empty list, so a caller changing it cannot affect this object's
            // results.
            return new ArrayList<ModuleDTCInfo>();
        }
        return moduleDTCInfoList;
    }

    /*
     * If getIsAllCMDTCs is true, only will be the test
     * type AllCMDTCs and there will be only one testID
     */
    public boolean getIsAllCMDTCs() {
        return isAllCMDTCs;
    }

    /**
     * The flag is cleared only when the module has the parameter and its value does not contain
     * "CMDTCs". Example: "DTCs,FreezeFrames" marks the module unsupported, while "AllCMDTCs"
     * passes the substring test. A missing parameter leaves the flag unchanged.
     */
    public void checkCMDTCSupported(Module module, ModuleDTCInfo modDtcsUpdated) {
        String mmlParam = "SELF_TEST_PRIMARY_MENU_SELECTIONS";
        if (module.getParameter(mmlParam) != null) {
            String testLists = module.getParameter(mmlParam).getValue();
            if (!testLists.contains("CMDTCs")) {
                modDtcsUpdated.isCMDTCSupported(false);
            }
        }
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    public boolean isSkipFutureTests() {
        return skipFutureTests;
    }

    public void passResultstoHMI(SelfTestModType testType) {
        getHmiService().passResultstoHMI(testType);
    }


    public ClearDtcWorker getClearDtcWorker() {
        if (clearDtcWrk == null) {
            clearDtcWrk = new ClearDtcWorker(this);
        }
        return clearDtcWrk;
    }

    /**
     * Each show call creates a new BusyScreen and keeps only the latest, so one hide call closes
     * only that one. In test mode the screen is created but never displayed, and hiding still
     * closes and clears it.
     */
    public void showRDSTBusyScreen(boolean bShow, String textMessage) {
        if (bShow) {
            busyScreen = new BusyScreen(this.getComplexToolApplication());
            if (!isTest()) {
                busyScreen.showBusyScreen(Translator.getMessage("selftest.title"),
                                          Translator.getMessage(textMessage));
            }
        } else {
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }
        }
    }

    public String dtcDescriptions(String nodeAddress, String parameter) {
        String dtcDescr = "";
        // The address is parsed as hexadecimal, so "726" becomes 1830 and is compared with the
        // module's integer address. Text that is not hex throws NumberFormatException.
        int nodeAddressInt = Integer.parseInt(nodeAddress, 16);
        // Requires collectAllModules to have run, since allModules starts null. The loop does not
        // break, so the last matching module's parameter wins. With no match the result is "".
        for (Module module : getAllModules()) {
            if (module != null && nodeAddressInt == module.getNodeAddress()) {
                dtcDescr = CommonParamUtils.getModuleParameter(module, parameter);
            }
        }
        return dtcDescr;
    }
}
