package com.melbevan.fdt.hmi.core.application;

import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.ApplicationScreenManager;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.resource.data.ResourceType;
import com.melbevan.otx.services.application.AbortFailedException;
import com.melbevan.otx.services.application.command.AbortApplication;
import com.melbevan.otx.services.application.command.CheckAnyApplicationActive;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetApplicationContext;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationContext;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.ui.command.ClearScreenHistory;
import com.melbevan.otx.services.user.command.ShowPopup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this class is to maintain list of applications and their launch configuration.
 * Features:
 *     1) Maintain list of application view, their configuration and controller.
 *     2) Maintain listeners for changes happening to the list.
 *     3) Start new application based on the launch configuration.
 */
public class HmiApplicationManager {
    private static final Logger LOG = LoggerFactory.getLogger(HmiApplicationManager.class);
    private static final String VALIDATION_CLIENT_APP = "FDT_VALIDATION_CLIENT_APP";

    private Vector<HmiApplicationManagerListener> listeners = new Vector<HmiApplicationManagerListener>();
    /**
     * Kept in the order applications were added. Lookups return the first match in that order.
     */
    private ArrayList<HmiApplication> hmiApplications = new ArrayList<HmiApplication>();
    private ClassLoader applicationClassLoader;
    private HmiApplicationHostHeader hmiApplicationHostHeader;
    private HmiApplicationHostFooter hmiApplicationHostFooter;
    private HmiApplicationHostStatusBar hmiApplicationHostStatusBar;
    private String user;
    private HmiVehicleInformation hmiVehicleInformation;
    private FeedbackPackets oFeedback = new FeedbackPackets();
    /**
     * Cleared when a complex tool closes. Nothing in this class sets it to true.
     */
    private boolean complexToolIsRunning = false;

    private Composite selectedParentTabView;
    private boolean isOtxAppLaunchedByValidationClient = false;
    private Composite previousTabView = null;
    private String previousTool = null;
    private String currentProcUid;
    /**
     * Read by the abort when it runs on its worker thread, so the value used is whatever was set
     * last before that moment.
     */
    private String otxPopupUserComment = "";

    public HmiApplicationManager(ClassLoader applicationClassLoader) {
        this.applicationClassLoader = applicationClassLoader;
    }

    public HmiApplicationHostHeader getHmiApplicationHostHeader() {
        return hmiApplicationHostHeader;
    }

    public void setHmiApplicationHostHeader(HmiApplicationHostHeader hmiApplicationHostHeader) {
        this.hmiApplicationHostHeader = hmiApplicationHostHeader;
    }

    public HmiApplicationHostFooter getHmiApplicationHostFooter() {
        return hmiApplicationHostFooter;
    }

    public void setHmiApplicationHostFooter(HmiApplicationHostFooter hmiApplicationHostFooter) {
        this.hmiApplicationHostFooter = hmiApplicationHostFooter;
    }

    public HmiApplicationHostStatusBar getHmiApplicationHostStatusBar() {
        return hmiApplicationHostStatusBar;
    }

    public void setHmiApplicationHostStatusBar(HmiApplicationHostStatusBar hmiApplicationHostStatusBar) {
        this.hmiApplicationHostStatusBar = hmiApplicationHostStatusBar;
    }

    /**
     * @return previous tab page.
     */
    public Composite getPreviousTabView() {
        return previousTabView;
    }

    /**
     * @param previousTabView sets Composite to tabbedPan view
     */
    public void setPreviousTabView(Composite previousTabView) {
        this.previousTabView = previousTabView;
    }

    /**
     * @return previous tool name.
     */
    public String getPreviousTool() {
        return previousTool;
    }

    /**
     * @param previousTool sets Previous tool name.
     */
    public void setPreviousTool(String previousTool) {
        this.previousTool = previousTool;
    }

    /**
     * Returns the VIN of the currently selected vehicle, or null if no vehicle information has been set.
     *
     * @return the current VIN
     */
    public String getVin() {
        String vin = null;
        if (hmiVehicleInformation != null) {
            vin = hmiVehicleInformation.getVin();
        }
        return vin;
    }

    /**
     * Returns the current User friendly description of the current vehicle (similar to the getVin method).
     *
     * @return the current vehicle description
     */
    public String getVehicleDescription() {
        String description = null;
        if (hmiVehicleInformation != null) {
            description = hmiVehicleInformation.getDescription();
        }
        return description;
    }

    /**
     * Updates active VIN information (Vehicle reference) for all applications in application host.
     */
    public synchronized void updateVehicleInformation() {
        // getSelectedVehicle must not return null while a footer is set, because its VIN and
        // description are read unguarded below.
        hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
        if (hmiApplicationHostFooter != null) {
            hmiApplicationHostFooter.updateVehicle(hmiVehicleInformation.getVin(), hmiVehicleInformation.getDescription());
        }
    }

