/*
 * Runs a network monitor session for the active vehicle and reacts to baton and tool-focus events
 * while it runs. startApp registers its listeners, shows a hookup screen, takes the application
 * baton, then hands the work to ConfigureNetwork or ConfigureNetworkDSP depending on a property
 * read at start. In real mode it blocks until stopApp sets the stopped flag.
 * toolReleaseResourceNotification and stopServiceReq pause the DSP configurator and drop vehicle
 * comms, remembering whether a restart was running, so that toolChangeNotification and startComms
 * can resume it. Each normal return from startApp deregisters the listeners it registered.
 */
package com.melbevan.fdt.application.network;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.comms.CommsServicesDID;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.network.configure.ConfigureNetwork;
import com.melbevan.fdt.application.network.configure.ConfigureNetworkDSP;
import com.melbevan.fdt.application.network.hookup.NetworkHookupPopupHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Network actual perform Network Information for the Active Vehicle.
 *
 */
public class NetworkImpl extends CommsServicesDID implements ToolChangeListener, NonAppCommandReceiver,
                                                                                 NonAppReleaseFocusCommandReceiver {
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkImpl.class);
    /**
     * Set by the hookup listener's continue callback and read once the hookup thread has been
     * awaited.
     */
    @SuppressWarnings("all")
    private boolean hookupContinue = false;

    /**
     * Default target address set by the constructor; Network.runApplication replaces it through
     * changeAddress right after construction.
     */
    @SuppressWarnings("all")
    static final int PCM_NODE_ADDRESS = 0x7DF; // 2015 in decimal form

    /**
     * Neither configurator exists until performModeNetwork creates one, and only the one matching
     * dspMode is ever created; stopApp checks each for null for that reason.
     */
    private ConfigureNetwork config;
    private ConfigureNetworkDSP configDSP;
    private int nodeAddress;

    /**
     * Written by stopApp and polled by the real-mode loop in startApp; volatile makes the write
     * visible to the polling thread.
     */
    private volatile boolean stopped = false;
    private NetworkHookupPopupHelper hookupHelper;
    /**
     * True when a release found the DSP configurator in RESTART_ORDER, so a later tool change
     * replays START_ORDER then RESTART_ORDER to resume the run.
     */
    private boolean isRestartMode = false;
    /**
     * Set true by toolReleaseResourceNotification and stopServiceReq, set false when a "G1908287"
     * tool change arrives; read through getToolReleasedFlag.
     */
    private boolean isToolReleased = false;
    /**
     * Starts true and is cleared by startApp when use.regular.comms.network.monitor is non-zero;
     * performModeNetwork and stopApp branch on it to pick ConfigureNetwork or ConfigureNetworkDSP.
     */
    private boolean dspMode = true;
    private boolean isDeviceConnected = false;
    private boolean otaNegResponse = false;

    /**
     * Changes the target node address.
     *     @param nodeAddr the target node address
     */
    public void changeAddress(int nodeAddr) {
        this.nodeAddress = nodeAddr;
    }

    public boolean getToolReleasedFlag() {

        return isToolReleased;
    }

    /**
     * Instantiate a Network application.
     */
    @SuppressWarnings("all")
    public NetworkImpl() {
        nodeAddress = PCM_NODE_ADDRESS;
    } // End NetworkImpl()

    /**
     * Wait for the given number of milliseconds.
     *
     * @param milliseconds time to wait
     */
    public void waitMs(Integer milliseconds) {
        try {
            // The Integer is unboxed here, so a null argument throws NullPointerException.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            // Sleeping clears the interrupt status, so it is set again for code further up the
            // stack; the wait just ends early instead of throwing.
            Thread.currentThread().interrupt();
        }
    } // End waitMs

    /**
     * Executes the Network.
     *
     * @throws VehicleCommsException the vehicle comms exception
     */
    public void startApp() throws VehicleCommsException {
        LOG.info("Network application has started.");
        // The battery monitor is stopped at start and again before real mode begins.
        ToolboxManagerSingleton.getInstance().stopBatteryMonitor();
        AuthorLogUtil.appClearCurrentStatus(this.getApplication());
        AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application has started...");

        // Register Listeners
        registerToolChangeListener();
        // Receivers are registered before the hookup screen so commands arriving during the hookup
        // and the run reach this object.
        registerNonAppCommandReceiver();
        registerNonAppReleaseFocusCommandReceiver();

        // The property defaults to 0, so DSP mode is used unless it is set to a non-zero value.
        if (PropertyManager.getIntProperty("use.regular.comms.network.monitor", 0) != 0) {
            dspMode = false;
            LOG.info("We are in old comms mode");
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "We are in old comms mode");
        } else {
            LOG.info("Network Monitor is using DSP domain");
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application is using DSP domain");
        }
        // If the hookup screen does not report continue, no baton is taken and control falls
        // through to the deregistration at the end.
        if (getHookupHelper().showGeneralHookupScreen("G1908567")) {

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

            // On a failed acquire the lock is marked free and the listeners are deregistered here,
            // because the return skips the deregistration block at the end of the method.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                deregisterToolChangeListener();
                deregisterNonAppCommandReceiver();
                deregisterNonAppReleaseFocusCommandReceiver();
              return;
            } else {
                // Boolean.parseBoolean returns false for null or any text other than "true" (case
                // ignored), so a missing property selects real mode.
                if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                    LOG.info("Network application has entered Fake Mode.");
                    AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application has entered Fake Mode.");
                    // Fake mode runs the module once with realData false and does not wait on
                    // stopped.
                    performModeNetwork(false);
                } else {
                    LOG.info("Network application has entered Real Mode.");
                    ToolboxManagerSingleton.getInstance().stopBatteryMonitor();
                    AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application has entered Real Mode.");
                    performModeNetwork(true);
                    // Blocks this thread, checking every 100 ms, until stopApp sets stopped; only
                    // then are the listeners deregistered.
                    while (!stopped) {
                        waitMs(100);
                    }
                    LOG.info("Network application Real Mode ended.");
                    AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application Real Mode has ended.");
                }
            }
        }
        // UnRegister Listeners
        deregisterToolChangeListener();
        // Each deregister method also ends the comms session when the connection is not fake, so
        // stopCommsSession can run several times on one exit.
        deregisterNonAppCommandReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
    } // End startApp

    /**
     * Runs the network module processing.
     *
     * @param realData Use real data
     */
    public void performModeNetwork(boolean realData) {

        LOG.info("Calling runNetworkModule method");
        AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Calling runNetworkModule method");

        // The old comms path creates a fresh ConfigureNetwork on each call and makes no baton
        // check.
        if (!dspMode) {
            config = new ConfigureNetwork(this);
            config.processNetworkModule(realData);
        } else {
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            BatonOwner batonOwner = CommandUtil
                .invokeCommand(new GetBatonOwner());
            // The baton is acquired again only when another application that is not "G1908287"
            // owns it; for example, if the owner is "G1908287" or there is no owner, processing
            // goes ahead without an acquire and the lock is marked not free.
            if (batonOwner != null && batonOwner.getApplication() != null
                && !batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1908287")) {
                // If the acquire fails, the lock is marked free and no DSP configurator is
                // created, so configDSP keeps its previous value.
                if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                    applicationBatonListener.setLockFreeStatus(true);
                        return;
                }
                applicationBatonListener.setLockFreeStatus(false);
            } else {
                applicationBatonListener.setLockFreeStatus(false);
            }
            // The lock stays marked not free while processNetworkModule runs and is marked free
            // once it returns.
            configDSP = new ConfigureNetworkDSP(this);
            configDSP.processNetworkModule(realData);
            applicationBatonListener.setLockFreeStatus(true);
        }
    } // End performModeNetwork

    /**
     * Show a modal hookup screen.
     *
     * @param applicationTag the network tool
     * @param hookupId       the hookup id in the map file
     *
     * @return if hookup continued or not
     */
    public boolean showModalHookupScreen(String applicationTag, String hookupId) {
        // Reset on every call so a continue from an earlier hookup is not reused.
        hookupContinue = false;
        LOG.info("Open Hookup Screen.");
        AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Opened Hookup Screen");

        Hookup hookup = new GeneralHookup(getComplexToolApplication(), applicationTag, hookupId);

        // Only the continue callback sets the flag; cancel and abort leave it false, so both make
        // the method return false.
        hookup.addHookupListener(new HookupListener() {
            public void onHookupContinue(HookupEvent evt) {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(HookupEvent event) {
                // Empty implementations
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent event) {
                // Empty implementations
            }
        });

        hookup.showScreen();
        // The flag is read only after waitForThread returns, so the result reflects the user's
        // choice on this screen.
        hookup.waitForThread();

        return hookupContinue;
    } // End showModalHookupScreen

    /**
     * Get the the hookup helper.
     *
     * @return the hookup helper
     */
    public NetworkHookupPopupHelper getHookupHelper() {
        // Created on first use and reused for every later call on this instance.
        if (hookupHelper == null) {
            hookupHelper = new NetworkHookupPopupHelper(this);
        }
        return hookupHelper;
    } // End getHookupHelper

    /**
     * Get the node address.
     *
     * @return int representing the node address
     */
    public int getModuleAddress() {
        return nodeAddress;
    } // End getModuleAddress

    /**
     * Stop the network tool.
     */
    public void stopApp() {
        LOG.info("Network Tool has stopped.");
        AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Network Monitor application has stopped...");

        // In old comms mode the configurator is told to exit, then there is a one-second pause
        // before the device connection is closed; the DSP branch only deregisters the configurator
        // and sends EXIT_ORDER.
        if (!dspMode) {
            if (config != null) {
                config.deregisterCommandReceiver();
                config.setMode(TestMode.EXIT_ORDER);
            }
            waitMs(1000);
            getComplexToolApplication().closeDeviceConnection();

        } else {
            if (configDSP != null) {
                configDSP.deregisterCommandReceiver();
                configDSP.setMode(TestMode.EXIT_ORDER);
            }
        }
        // Setting this releases the real-mode wait loop in startApp.
        stopped = true;

        // Releases vehicle connections
        if (!Common.checkFakeConnection()) {
            // The vehicle session is ended only when the connection is not fake.
            stopCommsSession();
        }
    } // End stopApp

    /**
     * Register tool change.
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            // If no invoker is available, registration is skipped without a log entry; invoker
            // failures are only logged, so startApp carries on either way.
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * Deregister tool change.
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

    /**
     * Register non-app command receiver.
     */
    public void registerNonAppCommandReceiver() {
        LOG.debug("Register NetworkMonitorCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
        }
    }

    /**
     * Deregister non-app command receiver.
     */
    public void deregisterNonAppCommandReceiver() {
        LOG.debug("UnRegister NetworkMonitorCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppCommandReceiver.class);
        }
        // Releases vehicle connections
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
        }
    }

    /**
     * Handles a tool change notification.
     *
     * @param strTool the tool name
     */
    public void toolChangeNotification(String strTool) {
        // Only "G1908287" is acted on, compared without regard to case; a null strTool throws
        // NullPointerException here.
        if (strTool.compareToIgnoreCase("G1908287") == 0) {
            ToolboxManagerSingleton.getInstance().stopBatteryMonitor();
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker
                .invoke(new GetBatonOwner());
            // Any tool change to "G1908287" clears the released flag before the owner check.
            isToolReleased = false;
            // If "G1908287" already holds the baton, comms restart only when the
            // NETWORK_RESULTS_TAB tab is selected, and the method returns without the final debug
            // log.
            if ((batonOwner != null) && (batonOwner.getApplication() != null)
                && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1908287"))) {
                TabBar tabBar = NetworkApplicationView.getInstance().getTabBar();
                for (TabItem tabItem : tabBar.getTabItems()) {
                    if ((tabItem != null) && (tabItem.isSelected()) && (tabItem.getTabId().equals("NETWORK_RESULTS_TAB"))) {
                        startComms();
                    }
                }
                return;
            } else {
                ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

                // If the baton cannot be taken, the lock is marked free and nothing is restarted.
                if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                    applicationBatonListener.setLockFreeStatus(true);
                     return;
                } else {
                    // With a fake connection no comms session is opened; a paused restart is
                    // resumed by replaying START_ORDER then RESTART_ORDER on configDSP.
                    if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                        if (isRestartMode) {
                            configDSP.setMode(TestMode.START_ORDER);
                            configDSP.setMode(TestMode.RESTART_ORDER);
                        }

                        return;
                    }
                    // In a real connection the comms session is reopened and any paused restart is
                    // resumed.
                    startComms();
                }
            }
        }
        LOG.debug("Tool change notification received.");
    }

    /**
     * Start system and vehicle communications.
     */
    private void startComms() {
        // The session is opened before the orders are replayed, so the resumed run has vehicle
        // comms.
        startCommsSession();
        if (isRestartMode) {
            configDSP.setMode(TestMode.START_ORDER);
            configDSP.setMode(TestMode.RESTART_ORDER);
        }
    }

    /**
     * Handles a tool release resource notification.
     *
     * @param strTool the tool name
     */
    public void toolReleaseResourceNotification(String strTool) {
        // Ignored until performModeNetwork has created configDSP, that is, until a DSP run has
        // begun.
        if ((strTool.compareToIgnoreCase("G1908287") == 0) && (configDSP != null)) {
            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            applicationBatonListener.setLockFreeStatus(true);
            isToolReleased = true;

            // Code to handle release case
            if ((configDSP.getMode() == TestMode.RESTART_ORDER)) {
                configDSP.setMode(TestMode.PAUSE_ORDER);
                isRestartMode = true;
            } else {
                isRestartMode = false;
            }

            // Releases vehicle connections
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                configDSP.disconnectVehileComms();
                stopCommsSession();
            }

            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    /**
     * Pauses the DSP run only when the NETWORK_RESULTS_TAB tab is selected: it records whether a
     * restart was running, then sets PAUSE_ORDER whatever the mode was, and drops comms for a real
     * connection. Exceptions, including one from configDSP not existing yet, are logged and the
     * loop goes on. The lock is marked free whether or not the tab was selected.
     */
    public void stopServiceReq() {

        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        TabBar tabBar = NetworkApplicationView.getInstance().getTabBar();
        for (TabItem tabItem : tabBar.getTabItems()) {
            if ((tabItem != null) && (tabItem.isSelected()) && (tabItem.getTabId().equals("NETWORK_RESULTS_TAB"))) {

                try {
                    //For Non-scripting mode
                    isToolReleased = true;
                    isRestartMode = (configDSP.getMode() == TestMode.RESTART_ORDER);

                    // Sets the Application to PAUSE order.
                    configDSP.setMode(TestMode.PAUSE_ORDER);

                    // Releases vehicle connections
                    if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                        configDSP.disconnectVehileComms();
                        stopCommsSession();
                    }
                } catch (Exception e) {
                    LOG.error("Exception is", e);
                }

            }
        }

        applicationBatonListener.setLockFreeStatus(true);
    }

    /**
     * Register non-app release focus command receiver.
     */
    public void registerNonAppReleaseFocusCommandReceiver() {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    /**
     * Deregister non-app release focus command receiver.
     */
    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        // Releases vehicle connections
        if (!Common.checkFakeConnection()) {
            // Like the other deregister method, this ends the comms session for a real connection.
            stopCommsSession();
        }
    }

    /**
     * On start of an application check for baton ownership.
     *
     */
    public void startService() {
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
         BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
         // When "G1908287" already holds the baton at start, the tool change path runs at once;
         // for example, with the results tab selected comms are restarted.
         if ((batonOwner != null) && (batonOwner.getApplication() != null)
             && (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1908287"))) {
             toolChangeNotification("G1908287");
         }
    }

    /**
     * Used to determine if OTA Negative Response has occured.
     *
     * @return true if an OTA negative response has occured
     */
    public boolean hasOTANegResponse() {
        return otaNegResponse;
    }

    /**
     * Sets the OTA negative response flag.
     *
     * @param negRes value is set to negRes (boolean that is passed)
     */
    public void setOTANegResponse(boolean negRes) {
        otaNegResponse = negRes;
    }

} // End NetworkImpl
// End com.melbevan.fdt.application.network.NetworkImpl
