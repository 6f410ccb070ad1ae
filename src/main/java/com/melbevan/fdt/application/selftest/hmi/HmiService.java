package com.melbevan.fdt.application.selftest.hmi;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.hmi.inprogressdisplay.InProgressDisplay;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.remote.diag.hmi.RDInProgressDisplay;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.commands.CompleteInprogressBarCommand;
import com.melbevan.fdt.hmi.selftest.commands.SendModuleDtcsCommand;
import com.melbevan.fdt.hmi.selftest.commands.ShowFreezeFrameResultsCommand;
import com.melbevan.fdt.hmi.selftest.commands.StartAnimationCommand;
import com.melbevan.fdt.hmi.selftest.commands.TestCompleteCommand;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestType;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.AutoAcknowledgeScreens;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vehicle.model.Module;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This service class would set the HMI, and creates the HMI screens for the Selftest.
 * 
 */
public class HmiService {
    private static final Logger LOG = LoggerFactory.getLogger(HmiService.class);
    /** The self test impl. */
    private SelfTestImpl selftest;
    
    /**
     * Only one of selftest and selftestRdImpl is set, depending on which constructor was used.
     * Methods that read the other field need the matching constructor.
     */
    private SelfTestRDImpl selftestRdImpl;

    /** The in progress display. */
    private InProgressDisplay inProgressDisplay;
    
    private RDInProgressDisplay rdInProgressDisplay;

    /**
     * Modules main screen for selftest
     */
    private static final String ALL_CMDTCS = "AllCMDTCs";

    /**
     * Holds the test id of the last selection processed by a start method. It starts as AllCMDTCs,
     * and getTestId returns it.
     */
    private String testId = ALL_CMDTCS;
    
    /**
     * Screen name followed by the module acronym. It stops the same instruction screen for the
     * same module from being shown twice in a row.
     */
    private String lastScreenValue;
    
    /**
     * Empty until the first entry condition screen has been shown.
     */
    private String previousModule = "";
    
    private ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();

    /**
     * Instantiates a new hMI service.
     * 
     * @param selfTestImpl
     *            the self test
     */
    public HmiService(final SelfTestImpl selfTestImpl) {
        this.selftest = selfTestImpl;
    }
    
    public HmiService(final SelfTestRDImpl selfTestRDImpl) {
        this.selftestRdImpl = selfTestRDImpl;
    }