    /**
     * to clear the vehicle header data menu applicationhost header
     */
    public void clearVehicleHeader() {
        if (hmiApplicationHostFooter != null) {
            // Only the footer is blanked. hmiVehicleInformation is kept, so getVin still returns
            // the last VIN.
            hmiApplicationHostFooter.updateVehicle("", "");
        }
    }

    /**
     * Returns the currently active user credentials.
     *
     * @return the set user credentials
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the credentials for the current user in the host application. Immediately updates the header on
     * the application host for visibility.
     *
     * @param user the user credentials to set
     */
    public void setUser(String user) {
        this.user = user;

        // The header may not be attached yet. The user is stored anyway and getUser returns it.
        if (hmiApplicationHostHeader != null) {
            hmiApplicationHostHeader.updateUser(user);
        }
    }

    /**
     * Attempts to start all of the applications in the list.
     *
     * @param list the collection of configurations of bundle applications to launch
     * @return true if each application was started false otherwise.
     */
    public boolean startApplications(List<HmiApplicationConfiguration> list) {
        boolean allStarted = true;
        LOG.info("HmiApplicationManager.startApplications: {} apps", list.size());
        for (HmiApplicationConfiguration configuration : list) {
            // Non-short-circuit &=, so every configuration is attempted even after one fails. An
            // empty list starts nothing and returns true.
            allStarted &= startApplication(configuration);
        }
        return allStarted;
    }

    /**
     * Attempts to start the application based on the configuration.
     * Always returns true.
     */
    public boolean startApplication(HmiApplicationConfiguration configuration) {
        HmiApplication application = null;

        // Check if an instance of this application has already been started. If so then don't start another instance.
        if (!configuration.isMultipleInstancesAllowed()) {
            application = findApplication(configuration.getApplicationId());
        }

        // Update Application Manager with HMI application
        if (application == null) {
            // The manager is set before the instance is listed, announced and started, so
            // listeners and start() see it wired to this manager.
            application = HmiApplicationFactory.createApplication(applicationClassLoader, configuration);
            application.setHmiApplicationManager(this);
            hmiApplications.add(application);
            notifyApplicationAdded(application);
            application.start();
        }

        // An existing instance is not restarted, but it can still be brought to the front here.
        if (configuration.isSelectedOnStart()) {
            notifyApplicationSwitched(application);
        }

        return true;
    }

    /**
     * Attempts to Start the application based on the configuration.
     * returns true on success, false if not.
     */
    public boolean startComplexApplication(ComplexToolApplication applicationBundle, String appTitle,
            String appIconName) {
        return startComplexApplication(applicationBundle, appTitle, appIconName, false);
    }

    /**
     * Attempts to Start the application based on the configuration.
     * returns true on success, false if not.
     */
    public boolean startComplexApplication(ComplexToolApplication applicationBundle, String appTitle,
            String appIconName, boolean isViewLaunchedFromOTX) {
        boolean result = false;
        HmiApplication application = null;
        boolean batonAcquired;

        final ToolApplicationBatonListener toolApplicationBatonListener
                = ToolApplicationBatonListener.getInstance(applicationBundle.getProcUid());
        AuthorLogUtil.createAuthorLogInfo(applicationBundle, "Baton has been acquired for application "
                + applicationBundle.getProcUid());
        toolApplicationBatonListener.setLockFreeStatus(true);

        // Only for this procUid is the baton taken before anything else. If that fails, no tab is
        // closed, nothing is loaded, and false is returned.
        if (applicationBundle.getProcUid().equals("G1823197")) {
            if (BatonManager.acquireApplicationBaton(applicationBundle, false, toolApplicationBatonListener)) {
                batonAcquired = true;
            } else {
                return false;
            }
        } else {
            batonAcquired = false;
        }

        FdtApplicationLauncher launcher = new FdtApplicationLauncher();
        FdtApplicationBootstrap bootstrap;
        HmiApplicationConfiguration configuration;

        // A running application whose id equals the title is closed before the new bundle is
        // loaded, so relaunching replaces the tab instead of reusing it.
        if (findApplication(appTitle) != null) {
            closeApplication(findApplication(appTitle));
        }

        // If the baton cannot be acquired here, nothing is loaded and false is returned.
        if (BatonManager.acquireApplicationBaton(applicationBundle, false, toolApplicationBatonListener)) {

            bootstrap = launcher.loadFdtComplexApplicationBundle(applicationBundle, appTitle);

            if (bootstrap != null) {
                configuration = bootstrap.getLaunchConfiguration();
                if (appIconName != null) {
                    configuration.setApplicationTabImage(appIconName);
                }
                // Check if an instance of this application has already been started. If so then don't start another
                // instance.
                if (!configuration.isMultipleInstancesAllowed()) {
                    application = findApplication(configuration.getApplicationId());
                }

                // Update Application Manager with HMI application
                HmiApplication applicationNullChecked = hmiApplicationNullCheck(applicationBundle,
                        isViewLaunchedFromOTX, bootstrap,
                        configuration, application);

                notifyApplicationSwitched(applicationNullChecked);
                // Tool start is reported only when the tab's bundle is a complex tool. A reused
                // instance found by id keeps whatever bundle it was given when it was created.
                if (applicationNullChecked.getBundleApplication() instanceof ComplexToolApplication) {
                    oFeedback.createEventFactory(applicationNullChecked.getBundleApplication());
                    oFeedback.startTool();
                }

                // Orchestrator complex tool -> same exclusive (OTX-like) mode as OTX tools.
                if (isOrchestratorComplexTool(applicationBundle)) {
                    LOG.info("GPREORCH orchestrator complex tool started ({}); enabling exclusive (OTX-like) mode.",
                        applicationBundle.getProcUid());
                    makeAppExclusive(applicationNullChecked);
                }

                result = true;
            } else {
                // couldn't find the bootstrap so this application isn't running, release the baton
                BatonManager.releaseApplicationBaton(applicationBundle);
            }
        }

        return result;
    }


