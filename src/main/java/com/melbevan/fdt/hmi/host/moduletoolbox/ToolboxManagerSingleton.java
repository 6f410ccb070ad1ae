/*
 * Tracks the download and run status of each toolbox tool, starts and stops tool applications,
 * runs tool downloads on a pool of five threads, and runs the refresh network test that reloads
 * toolbox data for the connected vehicle. Framework push notifications and HMI application manager
 * callbacks set tool statuses. Until onPrimaryToolboxViewReady runs, these statuses are buffered
 * by proc UID; after that they go straight to the tools and are sent to registered
 * ToolboxManagerListeners as ToolboxManagerEvents. getInstance lazily creates the one instance and
 * registers it for application notifications. onPrimaryToolboxViewStarted or
 * provideHmiApplicationManager must supply the HMI application manager before runTool, stopTool or
 * refreshNetworkTest, which use it without a null check. Connectivity and login checks gate runs
 * and downloads, and popups run through DisplayUtils.syncExec, which passes its results back
 * through instance fields.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.diagnostics.model.OTXApplicationType;
import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;
import com.melbevan.fdrs.comms.rnd.resource.api.ResourceException;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.ApplicationHostStatusBar;
import com.melbevan.fdt.hmi.host.HostUtils;
import com.melbevan.fdt.hmi.host.LoginPopup;
import com.melbevan.fdt.hmi.host.LoginRun;
import com.melbevan.fdt.hmi.host.LoginUIType;
import com.melbevan.fdt.hmi.host.OfflineModePopup;
import com.melbevan.fdt.hmi.host.PATSLoginPopup;
import com.melbevan.fdt.hmi.host.appexitmessenger.AppExitMessenger;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.networktest.NetworkTest;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.popups.DataIssuePopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.api.complextool.command.GetModulesForComplexTool;
import com.melbevan.otx.api.complextool.command.ResetComplexToolCache;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.command.AbortApplicationDownload;
import com.melbevan.otx.services.application.command.GetApplicationClient;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.command.ReleaseApplicationBaton;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.application.notification.ApplicationNotification;
import com.melbevan.otx.services.authentication.PATSCredentials;
import com.melbevan.otx.services.authentication.PATSCredentialsReason;
import com.melbevan.otx.services.authentication.PATSLoginService;
import com.melbevan.otx.services.deviceconnection.command.PauseBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.command.ResumeBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.GetWiFiSignalBars;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.command.GetUserType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling events related to the main toolbox application.
 */
