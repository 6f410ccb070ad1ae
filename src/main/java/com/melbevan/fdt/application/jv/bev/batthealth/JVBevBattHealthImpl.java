/*
 * Runs one battery health session. The application class calls initialize and then startApp.
 * startApp clears the status, shows the hookup screen, resolves the module at BECMA_NODE_ADDRESS,
 * registers this object as a tool change listener and runs the phase 1 procedure held in
 * jvBevMainProcedure. restartApp and stopApp both deregister the listener and, when a procedure
 * exists, disconnect its comms and drop it, before either starting again or stopping the whole
 * tool. The tool change callbacks coordinate with another tool through the application baton, and
 * they shorten their handling when the fake connection property is set.
 */
package com.melbevan.fdt.application.jv.bev.batthealth;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.jv.bev.batthealth.becm.ConfigureBevSettingsParameters;
import com.melbevan.fdt.application.jv.bev.batthealth.becm.JVBevMainProcedureImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.JSONParserException;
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

public class JVBevBattHealthImpl extends CommsServicesReadPCM implements ToolChangeListener {

    /**
     * Created once per instance and handed out unchanged through getToolsFactoryInstance.
     */
    private ObjectFactory idsToolsFactory = new ObjectFactory();
    private static final Logger LOG = LoggerFactory.getLogger(JVBevBattHealthImpl.class);
    /**
     * Its event factory is only set up by initialize, and only when a complex tool application is
     * attached.
     */
    private FeedbackPackets oFeedback = new FeedbackPackets();
    /**
     * Null until startApp creates it, and null again after restartApp or stopApp tear it down.
     * Several methods treat null as meaning that no session is running.
     */
    private JVBevMainProcedureImpl jvBevMainProcedure;
    /**
     * Only its JSON file name is read here, when startApp reports a missing JSON file.
     */
    private ConfigureBevSettingsParameters configureBevSettingsParameters = new ConfigureBevSettingsParameters();

    /* Modules variables */
    protected Module becmaModule = null;

    /**
     * The only address passed to the module lookup in setupModules; the failure popup also shows
     * it formatted with Formatters.hex4uc.
     */
    private static final int BECMA_NODE_ADDRESS = 0x17FC007B;
    
    @Override
    public void initialize() {
        // With no complex tool application attached, nothing is created and no error is raised. A
        // ComplexToolException is only logged, so startup goes on either way.
        try {
            if (getComplexToolApplication() != null) {
                oFeedback.createEventFactory(getComplexToolApplication().getApplication());

            }
        } catch (ComplexToolException ex) {
            LOG.error("gen Impl faield", ex);
        }
    }