    /**
     * hmi application null check while launching the application
     *
     * @param applicationBundle
     * @param isViewLaunchedFromOTX
     * @param bootstrap
     * @param configuration
     * @param application
     * @return HMI application
     */
    private HmiApplication hmiApplicationNullCheck(final ComplexToolApplication applicationBundle,
            boolean isViewLaunchedFromOTX, FdtApplicationBootstrap bootstrap,
            HmiApplicationConfiguration configuration, HmiApplication application) {
        HmiApplication applicationNullChecked;
        // An existing instance is returned untouched. Only a new instance gets the bundle, the
        // launched-from-OTX flag and the parent check.
        if (application == null) {
            applicationNullChecked = HmiApplicationFactory.createApplication(bootstrap);
            applicationNullChecked.setHmiApplicationManager(this);
            applicationNullChecked.setBundleApplication(applicationBundle);
            applicationNullChecked.setLaunchedFromEtis(isViewLaunchedFromOTX);

            ApplicationContext applicationContext = CommandHelper.getCommandInvoker().invoke(
                    new GetApplicationContext(applicationBundle.getProcUid()));
            // The configuration is attached only when the parent is a ModuleApplication. A null
            // context skips setConfiguration.
            if (null != applicationContext && applicationContext.getParent() instanceof ModuleApplication) {
                configuration.setSwitchToParentOTX(true);
                applicationNullChecked.setConfiguration(configuration);
            }

            // All wiring is done before the instance is listed, announced to listeners and
            // started.
            hmiApplications.add(applicationNullChecked);
            notifyApplicationAdded(applicationNullChecked);
            applicationNullChecked.start();
        } else {
            applicationNullChecked = application;
        }
        return applicationNullChecked;
    }

    /**
     * Attempts to Start the OTX application based on the configuration.
     * returns true on success, false if not.
     */
    public boolean startOtxApplication(Application applicationBundle, String appIconName) {
        boolean result = false;
        HmiApplication application = null;

        // Every path that returns after this acquisition without starting an instance releases the
        // baton again.
        if (BatonManager.acquireApplicationBaton(applicationBundle, true, null)) {

            FdtApplicationLauncher launcher = new FdtApplicationLauncher();
            FdtApplicationBootstrap bootstrap;
            HmiApplicationConfiguration configuration;

            bootstrap = launcher.findApplicationBootstrap("FDT_OTX_WEB_APP");

            if (bootstrap != null) {
                configuration = bootstrap.getLaunchConfiguration();
                // Also sets the tab image and title on the configuration. A non-null result means
                // an OTX web tab is already open and multiple instances are not allowed.
                application = applicationTabImageNullcheck(applicationBundle, appIconName, configuration);
                // An OTX application is already open, so another one cannot be started
                if (application != null) {
                    HmiApplicationManager.this.showlaunchErrorPopup();
                    BatonManager.releaseApplicationBaton(applicationBundle);
                    return false;
                }

                // Update Application Manager with HMI application
                application = HmiApplicationFactory.createApplication(bootstrap);
                application.setHmiApplicationManager(HmiApplicationManager.this);
                application.setBundleApplication(applicationBundle);
                hmiApplications.add(application);
                notifyApplicationAdded(application);
                application.start();

                notifyApplicationSwitched(application);
                result = true;
            }

            if (!result) {
                // Couldn't find the application bootstrap, release the baton
                BatonManager.releaseApplicationBaton(applicationBundle);
            }
        }

        return result;
    }

    /**
     * applicationTabImage not null check while launching the FDT application
     *
     * @param applicationBundle
     * @param appIconName
     * @param configuration
     * @return HMI application
     */
    private HmiApplication applicationTabImageNullcheck(final Application applicationBundle, String appIconName,
            HmiApplicationConfiguration configuration) {
        HmiApplication application = null;

        if (appIconName != null) {
            configuration.setApplicationTabImage(appIconName);
        }
        // A null bundle falls back to the untranslated title key instead of a translated title.
        if (applicationBundle != null) {
            configuration.setApplicationTranslatedTitle(applicationBundle.getTitle());
        } else {
            configuration.setApplicationTitle("otx.title");
        }
        // When multiple instances are allowed this always returns null, so the caller never treats
        // the launch as a duplicate.
        if (!configuration.isMultipleInstancesAllowed()) {
            application = findApplication(configuration.getApplicationId());
        }
        return application;
    }