    /**
     * Start hmi display initializes the needed screens and it will start any required threads.
     * 
     * @param showResultScreenDirectly
     *            the shows the progress screen if false, else the result screen.
     */
    @SuppressFBWarnings("DM_CONVERT_CASE")
    public void startHmiDisplay(final boolean showResultScreenDirectly) {
        // Builds one SelfTestModType per selected module for the in-progress screen.
        List<SelfTestModType> modTestList = new ArrayList<SelfTestModType>();

        for (final ModuleTestSelect modTest : selftest.getSelectedModuleTests()) {

            if (modTest == null) {
                LOG.warn("Warning: modTest is null!!");
                continue;
            }

            testId = modTest.getTestId();
            // An entry with a null module whose test id does not contain AllCMDTCs adds nothing to
            // the list.
            if ((modTest.getModule() == null) || (testId.contains(ALL_CMDTCS))) {
                List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();

                SelfTestModType modTests = new SelfTestModType();
                if (testId.contains(ALL_CMDTCS)) {
                    SelfTestType testType = new SelfTestType();
                    testType.setTestId("CONT");
                    testType.setTestDesc("CONT");
                    testTypeList.add(testType);

                    // The snapshot test is listed unless the user preference skips it. In offline
                    // mode it is always listed.
                    if (!appPrefHelper.isSkipSnapshot() || Common.checkOfflineMode()) {
                        SelfTestType testTp = new SelfTestType();
                        testTp.setTestId("Snapshot");
                        testTp.setTestDesc("Snapshot");
                        testTypeList.add(testTp);
                    }

                    // The combined entry lists CONT, Snapshot (if included), then MODE2, in that
                    // order.
                    SelfTestType testTypeMode2 = new SelfTestType();
                    testTypeMode2.setTestId("MODE2");
                    testTypeMode2.setTestDesc("MODE2");
                    testTypeList.add(testTypeMode2);

                    modTests.setModuleAcronym("All");
                    modTests.setModuleName("All");
                    modTests.setTestTypeList(testTypeList);
                    modTests.setPhysicalNetworkName("");
                    modTests.setSkipUpcomingTests(selftest.isSkipFutureTests());
                    modTestList.add(modTests);
                    // An AllCMDTCs selection ends the loop. Entries added before it remain and
                    // later selections are ignored.
                    break;
                } 
            } else {
                List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();

                SelfTestModType modTests = new SelfTestModType();
                Module module = modTest.getModule();
                // for HMI display of tests.
                List<String> testList = selftest.getModulesAndSystems().getValidListOfTests(
                    module,
                    testId);
                
                for (final String test : testList) {
                    SelfTestType testType = new SelfTestType();
                    // Test ids are upper-cased with the default locale.
                    testType.setTestId(test.toUpperCase());
                    testType.setTestDesc(test.toUpperCase());
                    testTypeList.add(testType);
                }    
                    modTests.setModuleAcronym(module.getAcronym());
                    modTests.setModuleName(module.getTitle());
                    modTests.setPhysicalNetworkName(module.getNetworkType().toString());
                    modTests.setTestTypeList(testTypeList);
                    modTests.setSkipUpcomingTests(selftest.isSkipFutureTests());
                    modTestList.add(modTests);
                
            }
        }

        LOG.debug("Passing the  test list to HMI :: Total number of modules::" + modTestList.size());
        inProgressDisplay = new InProgressDisplay(selftest, modTestList);
        if (selftest.isTest()) {
            // The test flag must be set before showScreen is called.
            inProgressDisplay.setTest(true);
        }

        inProgressDisplay.showScreen();
        // for CAN node when KSM node does not respond.
        if ((!selftest.isNTKeyStatePassed()) && selftest.isNTResult()) {
            @SuppressWarnings("unchecked")
            ListWrapper<Module> allModules =
                selftest.getModulesAndSystems().getAllModules().getValue();

            for (Module module : allModules) {
                VehicleNetwork networkType =
                    DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(module.getNodeAddress(),
                                                                                       module.getNetworkType()));

                if (!selftest.getRetrieveService().isModuleResponded(module.getNodeAddress(),
                                                                     networkType,
                                                                     true)) {
                    List<String> testList =
                        selftest.getModulesAndSystems().getValidListOfTests(module, "ON_DEMAND");
                    
                    String currentKeyState = selftest.getKsmService().getCurrentIgnitionState();
                    // The popup is shown only for a module that did not respond, whose ON_DEMAND
                    // tests include CONT, while the ignition is KEY_OFF.
                    if (testList.contains("CONT") && "KEY_OFF".equals(currentKeyState)) {
                        selftest.showNotRespondedKeystatePopup();
                        break;
                    }
                }
            }
            selftest.setNTResult(false);
        }

