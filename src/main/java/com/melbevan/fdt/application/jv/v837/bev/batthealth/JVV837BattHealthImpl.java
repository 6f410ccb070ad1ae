/*
 * Drives one battery health run for the V837 program. initialize creates the feedback event
 * factory, then startApp shows the hookup screen, resolves the BECM module, registers this object
 * as a tool change listener and hands control to phase 1 of a freshly built main procedure. The
 * fields jvV837MainProcedure and becmModule hold the state shared between these steps. restartApp
 * and stopApp deregister the listener, disconnect comms and clear the procedure. The two tool
 * change callbacks react to a single tool id and either try to acquire this application's baton or
 * release comms.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.becm.ConfigureV837SettingsParameters;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.becm.JVV837MainProcedureImpl;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements BEV Battery Health App functionality for JV V837 Program
 */
@SuppressWarnings("unused")
public class JVV837BattHealthImpl extends CommsServicesReadPCM implements ToolChangeListener {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(JVV837BattHealthImpl.class);
    
    /**
     * The single address passed to getModulesAndSystems in setupModules; it is also shown in the
     * failure popup when no module is found for it.
     */
    private static final int BECM_NODE_ADDRESS = 0x765;
    /**
     * Id passed to the general hookup screen at the start of every run.
     */
    private static final String V837_HOOKUP_GNUM = "G2445347";
    private static final String VEHICLE_LINE_MML = "BECM_Batt_Display_Bev_Version_JV";

    /**
     * Looked up once by setupModules and kept across restarts, because setupModules only searches
     * while it is null; it stays null when no module matches.
     */
    protected Module becmModule = null;
    private ObjectFactory idsToolsFactory = new ObjectFactory();
    private FeedbackPackets oFeedback = new FeedbackPackets();
    
    /**
     * Built again on every startApp and set back to null by restartApp and stopApp; null means no
     * run is active, which skips the cleanup steps in those methods and in disconnectDSPComms.
     */
    private JVV837MainProcedureImpl jvV837MainProcedure;
    /**
     * Only consulted for the JSON file name shown in the log and popup when the configuration file
     * is not found.
     */
    private ConfigureV837SettingsParameters configureV837SettingsParameters = new ConfigureV837SettingsParameters();

    /**
     * This method initializes the variables and factories required for V837
     */
    public void initialize() {
        try {
            // The feedback event factory is created only once a complex tool application has been
            // set; otherwise initialize does nothing, and a ComplexToolException is logged and
            // swallowed so startApp can still run.
            if (getComplexToolApplication() != null) {
                oFeedback.createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            LOG.error("V837 Implementation initialization failed", ex);
        }
    }

    /**
     * Main entry point for starting the JV V837 Battery Health application
     */
    public void startApp() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("Starting JV Battery Health for V837 Program");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "JV V837 Battery Health Starting...");
        AuthorLogUtil.appClearCurrentStatus(getApplication());

        // A new procedure is created on every start and receives this instance, replacing any
        // earlier one.
        jvV837MainProcedure = new JVV837MainProcedureImpl(this);
        // A cancel has ended the tool.
        if (!jvV837MainProcedure.getHookupHelper().showGeneralHookupScreen(V837_HOOKUP_GNUM)) {
            // Returning here skips module lookup, listener registration and phase 1, but the new
            // procedure stays assigned, so a later stop still disconnects it.
            return;
        }

        // Phase 1 still runs when the module is not found, because setupModules only reports that
        // failure and does not throw.
        setupModules();