    /**
     * Notify if no more OTX applications can be started since we have reached the
     * maximum allowed.
     */
    private void showlaunchErrorPopup() {
        try {
            // Only the first running OTX_APP that gets a popup is reported. With no running OTX
            // app, nothing is shown.
            final List<Application> runningApplications = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
            for (Application app : runningApplications) {
                if (app.getResourceType().equals(ResourceType.OTX_APP)) {
                    CommandInvoker cmdInvoker = ServiceManagerFactory.getInstance().getServiceManager()
                        .getService(CommandInvoker.class);
                    // A null invoker moves on to the next OTX app instead of stopping.
                    if (cmdInvoker != null) {
                        final String[] msg = new String[] {
                        		String.format(Translator.getMessage("otx.running.applications.limit.notification"), app.getTitle())
                        };
                        cmdInvoker.invoke(new ShowPopup("", msg, "fdt.ok", true));
                        break;
                    }
                }
            }
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
            // Lookup failures are only logged. The caller still releases the baton and returns
            // false.
            LOG.error("FDT application not found", e);
        }
    }

    /**
     * Starts up a built-in application based on the name of a bootstrap bundle.
     * Used to launch system host configured applications.
     *
     * @param appName the name of the bootstrap bundle
     * @return true if app started successfully
     */
    public boolean startBuiltinApplicationBootstrap(String appName) {
        boolean result = false;
        HmiApplication application = null;

        FdtApplicationLauncher launcher = new FdtApplicationLauncher();
        FdtApplicationBootstrap bootstrap;
        HmiApplicationConfiguration configuration;

        bootstrap = launcher.findApplicationBootstrap(appName);

        // Returns false only when no bootstrap of that name exists. A reused instance still counts
        // as success and is still switched to.
        if (bootstrap != null) {
            configuration = bootstrap.getLaunchConfiguration();
            // Check if an instance of this application has already been started. If so then don't start another
            // instance.
            if (!configuration.isMultipleInstancesAllowed()) {
                application = findApplication(configuration.getApplicationId());
            }

            // Update Application Manager with HMI application
            if (application == null) {
                application = HmiApplicationFactory.createApplication(bootstrap);
                application.setHmiApplicationManager(this);
                hmiApplications.add(application);
                notifyApplicationAdded(application);
                application.start();
            }

            notifyApplicationSwitched(application);
            result = true;
        }

        return result;
    }

    /**
     * Attempts to close one or more applications and notify listeners.
     *
     * @param application context application used for closing cases like "me", "closeFrame"
     * @return true if the applications were successfully closed false other wise
     */
    public boolean closeApplications(HmiApplication application, HmiApplicationTarget target) {
        boolean result = true;

        // Add applications to close list depending on all parameter.
        ArrayList<HmiApplication> applicationsToClose = new ArrayList<HmiApplication>();
        switch (target) {
        case THIS:
        	// Added even if it is not managed here. closeApplication then returns false from the
        	// remove.
        	applicationsToClose.add(application);
        	break;
        case OTHERS:
            for (HmiApplication a : hmiApplications) {
                if (a != application) {
                	applicationsToClose.add(a);
                }
            }
            break;
        case ALL:
        	applicationsToClose.addAll(hmiApplications);
        	break;
        case WITH_ID:
            // A null target id matches nothing, so nothing is closed and the result is true.
            String targetApplicationId = target.getTargetApplicationId();
            if (targetApplicationId != null) {
                for (HmiApplication a : hmiApplications) {
                    String applicationId = a.getConfiguration().getApplicationId();
                    if (applicationId != null && applicationId.equals(targetApplicationId)) {
                    	applicationsToClose.add(a);
                    }
                }
            }
            break;
        default:
            // Unknown targets close nothing and return false.
            result = false;
            break;
        }

        if (result) {
            // Reversed so the most recently added applications are closed first.
            Collections.reverse(applicationsToClose);
            result = closeApplications(applicationsToClose);
        }

        return result;
    }

    /**
     * This method is used to get the application running count.
     *
     * @return application running count
     */
    public int getAppRunningCount() {
        return hmiApplications.size();
    }

    /**
     * This method attempts to close the entire list of applications passed in.
     * Boolean value returned back indicating the success or failure of closing the entire application list.
     *
     * @param applicationList the set of applications to close
     * @return true if successful false if application does not have identifier, or failed close API
     */
    public boolean closeApplications(List<HmiApplication> applicationList) {
        boolean result = true;
        for (HmiApplication application : applicationList) {
            // Non-short-circuit &=, so every application is closed even after one fails.
            result &= closeApplication(application);
        }
        return result;
    }

