package com.melbevan.fdt.application.cclutch;

import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.cclutch.template.CClutchInstructionScreen;
import com.melbevan.fdt.application.cclutch.template.CClutchTestResultScreen;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckApplicationView;
import com.melbevan.fdt.hmi.cclutch.commands.CClutchTestCommandReceiver;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.DidReadUtil;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.rest.client.fdsp.command.GetCClutchDiagResult;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * C-Clutch test implementation.
 */

public class CclutchTestImpl extends CommsServicesReadPCM implements ToolChangeListener, CClutchTestCommandReceiver,
       NonAppCommandReceiver, NonAppReleaseFocusCommandReceiver {
    
    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(CclutchTestImpl.class);
  
    /** Busy screen. */
    private BusyScreen busyScreen = null;
      
    /** Flag indicating if the busy screen is showing or not. */
    private boolean bBusyScreenShowFlag = false;
    
    /** Message indicating that the tool is verifying the C-Clutch. */
    private final static String C_CLUTCH_LEAK_TEST = "c.clutch.diagnostic.test";
    
    /** Message indicating that the please wait screen is showing. */
    private final static String PLEASE_WAIT = "application.please.wait";
    
    /** cClutch Instruction screen. */   
    private CClutchInstructionScreen cClutchIntroductionScreen;
          
    /** Key state manager instance. */
    private KeyStateManager keyStateManager;
    
    /**
     * boolean variable for the APP stop Condition.
     */
    private boolean appStop;
    
    /** The application baton listener. */
    private ToolApplicationBatonListener applicationBatonListener = null;
    
    /** The PCM node address. */
    private final static int PCM_NODE_ADDRESS = 0x07E0;
    
    /** The protocol name. */
    private final static String PROTOCOL_NAME = "HSCAN";

    /** Did reader utility. */
    private DidReadUtil didReadUtil;

    /** BaseApplication. */
    private BaseApplication baseApplication;
    
    /**  Define cClutch Test instance object. */
    private CClutchDiagCheckApplicationView cClutchView = null;
    
    /** cClutch result screen. */
    private CClutchTestResultScreen testResultScreen = null;
    
    /** boolean variable for the test result. */
    private boolean testResult;
    
    /**
     * Initializes the feedback event factory and registers the command receivers.
     */
    @Override
    public void initialize() {
        logAuthorLogInfo("Initialising Cclutch Test");
        try {
            // Without an application the event factory is not created. A ComplexToolException is
            // only logged, and the receivers are registered in both cases.
            if (getComplexToolApplication() != null) {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            logAuthorErrorLogSnapshot("Cclutch Test failed", ex);
        }
        // Register the command receivers
        registerCommandReceivers();
    }

    /**
     * Sets up the DID reader and shows the instruction screen.
     */
    @Override
    public void startApp() {
        // Reset on every start so a stop flag from an earlier run does not carry over.
        appStop = false;

        try {
            // baseApplication must exist before DidReadUtil is built on it. On failure no screen
            // is shown and didReadUtil stays null.
            initializeBaseApplication();
            // Create the did read utility to be used
            didReadUtil = new DidReadUtil(baseApplication, PCM_NODE_ADDRESS, PROTOCOL_NAME);
        } catch (RuntimeException ex) {
            LOG.error("Failed to initialize DID reader", ex);
            logAuthorErrorLogSnapshot("C-Clutch Test failed to initialize DID reader", ex);
            appStop = true;
            return;
        }
        // Hides a busy screen left from an earlier step. If none is showing, the flag makes this a
        // no-op.
        showBusyScreen(false, C_CLUTCH_LEAK_TEST, PLEASE_WAIT);
        registerToolChangeListener();
        cClutchView = CClutchDiagCheckApplicationView.getSingleton();
        AuthorLogUtil.appClearCurrentStatus(getApplication());
        logAuthorLogInfo("C-Clutch: " + "C-Clutch Tool has started.");
        cClutchIntroductionScreen = new CClutchInstructionScreen(this);
        cClutchIntroductionScreen.showScreen();
        // Blocks until the instruction screen's thread ends.
        cClutchIntroductionScreen.waitForThread();
    }
    
    /**
     * Creates the baseApplication instance used by the did read utility.
     */
    private void initializeBaseApplication() {
        // Created once and reused across starts. Its main() is empty because it is only passed to
        // DidReadUtil.
        if (baseApplication == null) {
            baseApplication = new BaseApplication() {
                @Override
                public void main() throws Exception {
                    // Do nothing
                }
            };
        }
    }
    
    /**
     * Checks for KOEO, reads the EE34 DID, requests the diagnostic result and shows the result screen.
     */
    public void openPreconditionScreen() {
        // The busy screen is shown before the KOEO check; checkKOEO hides it again if the key
        // state popup is needed.
        showBusyScreen(true, "cclutch.test.title", PLEASE_WAIT);
        checkKOEO();
        if (!appStop) {
            // Both DIDs are read, but only the EE34 payload is used below.
            final String didIds[] = { "EE34", "EE33" };
            boolean testAborted = false;
            LOG.info("ReadDidAndUpdateValues");
            logAuthorLogInfo("ReadDidAndUpdateValues");
            if (didReadUtil == null) {
                LOG.error("DID reader has not been initialized");
                logAuthorLogInfo("DID reader has not been initialized");
                return;
            }
            final ByteFieldVariable[] responses = didReadUtil.readDid(didIds);
            ByteCollection didPayloadResponse = null;
            // responses[i] is taken to belong to didIds[i]. The loop stops at EE34, so later
            // entries are not logged.
            for (int i = 0; i < responses.length; i++) {
                logAuthorLogInfo("Response for DID " + didIds[i] + ": "
                       + responses[i].getValue());
                if ("EE34".equalsIgnoreCase(didIds[i])) {
                    didPayloadResponse = responses[i].getValue();
                    break;
                }
            }
            // Create ByteCollection object for "EE34" in the parameter of class : GetCClutchDiagResult
            ByteCollection didName = ByteCollection.parse("EE34");

            // With no EE34 value no request is sent, and the test is marked as aborted.
            if (didPayloadResponse != null) {
                // Convert ByteCollection response to a hex string
                String hexResponse = didPayloadResponse.toString();
                // Remove unwanted characters
                String response = hexResponse.replace("[", "").replace("]", "").replace(",", "").replaceAll("\\s+", "");
                // Header length (minimum 7 bytes i.e. 14 hex characters)
                final int headerLength = 14;
                // Check if response length is sufficient
                if (response.length() <= headerLength) {
                    logAuthorLogInfo("Test Aborted: EE34 response is too short. Length = " + response.length());
                    testAborted = true;
                } else {
                    // Payload length = total length - header length
                    int payloadLength = response.length() - headerLength;
                    // Validate payload length (4000 or 6000 hex characters)
                    if (payloadLength != 4000 && payloadLength != 6000) {
                        logAuthorLogInfo("Test Aborted: Skipping EE34 API call. Invalid payload length = " + payloadLength);
                        testAborted = true;
                    } else if (!response.matches("[0-9A-Fa-f]+")) {
                        logAuthorLogInfo("Test Aborted: Skipping EE34 API call. Invalid hexadecimal response.");
                        testAborted = true;
                    } else {
                        try {
                            // A null or non-Boolean reply counts as false. As the log line shows,
                            // true means the C-Clutch failed.
                            testResult = Boolean.TRUE.equals(CommandUtil.invokeCommand(
                                   new GetCClutchDiagResult(didName, didPayloadResponse, true, true), true));
                            logAuthorLogInfo("API Responses for EE34 - Test Status - "
                                   +"C_Clutch Failed: " + testResult);
                        } catch (CDFDiagException e) {
                            // Only CDFDiagException is caught, and testResult then keeps its
                            // previous value.
                            testAborted = true;
                            logAuthorLogInfo("Test Aborted: " + e);
                        }
                    }
                }
            } else {
                logAuthorLogInfo("Test Aborted: No EE34 response received.");
                testAborted = true;
            }
            // The busy screen is hidden before the result screen opens.
            showBusyScreen(false, "cclutch.test.title", PLEASE_WAIT);
            CClutchDiagCheckApplicationView.setTestResult(testResult, testAborted);
            // Closes a result screen from an earlier run so only one is open.
            if (testResultScreen != null) {
                testResultScreen.closeScreen();
                testResultScreen = null;
            }
            testResultScreen = new CClutchTestResultScreen(this);
            testResultScreen.showScreen();
            testResultScreen.waitForThread();
        } else {
            // With bShow false, the title and text are not used; this only hides the busy screen.
            showBusyScreen(false, C_CLUTCH_LEAK_TEST, C_CLUTCH_LEAK_TEST);
        }
    }
       
    /**
     * checkKOEO method to check engine state.
     */
    public void checkKOEO() {
        // Repeats until the state is KOEO or the user exits. A popup that returns true leads to
        // another state check.
        while (true) {
            boolean isPopUpShownPersists = true;
            LOG.info("Verifying the engine state to check if its KOEO");

            /**
             * condition to satisfy the KOEO condition. If the engine state is other than KOEO then the popup appears to
             * resolve the K state manually.
             */
            if (!getKsmService().getCurrentIgnitionState().equals("KOEO")) {
                LOG.info("State is not KOEO");

                // Hides the busy screen before the key state popup is shown.
                showBusyScreen(false, "cclutch.test.title", PLEASE_WAIT);
             
                if (!(getKsmService().showKeyStatePopup("KOEO"))) {
                    LOG.info("User Clicked on Exit");
                    isPopUpShownPersists = false;
                    // Set before stopAll so openPreconditionScreen skips the DID reads.
                    appStop = true;
                    logAuthorLogInfo("Tool is not satisfying the KOEO condition");
                    // Ends the instruction screen startApp waits on, so the tool's run ends too.
                    cClutchIntroductionScreen.closeScreen();
                    getComplexToolApplication().stopAll();
                }
            } else {
                isPopUpShownPersists = false;
                LOG.info("State is KOEO");
            }
            /**
             * breaking the while loop if the engine state changes to KOEO.
             */
            if (isPopUpShownPersists == false) {
                break;
            }
        }
    }
       
    /**
     * Not used by this test.
     */
     
    @Override
    public void stopServiceReq() {
    } 
    
    /**
     * Not used by this test.
     */
    @Override
    public void startService() {
    }

    /**
     * Deregisters the listeners, frees the baton and closes the DID reader.
     */
    @Override
    public void stopApp() {
        // Receivers and listeners are removed first, so no new commands or tool events reach this
        // instance during shutdown.
        deregisterCommandReceiver();
        deregisterToolChangeListener();
        // The baton lock is only marked free on a real connection.
        if (!(Common.checkFakeConnection())) {
            if (applicationBatonListener != null) {
                // baton owner freed, set is free to true
                applicationBatonListener.setLockFreeStatus(true);
            }
        }
        // Closed and nulled so a second stopApp does not close the reader twice.
        if (didReadUtil != null) {
            didReadUtil.close();
            didReadUtil = null;
        }
        LOG.info("Cclutch Test app stopped");
        logAuthorLogInfo("Cclutch Test app stopped");
    }
   
    /**
     * This method registers command receivers.
     */
    private void registerCommandReceivers() {
        CommandUtil.registerReceiver(CClutchTestCommandReceiver.class, this);
    }

    /**
     * This method deregisters command receivers.
     */
    private void deregisterCommandReceiver() {
        CommandUtil.deregisterReceiver(CClutchTestCommandReceiver.class);
    }
    
    /**
     * Method to show and hide busy screen.
     * 
     * @param bShow
     *            If true, busy screen is shown; if false, busy screen is hidden
     * @param title
     *            Title of the busy screen
     * @param displayValue
     *            Text to show on busy screen
     */
    public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {
        // syncExec runs the body on the UI thread and waits for it. The flag and screen are only
        // touched there, so calls from worker threads are serialized.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // A repeated show or hide is ignored. busyScreen is non-null exactly while the
                // flag is true.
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
     * @return the key state manager
     */
    public KeyStateManager getKsmService() {
        // Created lazily on first use and then reused.
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }
    
    /**
     * Log author error message. The current snapshot will be attached if present
     * 
     * @param expMessage
     *            exception message
     * @param exp
     *            exception
     */
    public void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            LOG.error("CclutchTest: unable to get complex tool application", e);
        }
    }

    /**
     * Add author information about CClutchTest.
     * 
     * @param expMessage
     *            info message
     */
    public void logAuthorLogInfo(String expMessage) {
        try {
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);
        } catch (ComplexToolException e) {
            LOG.error("CclutchTest: unable to get complex tool application", e);
        }
    }
    
    /**
     * Method to be called when a tool change event is generated.
     * 
     * @param strTool
     *            Unique ID of the tool which has focus
     */
    @Override
    public void toolChangeNotification(String strTool) {
        // Check if the tool has no conflict with the current in progress application
        if (strTool.compareToIgnoreCase("G2551329") == 0) {
            // Attempt to get the baton
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // If this tool already holds the baton, the method returns without acquiring it again
            // or logging the notification.
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if ((batonOwner != null) && (batonOwner.getApplication() != null)
                   && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2551329"))) {
                // Baton is already held by this tool
                return;
            } else {
                // 1. Create ToolApplicationBatonListener object
                applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
                // 2. Acquire the application baton
                if (BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                    LOG.debug("setLockFreeStatus.");
                    // 3. setLockFreeStatus to false once the baton is acquired
                    applicationBatonListener.setLockFreeStatus(false);
                } else {
                    // If the baton cannot be acquired, the lock is marked free.
                    applicationBatonListener.setLockFreeStatus(true);
                }

            }
        }
        // Logged for every tool ID, except when this tool already held the baton.
        LOG.debug("Tool change notification received.");
        logAuthorLogInfo("Tool change notification received.");
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // Free-up the baton
        if (strTool.compareToIgnoreCase("G2551329") == 0) {
            // Fetched again by this application's process UID rather than taken from the field.
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // Global clean-up runs only on a real connection. The lock is marked free in both
            // cases.
            if (!(Boolean.parseBoolean(
                  SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))) {
                cleanUp();
                LOG.info("Calling global clean up for : {} ", strTool);
                logAuthorLogInfo("Calling global clean up for :" + strTool);
            }
            applicationBatonListener.setLockFreeStatus(true);
        }
    }
    
    /**
     * Registers the custom tool connected.
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // A missing invoker skips registration without logging.
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException ex) {
            LOG.error("Failed to call RegisterToolChangeListener!", ex);
            logAuthorErrorLogSnapshot("Failed to call RegisterToolChangeListener!", ex);
        }
    }
    
    /**
     * De-registers the custom tool connected.
     */
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Failures here are only logged, not written as an author error snapshot, so
                // stopApp carries on.
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException ex) {
            LOG.error("Failed to call DeregisterToolChangeListener!", ex);
        }
    }
}