        // screen is showing from InProgressDisplay
        // takes less time to show result and also not have inprogress screen on screen
        if (showResultScreenDirectly) {
            // Blocks the caller until the in-progress thread has finished.
            waitForInProgressThread();
        }
    }

    /**
     * Stop in progress display.
     */
    public void stopInProgressDisplay() {
        // The thread is interrupted and not joined, so this returns at once.
        final Thread progressThread = ((inProgressDisplay != null) ? inProgressDisplay.getThread() : null);
        // can't wait for progressBarThread to finish due to modal popup screen. HMI will handle it either by ending
        // progress bar quickly and/or closing screens.
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }
    }

    /**
     * Stop RD in progress display.
     */
    public void stopRDInProgressDisplay() {
        final Thread progressThread = ((rdInProgressDisplay != null) ? rdInProgressDisplay.getThread() : null);
        // can't wait for progressBarThread to finish due to modal popup screen. HMI will handle it either by ending
        // progress bar quickly and/or closing screens.
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }
    }

    
    /**
     * Waits for inprogress thread to finish.
     */
    private void waitForInProgressThread() {
        if (inProgressDisplay != null) {
            inProgressDisplay.waitForThread();
        }
    }

    /**
     * 
     * Stop hmi display closes the opened screens for the selftest.
     * 
     */
    public void stopHmiDisplay() {
        // Exclusive mode is released before the screens are closed.
        SelfTestApplicationView.getSingleton().getHmiApplication().getHmiApplicationManager().removeAppExclusive();
        if (inProgressDisplay != null) {
            inProgressDisplay.closeScreen();
            inProgressDisplay.clearTestType();
            // Cleared so that later stop or wait calls find no display.
            inProgressDisplay = null;
        }

        if (rdInProgressDisplay != null) {
            rdInProgressDisplay.closeScreen();
        }
    }

    /**
     * Logs the DTC results and shows the results screen.
     * 
     * @param modDtcList
     * @param allTestNotRun
     * @param snapshotTestInProgress
     * */
    public void startResultsDisplay(final List<ModuleDTCInfo> modDtcList, final boolean allTestNotRun,
                                    final boolean snapshotTestInProgress) {

        LOG.info("Showing Results Screen");
        if (modDtcList != null) {
            // Sorts the caller's list in place using the natural order of ModuleDTCInfo. A null
            // list skips the logging but is still passed on to updateResultsDisplay.
            Collections.sort(modDtcList);

            // DTC results are logged only once the snapshot test is no longer in progress.
            if (!snapshotTestInProgress) {
                for (ModuleDTCInfo oModDTCInfo : modDtcList) {
                    List<DtcList> oDTCList = oModDTCInfo.getModuleDtcList();

                    if (oDTCList != null) {
                        for (DtcList oDTC : oDTCList) {
                            List<DTCInfo> oDTCInfoList = oDTC.getDtcInfoList();
                            LOG.debug(PrintResultValues.printRevisedCMDTCsTestResults(oDTCInfoList));
                        }
                    }
                }
            }
        }

        long stop = System.nanoTime();
        double deltaTime = HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(stop, "after");
        // A negative elapsed time is reported as a missing start time and not as a number.
        LOG.info("**SELFTEST TIME** Elapsed time after link traffic is {} seconds.", (deltaTime < 0) ? "(ERROR: no start time found)" : deltaTime);

        updateResultsDisplay(modDtcList, allTestNotRun, snapshotTestInProgress);

    }

    /**
     * Update results display. Issues command to get the HMI code to update the results screen.
     * 
     * @param modDtcList
     *            the modDTCInfo list
     * @param allTestNotRun
     *            whether not all tests were run.
     * @param snapshotTestInProgress
     *            true, if the freeze frame data retrieval test is in progress.
     */
    public void updateResultsDisplay(final List<ModuleDTCInfo> modDtcList, final boolean allTestNotRun,
                                     final boolean snapshotTestInProgress) {
        SendModuleDtcsCommand resultCommand = new SendModuleDtcsCommand(modDtcList,
                                                                        allTestNotRun,
                                                                        snapshotTestInProgress);

        LOG.debug("Invoking SendModuleDtcsCommand snapshotStatus.... " + snapshotTestInProgress);
        // Sent asynchronously so the caller does not wait for the results screen. The other
        // commands here are invoked synchronously.
        CommandUtil.invokeCommandAsync(resultCommand);
    }

    /**
     * Show instruction screen.
     * 
     * @param module
     *            the test module
     * @param testVal
     *            the test val
     */
    public void showInstructionScreen(final Module module, final String testVal) {
        String insScreenVal = "";

        // "Routine" in any case is replaced by the routine value of the self test. For example,
        // testVal "CONT" gives "SELF_TEST_CONT_INST_SCREEN".
        if ("Routine".equalsIgnoreCase(testVal)) {
            insScreenVal = selftest.getRoutineValue();
        } else {
            insScreenVal = testVal;
        }

        final String screenName = "SELF_TEST_" + insScreenVal + "_INST_SCREEN";
        // The key is the screen name plus the acronym. For example, "SELF_TEST_CONT_INST_SCREEN"
        // with module "ABC" gives "SELF_TEST_CONT_INST_SCREENABC". A repeat of the same key is
        // skipped.
        if (!(screenName + module.getAcronym()).equals(lastScreenValue)) {
            lastScreenValue = screenName + module.getAcronym();
            entryConditionScreen(module, screenName);
        } else {
            LOG.debug("Requested Instruction screen " + screenName + " is shown already");
        }
    }

    /**
     * Entry condition screen.
     * 
     * @param module
     *            the module
     * @param screenName
     *            the screen name
     */
    private void entryConditionScreen(final Module module, final String screenName) {
        
        // The previous module's hookup screen is closed only when the module changes. The very
        // first call closes nothing.
        if (!previousModule.isEmpty() && !(previousModule.equals(module.getAcronym()))) {
            selftest.getSelfTestUtil().closeLastHookupScreenIfFound();

        }
        previousModule = module.getAcronym();
        final String popupTitle = Translator.getMessage("entryconditions.popup") + " - "
                                      + module.getAcronym();
        HookupPopupHelper hookupPopupHelper = selftest.getHookupHelper();
        // Saved here because showing the popup may change the wait-for-hookup setting.
        boolean oldWaitforHookup = hookupPopupHelper.getWaitForHookup();

        List<String> screenNameAndParameter = hookupPopupHelper.getScreenNameAndParameters(screenName, module);
        String screenValue = "";
        // If no screen name is returned, the auto-acknowledge lookup is done with an empty screen
        // value.
        if (!screenNameAndParameter.isEmpty()) {
            screenValue = screenNameAndParameter.get(0);
        }

        boolean autoAcknowledge = isScreenAutoAcknowledged(module, screenValue);

        selftest.setEntryConditionScreenAutoAcknowledged(autoAcknowledge);
        selftest.getSelfTestUtil().showHookupPopup(popupTitle,
                                                   hookupPopupHelper,
                                                   autoAcknowledge,
                                                   screenNameAndParameter);

        // restore the previous wait-for-hookup setting
        hookupPopupHelper.setWaitForHookup(oldWaitforHookup);
    }

    /**
     * Returns false when there is no preference list or no match. If several entries match, the
     * last one wins.
     */
    private boolean isScreenAutoAcknowledged(final Module module, final String screenValue) {
        boolean autoAcknowledge = false;
        UserPreferences userPreferences =
            CommandUtil.invokeCommand(new GetUserPreferences());
        if (userPreferences.getAutoAcknowledgeScreens() != null) {
            for (AutoAcknowledgeScreens autoAcknowledgeScreen : userPreferences.getAutoAcknowledgeScreens()) {
                if (autoAcknowledgeScreen.getModule().equals(module.getAcronym())
                    && autoAcknowledgeScreen.getScreenName().equals(screenValue)) {
                    autoAcknowledge = autoAcknowledgeScreen.isAutoAcknowledged();
                }
            }
        }

        return autoAcknowledge;
    }

    /**
     * Pass results to HMI for display.
     * 
     * @param testType
     *            the test type
     */
    public void passResultstoHMI(SelfTestModType testType) {
        LOG.debug("Invoking TestCompleteCommand : passResultstoHMI...");

        // The command is suppressed once the owning implementation is stopping. Either
        // implementation that is set and not stopping lets it through.
        if ((selftest != null && !selftest.isAppStopping())
            || (selftestRdImpl != null && !selftestRdImpl.isAppStopping())) {
        	CommandUtil.invokeCommand(new TestCompleteCommand(testType));
        }
    }
    
    /**
     * Pass results to HMI for display.
     * 
     * @param testType
     *            the test type
     */
    public void passRDResultstoHMI(SelfTestModType testType) {
        LOG.debug("Invoking TestCompleteCommand : passResultstoHMI...");

        // This variant reads only selftestRdImpl, so it needs the remote diagnostics constructor.
        if(!selftestRdImpl.isAppStopping())
        	CommandUtil.invokeCommand(new TestCompleteCommand(testType));
    }

    /**
     * Start animation screen display.<BR>
     * This will pass the required parameters to the HMI code and start the animation screen display.
     * 
     * @param moduleName
     *            the module name
     * @param testId
     *            the test id
     * @param networkName
     *            the network name like 'Can', 'BEC'
     */
    public void startAnimation(final String moduleName, final String testId, final String networkName) {
        LOG.debug("Invoking StartAnimationCommand...");
        // Invoked synchronously, so the caller waits until the command returns.
        CommandUtil.invokeCommand(new StartAnimationCommand(moduleName, testId, networkName));
    }

    /**
     * This will update the status of progress bar in the In progress screen.<BR>
     * 
     * 
     */
    public void completeInProgressBar() {
        LOG.debug("Invoking CompleteInprogressBarCommand...");
        CommandUtil.invokeCommand(new CompleteInprogressBarCommand());
    }

    /**
     * This will return the current Test Id. <BR>
     * 
     * @return the test id
     */
    public String getTestId() {
        return this.testId;
    }

    /**
     * Pass freeze frame dtc values to HMI for display.
     * 
     * @param moduleNodeAddress
     *            the module node address
     * @param saeCode
     *            the SAE code of the DTC
     * @param snapShotDID
     *            the snapshot DID data
     */
    public void passFreezeFrameDatatoHMI(final String moduleNodeAddress, final String saeCode,
                                         final SnapShotDID snapShotDID) {
        LOG.debug("Invoking ShowFreezeFrameResultsCommand...");
        CommandUtil.invokeCommand(new ShowFreezeFrameResultsCommand(moduleNodeAddress, saeCode, snapShotDID));
    }

    /**
     * Start hmi display initializes the needed screens and it will start any required threads.
     * 
     * @param showResultScreenDirectly
     *            the shows the progress screen if false, else the result screen.
     */
    @SuppressFBWarnings("DM_CONVERT_CASE")
    public void startRDHmiDisplay(final boolean showResultScreenDirectly) {
        List<SelfTestModType> modTestList = new ArrayList<SelfTestModType>();

        for (final ModuleTestSelect modTest : selftestRdImpl.getSelectedModuleTests()) {

            if (modTest == null) {
                LOG.warn("Warning: modTest is null!!");
                continue;
            }

            testId = modTest.getTestId();
            
            // The remote display gets at most one "All" entry, with an empty test type list.
            // Entries with a null module or another test id are skipped, so the list may be empty.
            if ((modTest.getModule() != null) && (testId.contains(ALL_CMDTCS))) {
                List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();

                SelfTestModType modTests = new SelfTestModType();
                if (testId.contains(ALL_CMDTCS)) {

                    modTests.setModuleAcronym("All");
                    modTests.setModuleName("All");
                    modTests.setTestTypeList(testTypeList);
                    modTests.setPhysicalNetworkName("");
                    modTests.setSkipUpcomingTests(selftestRdImpl.isSkipFutureTests());
                    modTestList.add(modTests);
                    break;
                }
            } 
        }

        LOG.debug("Passing the  test list to HMI :: Total number of modules::" + modTestList.size());
        
        // Show the result screen.
        showResultScreenDirectly(modTestList, showResultScreenDirectly);
    }

    /**
     * Show result screen directly.
     *
     * @param modTestList the mod test list
     * @param showResultScreenDirectly the show result screen directly
     */
    private void showResultScreenDirectly(List<SelfTestModType> modTestList, final boolean showResultScreenDirectly) {
        // A new remote display replaces any earlier one held in this field.
        rdInProgressDisplay = new RDInProgressDisplay(selftestRdImpl, modTestList);
        if (selftestRdImpl.isTest()) {
        	rdInProgressDisplay.setTest(true);
        }
        rdInProgressDisplay.showScreen();

        // screen is showing from InProgressDisplay
        // takes less time to show result and also not have inprogress screen on screen
        if (showResultScreenDirectly) {
            final Thread rdProgressThread = rdInProgressDisplay.getThread();
            if (rdProgressThread != null) {
                try {
                    rdProgressThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
