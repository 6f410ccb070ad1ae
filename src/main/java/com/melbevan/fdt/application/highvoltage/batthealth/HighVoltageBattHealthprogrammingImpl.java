/*
 * Drives the battery health application. startApp creates the main procedure, registers a receiver
 * for the function-selection screen's command and a tool change listener, then shows that screen
 * and blocks until the screen's thread ends. A selection of "1" shows a hookup screen, an optional
 * previous-run screen and then runs the procedure, and any other selection opens a parameter info
 * screen instead. stopApp and restartApp disconnect comms and reset the shared procedure. Tool
 * change and release notifications for one tool identifier acquire the application baton or
 * release it.
 */
package com.melbevan.fdt.application.highvoltage.batthealth;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highvoltage.batthealth.becm.HVBevMainProcedureImpl;
import com.melbevan.fdt.application.highvoltage.batthealth.becm.HVHybridFuncSelectCommandReceived;
import com.melbevan.fdt.application.highvoltage.batthealth.becm.HVParamInfoCommandReceived;
import com.melbevan.fdt.application.highvoltage.batthealth.template.HookupPopupScreen;
import com.melbevan.fdt.application.highvoltage.batthealth.template.HybridFuncSelectScreen;
import com.melbevan.fdt.application.highvoltage.batthealth.template.ParamInfoScreen;
import com.melbevan.fdt.application.highvoltage.batthealth.template.PreviousRun;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVHybridFuncSelectCommandReceiver;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVParamInfoCommandReceiver;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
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