    /**
     * Attempts to close one application and notify listeners.
     * Returns true in success, false if not.
     * true if the application was closed, false if application does not have identifier, or failed close API
     */
    public boolean closeApplication(HmiApplication application) {
        boolean res = true;
        final Application applicationBundle = application.getBundleApplication();
        try {
            // Bundle cleanup runs before listeners hear of the removal.
            if (applicationBundle instanceof ComplexToolApplication) {
                closingComplexToolApplication(applicationBundle);
            } else {
                closingNonComplexToolApplication(applicationBundle);
            }
            // Must run before setLaunchedFromEtis(false), because the removed event takes its
            // launched-from-ETIS flag from the application here.
            notifyApplicationRemoved(application);
            application.end();
            application.setLaunchedFromEtis(false);
            // False when the application was not in the list. Even then it has been ended and
            // listeners have been told.
            res = hmiApplications.remove(application);
        } catch (Exception ex) {
            LOG.error("Error while closing application", ex);
            res = false;
        }
        return res;
    }

    /**
     * Closing complex tool applications.
     *
     * @param applicationBundle
     */
    private void closingComplexToolApplication(Application applicationBundle) {
        try {
            // Release the orchestrator complex tool's exclusive (OTX-like) mode.
            if (isOrchestratorComplexTool(applicationBundle)) {
                LOG.info("GPREORCH orchestrator complex tool closing ({}); removing exclusive (OTX-like) mode.",
                    applicationBundle.getProcUid());
                removeAppExclusive();
            }
            final ToolApplicationBatonListener toolApplicationBatonListener
                = ToolApplicationBatonListener.getInstance(applicationBundle.getProcUid());
            toolApplicationBatonListener.setLockFreeStatus(true);
            LOG.info("Releasing baton for complex tool...");
            AuthorLogUtil.createAuthorLogInfo(applicationBundle, "Baton has been released for application "
                    + applicationBundle.getProcUid());
            BatonManager.releaseApplicationBaton(applicationBundle);
            setComplexToolIsRunning(false);
            oFeedback.createEventFactory(applicationBundle);
            oFeedback.stopTool();
            // Its tab closed, the tool no longer counts as running (Read VIN asks).
            CommandHelper.getCommandInvoker().invoke(new AbortApplication(applicationBundle));
            LOG.info("Complex tool application closed successfully.");
        } catch (Exception e) {
            LOG.error("Error while closing complex tool application", e);
        }
    }

