/*
 * Drives the vehicle identification screen as a single SWT tabbed view: it holds the in-person and
 * remote-diagnosis select tabs, the vehicle info and history tabs, and the VCI status icon that
 * depends on which tab is selected. selectVin either re-shows the info tab for a VIN that is
 * already identified or starts selectVehicleWorkerThreadProc on its own HmiThread. The worker
 * registers push-notification listeners, invokes the selection and identification commands, and at
 * the end updates the header, status bar and toolbox and submits the run's application status.
 * Each progress notification sets one stage flag. The stage flags, selectionErrorCode and
 * selectionErrorMessage are written into one JSON object that updateVehicleSelectionProgress
 * passes to the embedded browsers through guarded JavaScript calls. VIN-check events, unit changes
 * and connectivity changes feed the same shared fields and browsers.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.apps.readvin.utils.SubmitReadVinUtils;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.vci.VciStatus;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.ApplicationHostStatusBar;
import com.melbevan.fdt.hmi.host.ApplicationManagerView;
import com.melbevan.fdt.hmi.host.HostUtils;
import com.melbevan.fdt.hmi.host.UserActionServiceImpl;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.RefreshUnitCommandReceiver;
import com.melbevan.fdt.hmi.host.measurementtoolbox.MeasurementToolboxHmiApplication;
import com.melbevan.fdt.hmi.host.moduletoolbox.BrowserBasedToolboxManagerListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.GenericPlaybackStatusHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxHmiApplication;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerEvent;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.DataIssuePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.vincheck.VinCheckEvent;
import com.melbevan.fdt.hmi.host.vincheck.VinCheckListener;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.application.NetworkTestRequiredException;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.appstatus.command.SubmitApplicationStatus;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.ReadVinFromVehicle;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.manager.command.SetActiveImplementation;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.ProgressNotification;
import com.melbevan.otx.services.notifier.notifications.VehicleErrorNotification;
import com.melbevan.otx.services.notifier.notifications.VehicleModelWriteNotification;
import com.melbevan.otx.services.notifier.notifications.VehicleUpdateNotification;
import com.melbevan.otx.services.session.command.IsFullNetworkTestRequired;
import com.melbevan.otx.services.session.command.IsNetworkTestRequired;
import com.melbevan.otx.services.soap.client.exception.BlacklistedVINException;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.soap.client.exception.InvalidVINException;
import com.melbevan.otx.services.soap.client.exception.NotSupportedVINException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserActionService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.vehicle.ExternalToolType;
import com.melbevan.otx.services.vehicle.VINUsageData;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VinService;
import com.melbevan.otx.services.vehicle.command.ClearVehicleData;
import com.melbevan.otx.services.vehicle.command.DeleteVehicles;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicles;
import com.melbevan.otx.services.vehicle.command.GetUpdateModuleData;
import com.melbevan.otx.services.vehicle.command.IsExternalToolInstalled;
import com.melbevan.otx.services.vehicle.command.LaunchExternalTool;
import com.melbevan.otx.services.vehicle.command.PerformManualVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.PerformVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.SelectRemoteVehicle;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.command.SubmitReadVins;
import com.melbevan.otx.services.vehicle.command.VerifyVCISupport;
import com.melbevan.otx.services.vehicle.exception.FDCANRequiredException;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.VehicleIDErrorCode;
import com.melbevan.otx.services.vehicle.model.VehicleIDStatus;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.ApplicationStatus;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This view handles connecting to the Vci and Vehicle and
 * retrieving details of the vehicle.
 * 
 */
@SuppressWarnings({ "PMD.TooManyMethods",
        "PMD.AvoidAccessToStaticMembersViaThis", "PMD.CouplingBetweenObjects",
        "PMD.LongVariable", "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.AvoidDuplicateLiterals", "PMD.GodClass", "PMD.ExcessiveImports" })
