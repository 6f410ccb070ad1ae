/*
 * Worker behind the Mode 9 application, built on the PCM read comms base class. startApp registers
 * for tool change notices, clears status and shows a hookup screen. Once that screen is confirmed,
 * it either fills the result screen from fixed sample data in fake-connection mode or runs a
 * module reader. The reader uses the plain comms path or, after taking the application baton, the
 * DSP path. stopApp deregisters the listener and closes the comms session outside fake mode. As a
 * ToolChangeListener it reacts to a single tool id, taking the baton on a change and disconnecting
 * DSP on a release.
 */
package com.melbevan.fdt.application.mode9;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.mode9.configure.ConfigureMode9;
import com.melbevan.fdt.application.mode9.configure.ConfigureMode9DSP;
import com.melbevan.fdt.application.mode9.configure.GetInfoTypeData;
import com.melbevan.fdt.application.mode9.hookup.Mode9HookupPopupHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode9Impl extends CommsServicesReadPCM implements ToolChangeListener {

    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9Impl.class);
    /**
     * A single factory is kept per worker and handed out by getToolsFactoryInstance for building
     * idstools feedback model objects.
     */
    private final ObjectFactory idsToolsFactory = new ObjectFactory();
    /**
     * getModuleAddress always returns this value; it is package-private, so other classes in this
     * package can read it.
     */
    static final int PCM_NODE_ADDRESS = 0x7DF;

    private KeyStateManager keyStateManager;
    private Mode9HookupPopupHelper hookupHelper;
    /**
     * Assigned only on the DSP path; the two notification methods fetch their own listener through
     * getInstance, keyed by the same proc uid.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * Other code changes this flag through setStopApp; performMode9 reads the field directly, just
     * before it calls processModule.
     */
    private boolean stopAppFlag = false;

    public void setStopApp(boolean stopApp) {
        this.stopAppFlag = stopApp;
    }

    public boolean getStopApp() {
        return stopAppFlag;
    }

    @Override
    public void startApp() {
        LOG.info("Mode 9 application has started.");
        // The listener is registered before the hookup screen is shown, so tool change notices can
        // arrive while the user is still on that screen.
        registerToolChangeListener();
        AuthorLogUtil.appClearCurrentStatus(getApplication());

        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Application Mode9 stared:Running");
        // Processing runs only when showGeneralHookupScreen returns true; on false, startApp
        // returns having read nothing, and the listener stays registered until stopApp.
        if (getHookupHelper().showGeneralHookupScreen("G1884869")) {
            // Only the text "true", in any case, enables fake mode; any other value, or null,
            // means real mode.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                LOG.info("Mode 9 application has entered Fake Mode.");
                mode9Mock();
            } else {
                LOG.info("Mode 9 application has entered Real Mode.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Mode 9 application is running in Real mode");
                // The JVM property m9.nondspdomain defaults to "false", which selects the DSP
                // path; "true" selects the plain comms path.
                if (Boolean.parseBoolean(System.getProperty("m9.nondspdomain", "false"))) {
                    performMode9();
                } else {
                    performDSPDomainMode9();
                }
            }
        }
    }


    /**
     * Feeds fixed sample data to the result screen when running without a
     * real vehicle connection.
     */
    public void mode9Mock() {
        LOG.info("Mode 9 mock data.");
        String[] vinPCM = {"WFTEW1EP0FFA00232"};
        String[] calPCM = {"defCPNNR", "DC3A-14G265-AA", "CK41_14F553-AA", "FC44-14G336-AB"};
        String[] calTCM = {"TQYQ0C7.H32"};
        String[] calSOBDMC = {"CK41-14G250-BG"};
        // Numbers are rendered as uppercase hex without leading zeros, e.g. 0x9AE becomes "9AE".
        // toHexString reads 0xE4C31651 as unsigned, so all eight digits print, and the fixed
        // locale keeps the case change independent of the default locale.
        String[] cvnPCM = {Integer.toHexString(0x68646676).toUpperCase(Locale.ENGLISH), Integer.toHexString(0x88B1).toUpperCase(Locale.ENGLISH), Integer.toHexString(0x9AE).toUpperCase(Locale.ENGLISH), Integer.toHexString(0xE4C31651).toUpperCase(Locale.ENGLISH)};
        String[] cvnTCM = {Integer.toHexString(0xE66F0339).toUpperCase(Locale.ENGLISH)};
        String[] cvnSOBDMC = {Integer.toHexString(0x7584C819).toUpperCase(Locale.ENGLISH)};
        String[] ecuPCM = {"ECM-EngineControl"};
        String[] ecuTCM = {"TCM-TransmisCtrl"};
        String[] ecuSOBDMC = {"RDCM-ReductantCtrl"};
        String[] iptPCM = {"OBD Monitoring Conditions Encountered Count", "Ignition Cycle Counter", "NMHC Catalyst Monitor Completion Counts", "NMHC Catalyst Monitor Conditions Encountered Counts", "NOx Catalyst Monitor Completion Condition Counts", "NOx Catalyst Monitor Conditions Encountered Counts", "NOx Adsorber Monitor Completion Condition Counts", "NOx Adsorber Monitor Conditions Encountered Counts", "PM Filter Monitor Completion Condition Counts", "PM Filter Monitor Conditions Encountered Counts", "Exhaust Gas Sensor Monitor Completion Counts", "Exhaust Gas Sensor Monitor Conditions Encountered Counts", "EGR and/or VVT Monitor Completion Condition Counts", "EGR and/or VVT Monitor Conditions Encountered Counts", "Boost Pressure Monitor Completion Condition Counts", "Boost Pressure Monitor Conditions Encountered Counts", "Fuel Monitor Completion Condition Counts", "Fuel Monitor Conditions Encountered Counts"};
        // Holds one value per entry of iptPCM, in the same order: 18 names and 18 counts, so
        // "Ignition Cycle Counter" pairs with "62".
        String[] iptAddPCM = {"1", "62", "0", "0", "0", "1", "0", "0", "0", "0", "0", "1", "0", "1", "1", "1", "0", "1"};
        // A one-slot array holding null, passed as the paired-values argument wherever a record
        // has no second column.
        String[] add = new String[1];
        String[] fuelCounter = {"73"};
        String[] engineFamilyNumber = {"LFMXT02.52F1 "};
        String[] engineSerialNumber = {"12345"};
        String[] protocolID = {"protocol"};
        String[] gtr = {"123"};

        GetInfoTypeData passData = new GetInfoTypeData();
        // Each call hands GetInfoTypeData a value array, a paired array, a response address and a
        // label; the samples use three addresses to keep the three sample modules apart.
        passData.looping(vinPCM, add, 0x7E8, "Vehicle Identification Number");
        passData.looping(calPCM, add, 0x7E8, "Cal ID");
        passData.looping(calTCM, add, 0x7E9, "Calibration Identifications");
        passData.looping(calSOBDMC, add, 0x7EE, "Calibration Identifications");
        passData.looping(cvnPCM, add, 0x7E8, "Calibration Verification Numbers");
        passData.looping(cvnTCM, add, 0x7E9, "Calibration Verification Numbers");
        passData.looping(cvnSOBDMC, add, 0x7EE, "Calibration Verification Numbers");
        passData.looping(ecuPCM, add, 0x7E8, "ECU");
        passData.looping(ecuTCM, add, 0x7E9, "ECU");
        passData.looping(ecuSOBDMC, add, 0x7EE, "ECU Name");
        passData.looping(iptPCM, iptAddPCM, 0x7E8, "In-use Performance Tracking for compression ignition engines");
        passData.looping(engineSerialNumber, add, 0x7E8, "Engine Serial Number");
        passData.looping(fuelCounter, add, 0x7E8, "Fueled Engine Operation Ignition Cycle Counter");
        passData.looping(engineFamilyNumber, add, 0x7E8, "Engine Family Number");
        passData.looping(protocolID, add, 0x7E8, "ProtocolID");
        passData.looping(gtr, add, 0x7E8, "GTR#");

        LOG.info("Finished Fake Mode 9 Data Processing from Main");
        // finishSort runs once, after every group has been added and before the collected data
        // goes to the result screen with this worker.
        passData.finishSort();
        passData.passtoResultScreen(this);
    }

    /**
     * Runs the mode 9 processing over the non-DSP comms path, unless the
     * application has been asked to stop.
     */
    private void performMode9() {
        LOG.info("Calling runMode9Module method");
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Started processing Module using comms");
        ConfigureMode9 config = new ConfigureMode9(this);
        try {
            // The stop flag is checked only once, before processing; a stop requested during
            // processModule is not seen at this point.
            if (true == stopAppFlag)
                return;
            config.processModule();
        } catch (VehicleServiceException e) {
            LOG.error("processModule failed", e);
        }
    }

    public Mode9HookupPopupHelper getHookupHelper() {
        // The helper is created on the first call and reused afterwards.
        if (hookupHelper == null)
            hookupHelper = new Mode9HookupPopupHelper(this);
        return hookupHelper;
    }

    @Override
    public int getModuleAddress() {
        return PCM_NODE_ADDRESS;
    }

    @Override
    public void stopApp() {
        LOG.info("Mode 9 Tool has stopped.");
        // The listener is removed whether or not processing ran; the comms session is closed only
        // when Common.checkFakeConnection reports false.
        deregisterToolChangeListener();
        if (Common.checkFakeConnection() == false)
            stopCommsSession();
    }

    public KeyStateManager getKsmService() {
        if (keyStateManager == null)
            keyStateManager = new KeyStateManager(this);
        return keyStateManager;
    }

    /**
     * Returns true only when a cable is connected, the KOEO ignition request succeeds and the rpm
     * is not -400. For example, a successful request with rpm -400 yields false, and without a
     * cable the key state manager is never touched.
     */
    public boolean checkKSM() {
        boolean dlcConnection = checkVehicleCableConnection();
        if (dlcConnection) {
            boolean validRpm = getKsmService().ignitionStateRequest("KOEO");
            if (-400 == getKsmService().getRpm())
                validRpm = false;
            return validRpm;
        } else
            return false;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    private void performDSPDomainMode9() {
        LOG.info("Calling runMode9Module DSP Domain method");
        applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        // If the baton is not acquired, the listener is flagged lock-free and the method returns
        // without reading any module.
        if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
            return;
        }
        // The flag stays false while the DSP reader runs; toolReleaseResourceNotification sets it
        // back to true after disconnectDSP.
        applicationBatonListener.setLockFreeStatus(false);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Started processing Module using DSP comms");
        ConfigureMode9DSP dspDomain = new ConfigureMode9DSP(this);
        dspDomain.processModule();
    }

    private void registerToolChangeListener() {
        try {
            // The invoker is created by the bundle activator; when none exists, registration is
            // skipped silently, and only a CommandInvokerException is logged.
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    private void deregisterToolChangeListener() {
        try {
            // Mirrors registration, with the same handling of a null invoker and of invoker
            // failures.
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    @Override
    public void toolChangeNotification(String strTool) {
        // Only the tool id G1886074, compared without case, triggers baton work; any other id only
        // reaches the debug log.
        if (strTool.compareToIgnoreCase("G1886074") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // Nothing is done when the baton already belongs to an application whose proc uid
            // equals that same tool id.
            if ((batonOwner != null) && (batonOwner.getApplication() != null) && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1886074"))) {
                return;
            }
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // When the baton cannot be taken, the listener is flagged lock-free and the method
            // returns before the debug log.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            // In fake mode the method returns after taking the baton; in real mode it falls
            // through to the debug log.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        }
        LOG.debug("Tool change notification received.");
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // Cleanup runs only for that same tool id; other ids are ignored without logging.
        if (strTool.compareToIgnoreCase("G1886074") == 0) {
            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

            // In fake mode no baton or disconnect is attempted, and only the success message is
            // logged.
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                // If the listener cannot take the baton, the method returns without disconnecting
                // or logging success.
                if (!applicationBatonListener.acquireApplicationBaton()) {
                    return;
                } else {
                    try {
                        disconnectDSP();
                    } catch (VehicleCommsException e) {
                        // The failure is logged without its exception, and the lock is still set
                        // free afterwards.
                        LOG.error("Failed clearing comms");
                    }
                    applicationBatonListener.setLockFreeStatus(true);
                }
            }
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }
}