public class
HighVoltageBattHealthprogrammingImpl extends CommsServicesReadPCM implements ToolChangeListener {

    /**
     * One factory per impl instance, and getToolsFactoryInstance hands out this same object.
     */
    private ObjectFactory idsToolsFactory = new ObjectFactory();

    private static final Logger LOG = LoggerFactory.getLogger(HighVoltageBattHealthprogrammingImpl.class);
    
    /**
     * The only address that getModule asks for, and it is also shown through Formatters.hex4uc in
     * the failure popup.
     */
    private static final Integer BECM_NODE_ADDRESS = Integer.valueOf(2020);
    
    private FeedbackPackets oFeedback = new FeedbackPackets();

    /**
     * When true, runMainApp and stopApp skip the previous-run file check. It is set through
     * setTest.
     */
    private boolean isTest = false;

    private HVBevMainProcedureImpl hvBevProcedure;
    
    /**
     * Cached by getModule after a successful lookup. Any non-null value here, including one set by
     * a subclass, skips the lookup.
     */
    protected Module becmModule = null;
    /**
     * Created by startHybridFuncSelectScreen and cleared by restartApp so that the next startApp
     * builds a fresh screen.
     */
    private HybridFuncSelectScreen hybridFuncSelectScreen;
    /**
     * Only startParamInfoScreen assigns this field.
     */
    private ParamInfoScreen paramInfoScreen;
    /**
     * Created lazily by getHookupHelper or supplied through setHookupHelper.
     */
    private HookupPopupScreen hookupHelper;


    /**
     * Constructor.
     */
    public HighVoltageBattHealthprogrammingImpl() {
        super();

    }

    /**
     *   Method to initialize impl tool class.
     */
    protected void initialize() {
        // The feedback event factory is created only when a complex tool application is attached.
        // A ComplexToolException is logged and swallowed, which leaves oFeedback without an event
        // factory.
        try {
            if (getComplexToolApplication() != null) {
                oFeedback.createEventFactory(getComplexToolApplication().getApplication());
            }
        }
        catch (ComplexToolException ex) {
            LOG.error("gen Impl failed", ex);
        }
    }
    
    public FeedbackPackets getFeedbackInstance() {
        return this.oFeedback;
    }

    /**
     * Execute program.
     */
    public void startApp() {
        // The selection receiver is registered before the screen is shown, so a command sent from
        // the screen can reach a receiver. The procedure is created first because runMainApp and
        // stopApp use hvBevProcedure.
        LOG.info("High Voltage battery health programming app started");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "High Voltage battery health programming app started");
        hvBevProcedure = new HVBevMainProcedureImpl(this);
        registerHybridFuncSelectCommandReceiver();
        registerToolChangeListener();
        startHybridFuncSelectScreen();
        // waitForThread keeps startApp from returning until the selection screen's thread has
        // ended.
        if(hybridFuncSelectScreen!=null){
            hybridFuncSelectScreen.waitForThread();
        }
    }

    public void runSelectedBHHybridFunctionality(String hybridFuncOptionSelected){
        // The selection receiver is removed first, so later selection commands find no receiver.
        // Only "1" (compared ignoring case) runs the main app, while any other value such as "2"
        // or "" goes to the parameter info screen. A null argument throws a NullPointerException
        // on equalsIgnoreCase.
        unregisterHybridFuncSelectCommandReceiver();
        if(hybridFuncOptionSelected.equalsIgnoreCase("1")){
            runMainApp();
        }
        else{
            registerParamInfoCommandReceiver();
            startParamInfoScreen();
            if(paramInfoScreen!=null) {
                paramInfoScreen.waitForThread();
            }
        }
    }

    public void runMainApp(){
        // getHookupHelper assigns hookupHelper whenever it is null, so the check below passes
        // unless setHookupHelper(null) was called in between.
        getHookupHelper().showGeneralHookupScreen("G2402667");
        LOG.info("AuthorLogUtil : appClearCurrentStatus called" );
        AuthorLogUtil.appClearCurrentStatus(getApplication());
        if (hookupHelper != null) {

            // The previous-run screen appears only outside tests and when the procedure's output
            // file check returns a File. A separate procedure instance reads the previous data,
            // while hvBevProcedure owns the checksum receiver bound to that screen.
            if(!isTest() && doesTxtFileExist()!=null){
                HVBevMainProcedureImpl bevPrev = new HVBevMainProcedureImpl(this);
                PreviousRun previous = new PreviousRun(this, bevPrev.runHVPreviousData());
                hvBevProcedure.registerChecksumCommandReceiver(previous);
                try {
                    LOG.info("Show Previous Tab Run Screen");
                    previous.showScreen();
                } catch (ResourceException e) {
                    LOG.error("Fail Previous Screen", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),"Fail Previous Screen", e);
                }
            }

            hvBevProcedure.runProcedure();
        }
    }
    /**
     * Clean up for ending program.
     */
    public void stopApp() {
        LOG.info("High Voltage battery health programming app stopped");
        // Both receivers and the listener are removed whichever selection path ran.
        unregisterParamInfoCommandReceiver();
        unregisterHybridFuncSelectCommandReceiver();
        deregisterToolChangeListener();
        if(getBevProcedure() != null) {
            // This uses the same condition runMainApp used when it registered the checksum
            // receiver. doesTxtFileExist dereferences getBevProcedure, so the outer null check
            // must come first.
            if(!isTest() && doesTxtFileExist()!=null){
                LOG.debug("Unregister checksum receiver");
                hvBevProcedure.unregisterChecksumCommandReceiver();
            }
            
            // Comms are disconnected before the procedure's objects are cleared. Afterwards
            // getBevProcedure returns null until startApp runs again.
            disconnectDSPComms();

            hvBevProcedure.clearObjects();
            hvBevProcedure.initializeVariables();
            hvBevProcedure = null;
        }

        // Runs even when no procedure existed.
        getComplexToolApplication().stopAll();
    }

    /**
     * Restart program.
     */
    public void restartApp() {
        LOG.info("High Voltage battery health programming app has restarted.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "High Voltage battery health programming app has restarted.");
        // Unlike stopApp, this method leaves the receivers and the listener registered, and
        // startApp then registers them again. hvBevProcedure must be non-null here, because
        // clearObjects is called on it without a check.
        disconnectDSPComms();
        hvBevProcedure.clearObjects();
        hvBevProcedure.initializeVariables();
        hvBevProcedure=null;
        // Clearing this field lets startHybridFuncSelectScreen create and show a new selection
        // screen.
        hybridFuncSelectScreen = null;
        startApp();
    }
    
    public void showErrorPopup(){
        LOG.info("SHOWING ERROR POPUP");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "SHOWING ERROR POPUP");
        // Three translated lines with a single button key, used as a fixed message that carries no
        // details of the failure.
        SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"), new String[] {
                Translator.getMessage("selftest.test.didnot.complete"), Translator.getMessage("please.try.again"),
                Translator.getMessage("contact.support") }, "fdt.ok", true);
    }
    public HVBevMainProcedureImpl getBevProcedure() {
        return hvBevProcedure;
    }

    /**
     * SLEEP TIME
     * 
     * @param sleepValue
     *            - time to sleep in milliseconds.
     */
    public void sleepTime(int sleepValue) {
        try {
            // On interrupt the sleep ends early and the interrupt flag is set again, so code
            // further up the stack can still see it.
            Thread.sleep(sleepValue);
        }
        catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

    public ObjectFactory getToolsFactoryInstance(){
        return idsToolsFactory;
    }
    
    /**
     * Method to initialize BECM module.
     * @return the BECM module
     */
    public Module getModule() {
        // Looks up only BECM_NODE_ADDRESS and takes the first module returned. If the list is
        // empty, it records a fatal data error, shows the data failure popup and returns null. A
        // null result is not cached, so the next call tries the lookup again.
        if (becmModule == null) {
            List<Integer> addressList = new ArrayList<Integer>();
            addressList.add(BECM_NODE_ADDRESS);
            List<Module> modules = getModulesAndSystems().getModules(addressList);
            if (!modules.isEmpty()) {
                becmModule = modules.get(0);
            }

            if (becmModule == null) {
                LOG.info("There is no BECM module");
                Exception e = new Exception("There is no BECM module");
                AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.MML);
                dataFailurePopup("Module", "" + Formatters.hex4uc(BECM_NODE_ADDRESS));
            }
        }
        return becmModule;
    }

    private boolean isTest(){
        return this.isTest;
    }

    protected void setTest(boolean isTest){
        this.isTest = isTest;
    }

    /**
     * Returns the File from checkIfFileExists, and callers treat any non-null result as present.
     * getBevProcedure must be non-null before this is called.
     */
    private File doesTxtFileExist() {
        return getBevProcedure().getReadWriteOutput().checkIfFileExists();
    }

    private void registerToolChangeListener() {
        // Skipped silently when no command invoker exists. Invoker failures are logged and not
        // thrown.
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    private void deregisterToolChangeListener() {
        try {
            // Mirrors registerToolChangeListener: nothing happens without an invoker, and failures
            // are only logged.
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Deregister as the tool change listener:
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }
    /**
     * Notification after the primary tool has been updated.
     */
    @Override
    public void toolChangeNotification(String strTool) {
        // Acts only for the tool "G2398633". It returns early if the baton owner's application
        // already has that proc uid. If acquiring the baton fails, it marks the listener lock-free
        // and returns, and it also returns under a fake connection. The debug log below is reached
        // for other tools, or after the baton is acquired with a real connection.
        if (strTool.compareToIgnoreCase("G2398633") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner!=null &&  batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2398633")) {
                return;
            }
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
             return;
            }
        }
        LOG.debug("Tool change notification received.");
    }

    /**
     * Notification to the complex tool application to clean up resources such as
     * comms, hardware, file handles, etc.
     */
    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // With a real connection, comms are disconnected only when the listener acquires the
        // baton, and otherwise the method returns without the success log. Under a fake connection
        // nothing is released, but success is still logged.
        if (strTool.compareToIgnoreCase("G2398633") == 0) {
            LOG.info("Calling global clean up for :" + strTool);

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());

            // Call the clean up of resources:
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                disconnectDSPComms();
                applicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    private void disconnectDSPComms() {
        // The listener is marked lock-free even when there is no procedure to disconnect.
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

        applicationBatonListener.setLockFreeStatus(true);
        if (hvBevProcedure != null) {
            LOG.info("Calling Disconnect Comms");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Calling Disconnect Comms");
            hvBevProcedure.disconnectComms();
        }
    }

    /**
     * Created and shown once per run; later calls do nothing while the field is set.
     */
    private void startHybridFuncSelectScreen() {
        if (hybridFuncSelectScreen == null) {
            hybridFuncSelectScreen = new HybridFuncSelectScreen(this);
            hybridFuncSelectScreen.showScreen();
        }
    }

    private void startParamInfoScreen() {
        // Once the screen is set, later calls neither rebuild it nor show it again.
        if (paramInfoScreen == null) {

            paramInfoScreen = new ParamInfoScreen(this);
            paramInfoScreen.showScreen();
        }
    }

    private void registerHybridFuncSelectCommandReceiver(){
        LOG.debug("Register checksumReceiver...");
        // Each call creates a new receiver bound to this impl, and it is registered only when an
        // invoker exists.
        HVHybridFuncSelectCommandReceived hvHybridFuncSelectCommandReceived = new HVHybridFuncSelectCommandReceived(this);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if(commandInvoker != null) {
            commandInvoker.registerReceiver(HVHybridFuncSelectCommandReceiver.class,
                    hvHybridFuncSelectCommandReceived);
        }
    }

    private void unregisterHybridFuncSelectCommandReceiver(){
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null){
            commandInvoker.deregisterReceiver(HVHybridFuncSelectCommandReceiver.class);
        }
    }

    private void registerParamInfoCommandReceiver(){
        LOG.debug("Register checksumReceiver...");
        // Its receiver is bound to this impl and is removed by unregisterParamInfoCommandReceiver
        // from stopApp.
        HVParamInfoCommandReceived hvParamInfoCommandReceived = new HVParamInfoCommandReceived(this);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if(commandInvoker != null) {
            commandInvoker.registerReceiver(HVParamInfoCommandReceiver.class,
                    hvParamInfoCommandReceived);
        }
    }

    private void unregisterParamInfoCommandReceiver(){
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null){
            commandInvoker.deregisterReceiver(HVParamInfoCommandReceiver.class);
        }
    }


    private HookupPopupScreen getHookupHelper() {
        // Created on first use. A helper supplied earlier through setHookupHelper is kept.
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupScreen(this);
        }
        return hookupHelper;
    }

    public void setHookupHelper(HookupPopupScreen hookupHelper) {
        // Replaces any existing helper. Passing null makes the next getHookupHelper call create a
        // new one.
        this.hookupHelper = hookupHelper;
    }

    public void dataFailurePopup(String variableName, String variableValue) {
        // The message is the translated lookup error followed by " For <name>: <value>". For
        // example, getModule passes "Module" and the formatted node address.
        boolean isOkPressed = SimplePopupRunnable.showPopup(Translator.getMessage("high.voltage.batt.health.title"),
                new String[] { Translator.getMessage("batt.health.data.lookup.error") + " For "+variableName+": "+ variableValue }, "fdt.ok", true);

        // The application is stopped only when the popup returns true. Otherwise the caller
        // carries on with whatever it has, such as a null module.
        if (isOkPressed) {
            // stop the app
            getComplexToolApplication().stopApplication();
        }
    }
}