        try {
            // The listener is registered before phase 1 so tool change callbacks can arrive during
            // the run.
            registerToolChangeListener();
            jvV837MainProcedure.runPhase1Procedure();
        } catch (NoResponseException e) {
            LOG.error("No response received during V837 Phase 1 execution", e);
            // A missing response goes to the procedure's own handler, JSON failures go to
            // handleJsonException, and any other declared exception propagates to the caller.
            jvV837MainProcedure.handleNoResponse();
        } catch (JSONParserException e) {
            handleJsonException(e);
        }
    }

    /**
     * Logs the vehicle line MML VEHICLE_LINE_MML and always reports it as supported
     * @return boolean Always true
     */
    private boolean validateV837VehicleLine() {
        LOG.info("Validating vehicle line via MML: " + VEHICLE_LINE_MML);
        return true; 
    }

    /**
     * Common helper to handle JSON parsing failures
     */
    private void handleJsonException(JSONParserException e) {
        // The popup is chosen from the message text: a message containing "JSON File Not Found"
        // gets the data parsing popup naming the configured file, while any other message,
        // including a null one, is treated as a missing parameter.
        if (e.getMessage() != null && e.getMessage().contains("JSON File Not Found")) {
            LOG.error("V837 Configuration Error: JSON File Not Found", e);
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Json File Not Found: " + configureV837SettingsParameters.getJSONFileName());
            BattHealthUtility.dataParsingErrorPopup(getComplexToolApplication(), getApplication(), e, configureV837SettingsParameters.getJSONFileName());
        } else {
            LOG.error("V837 Configuration Error: Parameter Missing", e);
            BattHealthUtility.configParamMissingPopup(getComplexToolApplication(), getApplication(), e);
        }
    }

    /**
     * Restarting the Battery Health application for V837
     */
    public void restartApp() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("Restarting JV V837 Battery Health.");
        // The listener is removed first because startApp, called at the end, registers it again.
        deregisterToolChangeListener();
        if (getJVV837Procedure() != null) {
            // The check and disconnect run only when a procedure exists; clearing the field
            // afterwards leaves startApp to build a fresh one.
            jvV837MainProcedure.koeoCheck();
            disconnectDSPComms();
            jvV837MainProcedure = null;
        }
        // Exceptions from startApp are not caught here and reach the caller of restartApp.
        startApp();
    }

    /**
     * Stopping the application and cleaning up resources
     */
    public void stopApp() {
        LOG.info("Stopping JV V837 Battery Health.");
        deregisterToolChangeListener();
        if (getJVV837Procedure() != null) {
            // The comms session is stopped only on a real connection; with a fake connection only
            // the DSP channels are disconnected.
            if (!Common.checkFakeConnection()) {
                stopCommsSession();
            }
            disconnectDSPComms();
            jvV837MainProcedure = null;
        }
        // Runs whether or not a procedure was active.
        getComplexToolApplication().stopAll();
    }

    /**
     * Retrieves the BECM module for V837
     */
    public void setupModules() {
        // Once a module is cached the lookup is skipped, so restarts reuse the same module.
        if (becmModule == null) {
            List<Integer> addressList = new ArrayList<Integer>();
            addressList.add(BECM_NODE_ADDRESS);
            
            List<Module> modules = getModulesAndSystems().getModules(addressList);
            // Only the first returned module is kept; an empty list leaves becmModule null.
            if (!modules.isEmpty()) {
                becmModule = modules.get(0);
            }
            
            // A missing module is logged, stored as a high severity fatal data error and shown in
            // a popup, but no exception is thrown, so startApp goes on to phase 1.
            if (becmModule == null) {
                LOG.error("Critical Error: BECM Module (0x765) not found for V837.");
                Exception e = new Exception("BECM module not detected");
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), e.getMessage(), e);
                AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
                BattHealthUtility.dataFailurePopup(getComplexToolApplication(), "Module", "" + Formatters.hex4uc((long) BECM_NODE_ADDRESS));
            }
        }
    }

    /**
     * Callback when a baton change occurs
     */
    public void toolChangeNotification(String strTool) {
        // Only the tool id G2444949, compared ignoring case, is handled; notifications for any
        // other tool are ignored.
        if (strTool.compareToIgnoreCase("G2444949") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            
            // Nothing is done when that tool already owns the baton; otherwise this application
            // tries to acquire its own baton, and on failure its listener is marked lock free.
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2444949")) {
                return;
            }
            
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
            }
        }
    }

    /**
     * Release resources when baton is taken by another tool
     */
    public void toolReleaseResourceNotification(String strTool) {
        // Uses the same tool id filter as toolChangeNotification.
        if (strTool.compareToIgnoreCase("G2444949") == 0) {
            LOG.info("Releasing resources for V837 Tool: " + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            
            // With a fake connection nothing is released; otherwise comms are disconnected and the
            // listener marked lock free only if the listener acquires the baton.
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (applicationBatonListener.acquireApplicationBaton()) {
                    disconnectDSPComms();
                    applicationBatonListener.setLockFreeStatus(true);
                }
            }
        }
    }

    /**
     * Close DSP Sessions
     */
    private void disconnectDSPComms() {
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        // The listener is marked lock free even when there is no procedure to disconnect.
        applicationBatonListener.setLockFreeStatus(true);
        if (jvV837MainProcedure != null) {
            LOG.info("V837: Disconnecting Communication Channels");
            jvV837MainProcedure.disconnectComms();
        }
    }

    /**
     * Returns null when no run is active or after a stop or restart has cleared it.
     */
    public JVV837MainProcedureImpl getJVV837Procedure() {
        return jvV837MainProcedure;
    }

    public Module getModule() {
        return becmModule;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    /**
     * Registers for changing the tool
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                LOG.info("Registering ToolChangeListener for V837...");
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener for V837 variant!", e);
        }
    }

    /**
     * Removes the previous tool change listener
     */
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                LOG.info("Deregistering ToolChangeListener for V837...");
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener for V837 variant!", e);
        }
    }

    /**
     * Blocks the calling thread for the given number of milliseconds; an interrupt ends the wait
     * early and is only logged.
     */
    public void sleepTime(int sleepValue) {
        try {
            Thread.sleep(sleepValue);
        } catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
        }
    }
}
