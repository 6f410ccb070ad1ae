/*
 * Drives the battery health procedure for a BECM module and ties it into multi-tool baton
 * handling. startApp clears the status and shows a hookup screen. It then runs phase 3 directly
 * when BevUtility reports it running; otherwise it runs phase 1, first showing a previous-run
 * screen when a saved output file exists. A BevMainProcedureImpl created in startApp holds the
 * procedure state, which other methods reach directly or through getBevProcedure, and stopApp and
 * restartApp clear it and set it to null. As a ToolChangeListener it registers with the command
 * invoker, and on notifications for one tool ID it acquires the application baton, may re-enter
 * phase 3, or disconnects comms.
 */
package com.melbevan.fdt.application.batthealth;

import com.melbevan.fdt.application.batthealth.becm.BevMainProcedureImpl;
import com.melbevan.fdt.application.batthealth.becm.BevUtility;
import com.melbevan.fdt.application.batthealth.templates.PreviousRun;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthApplicationView;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BattHealthImpl extends CommsServicesReadPCM implements CheckKSMCommandReceiver,
        ToolChangeListener {

    /**
     * One factory is handed out by getToolsFactoryInstance, so callers build their tool feedback
     * objects from the same instance.
     */
    private ObjectFactory idsToolsFactory = new ObjectFactory();

    private static final Logger LOG = LoggerFactory.getLogger(BattHealthImpl.class);
    /**
     * This node address is looked up in getModule and shown in hex in the missing-module popup.
     */
    private static final Integer BECM_NODE_ADDRESS = 0x7E4; // 2020 id
    /**
     * The event factory of these feedback packets is created in initialize, and only when a
     * complex-tool application is present.
     */
    private FeedbackPackets oFeedback = new FeedbackPackets();

    /**
     * When true, startApp and stopApp skip the previous-run file check; it is set through setTest.
     */
    private boolean isTest = false;

    private BevMainProcedureImpl bevProcedure;

    private BevUtility bevUtility;

    /**
     * Cached after the first successful lookup in getModule; while no module is found it stays
     * null, so later calls look again.
     */
    protected Module becmModule = null;

    @Override
    public void initialize() {
        try {
            // Without a complex-tool application the feedback gets no event factory, and a
            // ComplexToolException is only logged.
            if (getComplexToolApplication() != null) {
                this.oFeedback.createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            LOG.error("gen Impl failed", ex);
        }
    }

    public FeedbackPackets getFeedbackInstance() {
        return this.oFeedback;
    }

    public void startApp() {
        LOG.info("AuthorLogUtil : appClearCurrentStatus called");
        AuthorLogUtil.appClearCurrentStatus(getApplication());

        LOG.info("Batt Health Starting Point");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Batt Health Starting Point ");
        // A fresh procedure is made on every start, including from restartApp, which nulls the
        // previous one first.
        this.bevProcedure = new BevMainProcedureImpl(this);

        // A cancel has ended the tool.
        if (!bevProcedure.getHookupHelper().showGeneralHookupScreen("G2187909")) {
            return;
        }

        // bevUtility is only created once the hookup screen is accepted, so after a cancel it is
        // null or keeps the value from an earlier start, and stopApp's phase 3 test reads it.
        this.bevUtility = new BevUtility(this);
        if (this.bevUtility.isPhase3Running()) {
            LOG.info("Starting phase 3...");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting Batt Health phase 3...");
            // Both branches register the tool change listener before running their procedure, and
            // stopApp deregisters it unconditionally.
            registerToolChangeListener();
            // In phase 3 the procedure itself becomes the checksum receiver; stopApp unregisters
            // it when phase 3 is running.
            bevProcedure.registerChecksumCommandReceiver(bevProcedure);
            try {
                bevProcedure.runPhase3Procedure();
            } catch (Exception e) {
                LOG.error("Exception In Battery Health application::Running Phase3 ", e);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Exception while Running Phase3:"
                        + e);
                BattHealthUtility.configParamMissingPopup(getComplexToolApplication(),
                        getApplication(), e);
            }
        } else {
            LOG.info("Starting phase 1...");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting Batt Health phase 1...");
            registerToolChangeListener();
            // The previous-run screen appears only outside test mode and when the procedure's
            // read/write output reports an existing file.
            if (!isTest() && this.doesTxtFileExist() != null) {
                BevMainProcedureImpl bevPrev = new BevMainProcedureImpl(this);
                try {
                    // A separate procedure instance reads the previous data that PreviousRun
                    // wraps. The PreviousRun screen, not bevPrev, is then registered as checksum
                    // receiver on the main procedure.
                    PreviousRun previous = new PreviousRun(this, bevPrev.runPreviousData());
                    bevProcedure.registerChecksumCommandReceiver(previous);
                    LOG.info("Show Previous Tab Run Screen");
                    previous.showScreen();
                } catch (ResourceException e) {
                    LOG.error("Fail Previous Screen", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                            "Fail Previous Screen", e);
                } catch (Exception e) {
                    LOG.error("Exception In Battery Health application:: Run Previous Data ", e);
                    AuthorLogUtil.createAuthorLogInfo(getApplication(),
                            "Exception while Running Previous Data:" + e);
                    BattHealthUtility.configParamMissingPopup(getComplexToolApplication(),
                            getApplication(), e);
                }
            }

            try {
                bevProcedure.runPhase1Procedure();
            } catch (Exception e) {
                LOG.error("Exception In Battery Health application::Running Phase1 ", e);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Exception while Running Phase1:"
                        + e);
                BattHealthUtility.configParamMissingPopup(getComplexToolApplication(),
                        getApplication(), e);
            }
        }
    }

    /**
     * Reads the integer property bha.p3 with a default of 0. Any non-zero value enables phase 3:
     * for example 1 or -1 enable it, while 0 or an absent property disable it.
     */
    public static boolean isPhase3Enabled() {
        return PropertyManager.getIntProperty("bha.p3", 0) != 0;
    }

    public void stopApp() {
        LOG.info("App Tool has stopped.");
        // Deregistration comes first and happens whether or not startApp got past the hookup
        // screen.
        deregisterToolChangeListener();
        if (getBevProcedure() != null) {
            // Covers phase 3, which always registers, and the previous-run registration in startApp.
            if ((this.bevUtility != null && this.bevUtility.isPhase3Running())
                    || (!isTest() && this.doesTxtFileExist() != null)) {
                LOG.debug("Unregister checksum receiver");
                this.bevProcedure.unregisterChecksumCommandReceiver();
            }
            // Comms are disconnected before the procedure is cleared, because disconnectDSPComms
            // only calls disconnectComms while bevProcedure is still non-null.
            disconnectDSPComms();
            bevProcedure.clearObjects();
            bevProcedure.initializeVariables();
            // Once bevProcedure is null, a second stopApp skips this block, but the complex-tool
            // application is still stopped each time.
            bevProcedure = null;
        }
        getComplexToolApplication().stopAll();
    }

    public void restartApp() {
        // Clears and drops the current procedure, then calls startApp, which builds a new one and
        // shows the hookup screen again; this needs bevProcedure to be non-null on entry.
        LOG.info("Battery Health has restarted.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Battery Health has restarted.");
        this.bevProcedure.clearObjects();
        this.bevProcedure.initializeVariables();
        this.bevProcedure = null;
        startApp();
    }

    public void showErrorPopup() {
        LOG.info("SHOWING ERROR POPUP");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "SHOWING ERROR POPUP");
        // The popup is titled with the batt.health.title translation, shows three translated lines
        // and uses the fdt.ok button key.
        SimplePopupRunnable
                .showPopup(Translator.getMessage("batt.health.title"), new String[] {
                        Translator.getMessage("selftest.test.didnot.complete"),
                        Translator.getMessage("please.try.again"), Translator.getMessage("contact.support") },
                        "fdt.ok", true);
    }

    public BevMainProcedureImpl getBevProcedure() {
        return bevProcedure;
    }

    @Override
    public boolean checkKSM(RapidDataStopEvent rapidDataStopEvent) {
        // Returns false for every rapid data stop event.
        return false;
    }

    public void sleepTime(int sleepValue) {
        // Blocks the calling thread for sleepValue milliseconds. On interruption it logs and
        // restores the interrupt flag, so callers can still see it.
        try {
            java.lang.Thread.sleep(sleepValue);
        } catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

    public ObjectFactory getToolsFactoryInstance() {
        return this.idsToolsFactory;
    }

    public Module getModule() {
        // Looks up the modules at BECM_NODE_ADDRESS and keeps the first one. When none is found it
        // logs, stores a high-severity DATA_FATAL_ERROR application error, shows a data failure
        // popup and returns null. Because the cache stays null, each later call repeats the lookup
        // and the popup.
        if (this.becmModule == null) {
            List<Integer> addressList = new ArrayList<Integer>();
            addressList.add(BattHealthImpl.BECM_NODE_ADDRESS);
            List<Module> modules = getModulesAndSystems().getModules(addressList);
            if (!modules.isEmpty()) {
                this.becmModule = modules.get(0);
            }

            if (this.becmModule == null) { // Check if BECM Module is available
                LOG.info("There is no BECM module");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "There is no BECM module");
                Exception e = new Exception("There is no BECM module");
                AuthorLogUtil.storeApplicationError(getApplication(), e,
                        ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.MML);
                // The address in the popup is formatted by Formatters.hex4uc.
                BattHealthUtility.dataFailurePopup(getComplexToolApplication(), "Module",
                        "" + Formatters.hex4uc(BECM_NODE_ADDRESS.intValue()));
            }
        }
        return this.becmModule;
    }

    private boolean isTest() {
        return isTest;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    private File doesTxtFileExist() {
        // Callers treat a null result as no saved file. getBevProcedure must be non-null here,
        // which holds from startApp until stopApp.
        return getBevProcedure().getReadWriteOutput().checkIfFileExists();
    }

    /**
     * Registers the tool for multi-tool
     */
    private void registerToolChangeListener() {
        // With a null invoker registration is skipped silently, and an invoke failure is only
        // logged.
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * Removes the prior registered tool.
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

    @Override
    public void toolChangeNotification(String strTool) {
        // Only the tool ID G2276768 is acted on, compared without regard to case; any other ID
        // just reaches the debug log.
        if (strTool.compareToIgnoreCase("G2276768") == 0) {
            // check whether the current owner of the baton is same
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // If the baton is already held by an application whose procedure ID is G2276768,
            // nothing more is done.
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2276768")) {
                // return if the current tool is already running
                return;
            }

            // The baton listener is fetched by this application's procedure ID, as in
            // toolReleaseResourceNotification and disconnectDSPComms.
            ToolApplicationBatonListener mApplicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // When the baton cannot be acquired, the listener is marked lock-free and the
            // notification ends without a re-entry check.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false,
                    mApplicationBatonListener)) {
                mApplicationBatonListener.setLockFreeStatus(true);
                return;
            }
            // Boolean.parseBoolean treats only a case-insensitive "true" as set, so null or any
            // other text means a real connection.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                // no re-entry check on a fake connection
                return;
            }

            // Re-entry runs only when isPhase3Enabled finds a non-zero bha.p3.
            if (isPhase3Enabled()) {
                // verify re-entry into phase 3
                batonReentryCheck();
            }
        }

        LOG.debug("Tool change notification received.");
    }

    /**
     * validate the still valid data downloaded to re-enter phase3 while tool change.
     */
    private void batonReentryCheck() {
        // The download result picks the branch. With checksum data present, a selected tab other
        // than BECM_SELECTABLE_TAB is closed and the setup screen shown. Without it, a selected
        // tab other than battHealthInstructions closes the result screen and phase 3 reruns after
        // the hookup screen.
        boolean isChecksumPresent = getBevProcedure().getReadWriteOutput().downloadFromFDSP(this,
                true);
        TabBar tabBar = HealthApplicationView.getSingleton().getTabBar();

        if (isChecksumPresent) {
            // Each selected tab in the bar gets the action, and unselected or null entries are
            // skipped.
            for (TabItem tabItem : tabBar.getTabItems()) {
                if (tabItem != null && (tabItem.isSelected())) {

                    if (!tabItem.getTabId().equals("BECM_SELECTABLE_TAB")) {
                        // BECM_WSM_TAB closes the WSM screen, and any other non-selectable tab
                        // closes the return screen; both paths then show the setup screen.
                        if (tabItem.getTabId().equals("BECM_WSM_TAB")) {

                            HealthApplicationView.getSingleton().closeWSMScreen();

                            getBevProcedure().showSetupScreen();
                        } else {
                            HealthApplicationView.getSingleton().closeReturnScreen();
                            getBevProcedure().showSetupScreen();
                        }
                    }
                }
            }
        } else {
            for (TabItem tabItem : tabBar.getTabItems()) {
                if (tabItem != null && (tabItem.isSelected())) {
                    if (!tabItem.getTabId().equals("battHealthInstructions")) {
                        // The result screen is closed before the hookup screen appears, so it
                        // stays closed if the hookup is cancelled.
                        HealthApplicationView.getSingleton().closeResultScreen();
                        // A cancel has ended the tool.
                        if (!bevProcedure.getHookupHelper().showGeneralHookupScreen("G2187909")) {
                            return;
                        }
                        try {
                            // Phase 3 failures get the same logging and popup as in startApp and
                            // are not passed back to the notifier.
                            bevProcedure.runPhase3Procedure();
                        } catch (Exception e) {
                            LOG.error("Exception In Battery Health application, Running Phase3 procedure ",
                                    e);
                            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                                    "Exception while Running Phase3 procedure:" + e);
                            BattHealthUtility.configParamMissingPopup(getComplexToolApplication(),
                                    getApplication(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // Releases resources only for tool ID G2276768, compared without regard to case.
        if (strTool.compareToIgnoreCase("G2276768") == 0) {
            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener mApplicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // On a fake connection nothing is released and only the success message is logged.
            // Otherwise the baton must be acquired first, and if that fails the method returns
            // without disconnecting or logging success.
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (!mApplicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                disconnectDSPComms();
                // disconnectDSPComms already marks the listener lock-free, and it is set again
                // here after the disconnect.
                mApplicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    private void disconnectDSPComms() {
        // The listener is marked lock-free even when no procedure exists; comms are disconnected
        // only while bevProcedure is non-null.
        ToolApplicationBatonListener mApplicationBatonListener = ToolApplicationBatonListener
                .getInstance(getApplication().getProcUid());
        mApplicationBatonListener.setLockFreeStatus(true);
        if (bevProcedure != null) {
            LOG.info("Calling Disconnect Comms");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Calling Disconnect Comms");
            bevProcedure.disconnectComms();
        }
    }
}