public class VehicleIdTabbedApplicationView extends TabbedSwtApplicationView
        implements UnitChangeListener, RefreshUnitCommandReceiver {
    
    /**
     * Slf4J Logger reference
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(VehicleIdTabbedApplicationView.class);

    // Logged at debug level by the toolbox listener callbacks that take no action for their event.
    private static final String NOTHING_TO_DO_MSG = "nothing to do here.";

    /**
     * Reference to singleton instance.
     */
    private static VehicleIdTabbedApplicationView instance = null;
    // The only screen name openScreen accepts; any other name makes openScreen return false and
    // show nothing.
    private static final String DATA_LOGGER_VEHICLE_SELECT = "DataLoggerVehicleSelect";
    
    // Id passed to startBuiltinApplicationBootstrap after a successful run, and only when the
    // validation client is enabled.
    private static final String WORKFLOW_APP = "FDT_WORKFLOW_APP";

    // displayError puts this code in place of the real one when the toolbox reports a cancel
    // during a VIN mismatch, and it also blanks the message.
    private static final int VIN_MISMATCH_ERROR_CODE = -1;

    // Logged when Browser.execute returns false for a script sent from this view.
    private static final String JS_CALL_FAILED = "*** CALL FAILED ***";
    /**
     * The theme engine handles making sys colours for a skin
     */
    private ThemeEngine themeEngine = null;

    /**
     * Flag to indicate if the content of the Vehicle Info Browser is
     * ready
     */
    private volatile boolean vehicleInfoBrowserContentReady = false;

    // Result code of the latest run. It is written by the worker thread, by notification callbacks
    // and by displayError, and it is read on the UI thread, so it is volatile. selectVin reuses an
    // identified VIN only while it holds the no-error code.
    private volatile int selectionErrorCode;

    // True from initialiseNetworkTestVariables until the worker clears it. While it is true,
    // selectVin shows the info tab instead of starting a second worker, and vinCheckComplete will
    // not reset the screen.
    private volatile boolean vehicleSelectionRunning = false;
    
    private volatile boolean runInBackground = false;

    /*
     * To capture and display vid errors in vid progress json. This will clear
     * out in beginning of each vid process and filled later if any exception
     * are thrown
     */
    private String selectionErrorMessage;
    // Progress stage flags. initialiseNetworkTestVariables resets all of them at the start of each
    // run. Each one is set true by its matching progress-notification handler, and each is copied
    // into the progress JSON under the same name for the browser to render.
    private boolean stageSelectVinCompleted;
    private boolean stageGetSoftwareStarted;
    private boolean stageGetSoftwareCompleted ;
    private boolean stageNetworkTestStarted;
    private boolean stageNetworkTestInprogress;
    private boolean stageNetworkTestCompleted;
    private boolean stageNetworkTestReadModulesStarted;
    private boolean stageNetworkTestReadModulesCompleted;
    private boolean stageNetworkTestReadDTCStarted;
    private boolean stageNetworkTestReadDTCCompleted;
    private boolean stageNetworkTestRequestComplexToolsStarted;
    private boolean stageNetworkTestRequestComplexToolsCompleted;
    private boolean stageNetworkTestRequestFavoriteApplicationsStarted;
    private boolean stageNetworkTestRequestFavoriteApplicationsCompleted;
    private boolean stageNetworkTestSubmitVehicleModelStarted;
    private boolean stageNetworkTestSubmitVehicleModelCompleted;

    // Written inside syncExec popup runnables on the UI thread and read by the calling thread
    // after syncExec returns. The callers branch only on the values 256 and 32; any other value
    // falls through both branches.
    private int userResponse;
    
    // Stays null until addToolboxListener runs, which is why vidViewWidgetDisposed checks it
    // before removing the listener.
    private ToolboxManagerSingleton toolboxManager;
    private BrowserBasedToolboxManagerListener toolboxManagerListener;
    private ToolboxManagerListener registeredToolboxListener;

    // selectVin recomputes this from NetworkStatusMonitor before each run. When it is false, the
    // worker refuses any VIN that is not in the last-selected list, unless a template or an
    // auto-populated VIN is present.
    private boolean userOnline = true;
    // Refreshed at the start of each run from Common.checkOfflineMode. It is sent to the browser
    // and stops onNetworkTestStartNotification from pushing progress.
    private boolean loggedinOffline = false; // user selected offline connectivity mode
    
    // Node names collected from vehicle-model-write notifications during one run. The list is
    // cleared at run start and passed with every toolbox network-test progress update, including
    // the final 100% one.
    private List<String> nwtProcessedNodeNames = new ArrayList<String>();
    
    private ServiceProcessor serviceProcessor;
    
    private VinCheckListener vinCheckListener;

    // Set by vinCheckComplete when the VIN check reports a VIN different from connectedVin.
    // tabSelected consumes it by resubmitting connectedVin as a reconnected vehicle.
    private boolean vinMismatch = false;

    // Last VIN taken from a VIN-check event while the in-person select tab was showing, or when
    // the event matched this value.
    private String connectedVin = "";
    
    // Template passed to the latest selectVin; it is null for a normal identification.
    private VehicleTemplate vehTemplate;
    
    // Read from the current vehicle after a successful identification. It sets the two
    // manufacturer flags in the progress JSON, which are both false while it is null.
    private VehicleManufacturer vehicleManufacturer;
    
    // Set true when an offline run is refused and false when the VIN is blacklisted. It is passed
    // to the browser unchanged.
    private boolean showOfflineMsg = true;

    // Handle of the busy screen that is open, or null when none is. showBusyScreen touches it only
    // on the UI thread.
    protected BusyScreenData busyScreenData;
    
    // Records a unit change that arrived while the VehicleID tab was not selected, so that
    // refreshUnit can replay it later.
    private boolean isUnitChange = false;
    
    // Read once when the view is built. Boolean.parseBoolean returns true only for a
    // case-insensitive "true", so a missing property yields false.
    private final boolean launchCMDTCAfterNT = Boolean.parseBoolean(SystemProperties
    		.getProperty(SystemPropertyType.VIEW_CMDTC_AFTER_NT));
    
    // Each of the four tab helpers receives this view and calls back into it.
    private final VehicleIdInfoTabView vehicleIdInfoTabView;
    
    private final VehicleIdHistoryTabView vehicleIdHistoryTabView;
    
    private final VehicleIdSelectVehicleTabView vehicleIdSelectVehicleTabView;
    
    private final VehicleIdRDSelectVehicleTabView vehicleIdRDSelectVehicleTabView;

    // Application id used both for the status record and for the ApplicationBuilder in
    // submitVehicleIdStatus.
    private static final String VEHICLE_ID = "VehicleID"; 
    
	// Outcome reported at the end of a run. It is reset to ERROR for each run and becomes FINISHED
	// on the success path, unless a cancel notification has already set it to ABORTED.
	private ApplicationState complexVehicleIdEndState;
	// Taken from the second parameter of the network-test-end notification and attached to the
	// status only when the state is FINISHED.
	private ApplicationStateSubtype complexVehicleIdEndsSubtype;
	
    /**
     * Ctor the view for the vehicle id screen.
     *
     * @param parent The parent composite.
     */
    private VehicleIdTabbedApplicationView(Composite parent) {
        super(parent, null);
        // Starts as ERROR so that a run which never reaches the success path reports an error.
        complexVehicleIdEndState = ApplicationState.ERROR;
        serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
        
        themeEngine = ThemeEngine.getInstance();


        // Routes tab selection and closing events to tabSelected and tabClosed.
        tabBar.addTabSelectionListener(this);

        // Every registration made here and in addToolboxListener is undone when the widget is
        // disposed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                vidViewWidgetDisposed();
            }
        });
        registerUnitChangeListener();
        // A completed VIN check goes to vinCheckComplete. An identify request calls selectVin with
        // offlineToOnline set to true, so it always runs a new identification instead of reusing
        // the current one.
        vinCheckListener = new VinCheckListener() {

            @Override
            public void onVinCheckComplete(VinCheckEvent vinCheckEvent,
                    String vin) {
                LOG.info("onVinCheckComplete event : {}",vin);
                vinCheckComplete(vin);

            }

            @Override
            public void idVehicle(VinCheckEvent vinCheckEvent, String vin) {
                selectVin(vin, false, true);
            }
        };
        VinServiceImpl vinServiceInstance = VinServiceImpl
                .getInstance();
        vinServiceInstance.addVinCheckListener(vinCheckListener);
        
        // Registers this view for unit-refresh commands, which arrive through refreshUnit.
        CommandUtil.registerReceiver(
                RefreshUnitCommandReceiver.class, this);
        
        vehicleIdInfoTabView = new VehicleIdInfoTabView(this);
        vehicleIdHistoryTabView = new VehicleIdHistoryTabView(this);
        vehicleIdSelectVehicleTabView = new VehicleIdSelectVehicleTabView(this);
        vehicleIdRDSelectVehicleTabView = new VehicleIdRDSelectVehicleTabView(this);
    }

    /**
     * Used to get the single instance of the view, must be called by
     * the UI thread.
     *
     *
     * @param parent The parent composite.
     *
     * @return The instance of the view
     */
    public static synchronized VehicleIdTabbedApplicationView createSingleton(
            final Composite parent) {
        // Only the first call builds the view; later calls ignore their parent argument and return
        // the same instance.
        if (instance == null) {
            instance = new VehicleIdTabbedApplicationView(parent);
        }
        return instance;
    }

    /**
     * Remove the singleton reference, effectively disposing of the view.
     */
    public static synchronized void removeSingleton() {
        // Only the static reference is cleared here. The widget and its listeners stay in place
        // until the dispose listener runs.
        if (instance != null) {
            instance = null;
        }
    }

    // Removes the toolbox listener, the VIN-check listener, the unit listener, the refresh
    // receiver and the theme listener, so that none of them calls back into a disposed view.
    private void vidViewWidgetDisposed() {
        if (toolboxManager != null) {
            toolboxManager.removeToolboxManagerListener(registeredToolboxListener);
        }
        if (vinCheckListener != null) {
            VinServiceImpl.getInstance().removeVinCheckListener(vinCheckListener);
        }
        deregisterUnitChangeListener();
        CommandUtil.deregisterReceiver(
                RefreshUnitCommandReceiver.class);
        themeEngine.removeThemeEngineListener(this);
    }

    public boolean openScreen(Screen screen, Argument[] arguments) {
        // Returns true only for DATA_LOGGER_VEHICLE_SELECT. The screen itself is shown later
        // through asyncExec, so the caller gets true before it appears.
        boolean success = false;
        String screenName = screen.getName();

        LOG.info("Request to show screen: {}", screenName);
        if (screenName.equals(DATA_LOGGER_VEHICLE_SELECT)) {
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    vehicleIdSelectVehicleTabView.showVehicleSelectScreen();
                }
            });
            success = true;
        }

        return success;
    }

    @Override
    public void tabClosed(TabSelectionEvent e) {
        // When an info tab exists it is passed to removeTab together with the closed tab;
        // otherwise the single-argument form is used.
        TabItem tabitem = e.getTabItem();
        TabItem infoTabItem = tabBar.findTab(vehicleIdInfoTabView
                .getVehicleInfoView());
        if (infoTabItem != null) {
            tabBar.removeTab(tabitem, infoTabItem);
        } else {
            tabBar.removeTab(tabitem);
        }
    }

    @Override
    public void tabSelected(final TabSelectionEvent e) {
    	// First sets the VCI icon's visibility and status from the chosen tab, the
    	// remote-diagnosis state and the status text shown in the status bar. Then, for any tab
    	// except VEHICLE_SELECT_TAB, it handles the history token check and a pending VIN
    	// mismatch.
    	String selectedTabId = e.getTabItem().getTabId();
    	String vehicleHistoryTab = "VEHICLE_HISTORY_TAB";
    	String vehicleInfoTab = "VEHICLE_INFO_TAB";
    	String vehicleSelectTabNew = "VEHICLE_SELECT_TAB_NEW";
    	
		// The remote-diagnosis select tab first checks for offline mode and marks the
		// remote-diagnosis tab. It always hides the VCI icon and sets its status to UNKNOWN.
		if ("RD_VEHICLE_SELECT_TAB".equals(selectedTabId)) { 
			checkIfOfflineMode();
			RemoteDiagManager.setRemoteDiagTab(true);
			getHmiApplication()
                    .getHmiApplicationManager()
                    .getHmiApplicationHostStatusBar()
					.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
			getHmiApplication()
                    .getHmiApplicationManager()
                    .getHmiApplicationHostStatusBar()
					.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
			
		} else {
			RemoteDiagManager.setRemoteDiagTab(false);
			getHmiApplication()
                    .getHmiApplicationManager()
                    .getHmiApplicationHostStatusBar()
					.getApplicationHostVciStatusBar().isVisibleVciIcon(true);
			// The device status is compared as translated display text, so it must match the
			// message keys device.status.notconnected or device.status.connected exactly in the
			// current language.
			String vciStatus = getHmiApplication()
                    .getHmiApplicationManager()
                    .getHmiApplicationHostStatusBar()
					.getApplicationHostVciStatusBar().getVciDeviceStatus();
			
			// In a remote-diagnosis session, only VEHICLE_SELECT_TAB_NEW shows the icon, here as
			// NOT_CONNECTED; the info tab, the history tab and any other tab hide it as UNKNOWN.
			// Outside such a session the icon is shown as NOT_CONNECTED.
			if (Translator.getMessage("device.status.notconnected").equals(vciStatus)) {

				if (RemoteDiagManager.isRemoteDiag() && RemoteDiagManager.isRemoteDiagTab()) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else if (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleSelectTabNew)) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(true);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.NOT_CONNECTED);
				} else if ((RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleInfoTab)
						|| (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleHistoryTab)))){
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else if (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab())) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(true);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.NOT_CONNECTED);
				}
			}
			else if (Translator.getMessage("device.status.connected").equals(vciStatus)){
				if (RemoteDiagManager.isRemoteDiag() && RemoteDiagManager.isRemoteDiagTab()) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else if (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleSelectTabNew)) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(true);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.CONNECTED);
				} else if (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleInfoTab)
						|| (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab()) && selectedTabId.equals(vehicleHistoryTab))){
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else if (RemoteDiagManager.isRemoteDiag() && (!RemoteDiagManager.isRemoteDiagTab())) {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
				} else {
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().isVisibleVciIcon(true);
					getHmiApplication()
                            .getHmiApplicationManager()
                            .getHmiApplicationHostStatusBar()
							.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.CONNECTED);
				}
			}
			else {
				// Any other status text, for example while the status is still being determined,
				// hides the icon and sets it to UNKNOWN.
				getHmiApplication()
                        .getHmiApplicationManager()
                        .getHmiApplicationHostStatusBar()
						.getApplicationHostVciStatusBar().isVisibleVciIcon(false);
				getHmiApplication()
                        .getHmiApplicationManager()
                        .getHmiApplicationHostStatusBar()
						.getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
			}					
		}

		if (!"VEHICLE_SELECT_TAB".equals(selectedTabId)) {
			if ("VEHICLE_HISTORY_TAB".equals(selectedTabId)
					&& (vehicleIdHistoryTabView.getVehicleHistoryView() != null)) {
				// The currently selected tab is the vehicle history tab.
				// Get a valid token before proceeding.
				checkIfTokenValid();
				vehicleIdHistoryTabView.  selectHistoryTab();
			}

			// The flag is cleared before the submit, so later tab switches do not send the VIN
			// again. The map holds only connectedVin, with a null module list.
			if (vinMismatch) {
				Map<String, List<Module>> vinsMap = new HashMap<String, List<Module>>();
				vinsMap.put(connectedVin, null);
				vinMismatch = false;
				VinServiceImpl.getInstance().submitReadVins(vinsMap,SubmitReadVins.Reason.VEHICLE_RECONNECTED);
			}
		}
    }

    /**
     * Method to wait for the vehicleInfoBrowserContentReady flag to be set.
     */
    private void waitForVehicleInfoBrowserContentReady() {
        // Loops until another thread calls setVehicleInfoBrowserContentReady(true); the flag is
        // volatile, so the change becomes visible. There is no timeout. An interrupt is
        // re-asserted and the loop keeps waiting.
        while (!vehicleInfoBrowserContentReady) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Clear any vehicle details from the UI by refreshing the
     * vehicle select screen.
     */
    public void clearVehicleDetails() {        
        // syncExec blocks the caller until the UI thread has run the script. Which refresh
        // function runs depends on the remote-diagnosis flag at that moment.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (RemoteDiagManager.isRemoteDiag()) {
                    String jsCode = "__fdtRefreshRdSceen()";
                    BrowserHelper.executeJs(vehicleIdRDSelectVehicleTabView
                            .getRdSelectVehicleView()
                            .getBrowser(), jsCode);
                } else {
                	String jsCode = "__fdtRefreshInPersonScreen()";
                	BrowserHelper.executeJs(vehicleIdSelectVehicleTabView.getSelectVehicleView()
                            .getBrowser(), jsCode);
                }
            }
        });

    }

    /**
     * Add a listener to listen for toolbox manager events
     */
    public void addToolboxListener() {
        // Keeps both the manager and the listener so that vidViewWidgetDisposed can remove exactly
        // this listener.
        toolboxManager = ToolboxManagerSingleton.getInstance();

        registeredToolboxListener = new ToolboxManagerListener() {

            @Override
            public void reloadTools(ToolboxManagerEvent toolboxManagerEvent) {
                // Pushes the current progress again with complete set to true, using the latest
                // error code and message.
                updateVehicleSelectionProgress(true, selectionErrorCode, selectionErrorMessage);
            }

            @Override
            public void refreshUnpublishedToolEntry(
                    ToolboxManagerEvent toolboxManagerEvent, String id,
                    Tool.ToolStatus state) {
                // do nothing
                LOG.debug(NOTHING_TO_DO_MSG);
            }

            @Override
            public void refreshToolEntry(ToolboxManagerEvent toolboxManagerEvent) {
                // Acts only while the toolbox refresh flag is set. It clears the MDX helper cache,
                // also resets the comms PCM node address when the tool's proc uid is "G1823197",
                // and then clears the flag so the work runs once per refresh request.
                if (ToolboxManagerSingleton.getInstance().getRefreshStatus()) {
                    LOG.info("clear mdx cache by refreshing tool from toolbox");

                    Common.clearMdxHelperCache();

                    if (toolboxManagerEvent.getTool().getApp().getProcUid()
                            .equals("G1823197")) {
                        Common.resetCommsServicePcmNodeAddress();
                    }
                    ToolboxManagerSingleton.getInstance().setRefreshStatus(
                            false);
                }
                LOG.debug(NOTHING_TO_DO_MSG);
            }

            @Override
            public void refreshNetworkStatus(
                    ToolboxManagerEvent toolboxManagerEvent) {
                // do nothing
                LOG.debug(NOTHING_TO_DO_MSG);
            }

            @Override
            public void updateScreen(ToolboxManagerEvent toolboxManagerEvent) {
                // do nothing
                LOG.debug(NOTHING_TO_DO_MSG);
            }

            @Override
            public void updateNetworkTestProgress(
                    ToolboxManagerEvent toolboxManagerEvent,
                    List<String> processedModuleNodeNames,
                    int progressPercentage, boolean complete) {
                //do nothing
                LOG.debug(NOTHING_TO_DO_MSG);
            }

            @Override
            public void updateDownloadTimeForOtxTool(
                    ToolboxManagerEvent toolboxManagerEvent,
                    String downloadStatus) {
                LOG.debug(NOTHING_TO_DO_MSG);

            }
            
            @Override
            public void updateVdrStatus(
                    ToolboxManagerEvent toolboxManagerEvent,
                    String state) {
                LOG.debug(NOTHING_TO_DO_MSG);
            }
        };
        toolboxManager.addToolboxManagerListener(registeredToolboxListener);
    }

    /**
     * show the information tab
     */
    public void selectInfoTab() {
        vehicleIdInfoTabView.selectInfoTab();
    }

	/*
	 * Select a vin to connect to the vci to the vehicle
	 */
    public void selectVin(String vin, boolean runInBackground, boolean offlineToOnline) {
    	// Same as the four-argument form with no vehicle template.
    	selectVin(vin,runInBackground,null,offlineToOnline);
    }
    
    /**
     * Select a vin to connect to the vci to the vehicle
     * 
     * @param vin getVin to connect to
     * @param runInBackground Run in the background
     * @param vehicleTemplate create vehicleTemplate object if its not null
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public void selectVin(String vin, boolean runInBackground, VehicleTemplate vehicleTemplate, boolean offlineToOnline) {
    	// Resets the toolbox's not-responded list and its VIN-mismatch state for the new VIN
    	// before any decision is made. The calls at the start of this method run whether or not
    	// the other applications later agree to close.
    	ToolboxManagerSingleton.getInstance().clearNotRespondedModulesList();
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final HmiApplicationManager hmiApplicationManager = getHmiApplication()
                .getHmiApplicationManager();
        vehTemplate = vehicleTemplate;
        
        // make sure we are working in this application
        hmiApplicationManager.switchApplication(getHmiApplication());

        // userOnline is true only when the monitor reports CONNECTED, and the worker reads it
        // later.
        NetworkStatus  networkStatus = NetworkStatusMonitor.getSingleton().getNetworkStatus();
        ToolboxManagerSingleton.getInstance().setCancelInVinMismatch(false);
        ToolboxManagerSingleton.getInstance().setCurrentVinMismatch(false,vin);
		userOnline = (networkStatus == NetworkStatus.CONNECTED); // update if user online if not default true

        final List<HmiApplication> queryRejectedApps = new ArrayList<HmiApplication>();

        // checkAppCanClose fills queryRejectedApps with applications that refused to close. If the
        // check is cancelled or any application refused, the method ends without doing anything
        // more.
        boolean bCancelled = HostUtils.checkAppCanClose(hmiApplicationManager,
                queryRejectedApps);
        String currentlySelectedVIN = commandInvoker.invoke(new GetCurrentVin());
        // only continue if all of the other applications can be closed
        if (!bCancelled && queryRejectedApps.isEmpty()) {
        	// There are three outcomes: a run already in progress just shows the info tab; a VIN
        	// that is already identified and may be reused shows the info tab; anything else
        	// starts a new worker thread.
        	if (vehicleSelectionRunning) {
				LOG.info("Vehicle ID is running, show vehicle info tab...");
				showInfoTabs(true);
			} else if (!vehicleSelectionRunning && !offlineToOnline
					&& !hmiApplicationManager.isValidationClientRunning()
					&& vin.equalsIgnoreCase(currentlySelectedVIN)
					&& RemoteDiagManager.isRemoteDiag() == RemoteDiagManager.isIsPreviouslyRemoteDiag()
					&& selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode()
					&& !GenericPlaybackStatusHelper.isCFRUploadVin()
					&& vehicleTemplate == null) {

				// Reuse requires all of these: not an offline-to-online request, no validation
				// client running, the same VIN as the current one (ignoring case), an unchanged
				// remote-diagnosis mode, the no-error code from the last run, no CFR upload VIN,
				// and no template.
				LOG.info("Vehicle ID not running, but selected VIN has been already ID'ed, show vehicle info tab...");
				showInfoTabs(true);
			} else {
            	
            	// make sure to run this on its own thread so we don't block the UI
                Thread t = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The work runs on an HmiThread named VEHICLE_ID_TAB, so selectVin returns
                        // at once and the UI thread stays free.
                        selectVehicleWorkerThreadProc(vin, runInBackground, vehicleTemplate);
                    }
                }, "VEHICLE_ID_TAB");
                t.start();
            }
        }
    }

    // Compares the VIN, ignoring case, with each entry of the last-selected vehicles. If the
    // command fails, the VIN is treated as not previous.
    private boolean isPreviousVins(String vinToCheck){
    	boolean isPrevious = false;
        try{
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            @SuppressWarnings("unchecked")
			List<VINUsageData> previousVins = commandInvoker.invoke(new GetLastSelectedVehicles());
            for(VINUsageData vinUsage : previousVins){
            	String vin = vinUsage.getVin();
            	if(vinToCheck.equalsIgnoreCase(vin)){
            		isPrevious = true;
            		break;
            	}
            }
            
        }catch(CommandInvokerException | FdrsRuntimeException e){
            LOG.error("Get Previous Vins Service Failed!", e);
        }
        return isPrevious;
    }
    
    /**
     * @return true  if vehicle selection process is running
     */
    public boolean isVehicleSelectionRunning() {
		return vehicleSelectionRunning;
	}

    // Runs one whole identification off the UI thread. It resets state; refuses offline VINs it
    // cannot serve; may ask the user to connect a VCI; clears the old tabs; registers the
    // notification listeners; runs the selection and identification commands; maps each exception
    // to an error code and message; then deregisters the listeners and updates the browsers,
    // header, status bar and toolbox. Every path except the early return on response 256 ends by
    // submitting the run's status and enabling the connectivity toggle again.
    @SuppressWarnings("PMD.NcssConstructorCount")
	private void selectVehicleWorkerThreadProc(String vin, boolean runInBackground, VehicleTemplate vehicleTemplate) {
    	LOG.info("Vehicle selection process started...");
        // The connectivity toggle stays disabled for the whole run and is enabled again at the end
        // of the method or on the early return.
        getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().setEnabledConnectivityModeToggle(false);
        
        initialiseNetworkTestVariables(runInBackground);
        
        // Example: the user is offline, the VIN is not in the last-selected list, no template is
        // given and no VIN is auto-populated. The run then stops with ERROR_CODE_OFFLINE and the
        // offline message, and it still submits an ERROR status at the end.
        if(!userOnline && !isPreviousVins(vin) && vehicleTemplate == null 
        		&& getAutoPopulatedVin() == null){
        	selectionErrorCode = VehicleIDErrorCode.ERROR_CODE_OFFLINE.getErrorCode();
        	selectionErrorMessage = Translator.getMessage("vid.offlinemessage");
        	showOfflineMsg = true;
        	updateVehicleSelectionProgress(false, selectionErrorCode, selectionErrorMessage);
        	vehicleSelectionRunning = false;
        }else{
	        // Clears any error from the previous run before the new one starts.
	        selectionErrorCode = VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode();
	        selectionErrorMessage = "";
	        
	        // make sure we are working in this application
	        final HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
	        // Only an ApplicationHostHeader can show progress; any other header type is skipped
	        // here and at the end of the run.
	        if(hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader){
	            ApplicationHostHeader applicationHostHeader = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
	            applicationHostHeader.startVidToToolboxRnpOperation();
	            applicationHostHeader.setVehicleSelectionInProgress(true, false, selectionErrorMessage);
	        }
	        boolean isSimulationMode = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
	        // A JVM system property, not a SystemProperties entry. It is false unless it is set to
	        // "true".
	        boolean disableVinCheck =  Boolean.parseBoolean(System.getProperty("ct.disableVIN.override", "false"));
	        boolean continueToToolbox = false;
	        LOG.info("checking if device is connected or not");
	        // When no VCI is connected, the code asks once for a device connection with the second
	        // argument set to true. The result is only logged; the popup check below decides what
	        // happens next.
	        if (!checkVciDeviceConnection() && !isSimulationMode && !RemoteDiagManager.isRemoteDiag()) {
	        	try {
					final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
					final VehicleConnection connection = commandInvoker.invoke(new GetVehicleConnection(DeviceConnection.class, true));
					LOG.debug("Device Connection Status" + connection.getDeviceType());
				} catch (VehicleConnectionException | FdrsRuntimeException e) {
					LOG.error("VehicleConnectionException", e);
				}
			}
			// The connect-VCI popup appears only for foreground runs outside simulation and remote
			// diagnosis, when neither the command check nor SharedLibrary reports a connected VCI.
			if (!runInBackground && !isSimulationMode && !RemoteDiagManager.isRemoteDiag() && !checkVciDeviceConnection() && !SharedLibrary.isVciConnected()) {
                DisplayUtils.syncExec(new Runnable() {
	                @Override
	                public void run() {
	                    DataIssuePopup issuepopup = new DataIssuePopup(Translator.getMessage("device.status.notconnected"), Translator.getMessage("fdt.cancelandConnect"));
	                    issuepopup.doModal();
	                    userResponse = issuepopup.getUserSelection();
	                }
                });
                // A response of 256 ends the run early: remote-diagnosis mode goes back to its
                // previous value, the toggle is enabled again and the header colour is refreshed.
                // This return skips the status submission at the end. A response of 32 continues
                // with continueToToolbox set, which later turns off the VIN read-and-compare step.
                if (userResponse == 256) {
                	vehicleSelectionRunning = false;
                	getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().setEnabledConnectivityModeToggle(true);
                	RemoteDiagManager.setRemoteDiag(RemoteDiagManager.isIsPreviouslyRemoteDiag());
                	refreshApplicationHostHeader();
                	return ;
                } else if (userResponse == 32) {
                	continueToToolbox = true;
                	RemoteDiagManager.setVehicleSelected(true);
                }
              
            }
	        
            if(hmiApplicationManager.getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar){
                ApplicationHostStatusBar applicationHostStatusBar = (ApplicationHostStatusBar) hmiApplicationManager.getHmiApplicationHostStatusBar();
                applicationHostStatusBar.getApplicationHostVciStatusBar().setVehicleSelectionInProgress(true);
            }
            // A mismatch left over from a previous vehicle must not be resubmitted during the new
            // run.
            vinMismatch = false;
            closeExistingInfoHistTabs(runInBackground, hmiApplicationManager);
	        if (!runInBackground) {
	            // closeExistingInfoHistTabs has just asked for the info tab to open, so a
	            // foreground run waits here until its browser reports ready before progress is
	            // pushed to it.
	            waitForVehicleInfoBrowserContentReady();
	        }
           
            // The listeners are registered before any command is invoked, so notifications sent
            // during identification are not missed. Each UUID may be null if registration failed;
            // deregistration skips null values.
            UUID uuidVidProgress = registerVidProgressListener();
            UUID uuidVehicleModelWrite = registerVehicleModelWriteListener();
            UUID uuidErrorNotification = registerVehicleErrorNotification();
            UUID uuidVdrStatusListener = registerVdrStatusListener();
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            
            
            try {
                // perform the vehicle identification process for the requested Vin.
            	commandInvoker.invoke(new SetActiveImplementation(VinService.class,"swt-vin-service"));
            	Date vidStartTime = new Date();
            	
            	// Without a template, the VIN is checked against the vehicle and identified
            	// through checkVehicleIdStatus. With a template, the VIN is read from the vehicle
            	// with a null fallback, selected, and then identified manually from the template.
            	if(vehicleTemplate==null) {
            		checkVehicleIdStatus(vin, runInBackground, hmiApplicationManager,
							isSimulationMode, disableVinCheck, continueToToolbox, vidStartTime,
							commandInvoker);
	            } else {
	            	final String chosenVin = selectVinToPerformVehicleId(commandInvoker, true, null);
	            	selectVehicle(commandInvoker, chosenVin, vidStartTime);
	            	commandInvoker.invoke(new PerformManualVehicleIDProcess(vehicleTemplate));	
	            } 

            	// This runs only when no exception occurred, so vehicleManufacturer is updated
            	// only by a successful identification.
            	VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            	vehicleManufacturer = vehicleData.getVehicleManufacturer();
            	if(vehicleData.isSyncLegacySupported() || vehicleData.isLegacyVehicleSupported()){
            		showSyncOnlyPopup(commandInvoker);
            	}
            	// A cancel notification received during the run has already set ABORTED, and it
            	// must not be overwritten with FINISHED.
            	if(!ApplicationState.ABORTED.equals(complexVehicleIdEndState)) {
            		complexVehicleIdEndState = ApplicationState.FINISHED;
            	}

            } catch (InvalidVINException e) {
                // An invalid VIN records a resolve error and then shows an information popup.
                displayError(Translator.getMessage("vehicleId.selected.vin.not.available.in.givis"), VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e);
                
                String[] messages = new String[] {
                    "vehicleid.vin.invalid"
                };
                SimplePopupRunnable.showPopup("vehicleid.vin.launch.ids", messages, "fdt.ok");
                
            } catch (BlacklistedVINException e) {
            	// A blacklisted VIN also hides the offline message. A launch popup is offered for
            	// the installed external tool, with IDS checked before FJDS. With neither
            	// installed, no popup appears.
            	displayError(Translator.getMessage("VIN.BLACKLIST.NOTSUPPORTED")  , VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e);
                
            	showOfflineMsg = false;
                String[] messages;
                
                boolean idsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.IDS));
            	boolean fjdsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.FJDS));
            	if (idsInstalled){
            		messages = new String[] {
            			"vehicleid.vin.blacklisted.ids"
            		};
            		showLaunchIdsPopup(commandInvoker, messages); 
            	} else if (fjdsInstalled){
            		messages = new String[] {
                			"vehicleid.vin.blacklisted.fjds"
                	};
            		showLaunchFjdsPopup(commandInvoker, messages);
            	}
                
            } catch (NotSupportedVINException e) {
            	// Handled like the blacklisted case, with not-supported message keys.
            	// showOfflineMsg is left unchanged.
            	displayError(Translator.getMessage("vehicleId.selected.vin.notsupported"), VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e);
            	
            	boolean idsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.IDS));
            	boolean fjdsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.FJDS));
            	String[] messages;
            	if (idsInstalled){
            		messages = new String[] {
            			"vehicleid.vin.notsupported.ids"
            		};
            		showLaunchIdsPopup(commandInvoker, messages); 
            	} else if (fjdsInstalled){
            		messages = new String[] {
                			"vehicleid.vin.notsupported.fjds"
                	};
            		showLaunchFjdsPopup(commandInvoker, messages);
            	}
            	            	
            }catch (VehicleIDServiceException e) {
            	// A NetworkTestRequiredException cause is reported as a resolve error using that
            	// cause. Any other cause is reported as a runtime error.
            	if (e.getCause() instanceof NetworkTestRequiredException) {
            		displayError(Translator.getMessage("vehicleId.problem.getting.vehicle.data"), VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e.getCause());
            	} else {
            		displayError(Translator.getMessage("vehicleId.fdrsRuntimeException.occured"), VehicleIDErrorCode.ERROR_CODE_FDRS_RUNTIME.getErrorCode(), e);
            	}
			}  catch(ResourceException e) {
				// A ClientException cause means the vehicle data could not be fetched. Any other
				// resource failure is reported as a runtime error.
				if (e.getCause() instanceof ClientException) {
					displayError(Translator.getMessage("vehicleId.problem.getting.vehicle.data"), VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e);
				} else {
					displayError(Translator.getMessage("vehicleId.fdrsRuntimeException.occured"), VehicleIDErrorCode.ERROR_CODE_FDRS_RUNTIME.getErrorCode(), e);
				}
			} catch (VehicleServiceException e) {
				displayError(Translator.getMessage("vehicleId.problem.getting.vehicle.data"), VehicleIDErrorCode.ERROR_CODE_RESOLVE_VEHICLE.getErrorCode(), e);
			} catch (FdrsRuntimeException e) {
				// Only the exact cause message "Communication loss from OTA event" takes this
				// branch. It shows a popup and sets the code to 1 directly, without calling
				// displayError, so selectionErrorMessage is not changed.
				if (e.getCause() != null
						&& e.getCause().getMessage() != null
						&& e.getCause().getMessage()
								.equals("Communication loss from OTA event")) {
					String[] messages = new String[] { "ota.comms.loss" };
					SimplePopupRunnable.showPopup("readvin.comms.loss",
							messages, "fdt.ok");
					LOG.info("Communication loss from OTA event");
					selectionErrorCode = 1;
				} else {
					displayError(Translator.getMessage("vehicleId.fdrsRuntimeException.occured"), VehicleIDErrorCode.ERROR_CODE_FDRS_RUNTIME.getErrorCode(), e);
				}
			}catch (Exception e1) {
            	// Any other exception is reported with the general error code.
            	displayError(Translator.getMessage("vehicleId.problem.solving.vehicle"), VehicleIDErrorCode.ERROR_CODE_GENERAL.getErrorCode(), e1);
            }
            // short pause before the listeners are deregistered
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                // doesn't matter if we were interrupted
                Thread.currentThread().interrupt();
            }
            
            // All four listeners are removed on every path that reaches this point.
            deregisterPushNotificationListener(uuidVidProgress);            
            deregisterPushNotificationListener(uuidVehicleModelWrite);
            deregisterPushNotificationListener(uuidErrorNotification);
            deregisterPushNotificationListener(uuidVdrStatusListener);

            // With an auto-populated VIN, the run closes the info and history tabs and opens the
            // CFR playback tool instead of doing the progress, header and status-bar updates
            // below.
            if (this.serviceProcessor.getAutoPopulateVin() != null) {
				closeInfoHistTabs();
				openCFRPlaybackTool();
			} else {
	            // reset the flag that indicates the vehicle selection process is running
	        	vehicleSelectionRunning = false;
	            // show the information tab if the program has not encountered any errors.
	        	if (runInBackground) {
		            // A background run does not open the info tab at the start, so it is opened
		            // here, and only after a successful identification; the code then waits for
		            // its browser to be ready.
		            if (selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode()) {
		                DisplayUtils.syncExec(new Runnable() {
		                    @Override
		                    public void run() {
		                        showInfoTabs(false);
		                    }
		                });
		                waitForVehicleInfoBrowserContentReady();
		            }
	        	}
	        	
	        	// vehicleSelectionRunning was cleared just above, so this sends complete set to
	        	// true together with the final error code and message.
	        	updateVehicleSelectionProgress(!vehicleSelectionRunning, selectionErrorCode, selectionErrorMessage);
	            if (selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode()) {
	                updateVehicleInformation();
	            }
	            
	    		// After success with the validation client enabled, the workflow app starts. After
	    		// any failure, the remote-diagnosis flags are cleared and the info and history
	    		// tabs are closed.
	    		DisplayUtils.syncExec(new Runnable() {
	    				@Override
	    				public void run() {
	                    	if (selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode()) {
	                    		if(FdtConfiguration.isValidationClientEnabled()) {
	    		                   launchWorkflowApplication();
	    		                }
	                    	} else {
	                    		RemoteDiagManager.setRemoteDiag(false);
	                    		RemoteDiagManager.setVehicleSelected(false);
	                    		closeInfoHistTabs();
	                    	}
	    		       }
	    		});
	
	            // let the shell know that we are done with the vehicle ID process.
	            if(hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader){
	                ApplicationHostHeader applicationHostHeader = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
	                applicationHostHeader.setVehicleSelectionInProgress(false, true, selectionErrorMessage);
	                
	            }
	            
	            
	            if(hmiApplicationManager.getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar){
	                ApplicationHostStatusBar applicationHostStatusBar = (ApplicationHostStatusBar) hmiApplicationManager.getHmiApplicationHostStatusBar();
	                applicationHostStatusBar.getApplicationHostVciStatusBar().setVehicleSelectionInProgress(false);
	            }
	            
	            // Wait for the toolbox content to be ready before reporting the final network test progress.
	            waitForToolboxContentsReady();
	            
	            // The final toolbox update sends 100% and complete only after the toolbox reports
	            // ready, or after the wait gives up.
	            ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 100, true);
			}
        }
        
        LOG.info("Vehicle selection process completed.");
    
        // States that can reach this point are FINISHED, ABORTED or the initial ERROR.
        submitVehicleIdStatus(complexVehicleIdEndState, new Date());
        getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().setEnabledConnectivityModeToggle(true);
    }

    private void selectVehicle(final CommandInvoker commandInvoker,
			final String chosenVin, final Date vidStartTime) {
        // In remote diagnosis the VIN is selected as a remote vehicle, otherwise as a local one.
        // REQUESTED_START is then submitted with the run's start time.
        if (RemoteDiagManager.isRemoteDiag()) {        	
        	commandInvoker.invoke(new SelectRemoteVehicle(chosenVin));
        } else {
        	commandInvoker.invoke(new SelectVehicle(chosenVin));
        }
        
        submitVehicleIdStatus(ApplicationState.REQUESTED_START, vidStartTime);
        
        // VCI support is checked only when not offline. FDCANRequiredException shows the
        // unsupported-VCI popup and the run continues; any other failure goes to the worker's
        // catch blocks.
        if(!Common.checkOfflineMode()){
            try{
                commandInvoker.invoke(new VerifyVCISupport());
            }catch(FDCANRequiredException e){
                vehicleIdSelectVehicleTabView.showUnsupportedVCIPopup();
            }
        }
		
	}

	private void checkVehicleIdStatus(String vin, boolean runInBackground,
			HmiApplicationManager hmiApplicationManager,
			boolean isSimulationMode, boolean disableVinCheck,
			boolean continueToToolbox, Date vidStartTime,
			CommandInvoker commandInvoker) {
		// The VIN is read from the vehicle and compared only in a foreground, non-simulated, local
		// run where the user did not choose to continue without a VCI and the override property is
		// not set.
		boolean readAndCompareVin = false;
		if (!isSimulationMode && !runInBackground && 
			!continueToToolbox && !disableVinCheck && !RemoteDiagManager.isRemoteDiag()) {
			readAndCompareVin = true;
		}
		final String chosenVin = selectVinToPerformVehicleId(commandInvoker, readAndCompareVin, vin);
		
		// The toolbox receives the VIN that will actually be used, which can differ from the
		// requested one when the vehicle reports another VIN.
		ToolboxManagerSingleton.getInstance().setSelectedVin(chosenVin);
		
		selectVehicle(commandInvoker, chosenVin, vidStartTime);
		
		Date Start = new Date();
		// When a network test is required, PerformVehicleIDProcess runs it, and the progress
		// notifications drive the stage flags and the get-software handling. Otherwise the
		// get-software-end handling is called directly, which launches the toolboxes at once.
		if(commandInvoker.invoke(new IsNetworkTestRequired(chosenVin))){
		    if(hmiApplicationManager.getHmiApplicationHostHeader() instanceof ApplicationHostHeader){
		        ApplicationHostHeader applicationHostHeader = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
		        applicationHostHeader.setVehicleSelectionInProgress(true, true, selectionErrorMessage);
		    }
		    
		
		    boolean fullNetworkTest = commandInvoker.invoke(new IsFullNetworkTestRequired(chosenVin));
		    commandInvoker.invoke(new PerformVehicleIDProcess(chosenVin, fullNetworkTest));		
		}else{		
		    onGetSoftwareEndNotification();
		}
		Date End = new Date();
		LOG.info("US1386861 - Total time to complete vehicle id process {} ms *****", End.getTime() - Start.getTime());
	}

	// The host header must be an ApplicationHostHeader here; this cast has no type check.
	private void refreshApplicationHostHeader() {
		DisplayUtils.syncExec(new Runnable() {
		    
		    @Override
		    public void run() {
		        ((ApplicationHostHeader) getHmiApplication()
		                .getHmiApplicationManager()
		                .getHmiApplicationHostHeader()).setupRdTabColor();
		    }
		});

	}

	// Resets all per-run state before the worker does anything else, including the end state and
	// its subtype.
	private void initialiseNetworkTestVariables(boolean runInBackground) {
		this.runInBackground            = runInBackground;
        vehicleSelectionRunning         = true;
        stageSelectVinCompleted         = false;
        stageGetSoftwareStarted         = false;
        stageGetSoftwareCompleted       = false;
        stageNetworkTestStarted         = false;
        stageNetworkTestInprogress      = false;
        stageNetworkTestCompleted       = false;
        stageNetworkTestReadModulesStarted = false;
        stageNetworkTestReadModulesCompleted = false;
        stageNetworkTestReadDTCStarted = false;
        stageNetworkTestReadDTCCompleted = false;
        stageNetworkTestRequestComplexToolsStarted = false;
        stageNetworkTestRequestComplexToolsCompleted = false;
        stageNetworkTestRequestFavoriteApplicationsStarted = false;
        stageNetworkTestRequestFavoriteApplicationsCompleted = false;
        stageNetworkTestSubmitVehicleModelStarted = false;
        stageNetworkTestSubmitVehicleModelCompleted = false;
        
        nwtProcessedNodeNames.clear();

        // The offline state is read once per run and used by later notification handlers.
        updateLoggedInOfflineState();
        
        complexVehicleIdEndState = ApplicationState.ERROR;
        complexVehicleIdEndsSubtype = null;
	}

	// Examples: with readAndCompared false, the input VIN is returned unchanged. With it true, the
	// VIN read from the vehicle is returned, or the input VIN if the read gives null or the
	// connection or read fails. The input VIN is always recorded in SubmitReadVinUtils first.
	private String selectVinToPerformVehicleId(
			final CommandInvoker commandInvoker, boolean readAndCompared, String vin) {
		SubmitReadVinUtils.setInputVin(vin);
		try {
			if (!readAndCompared) {
				return vin;
			}
			final VehicleConnection connection = commandInvoker
					.invoke(new GetVehicleConnection(DeviceConnection.class, false));
			String chosenVin = commandInvoker.invoke(new ReadVinFromVehicle(
					connection));
			return chosenVin == null ? vin : chosenVin;
		} catch (VehicleConnectionException | FdrsRuntimeException e) {
			LOG.error("Unable to quick vin check", e);
			return vin;
		}
	}

	// Returns quietly when the user picks cancel. When the launch succeeds without an error state,
	// this application starts closing; when it fails, only a log line is written.
	private void showLaunchIdsPopup(final CommandInvoker commandInvoker,
			final String[] messages) {
		boolean launchIDS = SimplePopupRunnable.showPopup(
			    "vehicleid.vin.launch.ids",
			    messages,
			    "fdt.cancel",
			    "vehicleid.vin.launch.ids");
		if (launchIDS){
			if (!commandInvoker
					.invoke(new LaunchExternalTool(ExternalToolType.IDS)).isErrorState()) {
				closeFdrs();
			} else {
				LOG.error("Unable to Launch external tool IDS from vehicle id popup");
			}
		}

	}

	// Same flow as showLaunchIdsPopup, for ExternalToolType.FJDS.
	private void showLaunchFjdsPopup(final CommandInvoker commandInvoker,
			final String[] messages) {
		boolean launchFJDS = SimplePopupRunnable.showPopup(
			    "vehicleid.vin.launch.fjds",
			    messages,
			    "fdt.cancel",
			    "vehicleid.vin.launch.fjds");
		if (launchFJDS){
			if (!commandInvoker
					.invoke(new LaunchExternalTool(ExternalToolType.FJDS)).isErrorState()) {
				closeFdrs();
			} else {
				LOG.error("Unable to Launch external tool IDS from vehicle id popup");
			}
		}

	}

	// Runs later on the UI thread. An active popup stops the close: it beeps, flashes and dumps
	// the popups. Otherwise every application is closed when all agree, and then the host frame is
	// closed.
	private void closeFdrs(){
		 DisplayUtils.asyncExec(new Runnable() {
	            @Override
	            public void run() {
	            	PopupManager popupManager = BasePopup.getPopupManager();

		            // check to see that we can close. If any popups are active, bring it to the foreground and exit.
		            if (popupManager.isPopupActive()) {

		                Sound.beep();
		                LOG.warn("A popup is active, close all popups before attempting to close this application.");
		                popupManager.flashActivePopup();
		                popupManager.dumpActivePopups();

		            } else {

		                HmiApplication hmiApplication = getHmiApplication();
		                if (hmiApplication != null) {

		                    HmiApplicationManager appMan = hmiApplication.getHmiApplicationManager();
		                    if (appMan != null) {

		                        final List<HmiApplication> queryRejectedApps = new ArrayList<HmiApplication>();

		                        boolean bCancelled = HostUtils.checkAppCanClose(appMan, queryRejectedApps);

		                        // check to see if we can close all of the applications
		                        if (!bCancelled && queryRejectedApps.isEmpty()) {

		                            // close all applications before we shutdown the application hosting framework.
		                            appMan.closeApplications(null, HmiApplicationTarget.ALL);
		                            
		                        }

		                        appMan.closeHostFrame();
		                    }
		                }
		            }
	            }
		 });
	}
	/**
     * method to open CFRPlayback tool
     */
    private static void openCFRPlaybackTool() {
		// Toolbox information must be loaded before the tool "G1847349" runs; the run itself
		// happens synchronously on the UI thread.
		ToolboxUtils.loadToolboxInformationForCFR();
		final RunToolRunner runner = new RunToolRunner();
		DisplayUtils.syncExec(new Runnable() {
			public void run() {
				runner.run("G1847349", false);
			}
		});
	}
	private void updateLoggedInOfflineState() {
		loggedinOffline = Common.checkOfflineMode() ;
	}

	/**
     * Update the vehicle selection progress in the vehicle
     * identification screen via JavaScript
     * @param errorCode
     * @param complete
     * @param errorMesg
     */
	
    public void updateVehicleSelectionProgress(boolean complete, int errorCode, String errorMesg) {
        // Builds the progress JSON with pretty printing and wraps it in two calls, one to the
        // selection handler and one to the mileage refresh. Each call is guarded by typeof, so
        // pages that do not define the function run the script without error.
        try {
            final ObjectMapper mapper = new ObjectMapper();
            final JsonFactory jf = new JsonFactory();
            final StringWriter sw = new StringWriter();
            final JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            final ObjectNode rootObjectNode = updateVehiclesSelectionProcessPut(complete, errorCode, errorMesg, mapper);

            mapper.writeValue(jg, rootObjectNode);

            final String jsonString = sw.toString();

            String jsCode=String.format("if(typeof __fdtVehicleIdSelectVehicleHandler !== 'undefined' && __fdtVehicleIdSelectVehicleHandler !== null){__fdtVehicleIdSelectVehicleHandler(%s)}", jsonString);
            String mileageJsCode=String.format("if(typeof __fdtRefreshMileage !== 'undefined' && __fdtRefreshMileage !== null){__fdtRefreshMileage(%s)}", jsonString);
            
            // An IOException here comes only from writing the JSON into the in-memory writer and
            // is just logged.
            selectVehicleViewandDisposedCheck(jsCode, mileageJsCode);
        } catch (IOException e) {
            LOG.error("updateVehicleSelectionProgress failed", e);           
        }
    }

	// The progress script goes to whichever select browser matches the remote-diagnosis flag, and
	// the other select screen is refreshed. The info browser also receives the progress, and the
	// history browser receives the mileage script.
	private void selectVehicleViewandDisposedCheck(String jsCode, String mileageJsCode) {
		if (RemoteDiagManager.isRemoteDiag()) {
			vehicleIdRDSelectVehicleTabView.browserSelectVehicleViewDisposedCheck(jsCode);
			vehicleIdSelectVehicleTabView.refreshSelectedInPersonScreen();
		}else{
			vehicleIdSelectVehicleTabView.browserSelectVehicleViewDisposedCheck(jsCode);
			vehicleIdRDSelectVehicleTabView.refreshSelectedRdScreen();
		}
		
        vehicleIdInfoTabView.browserVehicleInfoViewDisposedCheck(jsCode);
        
        vehicleIdHistoryTabView.browserVehicleHistoryViewDisposedCheck(mileageJsCode);
	}

	@SuppressWarnings("PMD.NcssCount")
	private ObjectNode updateVehiclesSelectionProcessPut(boolean complete,
			int errorCode, String errorMesg, final ObjectMapper mapper) {
		// Example output at run start: complete false, errorCode 0 as passed by the stage
		// handlers, an empty errorMsg, every stage flag false, and both manufacturer flags false
		// until the first successful identification.
		final ObjectNode rootObjectNode = mapper.createObjectNode();
		rootObjectNode.put("complete", complete);
		rootObjectNode.put("errorCode", errorCode);
		rootObjectNode.put("errorMsg", errorMesg);
		// show relevant messages in vehicle selection progress screen
		rootObjectNode.put("loggedinOffline", loggedinOffline);
		rootObjectNode.put("stageSelectVinCompleted", stageSelectVinCompleted);
		rootObjectNode.put("stageGetSoftwareStarted", stageGetSoftwareStarted);
		rootObjectNode.put("stageGetSoftwareCompleted", stageGetSoftwareCompleted);
		rootObjectNode.put("stageNetworkTestStarted", stageNetworkTestStarted);
		rootObjectNode.put("stageNetworkTestInprogress", stageNetworkTestInprogress);
		rootObjectNode.put("stageNetworkTestCompleted", stageNetworkTestCompleted);
        rootObjectNode.put("stageNetworkTestReadModulesStarted", stageNetworkTestReadModulesStarted);
        rootObjectNode.put("stageNetworkTestReadModulesCompleted", stageNetworkTestReadModulesCompleted);
        rootObjectNode.put("stageNetworkTestReadDTCStarted", stageNetworkTestReadDTCStarted);
        rootObjectNode.put("stageNetworkTestReadDTCCompleted", stageNetworkTestReadDTCCompleted);
        rootObjectNode.put("stageNetworkTestRequestComplexToolsStarted", stageNetworkTestRequestComplexToolsStarted);
        rootObjectNode.put("stageNetworkTestRequestComplexToolsCompleted", stageNetworkTestRequestComplexToolsCompleted);
        rootObjectNode.put("stageNetworkTestRequestFavoriteApplicationsStarted", stageNetworkTestRequestFavoriteApplicationsStarted);
        rootObjectNode.put("stageNetworkTestRequestFavoriteApplicationsCompleted", stageNetworkTestRequestFavoriteApplicationsCompleted);
        rootObjectNode.put("stageNetworkTestSubmitVehicleModelStarted", stageNetworkTestSubmitVehicleModelStarted);
        rootObjectNode.put("stageNetworkTestSubmitVehicleModelCompleted", stageNetworkTestSubmitVehicleModelCompleted);
        rootObjectNode.put("showOfflineMsg", showOfflineMsg);
        rootObjectNode.put("isVWVehicle", vehicleManufacturer == VehicleManufacturer.VW);
        rootObjectNode.put("isJMCVehicle", vehicleManufacturer == VehicleManufacturer.JMC);
		return rootObjectNode;
	}
	
    /**
     * Register the vehicle ID progress listener to get the progress of retrieving vehicle information.
     * @return UUID uuid of registered progress listener
     */
    private UUID registerVidProgressListener() {
        // Returns null when registration fails; the worker still runs, but without stage progress.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        UUID uuid = null;
        try {
         // attach a progress listener.
            uuid = commandInvoker.invoke(new RegisterPushNotificationListener(
                    PushNotificationType.PROGRESS,
                    new PushNotificationListener<ProgressNotification>() {

                            @Override
                            public void notify(
                                    ProgressNotification progressNotification) {
                                handleProgressNotification(progressNotification);
                            }

                    }
            ));
        } catch (NotifierException e) {
            LOG.warn("Unable to register vehicle ID progress listener - ", e);
        }          
        return uuid;
    }
    
    /**
     * Register the vehicle model write progress listener to get the progress of writing the vehicle model.
     * @return UUID of registered vehicle model write progress listener
     */
    private UUID registerVehicleModelWriteListener() {
        // Returns null when registration fails; per-module network-test progress is then not
        // reported.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        UUID uuid = null;
        try {
	        // attach a vehicle model write listener.
	        uuid = commandInvoker.invoke(new RegisterPushNotificationListener(
	                PushNotificationType.VEHICLE_MODEL_WRITE,
	                new PushNotificationListener<VehicleModelWriteNotification>() {
	
	                    @Override
	                    public void notify(VehicleModelWriteNotification vehicleModelWriteNotification) {
	                        handleVehicleModelWriteNotification(vehicleModelWriteNotification);
	                    }
	                }
	        ));
        } catch (NotifierException e) {
            LOG.warn("Unable to register vehicle model write listener - ", e);
        }          
        return uuid;
    }
    
    /**
     * register vdr status listener to handle VEHICLE_UPDATE push notification 
     * @return UUID of registered vdr status listener
     */
    private UUID registerVdrStatusListener(){
        // Returns null when registration fails; the toolbox then receives no VDR status for this
        // run.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        UUID uuid = null;
        try {
            // attach a vehicle update listener.
            uuid = commandInvoker.invoke(new RegisterPushNotificationListener(
                    PushNotificationType.VEHICLE_UPDATE,
                    new PushNotificationListener<VehicleUpdateNotification>() {
    
                        @Override
                        public void notify(VehicleUpdateNotification vehicleUpdateNotification) {
                            handleVdrStatusNotification(vehicleUpdateNotification);
                        }
                    }
            ));
        } catch (NotifierException e) {
            LOG.warn("Unable to register vehicle model write listener - ", e);
        }          
        return uuid;
    }
    
    private void handleVdrStatusNotification(VehicleUpdateNotification notification){
        // Every state is passed on by its enum name. Only FINISH is checked further, and it
        // becomes "FINISH_NO_UPDATES" when the module set is null or empty. A failed lookup leaves
        // "FINISH".
        String state = notification.getState().name();
        if (VehicleUpdateNotification.State.FINISH == notification.getState()) {
            try {
                Set<String> updateModuleData = (Set<String>)CommandHelper.getCommandInvoker().invoke(new GetUpdateModuleData());
                if (updateModuleData == null || updateModuleData.isEmpty()) {
                    state = "FINISH_NO_UPDATES";
                }
            } catch(Exception e) {
                LOG.error("Failed to get update module data", e);
            }
        }
        ToolboxManagerSingleton.getInstance().updateVdrStatus(state);    
    }
    
    /**
     * Dispatch a vehicle ID progress notification to the matching stage handler.
     * @param progressNotification the received progress notification
     */
    private void handleProgressNotification(ProgressNotification progressNotification){
        // The first parameter is read as the name of a VehicleIDStatus constant. Constants without
        // a case here go to default and change nothing. Only NETWORK_TEST_END uses the remaining
        // parameters.
        final String[] parameters = progressNotification.getParameters();
        
        if (parameters.length > 0) {
            final VehicleIDStatus value = VehicleIDStatus.valueOf(parameters[0]);
            if (value != null) {
                switch (value) {
                    case GET_VIN:
                        onGetVinNotification();
                        break;
                    case SELECT_VIN:
                        onSelectVinNotification();
                        break;
                    case NETWORK_TEST_START:
                        onNetworkTestStartNotification();
                        break;
                    case NETWORK_TEST_INPROGRESS:
                        onNetworkTestInprogressNotification();
                        break;
                    case NETWORK_TEST_END:
                        onNetworkTestEndNotification(parameters);
                        break;
                    case GET_SOFTWARE_START:
                        onGetSoftwareStartNotification();
                        break;
                    case GET_SOFTWARE_END:
                        onGetSoftwareEndNotification();
                        break;
                    case VEHICLE_ID_CANCELLED:
                        onVehicleIDCancelled();
                        break;
                    case NETWORK_TEST_READ_MODULES_START:
                        onNetworkTestStartReadModulesNotification();
                        break;
                    case NETWORK_TEST_READ_MODULES_END:
                        onNetworkTestEndReadModulesNotification();
                        break;
                    case NETWORK_TEST_READ_DTC_START:
                        onNetworkTestStartReadDTCNotification();
                        break;
                    case NETWORK_TEST_READ_DTC_END:
                        onNetworkTestEndReadDTCNotification();
                        break;
                    case NETWORK_TEST_SUBMIT_VEHICLE_MODEL_START:
                        onNetworkTestStartSubmitVehicleModelNotification();
                        break;
                    case NETWORK_TEST_SUBMIT_VEHICLE_MODEL_END:
                        onNetworkTestEndSubmitVehicleModelNotification();
                        break;
                    case NETWORK_TEST_REQUEST_COMPLEXTOOLS_START:
                        onNetworkTestStartComplexToolsNotification();
                        break;
                    case NETWORK_TEST_REQUEST_COMPLEXTOOLS_END:
                        onNetworkTestEndComplexToolsNotification();
                        break;
                    case NETWORK_TEST_REQUEST_FAVORITES_APPLICATION_START:
                        onNetworkTestStartFavoriteApplicationNotification();
                        break;
                    case NETWORK_TEST_REQUEST_FAVORITES_APPLICATION_END:
                        onNetworkTestEndFavoriteApplicationNotification();
                        break;
                    default:
                    	break;
                }
            }
        }
    }

    private void onGetVinNotification() {
    }
    
    // This handler and every stage handler after it push progress with complete set to false and a
    // literal errorCode of 0, together with the current message.
    private void onSelectVinNotification() {
        LOG.info("VID Progress: Select VIN Completed.");
        stageSelectVinCompleted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }

    private void  onGetSoftwareStartNotification(){
        LOG.info("VID Progress: Get Software Started...");
        stageGetSoftwareStarted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
       
    }
    // This is reached from a notification or directly from checkVehicleIdStatus when no network
    // test is needed. After a successful run it shows the history tabs (only when online) and the
    // info tab, then starts both toolboxes, and starts the CMDTC tool only when the property is
    // set and the network test has finished. It then blocks until the toolbox reports ready.
    private void  onGetSoftwareEndNotification(){
        LOG.info("VID Progress: Get Software Ended.");
        stageGetSoftwareCompleted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
        
        DisplayUtils.syncExec(new Runnable() {
            @Override
    		public void run() {

                if (selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_NO_ERROR.getErrorCode()) {
                	
                	if(! Common.checkOfflineMode()){
            			vehicleIdHistoryTabView.showHistoryTabs();
            		}
                	selectInfoTab();
                    launchToolboxApplication();
                    launchMeasurementToolbox();
                    if (launchCMDTCAfterNT && stageNetworkTestCompleted ) {
                	    // Launch CMDTCs if property is set to true 
                    	LOG.info("VID Progress: Launch CMDTCs After toolbox is launched");
                		showCMDTCsTab("G1823198");
            		}

                }
            }
        });
        // wait for the toolbox to be ready before doing anything else
        waitForToolboxContentsReady();
    }
    
    // Worked trace: displayError gets the cancelled code, so it logs at info level. The new
    // Exception has no cause and a null message, so the message becomes the text given here,
    // unless a VIN-mismatch cancel replaces it.
    private void onVehicleIDCancelled() {
		complexVehicleIdEndState = ApplicationState.ABORTED;
    	displayError("Vehicle ID process cancelled by the user",
				VehicleIDErrorCode.ERROR_CODE_CANCELLED.getErrorCode(),
				new Exception());
    }

    /**
     * Waits for the toolbox to go through it's initialization now that it has been
     * displayed.
     */
    private void waitForToolboxContentsReady() {
        // Only a toolbox of type ToolboxHmiApplication is waited for, and only when the
        // connectivity mode is not OFFLINE. The wait gives up after 10000 ms.
        final HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
        final HmiApplication app = hmiApplicationManager
                .findApplication("APPLICATION_HOST_TOOLBOX");
        if (app instanceof ToolboxHmiApplication) {
            LOG.debug("Found toolbox, waiting for view to be created...");
            ToolboxHmiApplication tbApp = (ToolboxHmiApplication) app;
            final ConnectivityMode connectivityMode =  CommandUtil.invokeCommand(new GetConnectivityMode());
            if (connectivityMode != ConnectivityMode.OFFLINE) {
            	// we only want to wait for toolbox readiness when we are online
            	waitForToolboxContentsReady(10000, tbApp);
            }
            if (tbApp.isToolboxReady()) {
                LOG.debug("Toolbox view content ready for events.");
            }
        } else {
            LOG.warn("Failed to find toolbox application.");
        }
    }

    /**
     * Wait for toolbox for up to speicifed millisecs
     *
     * @param timeoutMs timeout in milliseconds
     * @param tbApp the toolbox application to wait for
     */
    private void waitForToolboxContentsReady(int timeoutMs, ToolboxHmiApplication tbApp) {
    	// The timeout is checked after each 250 ms sleep and must be exceeded strictly. With
    	// 10000, the loop stops after the 41st sleep, at about 10250 ms, if the toolbox is still
    	// not ready.
    	long waitStartMs = System.currentTimeMillis();
        while (!tbApp.isToolboxReady()) {
            try {
                Thread.sleep(250);
                if (System.currentTimeMillis() - waitStartMs > timeoutMs) {
                    LOG.warn("Timeout wating for toolbox application to launch!");
                    break;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

	private void onNetworkTestStartNotification() {
	    LOG.info("VID Progress: Network Test Started...");
	    stageNetworkTestStarted = true;
	    // A user logged in offline gets no progress push or toolbox reset when the network test
	    // starts.
	    if(!loggedinOffline){
    	    updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    	    ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
	    }
	    DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
            	// getSelectedVehicle is called later on the UI thread, and its return value is not
            	// used here.
            	HmiVehicleInformation.getSelectedVehicle();
            }
        });
	 }
	 
    // This handler and every other stage start handler except favourite applications reset the
    // toolbox to 0% with the current node list. End handlers only update the browser.
    private void onNetworkTestInprogressNotification() {
	    LOG.info("VID Progress: Network Test Inprogress...");
	    stageNetworkTestInprogress = true;
	    updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
	    ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
	 }
    
    private void onNetworkTestStartReadModulesNotification() {
        LOG.info("VID Progress: NetworkTestReadingModules ");
        stageNetworkTestReadModulesStarted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
        ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
     }
    
    private void onNetworkTestEndReadModulesNotification() {
        LOG.info("VID Progress: NetworkTestEndReadModules ");
        stageNetworkTestReadModulesCompleted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }
    
    private void onNetworkTestStartReadDTCNotification() {
        LOG.info("VID Progress: NetworkTestStartReadDTCNotification...");
        stageNetworkTestReadDTCStarted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
        ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
     }
    
    private void onNetworkTestEndReadDTCNotification() {
        LOG.info("VID Progress : NetworkTestEndReadDTCNotification...");
        stageNetworkTestReadDTCCompleted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }
    
    private void onNetworkTestStartSubmitVehicleModelNotification() {
        LOG.info("VID Progress: NetworkTestStartSubmitVehicleModelNotification...");
        stageNetworkTestSubmitVehicleModelStarted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
        ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
     }
    
    private void onNetworkTestEndSubmitVehicleModelNotification() {
        LOG.info("VID Progress: NetworkTestEndSubmitVehicleModelNotification...");
        stageNetworkTestSubmitVehicleModelCompleted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }
    
    private void onNetworkTestStartComplexToolsNotification() {
        LOG.info("VID Progress: NetworkTestStartComplexToolsNotification...");
        stageNetworkTestRequestComplexToolsStarted = true;
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
        ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, 0, false);
    }
    
    private void onNetworkTestEndComplexToolsNotification() {
       LOG.info("VID Progress: NetworkTestEndComplexToolsNotification...");
       stageNetworkTestRequestComplexToolsCompleted = true;
       updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }
    
   private void onNetworkTestStartFavoriteApplicationNotification() {
       LOG.info("VID Progress: NetworkTestStartFavoriteApplicationNotification...");
       stageNetworkTestRequestFavoriteApplicationsStarted = true;
       updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
   }
    
   private void onNetworkTestEndFavoriteApplicationNotification() {
       LOG.info("VID Progress: NetworkTestEndFavoriteApplicationNotification...");
       stageNetworkTestRequestFavoriteApplicationsCompleted = true;
       updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
   }
    
    private void onNetworkTestEndNotification(String[] parameters) {
        LOG.info("VID Progress: Network Test Ended.");
        // The subtype is captured before the stage flag, so a FINISHED status submitted later
        // already carries it.
        complexVehicleIdEndsSubtype = getApplicationStateSubtype(parameters);
        stageNetworkTestCompleted = true;
        // The busy screen opened here is closed in the finally block of showCMDTCsTab.
        if (launchCMDTCAfterNT) {
    		showBusyScreen(true);
    	}
        updateVehicleSelectionProgress(false, 0, selectionErrorMessage);
    }

    // Examples: a single parameter gives null; a blank second parameter gives null; an unknown
    // name logs a warning and gives null; a matching constant name gives that subtype.
    private ApplicationStateSubtype getApplicationStateSubtype(String[] parameters) {
    	try {
	    	if (parameters.length > 1 && StringUtils.isNotBlank(parameters[1])) {
	    		return ApplicationStateSubtype.valueOf(parameters[1]);
	    	}
    	} catch (IllegalArgumentException e) {
    		LOG.warn("Failed to obtain VehicleID end state subtype", e);
    	}
    	return null;
	}
	
	/**
     * Record the written module and update the network test progress in the toolbox.
     * @param vehicleModelWriteNotification the received vehicle model write notification
     */
    private void handleVehicleModelWriteNotification(VehicleModelWriteNotification vehicleModelWriteNotification) {
        
        String nodeName = vehicleModelWriteNotification.getNodeName();
        int nodeCounter = vehicleModelWriteNotification.getNodeCounter();
        int totalNodes = vehicleModelWriteNotification.getTotalNodes();
        
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Processing %d of %d modules  %s", nodeCounter, totalNodes, nodeName));
        }
        nwtProcessedNodeNames.add(nodeName);
        // Integer division truncates: 3 of 8 nodes gives 300 / 8 = 37 percent, and 8 of 8 gives
        // 100.
        int progressPercentage = (100 * (nodeCounter)) / totalNodes;
        ToolboxManagerSingleton.getInstance().updateNetworkTestProgress(nwtProcessedNodeNames, progressPercentage, false);
        
    }
    
    /**
     * Deregister the specified progress listener
     * @param uuid the UUID of the progress listener to deregister
     */
    private void deregisterPushNotificationListener(UUID uuid) {
        // Null ids from failed registrations are skipped; a notifier failure is only logged.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {

            if (uuid != null) { 
                commandInvoker.invoke(new DeregisterPushNotificationListener(uuid));
            }
        } catch (NotifierException e) {
            LOG.warn("Unable to deregister vehicle ID progress notification listener - ", e);
        }
    }

    /**
     * This method ensures that the device is connected.
     * @return true if device connected else false
     */
    private boolean checkVciDeviceConnection() {
        // Returns false when no invoker is available or the device check throws.
        boolean result = false;
        try {
        	final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                result = (boolean) commandInvoker.invoke(new CheckVciConnection());
            }
        } catch (DeviceConnectionException e) {
            LOG.error("Could not connect using selected device.", e);
        } 
        return result;
    }

    /**
    * Method to close info and history tabs
     */
    protected void closeInfoHistTabs() {
        // Runs synchronously on the UI thread: the history tab is closed, then the info tab, then
        // the header colour is refreshed.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                final TabBar tabBar = getTabBar();
                if (tabBar != null) {
                    closeVehicleHistoryTab(tabBar);
                    closeVehicleInfoTab(tabBar);
                    refreshApplicationHostHeader();
                }
            }

        });
    }

	// The select tab matching the current remote-diagnosis flag is passed to removeTab together
	// with the info tab. The reference is cleared even when the tab is not found, so later checks
	// treat the info tab as closed.
	private void closeVehicleInfoTab(final TabBar tabBar) {
		if (vehicleIdInfoTabView.getVehicleInfoView() != null) {
            final TabItem tabItem = tabBar.findTab(vehicleIdInfoTabView
                    .getVehicleInfoView());
            WebApplicationTabPaneView previousVehicleIDTab = RemoteDiagManager
                    .isRemoteDiag() ? vehicleIdRDSelectVehicleTabView
                    .getRdSelectVehicleView() : vehicleIdSelectVehicleTabView
                    .getSelectVehicleView();
            TabItem infoTabItem = tabBar.findTab(previousVehicleIDTab);
            if (tabItem != null) {
                tabBar.removeTab(tabItem, infoTabItem);
            }
            // Clear out the reference to the Web information view
            vehicleIdInfoTabView.setVehicleInfoView(null);
        }
	}

	// resetPreTabUri runs only when the tab was actually found and removed, but the reference is
	// always cleared.
	private void closeVehicleHistoryTab(final TabBar tabBar) {
        if (vehicleIdHistoryTabView.getVehicleHistoryView() != null) {
            final TabItem tabItem = tabBar.findTab(vehicleIdHistoryTabView
                    .getVehicleHistoryView());
            if (tabItem != null) {
                tabBar.removeTab(tabItem);
                vehicleIdHistoryTabView.resetPreTabUri();
            }
            // Clear out the reference to the Web History View
            vehicleIdHistoryTabView.setVehicleHistoryView(null);
        }
	
	}

    // Blocks until the manager has refreshed the vehicle information on the UI thread; the elapsed
    // time is logged.
    private void updateVehicleInformation() {
        long startTime = System.currentTimeMillis();
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                final HmiApplicationManager hmiApplicationManager = getHmiApplication()
                        .getHmiApplicationManager();
                hmiApplicationManager.updateVehicleInformation();
            }
        });
        long endTime = System.currentTimeMillis();
        LOG.info("US1386861 - Total time to updateVehicleInformation & get vehicle graphic {} ms *****", endTime - startTime);
    }

    /**
     * this method launches the Toolbox Application
     */
    private void launchToolboxApplication() {
        LOG.debug("Launching the toolbox application...");

        // Built as a tab that cannot be closed and is not selected when it starts;
        // switchApplication then keeps VehicleID in front.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("toolbox.title");
        configuration.setApplicationTabImage("fdt-host-tool-bar-toolbox.png");
        configuration.setApplicationId("APPLICATION_HOST_TOOLBOX");
        configuration.setApplicationEntryClass(ToolboxHmiApplication.class.getName());
        configuration.setApplicationClassLoader(ToolboxHmiApplication.class.getClassLoader());
        configuration.setCloseAppEnabled(false);
        configuration.setSelectedOnStart(false);

        final HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
        hmiApplicationManager.startApplication(configuration);

        // make sure we are working in this application
        hmiApplicationManager.switchApplication(getHmiApplication());
    }

    /**
     * this method launches the Measurement Toolbox Application
     */
    private void launchMeasurementToolbox() {
        LOG.debug("VehicleID Launching the measurement toolbox ...");

        // Same settings as the main toolbox, with the measurement toolbox's own id, title, image
        // and entry class.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("measurement.toolbox.title");
        configuration.setApplicationTabImage("fdt-host-tool-bar-measurement.png");
        configuration.setApplicationId("APPLICATION_HOST_MEASUREMENT_TOOLBOX");
        configuration.setApplicationEntryClass(MeasurementToolboxHmiApplication.class.getName());
        configuration.setApplicationClassLoader(MeasurementToolboxHmiApplication.class.getClassLoader());
        configuration.setCloseAppEnabled(false);
        configuration.setSelectedOnStart(false);

        final HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
        hmiApplicationManager.startApplication(configuration);

        // make sure we are working in this application
        hmiApplicationManager.switchApplication(getHmiApplication());
    }
    
    // A response of 256 only refreshes both tables. A response of 32 with a non-empty list deletes
    // those VINs and then refreshes both tables, even when the delete fails. Any other response,
    // or 32 with an empty list, does nothing.
    public void deletePreviousVins(final List<String> vinsTobeDeleted) {

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                DataIssuePopup issuepopup = new DataIssuePopup(Translator.getMessage("fdt.delete.selected.vins"), Translator.getMessage("fdt.confirm.delete.vin"), false, "fdt.cancel");
                issuepopup.doModal();
                userResponse = issuepopup.getUserSelection();
            }
        });
        if (userResponse == 256) {
            refreshLastSelectedVehiclesTable();
            vehicleIdRDSelectVehicleTabView.refreshLastSelectedVehiclesTable();
        } else if (userResponse == 32 && !vinsTobeDeleted.isEmpty()) {
        	final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {              
                try {
                    commandInvoker.invoke(new DeleteVehicles(vinsTobeDeleted));                    
                }catch (FdrsRuntimeException ex){
                    LOG.error("Failed to delete Vins", ex);
                }
            }
            vehicleIdRDSelectVehicleTabView.refreshLastSelectedVehiclesTable();
            refreshLastSelectedVehiclesTable(); 
        }
        
    }
    
    /**
     * this method launches the Workflow Application
     */
    private void launchWorkflowApplication() {
        // Started only after a successful run with the validation client enabled; VehicleID is
        // then brought back to the front.
        final HmiApplicationManager hmiApplicationManager = getHmiApplication().getHmiApplicationManager();
        hmiApplicationManager.startBuiltinApplicationBootstrap(WORKFLOW_APP);
        
        // make sure we are working in this application
        hmiApplicationManager.switchApplication(getHmiApplication());
    }

    /**
     * Method to display error if any occurs while selecting vehicle
     * @param error
     * @param errorCode
     * @param e
     */
    
    private void displayError(String error, int errorCode, Throwable e) {
        // Sets selectionErrorCode and selectionErrorMessage. For the runtime code with an
        // FdrsRuntimeException, the message is the exception's user message. Otherwise the cause
        // chain is followed while each cause has a non-null message and is not its own cause.
        if (errorCode == VehicleIDErrorCode.ERROR_CODE_CANCELLED.getErrorCode()) {
            LOG.info("User has cancelled vehicle identification action");
        } else {
            LOG.error(error, e);
        }

        selectionErrorCode = errorCode;
        if (selectionErrorCode == VehicleIDErrorCode.ERROR_CODE_FDRS_RUNTIME
                .getErrorCode() && e instanceof FdrsRuntimeException) {
            selectionErrorMessage = ((FdrsRuntimeException) e).getUserMessage();
        } else {
        	Throwable t = e;
        	
        	// dump all the error caused by's
        	while (t.getCause() != null && t.getCause().getMessage() != null && t != t.getCause()) {
        		t = t.getCause();
        		LOG.error("VID Error caused by: ", t);
        	}
        	
            selectionErrorMessage = t.getMessage() != null ? t.getMessage() : error;
            if(ToolboxManagerSingleton.getInstance().isCancelInVinMismatch()){
            	selectionErrorCode = VIN_MISMATCH_ERROR_CODE;
            	selectionErrorMessage = "";
            }
                        
        }
    }
    
    public void printScreen(final String tabId) {
        // The info and history tabs print through a script in their own browser. Any other tab
        // prints the SWT screen through the header. The view for the tab that is printed must
        // exist.
        if ("VEHICLE_INFO_TAB".equals(tabId)
                || "VEHICLE_HISTORY_TAB".equals(tabId)) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    Browser browser = "VEHICLE_INFO_TAB".equals(tabId) ? vehicleIdInfoTabView
                            .getVehicleInfoView().getBrowser() : vehicleIdHistoryTabView
                            .getVehicleHistoryView().getBrowser();
                    String jsCode = "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        } else {

            getHmiApplication().getHmiApplicationManager()

            .getHmiApplicationHostHeader().printSWTScreen(true);
        }
    }
    
    /**
     * Method to refresh vehicle information screen
     */
    public void refreshVehicleInfoScreen() {
    	vehicleIdInfoTabView.refreshVehicleInfoScreen();
    }

    /**
     * method to refresh last selected vehicle table list
     */
    public void refreshLastSelectedVehiclesTableList() {
        refreshLastSelectedVehiclesTable();
        LOG.info("Last selected vehicle table list refreshed !!");
    }
    
    /**
     * refresh last selected vehicle table
     */
    public void refreshLastSelectedVehiclesTable() {
        // The script runs only when the in-person select view exists and is not disposed.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (vehicleIdSelectVehicleTabView.getSelectVehicleView() != null
                        && !vehicleIdSelectVehicleTabView.getSelectVehicleView().isDisposed()) {
                    LOG.info("refresh the table");
                    Browser browser = vehicleIdSelectVehicleTabView.getSelectVehicleView()
                            .getBrowser();
                    String jsCode = "__fdtRefreshTable()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            }
        });
    }
    
    // Selects the select tab that matches the remote-diagnosis flag, comparing the id without
    // case, and then handles the downloaded VIN.
    public void switchToVehicleIDTab(String downloadedFileVin) {
    	TabBar tabBar = getTabBar();
    	String previousVehicleIDTab = RemoteDiagManager.isRemoteDiag() ?"RD_VEHICLE_SELECT_TAB" : "VEHICLE_SELECT_TAB";
    	for (TabItem tabItem : tabBar.getTabItems()) {
    		if (tabItem.getTabId().equalsIgnoreCase(previousVehicleIDTab)) {
    			tabBar.setSelection(tabItem);
    		} 	
    	}
    	downloadVinFiles(downloadedFileVin);

	}
    
    private void downloadVinFiles(final String downloadedFileVin){
    	// A null VIN clears the vehicle data and resets the screen. Otherwise the VIN is passed to
    	// the in-person browser as a ReadVinResult with code 0, in the same way as a VIN read from
    	// the vehicle, if that view is available.
    	if (downloadedFileVin == null) {
    		CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
    		clearAndInitiateVehicleID();
    	} else {
	        DisplayUtils.syncExec(new Runnable() {
	            @Override
	            public void run() {
	                if (vehicleIdSelectVehicleTabView.getSelectVehicleView() != null
	                        && !vehicleIdSelectVehicleTabView.getSelectVehicleView().isDisposed()) {
	                    ReadVinFunction function = new ReadVinFunction(vehicleIdSelectVehicleTabView.getSelectVehicleView()
	                            .getBrowser(), VehicleIdTabbedApplicationView.instance);
	            		ReadVinResult readVinResult = new ReadVinResult(0, downloadedFileVin);
	                    function.invokeVinResultCallback(readVinResult);
	                }
	            }
	        });
    	}
    }
    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    @Override
    public void unitChangeNotification() {

        // The update happens only when the VehicleID tab is selected; otherwise it is deferred for
        // refreshUnit. While it runs, a busy screen is shown, the mileage script is sent to the
        // history browser, and after a 500 ms pause the busy screen is closed in a finally block.
        LOG.info("Units changed");
        ApplicationManagerView.setIsFirstLoad(false);
        if (ApplicationManagerView.isVehicleIdTabSelected()) {
            showBusyScreen(true);
            
            try {
                final JsonFactory jf = new JsonFactory();
                final StringWriter sw = new StringWriter();
                final JsonGenerator jg = jf.createGenerator(sw);
                jg.useDefaultPrettyPrinter();

                final String jsonString = sw.toString();
   
                final String mileageJsCode=String.format("if(typeof __fdtRefreshMileage !== 'undefined' && __fdtRefreshMileage !== null){__fdtRefreshMileage(%s)}", jsonString);

                DisplayUtils.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (vehicleIdHistoryTabView.getVehicleHistoryView() != null
                                && !vehicleIdHistoryTabView.getVehicleHistoryView().isDisposed()) {
                            Browser browser = vehicleIdHistoryTabView.getVehicleHistoryView().getBrowser();
                            if (!browser.isDisposed()) {
                                if(!browser.execute(mileageJsCode)){
                                    LOG.error(JS_CALL_FAILED);
                                }
                            }
                        }
                    }
                });
                
            } catch (IOException e) {
                LOG.error("updateVehicleSelectionProgress failed", e);           
            }
            
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LOG.error("Unable to close busyscreen "+e.toString());
            }finally {
                showBusyScreen(false);
            }
            isUnitChange = false;
        } else {
            isUnitChange = true;
        }
    }
    
    public void showBusyScreen(final boolean showScreen) {

        // Runs synchronously on the UI thread. Closing happens only when a handle is held, and the
        // handle is cleared afterwards.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (showScreen) {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("selftest.title"), Translator.getMessage("selftest.busy.refresh.results"));

                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }
    
    public String getAutoPopulatedVin() {
		// A non-null value lets an offline run continue and sends the end of the run to the CFR
		// playback tool.
		return this.serviceProcessor.getAutoPopulateVin();
	}

	@Override
	public void setHmiApplication(HmiApplication hmiApplication) {
		// The VIN service singleton receives the same application manager as this view.
		super.setHmiApplication(hmiApplication);

		VinServiceImpl.getInstance()
				.setHmiApplicationManager(hmiApplication
						.getHmiApplicationManager());
	}

	private void vinCheckComplete(String vin) {
		final HmiApplicationManager hmiApplicationManager = getHmiApplication()
				.getHmiApplicationManager();
		final Composite parentView = hmiApplicationManager
				.getSelectedParentTabView();
		final TabBar tabBar = getTabBar();
		// Java precedence groups this as (VehicleID view in front AND in-person select tab
		// selected) OR the VIN equals connectedVin ignoring case. Example: with the select tab
		// showing, connectedVin VIN1 and an event for VIN2, vinMismatch becomes true and
		// connectedVin becomes VIN2; the next event clears the mismatch.
		if (parentView instanceof VehicleIdTabbedApplicationView
				&& tabBar.findTab(vehicleIdSelectVehicleTabView.getSelectVehicleView()).isSelected()
				|| connectedVin.equalsIgnoreCase(vin)) {

            if(vinMismatch) {
            	vinMismatch = false;
            	ToolboxManagerSingleton.getInstance().setCurrentVinMismatch(false,connectedVin);
            }else{
            	vinMismatch = !connectedVin.equalsIgnoreCase(vin);
            }
			connectedVin = vin;

		} else {
		    // Any other event clears the mismatch. When a different VIN is already selected and no
		    // run is in progress, the screen is reset and the browser is told about the mismatch.
		    // The VIN, escaped for JavaScript, is then always passed to the in-person result
		    // handler.
		    ToolboxManagerSingleton.getInstance().setCurrentVinMismatch(false,vin);
			vinMismatch = false;
			String currentVin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
			if(currentVin != null && !currentVin.equalsIgnoreCase(vin) && !vehicleSelectionRunning) {
				clearAndInitiateVehicleID();
				String jsCode = String.format("__fdtVehicleMismatch({\"isVinMismatch\" : true})");
	            if (!vehicleIdSelectVehicleTabView.getSelectVehicleView().getBrowser().execute(jsCode)) {
	                LOG.error(JS_CALL_FAILED);
	            }
			}
			
			String jsCode = String.format(
					"__fdtVehicleIdVinResultHandler({\"errorCode\" : 0, \"vin\" : \"%s\"})",
					StringEscapeUtils.escapeJavaScript(vin));
			LOG.info("Executing: \"{}\"", jsCode);
			if (!vehicleIdSelectVehicleTabView.getSelectVehicleView().getBrowser().execute(jsCode)) {
				LOG.error(JS_CALL_FAILED);
			}

		}
	}

	public void clearAndInitiateVehicleID() {
		// Runs synchronously on the UI thread: the vehicle header is cleared, every other
		// application is closed, the select screen is shown again, and the info and history tabs
		// are closed.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				// Close All other tabs except vehicleID
				final HmiApplication hmiApplication = getHmiApplication();
				final HmiApplicationManager hmiApplicationManager = hmiApplication.getHmiApplicationManager();
				hmiApplicationManager.clearVehicleHeader();
				hmiApplicationManager.closeApplications(
						hmiApplication,
						HmiApplicationTarget.OTHERS);
				vehicleIdSelectVehicleTabView.showVehicleSelectScreen();
				closeInfoHistTabs();
			}
		});
	}
	
	@Override
	public void onConnectivityModeChanged(final ConnectivityMode connectivityMode) {
		// The parent handles the change first. Then each select browser that exists and is not
		// disposed receives the mode's string form. checkIfRdFlow runs between the two browsers.
		super.onConnectivityModeChanged(connectivityMode);
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if(vehicleIdSelectVehicleTabView.getSelectVehicleView()!= null && !vehicleIdSelectVehicleTabView.getSelectVehicleView().isDisposed()){
                    String jsCode = String.format(
                    		"if (typeof __fdtConnectivityModeChangedHandler !== 'undefined' && __fdtConnectivityModeChangedHandler !== null) { __fdtConnectivityModeChangedHandler(\"%s\")}",
                            connectivityMode);
                    BrowserHelper
                            .executeJs(vehicleIdSelectVehicleTabView.getSelectVehicleView().getBrowser(),
                                    jsCode);
                }
				checkIfRdFlow();
				if(vehicleIdRDSelectVehicleTabView.getRdSelectVehicleView()!= null && !vehicleIdRDSelectVehicleTabView.getRdSelectVehicleView().isDisposed()){
					String jsCode = String.format(
							"if (typeof __fdtConnectivityModeChangedHandler !== 'undefined' && __fdtConnectivityModeChangedHandler !== null) { __fdtConnectivityModeChangedHandler(\"%s\")}",
							connectivityMode);
					BrowserHelper
							.executeJs(vehicleIdRDSelectVehicleTabView.getRdSelectVehicleView().getBrowser(),
									jsCode);
				}
			}
		});
	}
	
    private UUID registerVehicleErrorNotification() {
        // Unlike the other registrations, this one uses CommandUtil and does not catch a failure
        // here.
        return CommandUtil.invokeCommand(new RegisterPushNotificationListener(
                        PushNotificationType.VEHICLE_ERROR, 
                        new PushNotificationListener<VehicleErrorNotification>() {
            @Override
            public void notify(VehicleErrorNotification notification) {
                showVehicleUnsupportedDeliverablePopup(notification);
            }
        }));
    }
    
    // Only UNSUPPORTED_DELIVERABLE_FOUND opens the modal popup, on the UI thread; other event
    // types are ignored.
    @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showVehicleUnsupportedDeliverablePopup(final VehicleErrorNotification notification) {
    	
    	DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (VehicleErrorNotification.EventType.UNSUPPORTED_DELIVERABLE_FOUND.equals(notification.getEventType())) {
                	DataIssuePopup issuepopup = new DataIssuePopup(Translator.getMessage("vehicleid.unsupported.deliverable.popup.title"), 
	                												Translator.getMessage("vehicleid.unsupported.deliverable.popup.message"), 
	                												true, "fdt.exit");
	                issuepopup.doModal();
                }

            }
        });
	}
    
    public VehicleTemplate getVehTemplate() {
		return vehTemplate;
	}
    
    private void showSyncOnlyPopup(final CommandInvoker commandInvoker){
		// The message and launch button prefer IDS, then FJDS. With neither installed, only a
		// continue popup is shown.
		boolean idsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.IDS));
    	boolean fjdsInstalled = (boolean) commandInvoker.invoke(new IsExternalToolInstalled(ExternalToolType.FJDS));
    	boolean legacyToolInstalled = idsInstalled || fjdsInstalled;
    	
    	String[] messages;
		String launchButtonMnemonic;
    	
    	if (idsInstalled){
    		messages = new String[] {
    			"vehicleid.sync.only.message.ids"
    		};
    		launchButtonMnemonic = "vehicleid.vin.launch.ids";
    	} else if (fjdsInstalled){
    		messages = new String[] {
        			"vehicleid.sync.only.message.fjds"
        	};
    		launchButtonMnemonic = "vehicleid.vin.launch.fjds";
    	} else {
    		messages = new String[] {
        			"vehicleid.sync.only.message.fdrs.only"
        	};
    		launchButtonMnemonic = "";
    	}
    	// A successful launch of the chosen external tool starts closing this application; a
    	// failed launch only logs.
    	if (legacyToolInstalled){
    		boolean launchExternalTool = SimplePopupRunnable.showPopup(
			    "vehicleid.sync.only.title",
			    messages,
			    "fdt.continue",
    			launchButtonMnemonic);
			if (launchExternalTool){
				LOG.info("User selected to Launch external tool.");
				if (idsInstalled){
					LOG.info("Launching IDS...");
			    	if (!commandInvoker
							.invoke(new LaunchExternalTool(ExternalToolType.IDS)).isErrorState()) {
						closeFdrs();
					} else {
						LOG.error("Unable to Launch external tool IDS from vehicle id popup");
					}
				} else {
					LOG.info("Launching FJDS...");
			    	if (!commandInvoker
							.invoke(new LaunchExternalTool(ExternalToolType.FJDS)).isErrorState()) {
						closeFdrs();
					} else {
						LOG.error("Unable to Launch external tool FJDS from vehicle id popup");
					}
				}
				
			} else {
				LOG.info("User selected to continue with FDRS.");
			}
    	} else {
    		SimplePopupRunnable.showPopup(
			    "vehicleid.sync.only.title",
			    messages,
			    "fdt.continue");
    		LOG.info("User selected to continue with FDRS.");
    	}
    	
    }

	public void refreshUnit() {
		// Replays a unit change that was deferred because the VehicleID tab was not selected.
		if (isUnitChange) {
			unitChangeNotification();
		}
		
	}
	 /**
     * Ensure we have a valid token before continuing.
     *
     * @return True if there is a valid token, false otherwise
     */
    private boolean checkIfTokenValid() {
        // A last user with a token that has not expired is valid. Otherwise, online mode asks for
        // a login, and a failed login switches to OFFLINE and updates the header label. Offline
        // without a valid token returns false without asking. A user-service failure also returns
        // false.
        boolean tokenValid = false;
        try {
            final ViewUserData lastSelectedUserData =
                (ViewUserData) CommandHelper.getCommandInvoker().invoke(new GetLastSelectedUser());

            final ConnectivityMode connectivityMode =  
                    (ConnectivityMode) CommandUtil.invokeCommand(new GetConnectivityMode());

            if (lastSelectedUserData != null && !((Boolean) CommandHelper.getCommandInvoker().invoke(
                new IsSecureTokenExpired(lastSelectedUserData.getId(), lastSelectedUserData.getUserType())))) {
                    tokenValid = true;
            } else if (connectivityMode == ConnectivityMode.ONLINE) {
                final UserActionService userActionService = new UserActionServiceImpl();
                tokenValid = userActionService.requireLogin();
                if (!tokenValid) {
                    CommandHelper.getCommandInvoker().invoke(new SetConnectivityMode(ConnectivityMode.OFFLINE));
                    // Update UI elements related to connectivity mode
                    ((ApplicationHostHeader) getHmiApplication().
                        getHmiApplicationManager().getHmiApplicationHostHeader()).setupOnOfflineLabel();
                }
            }
        } catch (UserServiceException e) {
            LOG.error("Could not get last selected user", e);
        }
        return tokenValid;
    }

    // Marks the toolbox to view CMDTCs and runs the given tool. The finally block closes the busy
    // screen opened by onNetworkTestEndNotification, whether the run succeeds or throws.
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private boolean showCMDTCsTab(String procUid){
		try{
    		LOG.info("Launch Self test to show CMDTCs tab");
    		ToolboxManagerSingleton.getInstance().setViewCMDTCs(true);
    		final RunToolRunner runTool = new RunToolRunner();
    		return runTool.run(procUid, false);
		} finally {
			showBusyScreen(false);
		}
	}
    
	private void submitVehicleIdStatus(ApplicationState state, Date date) {
		try {
			// The subtype is attached only to FINISHED states. A submission failure is logged and
			// does not stop the caller.
			final ApplicationStatus applicationStatus = new ApplicationStatus("");
			applicationStatus.setState(state);
			applicationStatus.setDate(date);
			applicationStatus.setAppId(VEHICLE_ID);
			if(ApplicationState.FINISHED.equals(state)) {
				applicationStatus.setStateSubtype(complexVehicleIdEndsSubtype);
			}
			CommandHelper.getCommandInvoker().invoke(
	                new SubmitApplicationStatus(
	                new ApplicationBuilder(VEHICLE_ID).buildComplexVehicleIDApplication(),
	                applicationStatus));
		} catch (ApplicationStatusServiceException asse) {
			LOG.error("Failed to submit VehicleId status", asse);
		}
	}

    public boolean isVehicleInfoBrowserContentReady() {
        return vehicleInfoBrowserContentReady;
    }

    // Setting this true releases any thread waiting in waitForVehicleInfoBrowserContentReady.
    public void setVehicleInfoBrowserContentReady(boolean vehicleInfoBrowserContentReady) {
        this.vehicleInfoBrowserContentReady = vehicleInfoBrowserContentReady;
    }

	public int getSelectionErrorCode() {
		return selectionErrorCode;
	}

	public void setSelectionErrorCode(int selectionErrorCode) {
		this.selectionErrorCode = selectionErrorCode;
	}

	public String getSelectionErrorMessage() {
		return selectionErrorMessage;
	}

	public void setSelectionErrorMessage(String selectionErrorMessage) {
		this.selectionErrorMessage = selectionErrorMessage;
	}


	// Lets other code mark a run as started or finished, which changes what selectVin and
	// vinCheckComplete decide.
	public void setVehicleSelectionRunning(boolean vehicleSelectionRunning) {
		this.vehicleSelectionRunning = vehicleSelectionRunning;
	}

	/**
     *  Show parent tabs created via the content of the WEB AUT
     *  @param selectInfoTab
     */
    public void showInfoTabs(boolean selectInfoTab) {
        LOG.debug("Showing vehicle information tab.");
        vehicleIdInfoTabView.showInfoTabs(selectInfoTab);
    }
    // Public wrapper around the inherited addWebApplicationTabView.
    public WebApplicationTabPaneView createTabs(String tabId, String tabName,String imageName,boolean selected){
    	return addWebApplicationTabView(tabId, tabName, imageName, selected);
    }
    // Shows both the in-person and the remote-diagnosis select screens.
    public void showVehicleSelectScreen() {
    	vehicleIdSelectVehicleTabView.showVehicleSelectScreen();
    	vehicleIdRDSelectVehicleTabView.showRdVehicleSelectScreen();
    }
    

	private void closeExistingInfoHistTabs(final boolean runInBackground,
			final HmiApplicationManager hmiApplicationManager) {
		// Outside remote diagnosis, the old info and history tabs are closed and the header,
		// vehicle details and other applications are cleared. In both modes a foreground request
		// then opens the info tab.
		if (!RemoteDiagManager.isRemoteDiag()) {
			closeInfoHistTabs();
				DisplayUtils.syncExec(new Runnable() {
					@Override
					public void run() {
						hmiApplicationManager.clearVehicleHeader();
						clearVehicleDetails();
						hmiApplicationManager.closeApplications(
								getHmiApplication(),
								HmiApplicationTarget.OTHERS);
						if (!runInBackground) {
							showInfoTabs(true);
						}
					}
				});
		} else {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					if (!runInBackground) {
						showInfoTabs(true);
					}
				}
			});
		}

	}
	
	// Opening the remote-diagnosis tab while OFFLINE shows that tab's popup.
	private void checkIfOfflineMode() {
		final ConnectivityMode connectivityMode =  CommandUtil.invokeCommand(new GetConnectivityMode());
    	if (ConnectivityMode.OFFLINE.equals(connectivityMode)) {
			vehicleIdRDSelectVehicleTabView.showPopup();
    	}
	}
	
	private void checkIfRdFlow() {
		// The popup is shown once per offline-button press: the flag is cleared right after it is
		// shown.
		if (RemoteDiagManager.isOfflineButtonClicked() && (RemoteDiagManager.isRemoteDiagTab() || RemoteDiagManager.isRemoteDiag())) {
			vehicleIdRDSelectVehicleTabView.showPopup();
			RemoteDiagManager.setOfflineButtonClicked(false);
		}
	}

	public void displayOTAErrorMsg(String errorMsg) {
		// Records a general error, shows the message, and closes the tabs as a background request,
		// so the info tab is not opened again.
		selectionErrorCode = VehicleIDErrorCode.ERROR_CODE_GENERAL.getErrorCode();
		String[] messages = new String[] { errorMsg };
		SimplePopupRunnable.showPopup("ota.event.title", messages, "fdt.ok");
		closeExistingInfoHistTabs(true, getHmiApplication()
				.getHmiApplicationManager());
	}
}