    /**
     * Closing non complex tool applications.
     *
     * @param applicationBundle
     */
    private void closingNonComplexToolApplication(Application applicationBundle) {

        // A null bundle skips clearing the screen history, releasing the baton and the abort. The
        // caller still removes the tab.
        if (applicationBundle != null) {
            CommandHelper.getCommandInvoker().invoke(new ClearScreenHistory());
            LOG.info("Releasing Baton For Non-Complex Tool Application...");
            // The baton is released before the abort is even scheduled, so another application can
            // take it while the abort is still pending.
            BatonManager.releaseApplicationBaton(applicationBundle);
            // The abort runs later. The runnable blocks the thread that runs it for up to 5
            // seconds on the abort and up to 5 more on executor shutdown, so about 10 seconds at
            // most.
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<?> future = executor.submit(() -> abortingOTXApplication(applicationBundle));
                    waitForTaskCompletion(future, executor);
                }
            });
        }
    }

    /**
     * Waiting for task completion.
     *
     * @param future,executor
     */
    private void waitForTaskCompletion(Future<?> future, ExecutorService executor) {
        try {
            future.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LOG.error("AbortApplication took too long and was timed out. Terminating...");
            // cancel(true) interrupts the abort thread. Whether the abort actually stops depends
            // on it responding to the interrupt.
            future.cancel(true);
        } catch (Exception e) {
            LOG.error("Unexpected error during AbortApplication execution", e);
        } finally {
            // The executor is shut down on every path, including success.
            shutdownExecutor(executor);
        }
    }

    /**
     * Shutting down the executor
     * @param executor
     */
    private void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();
        try {
            // Waits up to 5 more seconds after the task wait before forcing termination.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                LOG.warn("Executor did not terminate in the specified time. Forcing shutdown...");
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOG.error("Executor termination interrupted", e);
            executor.shutdownNow();
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Aborting OTX applications
     * @param applicationBundle
     */
    private void abortingOTXApplication(Application applicationBundle) {
        LOG.info("Closing application: {}", applicationBundle);

        boolean hasRunningApplications = CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
        boolean isAnyApplicationActive = CommandHelper.getCommandInvoker().invoke(new CheckAnyApplicationActive());

        // The abort is sent only if either check reports something running. Otherwise nothing is
        // sent.
        if (hasRunningApplications || isAnyApplicationActive) {
            try {
                LOG.info("Attempting to abort application...");
                CommandHelper.getCommandInvoker()
                        .invoke(new AbortApplication(applicationBundle, otxPopupUserComment));
                LOG.info("Application aborted successfully.");
            } catch (AbortFailedException ex) {
                LOG.error("Failed to abort application", ex);
            } catch (Exception ex) {
                LOG.error("Unexpected error during AbortApplication", ex);
            }
        }
    }

    /**
     * Adds the application manager listener to list of listeners.
     */
    public void addApplicationManagerListener(HmiApplicationManagerListener listener) {
        listeners.addElement(listener);
        // Re-sorted on every add so each notify loop reaches listeners in priority order. Removal
        // needs no re-sort because it keeps the remaining order. A listener added twice is
        // notified twice, and each removeElement call drops one occurrence.
        Collections.sort(listeners, HmiApplicationManagerListener.PRIORITY_COMPARATOR);
    }

    /**
     * Removes the application manager listener from list of listeners.
     */
    public void removeApplicationManagerListener(HmiApplicationManagerListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Searches for the application by looking in all manged view if ID matches.
     */
    public HmiApplication findApplication(String applicationId) {
        HmiApplication result = null;
        for (HmiApplication application : hmiApplications) {
            // Applications with a null id are never found, and a null argument matches nothing.
            // The first match in add order wins.
            String currentApplicationId = application.getConfiguration().getApplicationId();
            if (currentApplicationId != null && currentApplicationId.equals(applicationId)) {
                result = application;
                break;
            }
        }
        return result;
    }

    /**
     * Notify listeners that an application has added to application list.
     */
    private void notifyApplicationAdded(HmiApplication application) {
        HmiApplicationManagerEvent event = new HmiApplicationManagerEvent(this, application);
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationAdded(event);
        }
    }

    /**
     * Notifies listeners that an application has removed from application list.
     */
    private void notifyApplicationRemoved(HmiApplication application) {
        HmiApplicationManagerEvent event;
        // Applications launched from ETIS get the flagged form of the event. closeApplication
        // clears the flag only after this call.
        if (application.isLaunchedFromEtis()) {
            event = new HmiApplicationManagerEvent(this, application, true);
        } else {
            event = new HmiApplicationManagerEvent(this, application);
        }
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationRemoved(event);
        }
    }

    /**
     * Notifies listeners that an application has switched from on application to another.
     */
    private void notifyApplicationSwitched(HmiApplication application) {
        HmiApplicationManagerEvent event = new HmiApplicationManagerEvent(this, application);
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationSwitched(event);
        }
    }

    /**
     * Switches the tab that shows the application on given parameters.
     *
     * @param application
     *            the application to display
     */
    public void switchApplication(HmiApplication application) {
        notifyApplicationSwitched(application);
    }

    /**
     * Returns true if the validation client app is running false otherwise.
     */
    public boolean isValidationClientRunning() {
        return findApplication(VALIDATION_CLIENT_APP) != null;
    }

    /**
     * Evaluate whether it is possible to close all applications contained in the view.
     *
     * Method returns true if successful false (otherwise).
     * List of blocking applications is returned in the blockerList.
     */
    public boolean queryCloseAll(List<HmiApplication> blockerList, Application exceptApplication) {

        boolean result = true;

        if (blockerList != null) {
            // Cleared so the list holds only this call's blockers.
            blockerList.clear();
        }

        // Every application is asked, with no early exit, so all blockers are collected.
        for (HmiApplication application : hmiApplications) {
            if (!application.queryClose()) {
                if (blockerList != null) {
                    blockerList.add(application);
                }
                result = false;
            }
        }

        // Running OTX apps are checked only when no HMI application blocked. exceptApplication is
        // left out of that check.
        if (result && blockerList != null) {
            // If applications fine but OTX running then return always false
            List<HmiApplication> activeBundles = getActiveBundleApps(exceptApplication);
            blockerList.addAll(activeBundles);
            result = blockerList.isEmpty();
        }

        return result;
    }

    /**
     * Wraps each running OTX_APP except exceptApplication as a blocker. A null exceptApplication
     * excludes nothing.
     */
    private List<HmiApplication> getActiveBundleApps(Application exceptApplication) {
        List<Application> bundleApps
            = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        List<HmiApplication> openBundleApps = new ArrayList<HmiApplication>(bundleApps.size());

        for (Application app : bundleApps) {
            if (!app.equals(exceptApplication)) {
                if (app.getResourceType().equals(ResourceType.OTX_APP)) {
                    openBundleApps.add(new OtxBundleApplication(app));
                }
            }
        }
        return openBundleApps;
    }

    /**
     * Sets application exclusive in the view.
     *
     * @param application the application to make exclusive
     */

    public void makeAppExclusive(HmiApplication application) {
        // Listeners are told before the application itself. An application not in the list reaches
        // only the listeners.
        notifyMakeApplicationExclusive(application);
        for (HmiApplication currentApplication : hmiApplications) {
            if (currentApplication == application) {
                currentApplication.makeExclusive();
            }
        }
    }

    /**
     * Notify that  makes application exclusive.
     *
     * @param application the application to make exclusive
     */
    private void notifyMakeApplicationExclusive(HmiApplication application) {
        HmiApplicationManagerEvent event = new HmiApplicationManagerEvent(this, application);
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationMakeExclusive(event);
        }
    }

    /**
     * Remove exclusive access all applications in the view.
     */

    public void removeAppExclusive() {
        notifyRemoveApplicationExclusive();
        // Clears every managed application, not just the one that was made exclusive.
        for (HmiApplication currentApplication : hmiApplications) {
            currentApplication.removeExclusive();
        }
    }

    /**
     *  Remove exclusive access application in the view.
     */
    private void notifyRemoveApplicationExclusive() {
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationRemoveExclusive();
        }
    }

    /**
     * true if the given application is a complex tool whose function type is the
     * "orchestrator" type. Orchestrator complex tools follow the same exclusive (OTX-like)
     * launch/close path as OTX tools.
     */
    private boolean isOrchestratorComplexTool(Application applicationBundle) {
        // Also false for a null bundle.
        if (!(applicationBundle instanceof ComplexToolApplication)) {
            return false;
        }
        return applicationBundle.getFunctionType() == OTXFunctionType.ORCHESTRATOR;
    }

    /**
     * Enables application selection.
     */
    public void enableApplicationSelection(HmiApplication application) {
        HmiApplicationManagerEvent event = new HmiApplicationManagerEvent(this, application);
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationEnableSelection(event);
        }
    }

    /**
     * Disables application selection.
     */
    public void disableApplicationSelection(HmiApplication application) {
        HmiApplicationManagerEvent event = new HmiApplicationManagerEvent(this, application);
        for (HmiApplicationManagerListener listener : listeners) {
            listener.applicationDisableSelection(event);
        }
    }

    /**
     * Sets if a complex tool is running.
     *
     * @param isRunning
     */
    public void setComplexToolIsRunning(boolean isRunning) {
        this.complexToolIsRunning = isRunning;
    }

    /**
     * Returns status of complex tool.
     *
     * @return true if complex tool is running false otherwise.
     */
    public boolean isComplexToolRunning() {
        return complexToolIsRunning;
    }

    public void setOtxPopupUserComment(String otxPopupUserComment) {
        this.otxPopupUserComment = otxPopupUserComment;
    }

    /**
     * to set focus on particular tab
     *
     * @param selectedparentTabView
     */
    public void setFocusOnSelectedTab(Composite selectedparentTabView) {
        // Other composite types are ignored. Every selected tab sets the active screen and then
        // takes focus.
        if (selectedparentTabView instanceof TabbedSwtApplicationView) {
            for (TabItem tabItem : ((TabbedSwtApplicationView) selectedparentTabView).getTabBar().getTabItems()) {
                if (tabItem.isSelected()) {
                        setCurrentActiveScreen(tabItem.getTabId());
                        setFocus(tabItem);
                }
            }
        }
    }

    /**
     * Sets the active screen of the current procUid.
     *
     * @param screenName
     */
    private void setCurrentActiveScreen(String screenName) {

        // Skipped until setCurrentApplicationProcId has given a non-empty procUid, or when the tab
        // id is null.
        if (currentProcUid != null && !currentProcUid.isEmpty() && screenName != null) {
            try {
                final ScreenManagerService screenManagerService = UIPlugin.getDefault().getScreenManagerService();
                // Only an ApplicationScreenManager records the active screen. Other
                // implementations are left alone.
                if (screenManagerService instanceof ApplicationScreenManager) {
                    final ApplicationScreenManager appScreenManager = (ApplicationScreenManager)screenManagerService;
                    appScreenManager.setActiveScreen(currentProcUid, screenName);
                    LOG.debug("Setting current active screen and procUid: {} --> {}", currentProcUid, screenName);
                }
            } catch (ServiceNotAvailableException e) {
                LOG.error("Screen manager is not available", e);
            }
        }
    }

    /**
     * to set focus on particular tab
     *
     * @param tabItem
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    private void setFocus(TabItem tabItem) {
        // Web tabs focus their browser widget rather than the pane.
        if (tabItem.getView() instanceof WebApplicationTabPaneView) {
            WebApplicationTabPaneView browserView = (WebApplicationTabPaneView) tabItem.getView();
            if(browserView != null && browserView.getBrowser() != null) {
                browserView.getBrowser().setFocus();
            }
        } else {
            if(tabItem.getView() != null)
                tabItem.getView().setFocus();
        }
    }

    /**
     * refresh vehicle info screens
     *
     * @param selectedparentTabView
     */
    public void refreshVehicleInfoScreen(Composite selectedparentTabView) {
        // Refreshes once per selected tab. Other view types are ignored.
        if (selectedparentTabView instanceof TabbedSwtApplicationView) {
            TabbedSwtApplicationView tabbedSwtApplicationView = (TabbedSwtApplicationView) selectedparentTabView;
            for (TabItem tabItem : tabbedSwtApplicationView.getTabBar().getTabItems()) {
                if (tabItem.isSelected()) {
                    tabbedSwtApplicationView.refreshVehicleInfoScreen();
                }
            }
        }
    }

    /**
     * refresh vehicle info screen
     *
     * @param selectedparentTabView
     */
    public void refreshLastSelectedVehiclesTableList(Composite selectedparentTabView) {
        if (selectedparentTabView instanceof TabbedSwtApplicationView) {
            TabbedSwtApplicationView tabbedSwtApplicationView = (TabbedSwtApplicationView) selectedparentTabView;
            for (TabItem tabItem : tabbedSwtApplicationView.getTabBar().getTabItems()) {
                if (tabItem.isSelected()) {
                    tabbedSwtApplicationView.refreshLastSelectedVehiclesTableList();
                }
            }
        }
    }

    /**
     * Sets the selected parent tabview.
     *
     * @param selectedParentTabView
     */
    public void setSelectedParentTabView(Composite selectedParentTabView) {
        this.selectedParentTabView = selectedParentTabView;
    }

    /**
     * Gets the selected parent tabview.
     *
     * @return selectedParentTabView
     */
    public Composite getSelectedParentTabView() {
        return this.selectedParentTabView;
    }

    /**
     * Gets the application whose view is the selected parent tab view.
     *
     * @return the selected application, or null
     */
    public HmiApplication parseHmiApp() {

        HmiApplication selectedApp = null;
        // Identity comparison: the first application whose view is the selected tab view wins,
        // otherwise null.
        for (HmiApplication currentApp : this.hmiApplications) {
            HmiApplicationView hmiApplicationView = currentApp.getHmiApplicationView();

            if (hmiApplicationView == this.selectedParentTabView) {
                selectedApp = currentApp;
                break;
            }
        }
        return selectedApp;
    }

    /**
     * Prints the selected screen.
     */
    public void print() {
        for (HmiApplication currentApp : this.hmiApplications) {
            HmiApplicationView hmiApplicationView = currentApp.getHmiApplicationView();
            String applicationId = currentApp.getConfiguration().getApplicationId();
            // Only the first application whose view is the selected tab view is printed.
            if (hmiApplicationView == selectedParentTabView) {
                printSelectedTab(applicationId, hmiApplicationView);
                break;
            }
        }
    }

    /**
     * Prints each selected tab of a tabbed view by its tab id. Other view types print nothing.
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    private void printSelectedTab(String applicationId, Composite hmiApplicationView) {
        if (hmiApplicationView instanceof TabbedSwtApplicationView) {
            TabbedSwtApplicationView currentAppViewObject = (TabbedSwtApplicationView) hmiApplicationView;
            for (TabItem tabItem : currentAppViewObject.getTabBar().getTabItems()) {
                if (tabItem.isSelected()) {
                    currentAppViewObject.printScreen(tabItem.getTabId());
                }
            }
        }
    }

    /**
     * respond the connectivity mode to each active application.
     *
     * @param connectivityMode
     */
    public void broadcastConnectivityModeChanged(ConnectivityMode connectivityMode) {
        // Each managed application is notified in add order.
        for (HmiApplication app : hmiApplications) {
            app.onConnectivityModeChanged(connectivityMode);
        }
    }

    /**
     * closes the application frame based on condition
     */
    public void closeHostFrame() {
        for (HmiApplicationManagerListener listener : listeners) {
            listener.closeHostFrame();
        }
    }

    /**
     * This method is used to check OTX application is launched from VALIDATION CLIENT
     *
     * @return true OTX application launched from validation client
     *         false OTX application not launched from validation client
     */
    public boolean isOtxAppLaunchedByValidationClient() {
        return isOtxAppLaunchedByValidationClient;
    }

    /**
     * This method is used to set OTX application launched validation client.
     */
    public void setOtxLaunchedByValidationClient(boolean isOtxLaunchedByValiClient) {
        this.isOtxAppLaunchedByValidationClient = isOtxLaunchedByValiClient;
    }

    /**
     * This method checks if any SWT application is running.
     *
     * @return true if any SWT application is running, false otherwise.
     */
    public boolean isSwtApplicationRunning() {
        for (HmiApplication app : hmiApplications) {
            if (app instanceof SwtApplication) {
                // Only a running flag equal to TRUE counts.
                if (Boolean.TRUE.equals(((SwtApplication) app).isRunning())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the current active procUid
     *
     * @param currentProcUid current active procUid
     */
    public void setCurrentApplicationProcId(String currentProcUid) {
        // Read by setCurrentActiveScreen. While this is null or empty, active-screen tracking is
        // skipped.
        this.currentProcUid = currentProcUid;
    }

}