public class ToolboxManagerSingleton implements HmiApplicationManagerListener, ToolDownloaderListener,
                                                PATSLoginService, LoginUIType {
    private static final Logger LOG = LoggerFactory.getLogger(ToolboxManagerSingleton.class);

    /**
     * Holds the one instance created by getInstance. Nothing in this class resets it, so the
     * notification registration done at creation happens once.
     */
    private static ToolboxManagerSingleton instance = null;

    /**
     * Receivers of every ToolboxManagerEvent built by refreshToolEntry, reloadTools, updateScreen
     * and the other notify helpers. Being a plain list, it keeps a listener twice if it is added
     * twice.
     */
    private final List<ToolboxManagerListener> listeners = new ArrayList<>();

    /**
     * Set by onPrimaryToolboxViewStarted or provideHmiApplicationManager. runTool, stopTool,
     * refreshNetworkTest and showLoginPopup dereference it directly, while closeBusyScreen checks
     * it for null first.
     */
    private HmiApplicationManager hmiApplicationManager;
    /**
     * Compared by reference in applicationAdded and refreshApplication, so the toolbox's own
     * application never changes a tool's status.
     */
    private HmiApplication hmiPrimaryToolboxApplication;

    /**
     * Handle of the busy screen last shown by showBusyScreen; each show overwrites it.
     * viewCMDTCDataIssuePopUp nulls it after closing, and closeBusyScreen then skips it.
     */
    private BusyScreenData busyScreenData;
    /**
     * Downloaders started by downloadTool and refreshDownload. toolDownloadCompleted removes each
     * one again, matching it by the event source.
     */
    private List<ToolDownloader> toolDownloaders = new ArrayList<>();

    private static final String DATA_ISSUE_MNEMONIC = "fdt.dataIssue";
    private static final String APP_ISSUE_MNEMONIC = "fdt.appDataIssue";
    private static final String ONLINE_REQUIRED_MNEMONIC = "fdt.onlineRequired";
    private static final String UNABLE_TO_INVOKE_COMMAND = "Unable to invoke command. ";

    /**
     * At most five downloaders run at once; further submissions wait in the executor's queue.
     */
    private final ExecutorService toolDownloaderPool = Executors.newFixedThreadPool(5);

    /**
     * Read and written only under this object's lock, by updateToolStatus,
     * onPrimaryToolboxViewReady and onPrimaryToolboxViewEnded.
     */
    private boolean primaryToolboxReady;
    /**
     * Statuses that arrive before the view is ready, keyed by proc UID. A later status for the
     * same proc UID overwrites an earlier one, so only the last one is applied.
     */
    private Map<String,Tool.ToolStatus> toolInitialStatus = new HashMap<>();

    /**
     * refreshModuleScreen uses only its null check. The first call takes the old counts from
     * ToolboxUtils.getNodedtcMapAfterNT, and later calls take them from
     * ToolboxUtils.getOldDTCList.
     */
    private DTCList oldDtcList = null;

    /**
     * When true, a complex tool with non-empty data issue nodes gets the retry popup of
     * viewCMDTCDataIssuePopUp instead of the generic data issue popup.
     */
    private boolean viewCMDTCs = false;
    /**
     * Carries the popup result out of the syncExec runnable in promptForCredentials to its caller.
     */
    private PATSCredentials patsCredentials;

    private boolean cancelInVinMismatch;
    /**
     * Set by refreshNetworkTestThreadProc after each network test by comparing the VIN before and
     * after the test, ignoring case.
     */
    private boolean vinChanged = false;
    /**
     * Set together with connectedVin by setCurrentVinMismatch.
     */
    private boolean currentVinMismatch = false;
    private String connectedVin;
    private String selectedVin;

    /**
     * Backs showExitMessage and removeExitMessage. An APPLICATION_STOPPED notification removes the
     * stopped application's message.
     */
    private AppExitMessenger appExitMessenger = new AppExitMessenger();

    /**
     * True only while refreshToolboxThreadProc is loading toolbox information. applicationRemoved
     * defers its status update during this window.
     */
    private boolean isUpdatingToolbox = false;

    /**
     * The last application removed while isUpdatingToolbox was set. If several are removed in that
     * window, only the last one is kept and refreshed after the reload.
     */
    private HmiApplication updateStatusToDownloadApplication = null;

    /**
     * Replaced as a whole by setNotRespondedModulesList, and emptied by refreshNetworkTest before
     * each network test.
     */
    private List<Integer> notRespondedModulesList = new ArrayList<>();

    /**
     * Written inside syncExec runnables so that the result from the UI thread can be returned by
     * handleReLogin and viewCMDTCDataIssuePopUp.
     */
    private boolean contTologin;
    private boolean proccedToTool;
    /**
     * Set true by refreshDownload when a refresh not started from the toolbox ends with a null
     * future result. The retry thread in showCMDTCDataIssuePopUp resets it to false when it shows
     * the popup again.
     */
    private boolean refreshDataDownloaded=false;
    /**
     * Created fresh by each openADFSpopup call and returned by getLoginService. It stays null
     * until the first ADFS popup.
     */
    private LoginService loginService;
    private boolean clearDtc=false;
    /**
     * refreshDownload stores its argument here first thing. getRefreshStatus and setRefreshStatus
     * read and replace the same value.
     */
    private boolean isRefreshCalledFromToolbox = false;
    /**
     * Set by handleModuleApplicationStart before the data issue dialog is shown.
     * showDataIssueDialog reads it to add the flash message.
     */
    private boolean isFlashAction;
    private static final String APP_ISSUE_FLASH_MNEMONIC = "fdt.appDataFlashIssue";

    /**
     * Built on the first refreshNetworkTest and reused afterwards. Its proc UID names the baton
     * holder and the baton listener.
     */
    private Application javaNetworkTestApp = null;

    /**
     * While true, refreshModuleScreen makes no screen update. reloadTools passes it to listeners,
     * and each network test reload resets it to false.
     */
    private boolean hasOTANegResponse = false;
    /**
     * The application of the tool most recently passed to runTool. stopBatteryMonitor checks its
     * proc UID.
     */
    private Application app = null;
    /**
     * Cached by updateVdrStatus and returned by getLastVdrState until the next update.
     */
    private String lastVdrState = null;


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ToolboxManagerSingleton() {
    }

    /**
     * Static accessor for singleton class.
     * @return reference to ToolboxManagerSingleton
     */
    public static synchronized ToolboxManagerSingleton getInstance() {
        // Creation and registration run under the class lock, so concurrent first calls create and
        // register just one instance.
        if (instance == null) {
            instance = new ToolboxManagerSingleton();
            instance.registerForNotifications();
        }
        return instance;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Gets the busy screen data.
     * @return the busyScreenData
     */
    public BusyScreenData getBusyScreenData() {
        return busyScreenData;
    }

    /**
     * Sets the busy screen data.
     * @param busyScreenData the busyScreenData to set
     */
    public void setBusyScreenData(BusyScreenData busyScreenData) {
        this.busyScreenData = busyScreenData;
    }

    /**
     * Adds listener to list of listeners for Toolbox manager events.
     *
     * @param listener
     */
    public void addToolboxManagerListener(ToolboxManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener from the list of listeners for Toolbox manager events.
     *
     * @param listener
     */
    public void removeToolboxManagerListener(ToolboxManagerListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    public void onPrimaryToolboxViewStarted(HmiApplicationManager hmiApplicationManager,
                                            HmiApplication hmiPrimaryToolboxApplication) {

        // The fields are set before the listener is added below, so applicationAdded callbacks can
        // already compare against hmiPrimaryToolboxApplication.
        this.hmiApplicationManager = hmiApplicationManager;
        this.hmiPrimaryToolboxApplication = hmiPrimaryToolboxApplication;

        // Makes this object the PATSLoginService receiver of the command invoker, which is how
        // promptForCredentials is reached.
        registerCommandReceiver();

        hmiApplicationManager.addApplicationManagerListener(this);

        // Loads toolbox information from saved preferences and reloads toolbox data. Reload
        // failures are only logged.
        loadToolbox(true);
    }

    public void provideHmiApplicationManager(HmiApplicationManager hmiApplicationManager) {
        // Sets only the manager. It does not register as a listener or as the command receiver.
        this.hmiApplicationManager = hmiApplicationManager;
    }

    public synchronized void onPrimaryToolboxViewReady() {
        // Applies each status buffered by updateToolStatus while the view was not ready. Statuses
        // whose proc UID no longer maps to a tool are dropped by the clear below.
        for (Entry<String, Tool.ToolStatus> entry : toolInitialStatus.entrySet()) {
            Tool tool = ToolboxUtils.getToolfromProcUid(entry.getKey());
            if (tool != null) {
                tool.setToolStatus(entry.getValue());
            }
        }
        toolInitialStatus.clear();

        // Set under the same lock as updateToolStatus, so no status can arrive between the replay
        // and the flag; later statuses go straight to the tools.
        primaryToolboxReady = true;
    }

    public void onPrimaryToolboxViewEnded() {
        // Stops application add and remove callbacks before the favorites are saved and the PATS
        // receiver is released.
        hmiApplicationManager.removeApplicationManagerListener(this);

        saveToolboxInformation();

        deregisterCommandReceiver();

        // Once this is false, updateToolStatus buffers statuses in toolInitialStatus again until
        // the next ready call.
        synchronized (this) {
            primaryToolboxReady = false;
        }
    }

    private void registerForNotifications() {
        try {
            // Each APPLICATION push notification is sent to handleFrameworkNotifications. If
            // registration fails, the error is logged and the instance gets no framework status
            // updates.
            UUID observerId = CommandHelper.getCommandInvoker().invoke(
                    new RegisterPushNotificationListener(
                            PushNotificationType.APPLICATION,
                            new PushNotificationListener<ApplicationNotification>() {
                                @Override
                                public void notify(ApplicationNotification notification) {
                                    handleFrameworkNotifications(notification);
                                }
                            }
                    )
            );
        } catch (NotifierException notifierException) {
            LOG.error("Error RegisterPushNotificationListener  ", notifierException);
        }
    }

    /**
     * Listens to application download related notifications.
     *
     * @param notification
     */
    private void handleFrameworkNotifications(ApplicationNotification notification) {

        // The proc UID links the notification to a Tool through ToolboxUtils.getToolfromProcUid.
        final String procUid = notification.getApplication().getProcUid();

        switch (notification.getEventType()) {
            // Both started and queued downloads show as DOWNLOADING.
            case APPLICATION_DOWNLOAD_STARTED:
            case APPLICATION_DOWNLOAD_QUEUED:
                updateToolStatus(procUid, Tool.ToolStatus.DOWNLOADING);
                break;

            case APPLICATION_STOPPED:
                // Clears any exit message of the stopped application before deciding whether to
                // refresh.
                removeExitMessage(procUid);

                // A refresh reruns the full toolbox reload on a new HmiThread, so this handler
                // does not wait for it.
                boolean isRefreshRequired = isToolboxRefreshRequired(notification.getApplication(),
                        notification.getApplicationQueue());
                if (isRefreshRequired) {
                    refreshToolbox();
                }
                break;

            case APPLICATION_DOWNLOAD_STOPPED:
                // Any other state, including null, marks the tool NOT_DOWNLOADED.
                if (ApplicationState.DOWNLOAD_APPLICATION_SUCCESS.equals(notification.getApplicationState())) {
                    updateToolStatus(procUid, Tool.ToolStatus.DOWNLOADED);
                } else {
                    updateToolStatus(procUid, Tool.ToolStatus.NOT_DOWNLOADED);
                }
                break;

            case APPLICATION_DOWNLOAD_ABORTED:
                updateToolStatus(procUid, Tool.ToolStatus.ABORT_COMPLETE);
                break;

            default:
                break;
        }
    }

    /**
     * When the view is ready, the tool is updated and listeners are told at once, and an unknown
     * proc UID is ignored. Otherwise the status waits in toolInitialStatus. Example:
     * DOWNLOAD_STARTED followed by a successful DOWNLOAD_STOPPED before the view is ready leaves
     * only DOWNLOADED in the map.
     */
    private synchronized void updateToolStatus(final String procUid, final Tool.ToolStatus status) {
        if (primaryToolboxReady) {
            Tool tool = ToolboxUtils.getToolfromProcUid(procUid);
            if (tool != null) {
                tool.setToolStatus(status);
                refreshToolEntry(tool);
            }
        } else {
            toolInitialStatus.put(procUid, status);
        }
    }

    /**
     * This method loads the saved toolbox information from cache.
     */
    public void loadToolbox(boolean usePrefs) {
        // Only TopologyDataException and VehicleServiceException from the reload are caught here,
        // and they are only logged.
        ToolboxUtils.loadToolboxInformation(usePrefs);
        try {
            ToolboxUtils.reloadToolBoxData();

        } catch (TopologyDataException | VehicleServiceException e) {
            LOG.error("Error loading toolbox data ", e);

        }
    }

    /**
     * Public method to refresh current tool status in tool box view
     */
    public void refreshToolBoxStatus() {
        // Walks every tool of every module of every data set and notifies listeners again for each
        // tool not in NOT_DOWNLOADED. No status is changed.
        for (ToolboxDataSet set : ToolboxUtils.getToolBoxData()) {
            for (ModuleInfoData moduleInfoData: set.getModules()) {
                for (Tool tool: moduleInfoData.getTools()) {
                    if (tool.getToolStatus() != Tool.ToolStatus.NOT_DOWNLOADED) {
                        refreshToolEntry(tool);
                    }
                }
            }
        }
    }

    private void saveToolboxInformation() {
        // Persists only the current favorites, through the preferences helper.
        ToolboxPreferencesHelper preferenceHelper = ToolboxPreferencesHelper.getInstance();
        preferenceHelper.setFavorites(ToolboxUtils.getCurrentFavorites());
        preferenceHelper.saveToolboxPreferences();
    }

    /**
     * @param stoppedApplication original stopped application that event was fired for
     * @param applicationQueue the list of application in queue that the event was fired for.
     * @return true if toolbox refresh is required, false otherwise
     */
    private boolean isToolboxRefreshRequired(Application stoppedApplication, List<Application> applicationQueue) {
        // Only the GFDRS client refreshes on a stop. In a coordinated flash, where the queue holds
        // an orchestrator, only the orchestrator's own stop triggers a refresh. Otherwise a
        // stopped programming, installation or configuration app triggers one.
        if (!isGFDRSClient()) {
            return false;
        }

        if (isCoordinatedFlash(applicationQueue)) {
            return isOrchestratorApplication(stoppedApplication);
        } else if (isAppRemovableFromToolbox(stoppedApplication)) {
            return true;
        }
        return false;
    }

    private boolean isGFDRSClient() {
        // Asks the command invoker on every call; the client is not cached.
        Client applicationClient = CommandHelper.getCommandInvoker().invoke(new GetApplicationClient());

        return Client.GFDRS.equals(applicationClient);
    }

    /**
     * Configuration, Installation, Programming app should be removed from Toolbox
     *
     * @param application
     * @return
     */
    private boolean isAppRemovableFromToolbox(Application application) {
        // An application with a null type is never removable.
        return application.getApplicationType() != null
               && (application.getApplicationType().equals(OTXApplicationType.PROGRAMMING)
               || application.getApplicationType().equals(OTXApplicationType.INSTALLATION)
               || application.getApplicationType().equals((OTXApplicationType.CONFIGURATION)));
    }

    private boolean isCoordinatedFlash(List<Application> applicationQueue) {
        // if job queue contains at least one Orchestrator App
        for (Application job : applicationQueue) {
            if (isOrchestratorApplication(job)) {
                return true;
            }
        }
        return false;
    }

    private boolean isOrchestratorApplication(Application application) {
        // A null function type counts as not orchestrator.
        OTXFunctionType appFunction = application.getFunctionType();
        if (appFunction != null) {
            // return if Orchestrator App
            return appFunction == OTXFunctionType.ORCHESTRATOR;
        }
        return false;
    }

    /**
     * Refresh the toolbox using updated data.
     */
    public boolean refreshToolbox() {
        // Returns true at once. Outcomes are only logged by refreshToolboxThreadProc on its own
        // thread.
        HmiThread hmiThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                refreshToolboxThreadProc();
            }
        });
        hmiThread.start();
        return true;
    }

    public void refreshToolboxThreadProc() {
        // Shows the busy screen on the UI thread before the long reload starts.
        showBusyScreen();

        try {
            // The order is: fetch applications and complex tools, load toolbox information with
            // preferences, reload toolbox data, then tell listeners to reload tools.
            GetCurrentVehicle.getApplicationsAndComplexTools();
            // The flag covers only loadToolboxInformation. applicationRemoved calls in this window
            // go to updateStatusToDownloadApplication.
            isUpdatingToolbox = true;
            ToolboxUtils.loadToolboxInformation(true);
            isUpdatingToolbox = false;
            ToolboxUtils.reloadToolBoxData();
            reloadTools();
            // Applies the deferred removal after the reload, so the reloaded tool list gets
            // DOWNLOADED for that application.
            if (updateStatusToDownloadApplication != null) {
                refreshApplication(updateStatusToDownloadApplication);
                updateStatusToDownloadApplication = null;
            }
        } catch (CommandInvokerException cie) {
            LOG.error(UNABLE_TO_INVOKE_COMMAND, cie);
        } catch (TopologyDataException e) {
            LOG.error("Problem loading tools.", e);
        } catch (VehicleServiceException e) {
            LOG.error("Problem getting tools. ", e);
        }
        // Also reached after any of the three caught exceptions.
        closeBusyScreen();
    }

    private void showBusyScreen() {
        // syncExec blocks the calling thread until the UI thread has shown the screen, so
        // busyScreenData is set when this method returns.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String title = Translator.getMessage("toolbox.title");
                String message = Translator.getMessage("datalogger.busy.readallmodsys");
                busyScreenData = BusyScreenManager.getInstance().showBusyScreen(title, message);
            }
        });
    }

    private void closeBusyScreen() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Null when nothing was shown, or when viewCMDTCDataIssuePopUp already closed the
                // screen.
                if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                }
            }
        });

        // Also clears the network-test-in-progress flags that refreshNetworkTest sets on the
        // header and the VCI status bar. This happens on every busy screen close, not only after a
        // network test.
        if (hmiApplicationManager != null && hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader) {
            ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setRefreshNetworkTestInProgress(false);
        }
        if (hmiApplicationManager != null && hmiApplicationManager.getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar) {
            ((ApplicationHostStatusBar) hmiApplicationManager.getHmiApplicationHostStatusBar()).getApplicationHostVciStatusBar().setRefreshNetworkTestInProgress(false);
        }
    }

    @Override
    public void toolDownloadStarted(ToolManagementEvent event) {
        // The start time is stored under the tool title. toolDownloadCompleted reads and removes
        // it by the same title.
        long start = System.nanoTime();

        Tool tool = event.getTool();
        LOG.info("Download of {} started.", tool.getTitle());

        HmiApplicationStopWatch.getInstance().addStartTime(start, tool.getTitle());
    }

    @Override
    public void toolDownloadCompleted(ToolManagementEvent event, boolean success) {
        Tool tool = event.getTool();
        LOG.info("#######> toolDownloadCompleted : " + tool.getTitle());
        // A failed download resets the status here; after a success, the status set by framework
        // notifications is kept.
        if (!success) {
            // The download did not succeed, so mark the tool as not downloaded.
            tool.setToolStatus(Tool.ToolStatus.NOT_DOWNLOADED);
        }
        String procUid = tool.getId();
        // Looks the tool up again by proc UID and calls isToolInstalled(true) on that instance;
        // the return value is not used.
        if (StringUtils.isNotEmpty(procUid)) {
            Tool toolFromProcUid = ToolboxUtils.getToolfromProcUid(procUid);
            toolFromProcUid.isToolInstalled(true);
        }
        refreshToolEntry(tool);

        Operation refreshButtonOperation = OperationManager.
                getOperation(ToolboxHmiApplication.class.getName(),"Downloading tool :: Refresh button status" + tool.getTitle(),
                                   "Downloading tool :: " + tool.getTitle());
        refreshButtonOperation.start();

        // The event source is the downloader that finished, so it can be removed from the active
        // list.
        ToolDownloader toolDownloader = (ToolDownloader)event.getSource();
        toolDownloaders.remove(toolDownloader);

        // The complex tool cache is reset only when no application is running at all.
        if (tool.getApp().isComplexTool()) {
            List<Application> runningApps = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
            if (runningApps.isEmpty()) {
                CommandHelper.getCommandInvoker().invoke(new ResetComplexToolCache());
            }
        }
        // The elapsed time comes from the start time stored by toolDownloadStarted, and is logged
        // as seconds.
        long end = System.nanoTime();
        double elapsedTime = HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(end, tool.getTitle());

        refreshButtonOperation.succeed();
        LOG.info("Download took {} seconds to complete for {}.", elapsedTime, tool.getTitle());
    }

    @Override
    public void applicationAdded(HmiApplicationManagerEvent event) {
        // Marks as RUNNING the first tool whose entry's bootstrap ID equals the new application's
        // configuration ID. For the FDT_OTX_WEB_APP bootstrap ID, it instead matches the tool
        // whose application proc UID equals the bundle application's.
        LOG.debug("Application started: " + event.getApplication());

        HmiApplication hmiApplication = event.getApplication();

        // Update tool status if the primary toolbox application was not just launched
        if (hmiApplication != hmiPrimaryToolboxApplication) {
            String bootstrapId = hmiApplication.getConfiguration().getApplicationId();

            Application bundleApplication = hmiApplication.getBundleApplication();

            Tool tool = null;
            Iterator<Tool> it = ToolboxUtils.getTools().iterator();
            while (it.hasNext()) {
                tool = it.next();

                ToolboxDataEntry toolboxEntry = tool.getToolboxDataEntry();
                if ((toolboxEntry != null && bootstrapId.equals(toolboxEntry.getBootstrapId()))
                        || ("FDT_OTX_WEB_APP".equals(bootstrapId) && bundleApplication.getProcUid().equals(
                                tool.getApp().getProcUid()))) {

                    tool.setToolStatus(Tool.ToolStatus.RUNNING);
                    refreshToolEntry(tool);
                    break;
                }
            }
        }
    }

    @Override
    public void applicationRemoved(HmiApplicationManagerEvent event) {
        LOG.info("Application Stopped: " + event.getApplication());

        ScreenCapture.setFileName(null);
        HmiApplication hmiApplication = event.getApplication();
        // While refreshToolboxThreadProc is reloading, the status update is deferred; that method
        // applies it after the reload.
        if (isUpdatingToolbox) {
            LOG.debug("isUpdatingToolbox");
            updateStatusToDownloadApplication = hmiApplication;
        } else {
            refreshApplication(hmiApplication);
        }

    }

    /**
     * Same matching rule as applicationAdded, but it sets DOWNLOADED. The toolbox's own
     * application is skipped.
     */
    private void refreshApplication(HmiApplication hmiApplication) {
        if (hmiApplication != hmiPrimaryToolboxApplication) {
            String bootstrapId = hmiApplication.getConfiguration().getApplicationId();

            Application bundleApplication = hmiApplication.getBundleApplication();

            Tool tool = null;
            Iterator<Tool> it = ToolboxUtils.getTools().iterator();
            while (it.hasNext()) {
                tool = it.next();

                ToolboxDataEntry toolboxEntry = tool.getToolboxDataEntry();
                if ((toolboxEntry != null && bootstrapId.equals(toolboxEntry.getBootstrapId()))
                        || ("FDT_OTX_WEB_APP".equals(bootstrapId) && bundleApplication.getProcUid().equals(
                                tool.getApp().getProcUid()))) {

                    tool.setToolStatus(Tool.ToolStatus.DOWNLOADED);
                    refreshToolEntry(tool);
                    break;
                }
            }
        }
    }

    /**
     * This callback and the selection and exclusivity callbacks below leave tool statuses
     * unchanged.
     */
    @Override
    public void applicationSwitched(HmiApplicationManagerEvent event) {

    }


    @Override
    public void applicationMakeExclusive(HmiApplicationManagerEvent event) {

    }

    @Override
    public void applicationRemoveExclusive() {

    }

    @Override
    public void applicationEnableSelection(HmiApplicationManagerEvent event) {

    }

    @Override
    public void applicationDisableSelection(HmiApplicationManagerEvent event) {

    }

    /**
     * Creates an application for the tool and starts it.
     *
     * @param tool
     */
    public boolean runTool(Tool tool) {
        {
            // Delegates with drillDown set to false.
            return runTool(tool, false);
        }
    }

    /**
     * Creates an application for the tool and starts it.
     *
     * @param tool
     * @param drillDown
     */
    public boolean runTool(Tool tool, boolean drillDown) {
        Operation runToolButtonClickOperation = OperationManager.getOperation(ToolboxHmiApplication.class
                .getName(), "Running tool ::Run button clicked" + tool.getTitle(), "Running tool :: " + tool.getTitle());

        boolean toolStarted = false;
        LOG.debug("Running tool: " + tool.getTitle());

        // Stored in the field for stopBatteryMonitor, which the complex tool path below calls.
        this.app = tool.getApp();

        Boolean canStartApp;
        // In OFFLINE mode, the app must be offline-capable and installed, or a re-login must
        // succeed. In any other mode, the app must be offline-capable or the network connected, or
        // a re-login must succeed.
        ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker().invoke(
                new GetConnectivityMode());
        if (connectivityMode.equals(ConnectivityMode.OFFLINE)) {
            canStartApp = checkOfflineCompatibility(tool, app);
        } else {
            canStartApp = checkOnlineCompatibility(app);
        }
        // When the checks fail, the tool is shown as NOT_DOWNLOADED and false is returned.
        if (canStartApp) {
            if (app instanceof ComplexToolApplication) {
                // The battery monitor is handled and the complex tool running flag is set before
                // the start attempt, whatever its outcome.
                stopBatteryMonitor();
                hmiApplicationManager.setComplexToolIsRunning(true);
                toolStarted = handleComplexToolAppStart(tool, app, drillDown);
            } else if (app instanceof ModuleApplication) {
                toolStarted = handleModuleApplicationStart(tool, app);
            } else if (app instanceof ModuleNeutralApplication) {
                LOG.debug("Starting OTX application...");
                toolStarted = hmiApplicationManager.startOtxApplication(app, tool.getIcon());
            } else {
                LOG.error("Unsupported application type!");
                runToolButtonClickOperation.fail("Unsupported application type!");
            }
        } else {
            tool.setToolStatus(Tool.ToolStatus.NOT_DOWNLOADED);
            refreshToolEntry(tool);
            runToolButtonClickOperation.fail();
        }

        return toolStarted;
    }

    /**
     * Registers a listener service with the proper receiver.
     */
    public void registerCommandReceiver() {
        // Does nothing when no command invoker exists.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(PATSLoginService.class, this);
        }
    }

    private boolean handleModuleApplicationStart(Tool tool, Application app) {
        boolean toolStarted = false;
        // Reset on each start, so a previous tool's flash flag does not carry into this dialog.
        isFlashAction = false;

        if (app.isDataIssue()) {
            // Example: issue nodes [FlashActions, X] become the string "[FlashActions, X]", which
            // contains FlashActions, so the dialog adds the flash message.
            if (app.getIssueNodes() != null && Arrays.toString(app.getIssueNodes().toArray()).contains("FlashActions")) {
                isFlashAction = true;
            }
            LOG.info(app.getProcUid(), "Application Data Issue");
            // A data issue always blocks the start. The dialog runs on the UI thread and false is
            // returned.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    showDataIssueDialog();
                }
            });
        } else {
            LOG.debug("Starting OTX application...");
            toolStarted = hmiApplicationManager.startOtxApplication(app, tool.getIcon());
        }

        return toolStarted;
    }

    /**
     * Shows the data issue dialog.
     */
    private void showDataIssueDialog() {
        String [] dataIssueMessage;
        if (isFlashAction) {
            dataIssueMessage = new String[] {APP_ISSUE_MNEMONIC, APP_ISSUE_FLASH_MNEMONIC};
        } else {
            dataIssueMessage = new String[] {APP_ISSUE_MNEMONIC};
        }
        new SimplePopup(DATA_ISSUE_MNEMONIC, dataIssueMessage, "fdt.ok").doModal();
    }

    private boolean handleComplexToolAppStart(final Tool tool,final  Application app, boolean drillDown) {
        boolean canStartApp = true;
        boolean toolStarted = false;
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        ToolboxDataEntry toolEntry = tool.getToolboxDataEntry();

        // The bootstrap ID comes from the toolbox data entry, so without one the complex tool is
        // not started and false is returned.
        if (toolEntry != null) {
            // check for data issue
            if (app.isDataIssue()) {
                LOG.info(app.getProcUid(), "Application Data Issue");
                canStartApp = handleAppStartWithDataIssue(app,vehicleData);
            }

            if (canStartApp) {
                toolStarted = startComplexApplication(app,tool, toolEntry, drillDown);
            }
        } else {
            LOG.error("Complex tool is missing toolbox data entry!");
        }

        return toolStarted;
    }

    private List<String> removeNonLegacyModulesFromDataIssuePopup(List<String> dataIssueNodes,List<Integer> legacyModuleAdrs){
    	LOG.info("Removing non legacy modules from data issue popup...");
    	// Not a copy: entries are removed from the caller's list itself. The text between [ and ]
    	// is parsed as base 16; for example, "Module [1A]" gives 26. Entries whose address is in
    	// legacyModuleAdrs are removed. An entry without brackets, or with non-hex text between
    	// them, makes substring or parseInt throw.
    	List<String> updatedDataIssueNodes = dataIssueNodes;
    	for (Iterator<String> iterator = updatedDataIssueNodes.iterator(); iterator.hasNext();) {
    		String issue = iterator.next();
    		Integer nodeAddress = Integer.parseInt(issue.substring(issue.indexOf('[') + 1, issue.indexOf(']')), 16);
    		// A null address list removes nothing.
    		if (legacyModuleAdrs!=null && legacyModuleAdrs.contains(nodeAddress)){
    			iterator.remove();
    		}
    	}
    	return updatedDataIssueNodes;
    }

    private boolean handleAppStartWithDataIssue(final Application app, VehicleData vehicleData) {
        boolean canStartApplication = true;

        // Null issue nodes leave nodesString as "[]", which the checks below treat as no issue.
        List<String> dataIssueNodes = app.getIssueNodes();
        String nodesString = "[]";
        if (dataIssueNodes != null) {
        	// For legacy-supported vehicles the list is filtered first. A list emptied by
        	// filtering also becomes "[]".
        	if (vehicleData.isLegacyVehicleSupported()){
        		dataIssueNodes = removeNonLegacyModulesFromDataIssuePopup(dataIssueNodes,vehicleData.getLegacyModuleAdresses());
        	}
            nodesString = Arrays.toString(dataIssueNodes.toArray());
        }
        // The cases are tried in order: any node text containing ODX, then a non-empty list while
        // viewCMDTCs is set, then an empty list, then the generic popup.
        if (nodesString.contains("ODX")) {
            DataIssuePopup dataIssuePopup = new DataIssuePopup(Translator.getMessage(DATA_ISSUE_MNEMONIC),Translator.getMessage(APP_ISSUE_MNEMONIC)+"~", true, "fdt.exit");
            dataIssuePopup.doModal();
            // The ODX case always records an author error snapshot, stores a MANIFEST data error
            // and closes the application before the selection is checked. Only an OK selection
            // blocks the start.
            ResourceException exception = new ResourceException("ResourceException");
            AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle()+": Cannot read MDX for "+nodesString, exception);
            AuthorLogUtil.storeApplicationError(app, exception, ApplicationState.DATA_ERROR, Severity.LOW, ApplicationStateSubtype.MANIFEST);
            AuthorLogUtil.closeApplication(app);
            if(dataIssuePopup.getUserSelection() == SWT.OK){
                canStartApplication = false;
            }
        } else if (viewCMDTCs && !nodesString.equals("[]")) {
            // create popup with Data Issue! and two buttons: "Refresh" and "Exit".
            canStartApplication = viewCMDTCDataIssuePopUp(app, nodesString,
                                                               Translator.getMessage("fdt.data.download.issue")
                                                                       + Translator.getMessage("fdt.data.retry")
                                                                       + "~" + nodesString);
        } else if (nodesString.equals("[]")){
        	canStartApplication = true;
        } else {
            DataIssuePopup dataIssuePopup = new DataIssuePopup(Translator.getMessage(DATA_ISSUE_MNEMONIC),Translator.getMessage("fdt.cxAppDataIssue")+"~"+nodesString);
            dataIssuePopup.doModal();
            // Every proc UID except G1823197 gets a generic data error snapshot as soon as the
            // popup closes. G1823197 gets an MDX error record only on CANCEL.
            if(!app.getProcUid().equals("G1823197"))
                AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle() + ": Data error in complex tool with issue nodes, "+nodesString, new FdrsRuntimeException("Generic Data Error."));
            // OK allows the start and CANCEL blocks it; any other selection keeps the default
            // true.
            int userSelection=dataIssuePopup.getUserSelection();
            if(userSelection==SWT.OK){
                canStartApplication = true;
            }else if(userSelection==SWT.CANCEL){
                canStartApplication = false;
                if(app.getProcUid().equals("G1823197") && !nodesString.equals("[]")){
                    MdxResolutionException exception = new MdxResolutionException("MdxResolutionException: Cannot read MDX for "+nodesString);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle()+": Cannot read MDX for "+nodesString, exception);
                    AuthorLogUtil.storeApplicationError(app, exception, ApplicationState.DATA_ERROR, Severity.LOW, ApplicationStateSubtype.MDX);
                    AuthorLogUtil.closeApplication(app);
                }
            }
        }
        return canStartApplication;
    }

    private boolean viewCMDTCDataIssuePopUp(final Application app,final  String nodesString, final String message) {
        // The default result, in case the popup runnable does not overwrite it.
        proccedToTool=true;

        // Closes the busy screen and nulls the field, so a later closeBusyScreen finds nothing to
        // close.
        DisplayUtils.syncExec(new Runnable(){
            @Override
            public void run() {
               if (busyScreenData != null) {
                   BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                   busyScreenData = null;
               }
            }
        });


        // The popup runs on the UI thread. syncExec returns only after the popup closes, so
        // proccedToTool then holds the answer.
        DisplayUtils.syncExec(new Runnable(){
            @Override
            public void run() {
               proccedToTool = showCMDTCDataIssuePopUp(app, nodesString, message);
            }
        });

        return proccedToTool;
    }

    private boolean showCMDTCDataIssuePopUp(final Application app, final  String nodesString, final String message) {

        // OK returns true, CANCEL returns false, and RETRY starts a data refresh; any other
        // selection returns false.
        DataIssuePopup dataIssuePopup = new DataIssuePopup(Translator.getMessage(DATA_ISSUE_MNEMONIC), message , false, "fdt.exit", "fdt.refresh");
        dataIssuePopup.doModal();
        int userSelection=dataIssuePopup.getUserSelection();
        // The refresh runs on a background thread, and DisplayUtils.runModalLoop is given that
        // thread. This call then falls through and returns false, whatever the refresh outcome.
        if (userSelection == SWT.RETRY) {
            LOG.info("showing busyscreen as we need to wait for tool download");
            Thread busyThread;
            busyThread = new HmiThread(new Runnable() {
                @Override
                public void run() {
                    Tool tool = ToolboxUtils.getToolfromProcUid(app.getProcUid());

                    // With false as the second argument, refreshDownload waits for the downloader
                    // and sets refreshDataDownloaded on a null result.
                    refreshDownload(tool,false);
                    // If no data arrived, or the app still reports a data issue, the flag is reset
                    // and the popup is shown again from this thread. That nests another round,
                    // which can retry again.
                    if (!refreshDataDownloaded || app.isDataIssue()) {
                        refreshDataDownloaded=false;
                        closeBusyScreen();

                        viewCMDTCDataIssuePopUp(app, nodesString, message);
                    }
                    else {
                        closeBusyScreen();
                    }
                }
            });

            busyThread.start();
            DisplayUtils.runModalLoop(busyThread);

        } else if (userSelection == SWT.OK) {
            return true;
        } else if (userSelection == SWT.CANCEL) {
            return false;
        }

        return false;
    }

    /**
     * Starts an instance of a complex tool.
     *
     * @param app
     * @param tool
     * @param toolboxEntry
     * @param drillDown
     * @return
     */
    private boolean startComplexApplication(Application app, Tool tool, ToolboxDataEntry toolboxEntry, boolean drillDown) {
        boolean toolStarted = false;

        // A null or empty bootstrap ID stops the start and returns false.
        String bootstrapId = toolboxEntry.getBootstrapId();
        if ((bootstrapId != null) && !bootstrapId.isEmpty()) {
            LOG.debug("Starting complex tool application...");

            toolStarted = hmiApplicationManager.startComplexApplication(
                    (ComplexToolApplication)app, toolboxEntry.getBootstrapId(), tool.getIcon(), drillDown);
        } else {
            LOG.error("Complex tool is missing toolbox data entry for bootstrap ID!");
        }
        return toolStarted;
    }

    /**
     * Checks if application can be started in online mode. If the user is logged in and connectivity is detected return
     * true. Otherwise the user should login.
     *
     * @param app is the application to be checked
     * @return true if the application can be installed offline
     */
    private boolean checkOnlineCompatibility(Application app) {
        // An offline-capable app starts without a network check. For other apps, only a CONNECTED
        // network status skips the re-login prompt.
        if (app.isOffline()
                || (NetworkStatusMonitor.getSingleton().getNetworkStatus() == NetworkStatus.CONNECTED)) {
            return true;
        } else {
            return handleReLogin(Translator.getMessage("toolbox.checkconnectionandlogin"));
        }
    }

    /**
     * Checks if application can be started in offline mode.
     *
     * @param tool the tool to run
     * @param app the tool's application
     * @return true if the tool can be run offline
     */
    private boolean checkOfflineCompatibility(Tool tool, Application app) {
        boolean canRunOffline = false;
        // An offline-capable app only needs to be installed. Any other app gets the offline popup,
        // where only a selection value of 2 leads to a login attempt; anything else returns false.
        if (app.isOffline()) {
            canRunOffline = isToolInstalled(tool);
        } else {
            OfflineModePopup offLinePopup = new OfflineModePopup(Translator.getMessage("toolbox.connectnotdetected"),
                                                                  Translator.getMessage("toolbox.askretrylogin"), false);
            offLinePopup.doModal();
            if (offLinePopup.getUserSelection() == 2){
                // Try to log into the application
                canRunOffline = handleReLogin(Translator.getMessage("login.login"));
            }
        }

        return canRunOffline;
    }

    /**
     * Checks if the application is installed. This is used mainly to determine if a tool can be installed while offline.
     *
     * @param tool
     * @return true if the tool is installed
     */
    private boolean isToolInstalled(Tool tool) {
        // Returns true if this tool is already offline-compatible.
        boolean toolInstalled = tool.isToolInstalled(true);
        // When the tool is not installed, an online-required data issue popup is shown before
        // false is returned.
        if (!toolInstalled) {
            new DataIssuePopup(Translator.getMessage(DATA_ISSUE_MNEMONIC), Translator.getMessage(ONLINE_REQUIRED_MNEMONIC),true,"fdt.exit").doModal();
        }
        return toolInstalled;
    }

    /**
     * Stops running application, ends tool's sessions.
     *
     * @param tool
     */
    public boolean stopTool(Tool tool) {
        // Returns false when the tool has no toolbox data entry. Otherwise it returns the result
        // of closing the application found by its bootstrap ID.
        boolean appStopped = false;
        LOG.debug("Stopping tool: " + tool.getTitle());
        ToolboxDataEntry toolboxEntry = tool.getToolboxDataEntry();
        if (toolboxEntry != null) {
            HmiApplication hmiApp = hmiApplicationManager.findApplication(toolboxEntry.getBootstrapId());
            appStopped = hmiApplicationManager.closeApplication(hmiApp);
        }
        return appStopped;
    }

    /**
     * Deregisters the command receiver.
     */
    private void deregisterCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Deregisters by interface, the counterpart of registerCommandReceiver.
            commandInvoker.deregisterReceiver(PATSLoginService.class);
        }
    }

    /**
     * Aborts the download of a tool.
     *
     * @param tool the tool to abort
     */
    public boolean abortDownload(Tool tool) {
        // Always returns true. If an APPLICATION_DOWNLOAD_ABORTED notification arrives, it marks
        // the tool ABORT_COMPLETE.
        CommandHelper.getCommandInvoker().invoke(new AbortApplicationDownload(tool.getApp()));
        return true;
    }

    /**
     * Handle refresh.
     *
     * Download latest data for the selected tool
     *
     * @param tool the tool that will have its data downloaded
     */
    public boolean refreshDownload(Tool tool,boolean isRefreshCalledFromToolbox) {
        LOG.debug("refreshDownload tool:: " + tool.getTitle());
        boolean downloadStarted = true;
        // Stored before anything else, so getRefreshStatus reflects this call even when the
        // network check fails.
        this.isRefreshCalledFromToolbox = isRefreshCalledFromToolbox;
        Operation refreshDownloadClickOperation = OperationManager.
                getOperation(ToolboxHmiApplication.class.getName(), "Refresh Tool Download Start :: " + tool.getTitle(),
                "Refeshing tool :: " + tool.getTitle());
        refreshDownloadClickOperation.start();
        // The checks may show popups or prompt a login. When they fail, no downloader is created
        // and false is returned.
        if (isNetworkConnectionOK()) {
            showBusyScreen();
            RefeshToolDownloader toolDownloader = new RefeshToolDownloader(tool);
            toolDownloader.addToolDownloaderListener(this);
            toolDownloaders.add(toolDownloader);
            try {
                // When called from the toolbox, the && skips future.get(), so nothing waits and
                // the finally block closes the busy screen at once. Otherwise get() blocks until
                // the downloader ends, and a Runnable's future yields null on normal completion,
                // which sets refreshDataDownloaded.
                Future<?> future = toolDownloaderPool.submit(toolDownloader);
                if (!isRefreshCalledFromToolbox && future.get() ==null)
                {
                    refreshDataDownloaded=true;
                }
            } catch (Exception e) {
                // Any exception here reports this downloader's listeners a completed download with
                // the flag true. That includes a rejected submission, an interrupted wait, or a
                // failure of the downloader wrapped by get().
                LOG.error("Failed to add refresh tool downloader to thread pool.", e);

                ToolManagementEvent event = new ToolManagementEvent(toolDownloader, tool);
                ToolManagementEvent.notifyToolDownloadCompleted(toolDownloader.getToolDownloadListeners(), event, true);
            }
            finally {
                // Closes the busy screen shown above on every path.
                closeBusyScreen();
            }
        } else {
            downloadStarted = false;
            refreshDownloadClickOperation.fail();
        }
        return downloadStarted;
    }


    public boolean downloadTool(Tool tool) {
        LOG.info("Downloading tool:: " + tool.getTitle());
        Operation startToolDownload = OperationManager.getOperation(ToolboxHmiApplication.class.getName(),
                                       "Downloading tool start :: " + tool.getTitle(), "Downloading tool :: " + tool.getTitle());
        startToolDownload.start();

        boolean downloadStarted = true;

        // Don't allow downloading if connection can't be confirmed.
        if (isNetworkConnectionOK()) {
            // Unlike refreshDownload, nothing waits here and no busy screen is shown; completion
            // arrives through toolDownloadCompleted.
            ToolDownloader toolDownloader = new ToolDownloader(tool);
            toolDownloader.addToolDownloaderListener(this);
            toolDownloaders.add(toolDownloader);
            try {
              // We'll let this complete it's activity and terminate itself.

                toolDownloaderPool.execute(toolDownloader);
            } catch (Exception ex){
                // A failed submission is reported to listeners as a completed download with the
                // flag true.
                LOG.error("Failed to add tool downloader to thread pool.", ex);

                ToolManagementEvent event = new ToolManagementEvent(toolDownloader, tool);
                ToolManagementEvent.notifyToolDownloadCompleted(toolDownloader.getToolDownloadListeners(), event, true);
            }
        } else {
            downloadStarted = false;
            startToolDownload.fail();
        }

        return downloadStarted;
    }

    private boolean isNetworkConnectionOK() {
        // Combines the connectivity mode with the monitor's network status. handleConnectionStatus
        // may show popups or prompt a login.
        Boolean connected;
        ConnectivityMode connectivityMode =
                CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());

        NetworkStatus networkStatus = NetworkStatusMonitor.getSingleton().getNetworkStatus();
        connected = networkStatus == NetworkStatus.CONNECTED;

        return handleConnectionStatus(connectivityMode, connected);
    }

    private boolean handleReLogin(final String connectionMessage) {

        // Reset before the UI runnable writes the login result into it.
        contTologin=false;

        DisplayUtils.syncExec(new Runnable(){
            @Override
            public void run() {
                contTologin = retryLogin(connectionMessage);
            }
        });

        return contTologin;
    }

    private boolean retryLogin(final String connectionMessage) {
        UserType userType = null;
        try {
            userType = CommandHelper.getCommandInvoker().invoke(new GetUserType());
        } catch (UserServiceException ex) {
            LOG.info("Unable to get UserType", ex);
        }

        // A token that has not expired means no prompt, and true is returned.
        if (checkIfTokenExpired() == false) {
            return true;
        }

        // Non-dealer users (except aftermarket Motorcraft) use the login popup, all others use ADFS
        if ((userType != null) && userType.isNonDealer() && UserType.AFTERMARKET_MOTORCRAFT != userType) {
            return showLoginPopup(connectionMessage);
        } else {
            // A null user type, dealers and the one excluded aftermarket type go to the ADFS
            // popup.
            return openADFSpopup();
        }
    }

    private boolean showLoginPopup(final String connectionMessage) {
        boolean loggedIn = false;

        LoginPopup loginPopup = new LoginPopup(Translator.getMessage("login.login"), connectionMessage);
        loginPopup.doModal();

        // Only a successful login refreshes the network status listeners and the header's
        // online/offline label.
        if (loginPopup.isLoggedIn() == true) {
            loggedIn = true;
            refreshNetworkStatus();
            if (hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader) {
                ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setupOnOfflineLabel();
            }
        }

        return loggedIn;
    }

    private boolean openADFSpopup() {
        loginService = new LoginService();
        ADFSPopup adfsPopup = new ADFSPopup();
        adfsPopup.doModal();
        // The login thread starts only when the popup is disposed, the user action equals 1 and
        // the ADFS URL is reachable. The return value is the URL's reachability, not the login
        // result, because LoginRun runs on its own thread.
        if (adfsPopup.isDisposed() && adfsPopup.getUserAction() == 1 && adfsPopup.isAdfsUrlReachable()) {
            LoginRun run = new LoginRun(this,"ADFS",UserType.DEALER,adfsPopup.getUserId(),null,false);
            Thread loginThread = new HmiThread(run, "LOGIN_SCREEN");
            loginThread.start();
        }
        return adfsPopup.isAdfsUrlReachable();
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private boolean handleConnectionStatus(final ConnectivityMode connectivityMode, final Boolean connected) {
        // Example: connected in ONLINE mode returns true, and connected in any other mode asks for
        // a re-login. Not connected on a non-wired link with zero Wi-Fi bars shows the weak signal
        // popup and returns false; any other disconnected case asks for a re-login.
        boolean result;
        if (connected == true) {   // network status online
            // Check if connectivity mode is online too
            if (connectivityMode.equals(ConnectivityMode.ONLINE)) {
                // Everything's good, start downloads
                result = true;
            } else {
                // Logged in and connected, but connectivity mode is off.
                result = handleReLogin(Translator.getMessage("toolbox.loginandonline"));
            }
        } else {  // network status offline
            // Check if weak signal or broken hardware / broken wire connection

            int wifiBars = CommandHelper.getCommandInvoker().invoke(new GetWiFiSignalBars()).intValue();

            // HostUtils.isWiredConnection is given the bar count. Only a non-wired link with zero
            // bars counts as a weak signal.
            if (!HostUtils.isWiredConnection(wifiBars) && (wifiBars == 0)) {

                DisplayUtils.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String[] dataIssueMessage = new String[] {"weak.signal.message1", ":", "weak.signal.message2"};
                        new SimplePopup("weak.signal.header", dataIssueMessage, "", "fdt.close").doModal();
                    }
                });

                result = false;
            } else {
                result = handleReLogin(Translator.getMessage("toolbox.checkconnectionandlogin"));
            }
        }
        return result;
    }

    private boolean checkIfTokenExpired() {
        boolean isTokenExpired = false;

        // The invoker's result is cast to Boolean; true makes retryLogin prompt for a login.
        isTokenExpired = (Boolean) CommandHelper.getCommandInvoker().invoke(new IsSecureTokenExpired());

        return isTokenExpired;
    }

    /**
     * Refresh modules screen by updating DTC label or Update status label.
     */
    public void refreshModuleScreen() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        // With no current vehicle there is nothing to compare.
        if(vehicleData==null){
            return;
        }
        EvisData evisData = vehicleData.getEvisData();

        // Without EVIS data an empty DTC list is used, so every node counts as having zero DTCs.
        DTCList dTCList=new DTCList();
        if(evisData!=null){
            dTCList = evisData.getDTCList();
        }

        // The first call compares against the map saved after the last network test. Later calls
        // rebuild the old map from ToolboxUtils.getOldDTCList.
        Map<String,Integer> oldDTCList = (oldDtcList == null) ? ToolboxUtils.getNodedtcMapAfterNT() : populateNodeDTCMap(ToolboxUtils.getOldDTCList());
        Map<String,Integer> newDTCList = populateNodeDTCMap(dTCList);

        // Only marks that a first comparison has happened; this method does not read the stored
        // list again.
        oldDtcList=dTCList;

        int oldNodeCount = oldDTCList.size();
        int newNodeCount = newDTCList.size();
        LOG.debug("oldNodeCount = {}, newNodeCount = {}", oldNodeCount, newNodeCount);

        boolean requireUIupdate = false;
        // A different number of nodes with DTCs forces an update. Example: an old map {10=2, 20=1}
        // and a new map {10=2} have sizes 2 and 1, so the toolbox is updated.
        if (oldNodeCount == newNodeCount) {
            String nodeAddress;

            try {
                // With equal node counts, any node in the current DID list that has responses sets
                // requireUIupdate. The loop stops at the first node whose DTC count differs. A
                // topology failure is only logged.
                for (NodeResponse nResponse : vehicleData.getVehicle().getTopology().getCurrentDidList()) {
                    if (nResponse.hasResponses()) {

                        Node node = nResponse.getNode();

                        int oldDtcCount = 0;
                        int newDtcCount = 0;
                        if (!oldDTCList.isEmpty()) {
                            for (Entry<String, Integer> e : oldDTCList.entrySet()) {
                                nodeAddress = e.getKey();
                                // Addresses are matched ignoring case, so the entries are compared
                                // one by one instead of looked up by key.
                                if (nodeAddress.equalsIgnoreCase(node.getAddressAsString())) {
                                oldDtcCount = oldDTCList.get(e.getKey()).intValue();
                                }
                            }
                        }
                        if (!newDTCList.isEmpty()) {
                            for (Entry<String, Integer> e : newDTCList.entrySet()) {
                                nodeAddress = e.getKey();
                                if (nodeAddress.equalsIgnoreCase(node.getAddressAsString())) {
                                newDtcCount = newDTCList.get(e.getKey()).intValue();
                                }
                            }
                        }

                        // A responding node always triggers an update
                        requireUIupdate = true;
                        if (oldDtcCount != newDtcCount) {
                            LOG.debug("Number of DTCs has changed [oldDtcCount = {}, newDtcCount = {}]",
                                    oldDtcCount, newDtcCount);
                            break;
                        }
                    }
                }
            } catch (TopologyDataException ex) {
                LOG.error("Problem loading tools.", ex);
            }

        } else {
            requireUIupdate = true;
            LOG.info("Number of nodes has changed");
        }

        // No update is made while an OTA negative response is flagged.
        if (requireUIupdate && !hasOTANegResponse) {
            LOG.info("Changes have been detected, refresh toolbox...");
            updateModulesScreen();
        }
    }

    /**
     * Update modules screen by updating status label.
     */
    public void updateModulesScreen() {
        try {
            // Same reload sequence as refreshToolboxThreadProc, but without saved preferences, a
            // busy screen or deferred application handling. It ends with an update-screen
            // notification instead of reload-tools.
            GetCurrentVehicle.getApplicationsAndComplexTools();
            ToolboxUtils.loadToolboxInformation(false);
            ToolboxUtils.reloadToolBoxData();
            updateScreen();
        } catch (CommandInvokerException cie) {
            LOG.error(UNABLE_TO_INVOKE_COMMAND, cie);
        } catch (TopologyDataException e) {
            LOG.error("Problem loading tools. ", e);
        } catch (VehicleServiceException e) {
            LOG.error("Problem getting tools" + e);
        }
    }


    /**
     * Populate a MAP with key = node adress, value = DTC count.
     *
     * @param dtcList is list of Diagnostic Troubles Codes.
     * @return a MAP with node addresses as keys and the number of DTCs at each node as values.
     */
    private Map<String, Integer> populateNodeDTCMap(DTCList dtcList) {
        Map<String, Integer> nodeDtcMap = new HashMap<String, Integer>();

        String nodeAddress;
        // Example: DTCs at nodes A, A and B give {A=2, B=1}. An empty list gives an empty map, and
        // a DTC with a null address is counted under the null key.
        for (DTC dtc : dtcList.getDTCs()) {
            nodeAddress = dtc.getNodeAddress();
            if (!nodeDtcMap.containsKey(nodeAddress)) {
                nodeDtcMap.put(dtc.getNodeAddress(), 1);
            } else {
                nodeDtcMap.put(dtc.getNodeAddress(), (nodeDtcMap.get(nodeAddress) + 1));
            }
        }

        return nodeDtcMap;
    }

    /**
     *  Start java network test app to detect modules. This is the refresh
     *  button action on the staging/toolbox page.
     */
    public boolean refreshNetworkTest() {
        // The application object is created once and reused for every refresh.
        if (javaNetworkTestApp == null) {
            javaNetworkTestApp = new ApplicationBuilder("JavaNTest", "", "")
                    .setTitle("Network Test")
                    .setFunctionType(OTXFunctionType.DATA_COLLECTION)
                    .buildVehicleIDApplication();
        }
        // The baton must be obtained before the current VIN may be disturbed.
        ToolApplicationBatonListener registerApplicationListener =
                ToolApplicationBatonListener.getInstance(javaNetworkTestApp.getProcUid());
        // If the baton cannot be acquired, the test does not start and false is returned. The
        // list, the preferences and the UI flags stay untouched.
        if (!BatonManager.acquireApplicationBaton(javaNetworkTestApp, false, registerApplicationListener)) {
            return false;
        }

        // Clear the not responded modules list
        clearNotRespondedModulesList();
        // Saving the toolbox information before VIN changes
        saveToolboxInformation();

        if (hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader) {
            ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader()).setRefreshNetworkTestInProgress(true);
        }
        if (hmiApplicationManager.getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar) {
            ((ApplicationHostStatusBar) hmiApplicationManager.getHmiApplicationHostStatusBar()).
                       getApplicationHostVciStatusBar().setRefreshNetworkTestInProgress(true);
        }

        // The test runs on a named HmiThread and this method returns true without waiting. The
        // thread releases the baton when it finishes.
        Thread refreshNTThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                refreshNetworkTestThreadProc();
            }
        }, "REFRESH_NETWORK_TEST");
        refreshNTThread.start();
        return true;
    }

    private void refreshNetworkTestThreadProc() {
        // The connectivity mode toggle stays disabled for the whole test, and is enabled again
        // after the busy screen closes.
        setEnabledConnectivityModeToggle(false);
        showBusyScreen();

        try {
            // The VIN is read before and after the test. If they differ, ignoring case, the node
            // software part number map is cleared.
            String previousVin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();

            NetworkTest.runNetworkTest(previousVin);

            String newVin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
            vinChanged = !newVin.equalsIgnoreCase(previousVin);

            if (vinChanged) {
                LOG.debug("The vin has switched. Let's clear the existing node-s/w part number map");
                ToolboxUtils.clearNodeSoftwarePNmap();
            }

            GetCurrentVehicle.getApplicationsAndComplexTools();

            // Reset the toolbox data using the saved preferences
            ToolboxUtils.loadToolboxInformation(true);
            // The OTA negative response flag is cleared before reloadTools, so listeners receive
            // false.
            setOTANegResStatus(false);

            ToolboxUtils.reloadToolBoxData();
            reloadTools();
        } catch (CommandInvokerException cie) {
            LOG.error(UNABLE_TO_INVOKE_COMMAND, cie);
        } catch (ApplicationServiceException e) {
            LOG.error("Unable to launch network test applications. ", e);
            // An application service failure also shows a device connection popup on the UI
            // thread.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    new SimplePopup("force.network.test",
                            new String[] {"network.test.check.device.connection"}, "fdt.ok").doModal();                }
            });
        } catch (NotifierException e) {
            LOG.error("Unable to register listener for application service. ", e);
        } catch (TopologyDataException e) {
            LOG.error("Problem loading tools. ", e);
        } catch (VehicleServiceException e) {
            LOG.error("Problem getting tools. " + e);
        } catch (FdrsRuntimeException e) {
            LOG.error("Problem running network test", e);
        } finally {
             // The baton is released in finally for every outcome. refreshNetworkTest sets
             // javaNetworkTestApp before starting this thread.
             if (javaNetworkTestApp != null) {
                   CommandHelper.getCommandInvoker().invoke(new ReleaseApplicationBaton(javaNetworkTestApp));
             }
        }
        closeBusyScreen();
        setEnabledConnectivityModeToggle(true);
    }

    /**
     * Package-private. It does nothing unless the host header is an ApplicationHostHeader.
     */
    void setEnabledConnectivityModeToggle(boolean enabled) {
        if (hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader) {
            ((ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader())
            .setEnabledConnectivityModeToggle(enabled);
        }
    }

    /**
     * return the vinChanged status
     */
    public boolean isVinChanged() {
        return vinChanged;
    }

    private void refreshToolEntry(Tool tool) {
        // This and the helpers below wrap their arguments in a ToolboxManagerEvent with this
        // object as the source. They pass it, with the listener list, to the matching
        // ToolboxManagerEvent notify method.
        ToolboxManagerEvent event = new ToolboxManagerEvent(this, tool);
        ToolboxManagerEvent.notifyRefreshToolEntry(listeners, event);
    }

    /**
     * Refreshes the entry in the unpublished applications table of the toolbox.
     *
     * @param procUid the proc UID
     * @param status the new status
     */
    public void refreshUnpublishedToolEntry(String procUid, Tool.ToolStatus status) {
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        ToolboxManagerEvent.notifyRefreshUnpublishedToolEntry(listeners, event, procUid, status);
    }

    private void reloadTools() {
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        // Also passes the current OTA negative response flag.
        ToolboxManagerEvent.notifyReloadTools(listeners, event, hasOTANegResponse);
    }

    private void updateScreen() {
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        ToolboxManagerEvent.notifyUpdateScreen(listeners, event);
    }

    private void refreshNetworkStatus() {
        NetworkStatusMonitor.getSingleton().getNetworkStatus();
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        ToolboxManagerEvent.notifyRefreshNetworkStatus(listeners, event);
    }

    /**
     * Update network test progress in the status bar
     *
     * @param nodes The modules for network test has written to DataHolder
     * @param progress The network test progress
     * @param RefreshNTInProgress - indicates we should displaying the network test progress
     */
    public void updateNetworkTestProgress(List<String> nodes, int progress, boolean RefreshNTInProgress) {
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        ToolboxManagerEvent.notifyUpdateNetworkTestProgress(listeners, event, nodes, progress, RefreshNTInProgress);
    }

    /**
     * Update VDR status in the status bar
     *
     * @param vdrState The current vdr state
     */
    public void updateVdrStatus(String vdrState) {
        // Cached before listeners are told, so getLastVdrState already returns the new state
        // during notification.
        lastVdrState = vdrState;
        ToolboxManagerEvent event = new ToolboxManagerEvent(this);
        ToolboxManagerEvent.notifyUpdateVdrStatus(listeners, event, vdrState);
    }

    public String getLastVdrState() {
        return lastVdrState;
    }

    public void updateDownloadTime(Tool tool, String timeString) {
        ToolboxManagerEvent event = new ToolboxManagerEvent(this, tool);

        ToolboxManagerEvent.notifyUpdateDownloadTime(listeners, event, timeString);
    }

    /**
     * This method will start the Battery Monitor
     */
    public void startBatteryMonitor() {
        LOG.debug("Resuming battery monitor...");
        CommandHelper.getCommandInvoker().invoke(new ResumeBatteryMonitor());
    }

    private List<Module> getModuleList() {
        // Looks up the application with proc UID G1823197 in the current vehicle's applications
        // map and casts it to ComplexToolApplication. Returns its modules, or an empty list when
        // it is absent.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        Application dataLoggerApp = retrieveVehicleApplications("G1823197", commandInvoker);
        return getComplexToolsModules((ComplexToolApplication) dataLoggerApp, commandInvoker);
    }

    private Application retrieveVehicleApplications(String procUid, CommandInvoker commandInvoker) {
        try {
            VehicleData currentVehicle = commandInvoker.invoke(new GetVehicleData());
            Map<String, Application> apps = currentVehicle.getApplicationsMap();
            return apps.get(procUid);
        } catch (VehicleServiceException e) {
            // A vehicle service failure is rethrown as ApplicationServiceException, with the
            // original exception as the cause.
            throw new ApplicationServiceException("Failed to retrieve vehicle applications.", e);
        }
    }

    private List<Module> getComplexToolsModules(Application app, CommandInvoker commandInvoker) {
        List<Module> moduleListForDataLogger = new ArrayList<>();
        if (app != null) {
            try {
                // A ComplexToolException is logged and the empty list is returned.
                moduleListForDataLogger = commandInvoker.invoke(new GetModulesForComplexTool(app));
            } catch (ComplexToolException ex) {
                LOG.error("complex tool exception:", ex);
            }
            LOG.debug("completed retrieving modules for datalogger app");
        }
        return moduleListForDataLogger;
    }

    /**
     * This method is responsible to stop the Battery Monitor based on the data-logger param settings.
     * For the data-logger the modules are retrieved and their tool parameter is checked.
     * If that parameter is TRUE the battery monitor is resumed instead of paused.
     */
    public void stopBatteryMonitor() {
        // Applies to the app from the latest runTool. For proc UID G1823197 the module parameter
        // is parsed with Boolean.valueOf, so only "true" in any letter case resumes the monitor;
        // null or other text pauses it. Every other app pauses it.
        if (app != null && app.getProcUid().equalsIgnoreCase("G1823197")) {
            boolean moduleParamValue = Boolean.valueOf(HmiComplexToolApplication.getParameter(getModuleList()));

            if (!moduleParamValue) {
                invokePauseBatteryMonitorAPI();

            } else {
                CommandHelper.getCommandInvoker().invoke(new ResumeBatteryMonitor());
            }
        } else {
            invokePauseBatteryMonitorAPI();
        }

    }

    private void invokePauseBatteryMonitorAPI() {
        LOG.debug("Pausing battery monitor!...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            // A BatteryVoltageException is logged and not rethrown, so the tool start goes on.
            commandInvoker.invoke(new PauseBatteryMonitor());
        } catch (BatteryVoltageException e) {
            LOG.error("Error pausing battery monitor!...", e);
        }
    }

    /**
     * Returns if the VCI will have CM download functionality
     *
     * @return boolean - value of viewCMDTCs
     */
    public boolean getViewCMDTCs() {
        return viewCMDTCs;
    }

    /**
     * Sets whether the VCI will have CM Download functionality
     *
     * @param cmDownload - boolean value of whether the VCI can do CM Download
     */
    public void setViewCMDTCs(boolean cmDownload) {
        viewCMDTCs = cmDownload;
    }

    @Override
    public PATSCredentials promptForCredentials(final PATSCredentialsReason reason) {

        // The popup runs on the UI thread and syncExec waits for it, so patsCredentials holds the
        // entered credentials on return. The message stays empty unless the reason is
        // INVALID_CREDENTIALS or SERVER_ERROR.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String message = "";
                if (PATSCredentialsReason.INVALID_CREDENTIALS.equals(reason)) {
                    message = Translator.getMessage("pats.login.invalid.credentials");
                }

                if (PATSCredentialsReason.SERVER_ERROR.equals(reason)) {
                    message = Translator.getMessage("pats.login.error.message");
                }

                PATSLoginPopup patsLoginPopup = new PATSLoginPopup(Translator.getMessage("pats.login"), message);
                patsLoginPopup.doModal();

                patsCredentials = patsLoginPopup.getPATSCredentials();
            }
        });

        return patsCredentials;
    }

    public boolean isCancelInVinMismatch() {
        return cancelInVinMismatch;
    }

    public void setCancelInVinMismatch(boolean cancelInVinMismatch) {
        this.cancelInVinMismatch = cancelInVinMismatch;
    }

    /**
     * return the currentVinMismatch status
     */
    public boolean isCurrentVinMismatch() {
        return currentVinMismatch;
    }

    /**
     * Setter for the current VIN mismatch status
     */
    public void setCurrentVinMismatch(boolean currentVinMismatch, String connectedVin) {
        this.currentVinMismatch = currentVinMismatch;
        // Additionally hold the connected VIN
        this.connectedVin = connectedVin;
    }

    /**
     * return the connected VIN
     */
    public String getConnectedVin() {
        return connectedVin;
    }

    /**
     * Display message in exit button tooltip.
     *
     * @param procUid the proc uid of app that's sending message
     * @param exitPopupMsgKey the key of message for popup
     * @param tooltipMessage the tooltip message
     */
    public void showExitMessage(String procUid, String exitPopupMsgKey, String tooltipMessage) {
        appExitMessenger.showExitMessage(procUid, exitPopupMsgKey, tooltipMessage);
    }

    /**
     * Remove message for calling application.
     *
     * @param procUid the proc uid of app
     */
    public void removeExitMessage(String procUid) {
        appExitMessenger.removeExitMessage(procUid);
    }

    public void closeHostFrame() {
    }

    public List<Integer> getNotRespondedModulesList() {
        return notRespondedModulesList;
    }

    public void setNotRespondedModulesList(List<Integer> notRespondedModulesList) {
        // Replaces the list reference. clearNotRespondedModulesList then empties whichever list
        // was passed in.
        this.notRespondedModulesList = notRespondedModulesList;
    }

    public void clearNotRespondedModulesList() {
        notRespondedModulesList.clear();
    }

    public String getSelectedVin() {
        return selectedVin;
    }

    public void setSelectedVin(String selectedVin) {
        this.selectedVin = selectedVin;
    }

    @Override
    public void showLoginSuccessfulMessage(boolean loggedInOffline) {
        // This method lets you know that the login was successful.
    }

    @Override
    public void loginFinishedSuccessfully(boolean firstTimeLogin, boolean userPreferencesDownloaded) {
        // This method is called when the login process was finished and return the success status
    }

    @Override
    public void loginFinishedWithError(String message) {
        // This method is called when the login process finished with an error
    }

    @Override
    public LoginService getLoginService() {
        // Returns the service created by the last openADFSpopup call, or null before the first
        // one.
        return loginService;
    }

    /**
     * Gets the status to clear dtc on sync start.
     * @return the clearDtc status
     */
    public boolean isClearDtc() {
        return clearDtc;
    }

    /**
     * Sets the status to clear dtc on sync start.
     * @param clearDtc the clearDtc status to set
     */
    public void setClearDtc(boolean clearDtc) {
        this.clearDtc = clearDtc;
    }

    public boolean getRefreshStatus() {
        // Holds the last refreshDownload argument unless setRefreshStatus has overwritten it
        // since.
        return isRefreshCalledFromToolbox;
    }

    public void setRefreshStatus(boolean refreshStatus) {
        isRefreshCalledFromToolbox = refreshStatus;
    }

    public boolean getOTANegResStatus() {
        return hasOTANegResponse;
    }

    public void setOTANegResStatus(boolean status) {
        hasOTANegResponse = status;
    }
}