    /**
     * This method is the starting point of the battery health application
     *
     * @throws com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException .
     * @throws NegativeResponsesException
     * @throws NoResponseException
     * @throws JSONParserException
     */
    public void startApp() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("JV Bev Batt Health Starting Point");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "JV Bev Batt Health Starting Point ");
        LOG.info("AuthorLogUtil : appClearCurrentStatus called");
        // Clears any status left from an earlier run, which matters because restartApp calls
        // startApp again on this same instance.
        AuthorLogUtil.appClearCurrentStatus(getApplication());
        // A new procedure object is created on every start, restarts included, and it is the
        // object that disconnectDSPComms later disconnects.
        jvBevMainProcedure = new JVBevMainProcedureImpl(this);
        // A cancel has ended the tool.
        if (!jvBevMainProcedure.getHookupHelper().showGeneralHookupScreen("G2445347")) {
            return;
        }

        LOG.info("Starting phase 1...");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting JV Bev Batt Health phase 1...");

        // A missing module is reported inside setupModules but does not stop the registration and
        // phase 1 below.
        setupModules();

        try {
            // Registration only happens after the hookup has been accepted, so a cancelled start
            // never registers this listener.
            registerToolChangeListener();
            jvBevMainProcedure.runPhase1Procedure();
        } catch (NoResponseException e) {
            LOG.info("Failed to run JV Bev Batt Health phase 1 procedure due to exception occurred", e);
            jvBevMainProcedure.handleNoResponse();
        } catch (JSONParserException e) {
            // The two JSON failures are told apart only by their message text. A message
            // containing "JSON File Not Found" leads to the data parsing popup with the configured
            // file name; any other message, or a null one, leads to the missing config parameter
            // popup.
            if (e.getMessage() != null && e.getMessage().contains("JSON File Not Found")) {
                LOG.info("JSONParserExcepton In Battery Health application, Running Phase1 procedure : JSON File Not Found", e);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Json File Not Found " + configureBevSettingsParameters.getJSONFileName());
                BattHealthUtility.dataParsingErrorPopup(getComplexToolApplication(), getApplication(), e, configureBevSettingsParameters.getJSONFileName());
            } else {
                LOG.error("JSONParserExcepton In Battery Health application, Running Phase1 procedure : Config Parameter Not Found", e);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Exception while Running Phase1 procedure:" + e);
                BattHealthUtility.configParamMissingPopup(getComplexToolApplication(), getApplication(), e);
            }
        }

    }

    /**
     * Restarts the Battery Health application.
     *
     * @throws com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException .
     * @throws NegativeResponsesException
     * @throws NoResponseException
     * @throws JSONParserException
     */
    public void restartApp() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("JV Bev Battery Health has restarted.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "JV Bev Battery Health has restarted.");
        // Deregistering first means the listener is not registered twice when startApp registers
        // it again below.
        deregisterToolChangeListener();

        // koeoCheck runs before comms are disconnected. The field is set to null only after
        // disconnectDSPComms, because that method calls disconnectComms only while the procedure
        // is still set.
        if (getJVBevProcedure() != null) {
            jvBevMainProcedure.koeoCheck();
            disconnectDSPComms();
            jvBevMainProcedure = null;
        }

        startApp();
    }

    public void stopApp() {
        LOG.info("App Tool has stopped.");

        deregisterToolChangeListener();

        if (getJVBevProcedure() != null) {
            // The comms session is stopped only on a real connection, while disconnectDSPComms
            // runs in both cases.
            if (!Common.checkFakeConnection()) {
                stopCommsSession();
            }

            disconnectDSPComms();
            jvBevMainProcedure = null;
        }

        // stopAll runs whether or not a procedure existed, so stopping before startApp still shuts
        // the tool down; a complex tool application must be attached.
        getComplexToolApplication().stopAll();
    }

    public void setupModules() {

        // Once a module has been found, later calls, such as from restartApp, return at once
        // without another lookup.
        if (becmaModule == null) {
            List<Integer> addressList = new ArrayList<>();
            addressList.add(BECMA_NODE_ADDRESS);
            // The lookup asks for exactly one address, so only the first module returned is kept.
            List<Module> modules = getModulesAndSystems().getModules(addressList);

            if (!modules.isEmpty()) {
                becmaModule = modules.get(0);
            }

            // No exception is thrown here. The failure is recorded as an author error snapshot and
            // as a stored DATA_FATAL_ERROR of HIGH severity, and it is shown in a popup.
            if (becmaModule == null) {
                //In case the BECMA module is not found.
                LOG.info("There is no PCM module or BECMA module");

                Exception e = new Exception("There is no BECMA module");

                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), e.getMessage(), e);
                AuthorLogUtil.storeApplicationError(getApplication(),
                        e,
                        ApplicationState.DATA_FATAL_ERROR,
                        Severity.HIGH,
                        ApplicationStateSubtype.MML);
                BattHealthUtility.dataFailurePopup(getComplexToolApplication(), "Module", "" + Formatters.hex4uc(BECMA_NODE_ADDRESS));
            }
        }
    }

    public Module getModule() {
        return becmaModule;
    }

    /**
     * Acts only on tool id "G2444949", compared ignoring case; any other id goes straight to the
     * log line. For that id it returns early when the baton owner's process uid already matches.
     * When the baton cannot be acquired it marks the listener lock free and returns. When the fake
     * connection property is true it also returns without logging.
     */
    public void toolChangeNotification(final String strTool) {

        if (strTool.compareToIgnoreCase("G2444949") == 0) {

            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // A null owner, or an owner without an application, skips the ownership check and goes
            // on to try acquiring the baton.
            if (batonOwner != null && batonOwner.getApplication() != null) {

                if (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2444949")) {
                    // baton owner is already this tool, no need to try again
                    return;
                }
            }
            //Try to lock in getting baton ownership
            ToolApplicationBatonListener applicationBatonListener =  ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        }
        LOG.info("Tool change notification received.");
    }

    @Override
    public void toolReleaseResourceNotification(final String strTool) {
        if (strTool.compareToIgnoreCase("G2444949") == 0) {
            LOG.info("Calling global clean up for :" + strTool);
            //Try to lock in getting baton ownership
            ToolApplicationBatonListener applicationBatonListener =  ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                }
                disconnectDSPComms();
                // disconnectDSPComms has already set this status, and it is set again here.
                applicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    private void disconnectDSPComms() {
        // The lock free status is set on every call, even when no procedure exists and nothing is
        // disconnected.
        ToolApplicationBatonListener applicationBatonListener =  ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        applicationBatonListener.setLockFreeStatus(true);
        if (jvBevMainProcedure != null) {
            LOG.info("Calling Disconnect Comms");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Calling Disconnect Comms");
            jvBevMainProcedure.disconnectComms();
        }
    }

    /**
     * Blocks the calling thread for sleepValue milliseconds; an interruption ends the wait early
     * and is only logged.
     */
    public void sleepTime(final int sleepValue) {
        try {
            Thread.sleep(sleepValue);
        } catch (InterruptedException e) {
            LOG.error("Wait Interrupted", e);
        }
    }

    /**
     * Both registration helpers do nothing when no command invoker is available, and they log
     * invoker failures instead of throwing them, so callers cannot tell whether the listener state
     * changed.
     */
    private void registerToolChangeListener() {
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
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Returns null before startApp, and after restartApp or stopApp have torn the procedure down.
     */
    public JVBevMainProcedureImpl getJVBevProcedure() {
        return jvBevMainProcedure;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }
}
