package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.VwIOHelper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshPlaybackTabCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.ReinitializeLiveDisplayScreenCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.fdt.hmi.datalogger.parameterselect.InPersonRegressionTestPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParamSelectScreenHelper;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreen;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreenEvent;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreenListener;
import com.melbevan.fdt.hmi.datalogger.parameterselect.RetrieveSignalSelectionPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.ReloadVCMMTabCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.BrowserBasedToolboxManagerListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.GetSelectedModuleToolboxQuery;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxBrowserFunctions;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.fdt.hmi.selftest.commands.CloseDLLiveDisplayCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.RecordingApplicationView;
import com.melbevan.fdt.hmi.tools.common.RuntimeModuleAcronymComparator;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DataLoggerApplicationView class
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class DataLoggerApplicationView extends RecordingApplicationView implements UnitChangeListener, ModulesRetrievalListener, com.melbevan.fdt.hmi.host.commands.ReloadVCMMTabCommandReceiver, com.melbevan.fdt.hmi.datalogger.commands.ReinitializeLiveDisplayScreenCommandReceiver, com.melbevan.fdt.hmi.selftest.commands.CloseDLLiveDisplayCommandReceiver {
    /**
     * The initialized logger for the data logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerApplicationView .class);
    /**
     * The DataLoggerApplicationView
     */
    private static DataLoggerApplicationView dlViewInstance = null;

    private static DataLoggerApplicationView cfrViewInstance = null;

    private static DataLoggerApplicationView cfrUploadViewInstance = null;

    /**
     * The DATA LOGGER PARAM SELECT
     */
    public static final String DATA_LOGGER_PARAM_SELECT = "DataLoggerParameterSelect";

    /**
     * The CFR PARAM SELECT
     */
    public static final String CFR_PARAM_SELECT = "CfrParameterSelect";

    /**
     * The DATA LOGGER LIVE DISPLAY
     */
    public static final String DATA_LOGGER_LIVE_DISPLAY = "DataLoggerLiveDisplay";

    /**
     * The DATA LOGGER PLAYBACK
     */
    public static final String DATA_LOGGER_PLAYBACK = "DataLoggerPlayback";

   /**
    * The CFR PLAYBACK
    */
    public static final String CFR_PLAYBACK ="CfrPlayback";

    /**
     * The DATA LOGGER SYSTEM SELECT
     */
    public static final String DATA_LOGGER_SYSTEM_SELECT = "DataLoggerSystemSelect";

    /**
     * The CFR SYSTEM SELECT
     */
    public static final String CFR_SYSTEM_SELECT = "CfrSystemSelect";

    /**
     * The CFR DTC DISPLAY
     */
    public static final String CFR_DTC_DISPLAY = "CfrDtcDisplay";
    /** Whether the CFR upload instance is the active CFR instance. */
    private static boolean isCfrUpload = false;

    /**
     * The SystemSelectWebApplicationTabView
     */
    private SystemSelectWebApplicationTabView systemSelectTabView;

    /**
     * The parameterSelectTabView
     */
    private Composite parameterSelectTabView;


    /**
     * Holds the data of last menu selection in parameter select screen
     */
    private List<DataLoggerSelection> selectedMenuItemsData;

    /**
     * The playbackScreen
     */
    private DlPlaybackScreenImpl playbackScreen;

    /**
     * The liveDisplayScreen
     */
    private LiveDisplayScreen liveDisplayScreen;

    /**
     * The  selectedCommandsAndSignalsVariable
     */
    private GuardedValue<?> selectedCommandsAndSignalsVariable;

    /**
     * The signalConfigVar
     */
    private GuardedValue<?> signalConfigVar;

    /**
     * The infoTabView
     */
    private WebApplicationTabPaneView infoTabView;

    /**
     * The infoBrowserFunction
     */
    private DataLoggerInfoBrowserFunctions infoBrowserFunction;

    /** The selected modules out variable*/
    private GuardedValue<?> selectedModulesOutVariable = null;

    /**
     * The startParameterSelectVar
     */
    private GuardedValue<?> startParameterSelectVar;

    /**
     * The systemSelectDataLoggerBrowserFunctions
     */
    private DataLoggerBrowserFunctions systemSelectdataloggerBrowserFunctions;

    /**
     * The systemsTabSelected
     */
    private boolean systemsTabSelected = false;

    /**
     * The HookupHmiExecutor
     */
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;

    /**
     * The lastLiveDisplaysignalConfig
     */
    private Map<Signal, SignalLiveDisplayConfiguration> lastLiveDisplaysignalConfig = new HashMap<>();

    /**
     * The captureSettings
     */
    private CaptureSettings captureSettings = new CaptureSettings();

    /**
     * The captureDurationData
     */
    private GuardedValue<CFRCaptureSettings> captureDurationData = null;

    /**
     * The configMap
     */
    private Map<SignalId, SignalLiveDisplayConfiguration> configMap = new HashMap<>();

    private boolean playbackTabSelected = false;

    /**
     * The isCfr
     */
    private boolean isCFRMode = false;

    /**
     * The captureDuration
     */
    private CFRCaptureSettings captureDurationVar;

    /**
     * The saveDisplaySettings
     */
    private boolean saveDisplaySettings = true;

    /**
     * The entrytoLiveDisplay
     */
    private boolean entrytoLiveDisplay = false;

    /**
     * The IntroductionHookupHmiExecutor
     */
    private DefaultSwtTabbedHookupExecutor introductionHookupHmiExecutor;

    /**
     * List of module retrieval listeners
     */
    private List<ModulesRetrievalListener> listeners = new Vector<>();

    /**
     * List of module acronyms retrieved from file
     */
    private List<String> savedModules = new ArrayList<>();

    /**
     * The retrievedModuleSelectConfigVar
     */
    private GuardedValue<?> retrievedModuleSelectConfigVar;

    /**
     * The retrievedConfigFromModuleSelect
     */
    private Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigFromModuleSelect = new HashMap<>();

    /**
     * The cfrDtcTabView
     */
    private WebApplicationTabPaneView cfrDtcTabView;

    /**
     * The busy screen data.
     */
    protected BusyScreenData busyScreenData;

    /**
     * The name of the DTC file currently shown
     */
    private String strDTCFileName="";

    /**
     * Whether the refresh playback tab command receiver is registered
     */
    private boolean registerReceiverCFR = false;

    /**
     * The ParameterSelectScreen
     */
    private ParameterSelectScreen parameterSelectScreen;

    /**
     * The DlAppViewTabSelectionListenerImpl
     */
    private DlAppViewTabSelectionListenerImpl tabSelectionListener;

    /**
     * The indicator which indicates whether VCMM upload is started or not.
     **/
    private static boolean isVcmmUploadStarted = false;

    /**
     * The id of Dataloggerplayback tab
     */
    private static final String DL_PLAYBACK_TAB = "DL_PLAYBACK_TAB";

    /**
     *  The serviceProcessor.
     */
    private ServiceProcessor serviceProcessor = null;

    /**
     * Whether the playback tab is in focus.
     */
    private boolean bPlaybackTabFocus = false;

    /** Boolean variable to store entry to live display screen.*/
    private static boolean liveDisplayActive = false;

    /**
     * The boolean indicating if a parameter select screen is being closed.
     */
    private boolean isClosingExistingParameterSelectScreen = false;

    /**
     * The boolean indicating if a information screen is being closed.
     */
    private boolean isClosingExistingInformationScreen = false;

    /**
     * The boolean indicating if a cfr DTC screen is already present.
     */
    private boolean showCFRDtcScreen = false;

    /**
     * The variable that holds the status recording upload in ETIS.
     */
    private static boolean isRecordingUploadAborted = false;

    /**
     * The Constant MODULE_SELECT.
     */
    private static final int MODULE_SELECT = 3;

    /**
     * The last selected modules.
     */
    private Map<String, HmiModule> lastSelectedModules = new HashMap<>();

    /**
     * The matched modules list.
     */
    private Map<String, HmiModule> matchedModulesList = new HashMap<>();

    /**
     * The Toolbox selected module node address. Datalogger only.
     */
    private String nodeAddress = "";

    /**
     * The PID list sent from Self Test. Datalogger only.
     */
    private SelftestToDlConfig pidListST = null;

    /**
     * The static list sent from Self Test. Datalogger only.
     */
    private ArrayList<HmiStaticSignal> hmiStaticSignals = new ArrayList<>();

    /**
	 * Flag to check if PIDs were received from Self Test
	 */
	private static boolean bReceivePIDsFromST = false;

	/**
     * Variable specifying whether recording unit change processed or not.*/
    private boolean unitChangeEnabled = false;

    /**
     * Singleton toolbox manager.
     */
    private ToolboxManagerSingleton toolboxManager;

    /**
     * Listens and responds to Toolbox events.
     */
    private BrowserBasedToolboxManagerListener toolboxManagerListener;

    /** The default maximum pids per request. */
    private static final int DEFAULT_MAX_PIDS = 150;

    /**The maximum pids per request from cfr properties. */
    private long cfrMaxPids = PropertyManager.getIntProperty("cfr.max.pids", DEFAULT_MAX_PIDS);

    /**boolean indicating ft trigger button has been clicked.*/
    private boolean fastTrack = false;

    /** The list of signal IDs.*/
    private List<SignalId> signal = new ArrayList<>();

    /**boolean indicating the parameter select tab view initialization.*/
    private boolean initializingParameterSelectTabView = false;

    /** The LiveDisplayVcmmHelper reference object.*/
    private LiveDisplayVcmmHelper liveDisplayVcmmHelper;

    /**
     * Contains a list of modules.
     */
    private List<Module> modulesList = new ArrayList<>();

    /** modules list to display on search signals*/
    private List<SignalInfo> serachPidList = new ArrayList<SignalInfo>();
    /**
     * Handle the live display events.
     */
    private DataLoggerViewLiveDisplayScreenListenerImpl liveDisplayScreenListener;

    private List<Signal> singlerateSignals = new ArrayList<>();

	private boolean noRestorePid = false;
	private Map<Integer, Integer> maxElementPerRequest = new HashMap<>(6);

    /**
     * Gets the list modules list shown in modules list box to search pids
     *
     * @return list of signal's info includes modules and signals
     */
    public List<SignalInfo> getSerachPidList() {
        return serachPidList;
    }

    /**
     * Sets the serach pid list
     *
     * @param serachPidList
     *            the serach pid list
     */
    public void setSerachPidList(List<SignalInfo> serachPidList) {
        this.serachPidList = serachPidList;
    }

    /**
     * Constructor for data logger application view.
     *
     * @param parent AKA Owner of this control or control bar
     * @param isCFRMode The boolean,isCFRMode check for cfr and DL mode.
     */
    private DataLoggerApplicationView(Composite parent, boolean isCFRMode) {
        // Call parent
        super(parent);
        this.isCFRMode = isCFRMode;

        // The tab selection listener is kept so that clearObjects can remove it later and so
        // playback selection can be queried.
        tabSelectionListener = new DlAppViewTabSelectionListenerImpl(this);
        tabBar.addTabSelectionListener(tabSelectionListener);
        // The filter popup singleton is created with the view and removed in widgetDisposed.
        FilterDisplayPopupData.getSingleton();

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
            	// Recordings are cleared from the playback screen before the rest of the cleanup
            	// runs.
            	if (getPlayBackScreen() != null) {
                    getPlayBackScreen().clearRecordingsGroup();
            	}
                DataLoggerApplicationView.this.widgetDisposed();
            }
        });

        // add LiveDisplayScreen listener
        liveDisplayScreenListener = new DataLoggerViewLiveDisplayScreenListenerImpl(this);

        toolType =  ToolType.DL;
        if (isCFRMode) {
            toolType = ToolType.CFR;
        }

        // Register this view as a module retrieval listener
        addModuleRetrievalListener(this);

        // Specify the max tab width
        int tabMaxWidth = PropertyManager.getIntProperty("TabbedSwtApplicationView.tabMaxWidth", 120);
        // The maximum tab width comes from properties, with 120 as the default.
        getTabOptions().setTabItemMaxWidth(tabMaxWidth);

        // Initialize component for data logger
        RowLayout rowlayout = (RowLayout) tabBar.getLayout();
        // pack lets each tab take its own width in the row instead of a uniform one.
        rowlayout.pack = true;

        // For CFR the popup tag is "CfrUploadPopUp" or "CfrPopUp", the tags the CFR hookup
        // helpers request popups with.
        String popupHookupTagName =  isCFRMode ? getCfrHookuporPopup(false) : "SelfTestPopUp";
        // Popup Hookup
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(popupHookupTagName, Translator
        		.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
		/*
		 * Tab hook up
		 */
        String hookupTagName =  isCFRMode ? getCfrHookuporPopup(true) : "DataloggerHookup";
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupTagName, Translator
                .getMessage("datalogger.title"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        if (isCFRMode) {
            // The introduction executor is chosen by the static isCfrUpload value at construction
            // time. createSingleton sets that value just before constructing.
            if (isCfrUpload) {
                introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, "CFRUploadIntroduction", Translator
                        .getMessage("datalogger.introduction"));
                HookupHmiManager.getInstance().addHookupHmiExecutor(introductionHookupHmiExecutor);
            } else {
                introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, "CFRIntroduction", Translator
                        .getMessage("datalogger.introduction"));
                HookupHmiManager.getInstance().addHookupHmiExecutor(introductionHookupHmiExecutor);
            }
        } else {
            // Only the DL instance listens for CloseDLLiveDisplay commands. widgetDisposed
            // deregisters it under the same !isCFRMode condition.
            registerCloseDLLiveDisplayCommandReceiver();
        }

        // This runs last so that every executor and listener above exists before commands can
        // arrive.
        registerCommandReceivers();
    }

	/** Gets the CFR hookup or popup tag name */
	private static String getCfrHookuporPopup(boolean ishookup) {
		if (isCfrUpload) {
            return ishookup ? "CfrUploadHookup" : "CfrUploadPopUp";
        } else {
            return ishookup ? "CfrHookup" : "CfrPopUp";
        }
	}


    /**
     * Creates the singleton data logger application view instance.
     *
     * @param parent composite
     * @param isCFRMode Boolean variable which denotes tool is CFR or not
     * @param hmiApplicationId
     * @return the data logger application view
     */
    public static synchronized DataLoggerApplicationView createSingleton(Composite parent, boolean isCFRMode, String hmiApplicationId) {
        // A creation attempt is made only for an empty CFR slot. hmiApplicationId alone picks
        // the slot: the main CFR id fills cfrViewInstance and any other id fills
        // cfrUploadViewInstance.
        if (isCFRMode) {
            if (cfrViewInstance == null || cfrUploadViewInstance == null) {
                if ("FDT_APPLICATION_CFR_MAIN".equals(hmiApplicationId)) {
                    if (cfrViewInstance == null) {
                    LOG.info("Creating CFR instance of DataLoggerApplicationView...");
                    // isCfrUpload has to be set before the constructor runs. The constructor reads
                    // it to choose the CFR hookup and popup tag names and the introduction
                    // executor.
                    isCfrUpload = false;
                    cfrViewInstance = new DataLoggerApplicationView(parent, isCFRMode);
                    }
                } else if (cfrUploadViewInstance == null) {
                    isCfrUpload = true;
                    cfrUploadViewInstance = new DataLoggerApplicationView(parent, isCFRMode);
                }
            }
        } else {
            if (dlViewInstance == null) {
                LOG.info("Creating DataLogger instance of DataLoggerApplicationView...");
                dlViewInstance = new DataLoggerApplicationView(parent, isCFRMode);
            }
        }

        // The instance returned for CFR follows the static isCfrUpload flag just set, not
        // whichever slot was filled.
        return isCFRMode ? getCfrInstance() : dlViewInstance;
    }

    /**
     * Which CFR instance is returned depends only on the static isCfrUpload flag. A call to
     * setCfrFlag switches every later getSingleton(true) call and every CFR screen dispatch.
     */
    private static DataLoggerApplicationView getCfrInstance() {
        return isCfrUpload ? cfrUploadViewInstance : cfrViewInstance;
    }

    /**
     * Sets the value for isCfrUpload variable when CfrUpload is opened by regular cfr run.
     * @param isCfrUpload boolean which dictates cfr upload or not.
     */
    public static void setCfrFlag(boolean isCfrUpload) {
        // Changing this flag changes which CFR view getSingleton, displayScreen and
        // removeSingleton act on.
        DataLoggerApplicationView.isCfrUpload = isCfrUpload;
    }

    /**
     * Removes the singleton instance.
     */
    @SuppressFBWarnings("SSD_DO_NOT_USE_INSTANCE_LOCK_ON_SHARED_STATIC_DATA")
    public synchronized void removeSingleton() {
        // The slot cleared is picked from this instance's isCFRMode and the slot that holds this
        // instance.
        if (isCFRMode) {
            if (cfrUploadViewInstance == this) {
                if (cfrUploadViewInstance != null) {
                    cfrUploadViewInstance = null;
                }
            } else if (cfrViewInstance == this) {
                if (cfrViewInstance != null) {
                    cfrViewInstance = null;
                }
            }
        } else {
            if (dlViewInstance != null) {
                dlViewInstance = null;
            }
        }
    }

    /**
     * Gets the singleton Data Logger Application view instance.
     *
     * @param isCFRMode Boolean variable which denotes tool is CFR or not
     * @return the data logger application view
     */
    public static synchronized DataLoggerApplicationView getSingleton(boolean isCFRMode) {
        return isCFRMode ? getCfrInstance() : dlViewInstance;
    }

    /**
     * The widgetDisposed.
     */
    private void widgetDisposed() {
        SearchFilterForSignals.removeSingleton();

        FilterDisplayPopupData.removeSingleton();

        SendDataToCfrSingleton.removeInstance();

        if (toolboxManager != null) {
            toolboxManager.removeToolboxManagerListener(toolboxManagerListener);
        }

        if (popupHookupHmiExecutor != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        }

        if (hookupHmiExecutor != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        }

        if (introductionHookupHmiExecutor != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(introductionHookupHmiExecutor);
        }

        unregisterCommandReceivers();

        if (!isCFRMode) {
            unregisterCloseDLLiveDisplayCommandReceiver();
        }
    }

    /**
     * Displays a specific screen.
     *
     * @param screen The screen to be displayed
     * @param arguments The screen arguments
     * @return display boolean
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        String screenName = screen.getName();
        // Screen names starting with "Cfr" go to the CFR instance selected by isCfrUpload. All
        // other names go to the DL instance.
        boolean isCfrScreen = screenName.startsWith("Cfr");
        final DataLoggerApplicationView instance = getSingleton(isCfrScreen);

        if (instance != null) {
            if (!instance.isDisposed()) {
                Display display = Display.getDefault();
                if (display != null) {
                    // The screen is built later on the UI thread. The return value only means the
                    // work was queued.
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            switch (screenName) {
                                case (DataLoggerApplicationView.DATA_LOGGER_SYSTEM_SELECT):
                                case(DataLoggerApplicationView.CFR_SYSTEM_SELECT):
                                // The instance is checked again inside the runnable, because it
                                // may be disposed before the queued work runs.
                                if (instance != null && !instance.isDisposed()) {
                                	instance.showSystemSelectScreen(screen, arguments);
                                }
                                break;
                                case (DataLoggerApplicationView.DATA_LOGGER_LIVE_DISPLAY):
                                if (instance != null && !instance.isDisposed()) {
                                	instance.showLiveDisplayPage(screen, arguments);
                                }
                                    break;

                                case(CFR_DTC_DISPLAY):
                                if (instance != null && !instance.isDisposed()) {
                                    instance.showCfrDtcScreen();
                                }
                                break;

                                case (DataLoggerApplicationView.CFR_PLAYBACK):
                                case(DataLoggerApplicationView.DATA_LOGGER_PLAYBACK):
                                if (instance != null && !instance.isDisposed()) {
                                	instance.showPlaybackPage(screen, arguments);
                                }
                                break;

                                case(DataLoggerApplicationView.CFR_PARAM_SELECT):
                                case(DataLoggerApplicationView.DATA_LOGGER_PARAM_SELECT):
                                if (instance != null && !instance.isDisposed()) {
                                	instance.showParameterSelectScreen(screen, arguments);
                                }
                                break;
                                // Unknown screen names do nothing, but the method still returns
                                // true.
                                default:break;
                            }
                        }
                    });
                }
                // This is true even when no default display exists and nothing was queued.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Displays the system select screen.
     *
     * @param screen The screen to be displayed
     * @param arguments The screen arguments
     * @return display boolean
     */
    public static synchronized boolean displaySystemSelectScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        String screenName = screen.getName();
        boolean isCfrScreen = screenName.startsWith("Cfr");

        final DataLoggerApplicationView instance = getSingleton(isCfrScreen);
        if (instance != null) {
            if (!instance.isDisposed()) {
                Display display = Display.getDefault();
                if (display != null) {
                    // Unlike displayScreen, this blocks the caller until the system select screen
                    // has been built.
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                        	if (instance != null && !instance.isDisposed()) {
                        		instance.showSystemSelectScreen(screen, arguments);
                        	}
                        }
                    });
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Display information screen.
     *
     * @param signals the signals
     * @param isCfr - if this screen is called when in CFR mode
     * @return true if called otherwise false.
     */
    public static synchronized boolean displayInformationScreen(final List<SelectedSignalData> signals, boolean isCfr) {
        final DataLoggerApplicationView instance = getSingleton(isCfr);
        boolean ret = false;
        if (instance != null) {
            if (!instance.isDisposed()) {
                Display display = Display.getDefault();
                if (display != null) {
                	display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                        	if (instance != null && !instance.isDisposed()) {
                        		instance.showInformationScreen(signals);
                        	}
                        }
                    });
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     *Get Info TabView
     * @return infoTabView
     */
    public WebApplicationTabPaneView getInfoTabView() {
        return infoTabView;
    }

    /**
     * Show screen.
     *
     * @param signals the signals
     */
    public void showInformationScreen(List<SelectedSignalData> signals) {
        // If the HMI info browser function is null, then create it.
        if (infoBrowserFunction == null) {
            // The browser functions object is reused, so only its signal list changes between
            // calls.
            infoBrowserFunction = new DataLoggerInfoBrowserFunctions(signals);
        } else {
            infoBrowserFunction.setSelectedSignals(signals);
        }
        // If the HMI info tab is not already open, then open it. Otherwise
        // simply update which signals are displayed.
        if (infoTabView == null) {
            infoTabView = addWebApplicationTabView("ST_INFO_TAB",
                    Translator.getMessage("application.status.information"), null);

            // Create a function event department
            infoTabView.registerCustomBrowserFunctions(infoBrowserFunction);

            // Add a dispose listener to deregister function event dept
            infoTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    infoTabView.deregisterCustomBrowserFunction(infoBrowserFunction);
                }
            });
            String appUri = "apps/datalogger-info/datalogger-info.html";
            infoTabView.setUri(Installation.getLocalServerWebAppsUri(appUri));
            infoTabView.layout(true);
        } else {
            // ... update which signals are displayed.
            final Browser browser = infoTabView.getBrowser();
            // An open info page is refreshed through this page handler instead of being reloaded.
            final String jsCode = "__fdtUpdateSelectedSignalsHandler()";
            Display display = Display.getDefault();
            if (display != null) {
            	display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        BrowserHelper.executeJs(browser, jsCode);
                    }
                });
            }

            // select system info tab
            TabBar bar = getTabBar();
            bar.setSelection(getTab(infoTabView));
        }
    }

    /**
     * Shows system select screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return boolean
     */
    public boolean showSystemSelectScreen(Screen screen, Argument[] arguments) {
        // show system select URI web page within tab view
        LOG.trace("Datalogger : Showing system selection screen.");
        // Every shown screen is recorded so that closeSceen and closeScreens can close it later.
        screens.add(screen);

        // Log the screen arguments
        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(),  argument.getValue().getValue());
        }

        // Get the list of systems
        ListWrapper<com.melbevan.otx.services.vehicle.model.System> systemsListWrapper = (ListWrapper<com.melbevan.otx.services.vehicle.model.System>) 
        		DataLoggerHelper.getArgument("SYSTEMS", arguments).getValue().getValue();
        GuardedValue<?> selectedModuleGroupsOutVariable = DataLoggerHelper.getArgument("SELECTED_MODULE_GROUPS", arguments).getValue();

        // get module list
        Operation opModuleReq = OperationManager.getOperation(DataLoggerApplicationView.class.getName(), 
                "HmiControlModule", "DL-Perf-ModuleSelect", 
                PropertyManager.getIntProperty("dl.operation.timeout", -1));
        opModuleReq.start();
        
        ListWrapper<Module> modulesListWrapper = (ListWrapper<Module>) DataLoggerHelper.getArgument("MODULES", arguments).getValue().getValue();
        // The module list kept for the regression test popup is the argument wrapper itself, not a
        // copy.
        modulesList = modulesListWrapper;
        opModuleReq.succeed();
        
        // Get the output variable
        selectedModulesOutVariable = DataLoggerHelper.getArgument("SELECTED_MODULES", arguments).getValue();

        GuardedValue<?> selectedSystemGroupsOutVariable = DataLoggerHelper.getArgument("SELECTED_SYSTEM_GROUPS", arguments).getValue();

        // Get the start parameter select variable
        startParameterSelectVar = DataLoggerHelper.getArgument("START_PARAMETER_SELECT", arguments).getValue();
        Argument retrievedModuleSelectConfigArgument =
                DataLoggerHelper.getArgument("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP", arguments);

        if (retrievedModuleSelectConfigArgument != null) {
            retrievedModuleSelectConfigVar = retrievedModuleSelectConfigArgument.getValue();
        }

        HmiApplication hmiApplication = getHmiApplication();
        // Make sure that the HMI Application is a DataLogger HMI application
        if (hmiApplication instanceof DataLoggerHmiApplication) {
            DataLoggerHmiApplication dataLoggerHmiApplication = (DataLoggerHmiApplication) hmiApplication;

            // Sorting works on copies, so the order of the argument wrappers stays as received.
            ArrayList<Module> sortedModulesList = new ArrayList<>(modulesListWrapper);
            Collections.sort(sortedModulesList, new RuntimeModuleAcronymComparator());
            ArrayList<com.melbevan.otx.services.vehicle.model.System> sortedSystemsList
                = new ArrayList<>(systemsListWrapper);
            Collections.sort(sortedSystemsList);
            dataLoggerHmiApplication.setDataLoggerModules(sortedModulesList);
            dataLoggerHmiApplication.setDataLoggerSystems(sortedSystemsList);
            for (Module module : sortedModulesList) {
        		// Null modules are skipped. Every other module gets its data issue flag set before
        		// the page loads.
        		if (module != null) {
	                boolean dataIssue = Common.checkIfDataIssue(module.getAcronym(),
	                		Integer.toString(module.getNodeAddress()),
	                		getHmiApplication().getFdtApplicationBootstrap().getApplication());
	                module.setDataIssue(dataIssue);
        		}
        	}
            

            // If the system select browser functions is null, then create it.
            if (systemSelectdataloggerBrowserFunctions == null) {
                // The system select browser functions are created once per view and reused by the
                // CFR DTC tab.
                systemSelectdataloggerBrowserFunctions = new DataLoggerBrowserFunctions(
                		getHmiApplication().getHmiApplicationManager(), dataLoggerHmiApplication);
            }

            // Create a new tab view in which web page will display
            WebApplicationTabPaneView systemSelectTabPane = addWebApplicationTabView("DL_SYSTEM_SELECT_TAB",
                    Translator.getMessage("datalogger.systemselect"), null);

            // The search thread is interrupted without a join, so the old thread may still be
            // finishing when the new fetch starts.
            systemSelectTabView = new SystemSelectWebApplicationTabView(systemSelectTabPane);

            // Interrupt the current search thread before starting a new one
            waitForSearchThread();

            // To retrieve latest content filter and list of signals.
            SearchFilterForSignals.getSingleton().startToFetchSignals(isCFRMode);

            // Create a function event department
            systemSelectTabView.getView().registerCustomBrowserFunctions(systemSelectdataloggerBrowserFunctions);
            systemSelectTabView.getView().addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                	// systemSelectTabView is nulled on close, so deregistration is skipped if the
                	// field was cleared before disposal.
                	if (DataLoggerApplicationView.this.systemSelectTabView != null && systemSelectdataloggerBrowserFunctions != null) {
                		systemSelectTabView.getView().deregisterCustomBrowserFunction(systemSelectdataloggerBrowserFunctions);
                	}
                }
            });

            //Create a function event department for toolbox
            ToolboxBrowserFunctions toolboxBrowserFunctions = new ToolboxBrowserFunctions();
            systemSelectTabPane.registerCustomBrowserFunctions(toolboxBrowserFunctions);
            systemSelectTabPane.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                	if (DataLoggerApplicationView.this.systemSelectTabView != null) {
                		systemSelectTabView.getView().deregisterCustomBrowserFunction(toolboxBrowserFunctions);
                	}
                }
            });

            if (systemSelectTabView != null) {
            	systemSelectTabView.addSystemSelectListener(new SystemSelectScreenListener() {
                @Override
                    public void selectionExit(HmiToolsEvent e) {
                        DataLoggerApplicationView.this.closeAllScreens();
                    }

                    @Override
                    public void selectionConfirmed(HmiToolsEvent e) {
                        // Close the existing live display screen
                        closeExistingLiveDisplayScreen(false);

                        // The modules selected on the old parameter select screen are captured
                        // here, before closeExistingParamSelectScreens removes that tab.
                        // compareLastSelectedModules matches against this snapshot.
                        populateLastSelectedModulesList();

                        closeExistingParamSelectScreens();
                        // Close the information screen
                        closeExistingInformationScreen();
                        //clear search pid list
                        systemSelectdataloggerBrowserFunctions.clearSearchPidList(false);
                        // Get a list of system designation
                        ListWrapper<ModuleGroup> moduleGroupList = new ListWrapper<>();

                        // When the event is null, selectedMenuItemsData keeps the previous
                        // selection and no comparison with the last modules is made.
                        if (e != null) {
                        	selectedMenuItemsData = e.getSelectedMenuItemsData();
                        	// search for the last selected modules in the new list
                        	if (!isFastTrack() || initializingParameterSelectTabView) {
                            	compareLastSelectedModules();
                            }
                        	LOG.trace("Datalogger : Selected Menu : {}", selectedMenuItemsData);
                        }
                        //compute systemsTabSelected boolean from last menu item
                        for (DataLoggerSelection menuItemData : selectedMenuItemsData) {
                        	systemsTabSelected = "SYSTEM_TAB".equals(menuItemData.getTab());
                        }
                        //Determine selected modules by Acronym from the HMI Selected Menu Items
                        // Also determine selected module groups to support selecting the correct pre-selected signals when Systems enabled.
                        ListWrapper<Module> lw = new ListWrapper<>();
                        if (systemsTabSelected) {
                        	for (com.melbevan.otx.services.vehicle.model.System system : systemsListWrapper) {
                        		LOG.trace("system is {}", system);
                        		
                        		String moduleIDReference = dataLoggerHmiApplication.getBundleApplication().getMoidref();
	                        	List<ModuleGroup> systemModGroups = system.getModuleGroups(moduleIDReference);
	                            LOG.trace("systemModGroups : {}", systemModGroups);
	                            for (ModuleGroup modGroup : systemModGroups) {
	                                List<Module> modules = modGroup.getModules();
	                                LOG.trace("modules : {}", modules.size());
	                                for (Module module : modules) {
	                                    LOG.trace("modules pre selected signals::: {}",
	                                    		module.getPreselectedMDLItemMdlIds().size());
	                                    // A module is added once for each menu item that names it,
	                                    // under a system title equal to the group's title. The
	                                    // same module can therefore appear more than once in lw.
	                                    for (DataLoggerSelection menuItemData : selectedMenuItemsData) {
	                                        if (menuItemData.getModuleName().equals(module.getAcronym())
	                                        		&& menuItemData.getSystemTitle().equals(modGroup.getTitle())) {
	                                            lw.add(module);
	                                            // A module group is recorded at most once, however
	                                            // many of its modules were selected.
	                                            if (!moduleGroupList.contains(modGroup)) {
	                                                moduleGroupList.add(modGroup);
	                                            }
	                                        }
	                                    }
	                                }
	                            }
                        	}
                        } else {
                            // Without the systems tab, modules match by acronym only, and again
                            // once per matching menu item.
                            for (Module module : modulesListWrapper) {
                                for (DataLoggerSelection menuItemData : selectedMenuItemsData) {
                                    if (menuItemData.getModuleName().equals(module.getAcronym())) {
                                        lw.add(module);
                                    }
                                }
                            }
                        }
                        // Set the selected modules output variable
                        selectedModulesOutVariable.setValue(lw);

                        LOG.trace("systemsTabSelected:::::: {}", systemsTabSelected);

                        // Handle if systems are enabled and selection event when exists. Allow to start parameter select.
                        if (systemsTabSelected) {
                        	// Set the selected system and module groups
                        	selectedSystemGroupsOutVariable.setValue(new ListWrapper<ModuleGroup>());
                            selectedModuleGroupsOutVariable.setValue(moduleGroupList);
                        }

                		boolean isVCMMtabEnabled = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.USE_VMM));
                        // This reduces to: start parameter select when any module matched, or when
                        // the VMM property is "true" even with no modules.
                        if (!lw.isEmpty() || (lw.isEmpty() && isVCMMtabEnabled)) {
                            // Set the start parameter select variable
                            startParameterSelectVar.setValue(true);

                        }
                        // The retrieved module select configuration is pushed out on every
                        // confirmation, including an empty map after a retrieve was cleared.
                        updateRetrievedConfigFromModuleSelectMapWrapper(retrievedConfigFromModuleSelect);
                    }
                });
            }
            systemSelectdataloggerBrowserFunctions.setIsDataLoggerTitleFunction(!isCFRMode);

            // Get the currently selected module from the ToolBox (driven by URL parameter).
            Integer toolboxSelectedModuleNodeAddress = null;

            // retrieve node address sent from selftest
            if (!nodeAddress.isEmpty()) {
            	// The node address from self test is parsed as hexadecimal, so "7E0" becomes 2016.
            	// It is used once and then cleared. A non-hex string throws NumberFormatException.
            	toolboxSelectedModuleNodeAddress = Integer.parseInt(nodeAddress, 16);
            	nodeAddress = "";
            } else if (!hmiApplication.isLaunchedFromEtis()) { // Query the toolbox when not launched from ETIS
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                toolboxSelectedModuleNodeAddress = commandInvoker.invoke(new GetSelectedModuleToolboxQuery());

                if (!isCFRMode) {
					LOG.info("Toolbox Selected Module Node Address is: {} ", toolboxSelectedModuleNodeAddress);
					AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
							"Datalogger: Toolbox Selected Module Node Address is: " + toolboxSelectedModuleNodeAddress);
				}
            }

            // Load the html to display
            StringBuilder appUri = new StringBuilder("apps/datalogger/datalogger.html");
            if (toolboxSelectedModuleNodeAddress != null) {
                // The node address becomes a hash fragment, giving for example
                // "datalogger.html#!/2016". The page reads the preselected module from that
                // fragment.
                appUri.append("#!/" + toolboxSelectedModuleNodeAddress.toString());
            }

            // The page is loaded only after the listener and the browser functions are registered,
            // so its first calls find them.
            URI resultsTabUri = Installation.getLocalServerWebAppsUri(appUri.toString());
            systemSelectTabView.getView().setUri(resultsTabUri);
            systemSelectTabView.getView().layout(true);

            // Get instance of the toolbox manager singleton
            toolboxManager = ToolboxManagerSingleton.getInstance();
            if (toolboxManagerListener != null) {
                toolboxManager.removeToolboxManagerListener(toolboxManagerListener);
            }

            // Add Browser Based Toolbox manager listener
            Browser browser = systemSelectTabView.getView().getBrowser();
            toolboxManagerListener = new BrowserBasedToolboxManagerListener(browser);
            LOG.debug("*** BrowserURL *** {}", browser.getUrl());
            // The listener is removed again in widgetDisposed. A second system select screen
            // removes the earlier listener before replacing the field.
            toolboxManager.addToolboxManagerListener(toolboxManagerListener);

            //To set the focus to system screen
            systemSelectTabView.getView().getBrowser().setFocus();
            
            //A data pid in selftest data collect is sent to datalogger.
            if (pidListST != null && bReceivePIDsFromST) {
            	// The flag is cleared before the popup is shown, so the self test entry popup
            	// appears once per PID list received.
            	setReceivePIDsFromST(false);
            	DataLoggerHelper.showEntryPopupforSTpids();
            	
            } 
        }

        return true;
    }

    /**
     * Interrupts the current search thread if it is still running
     */
    private void waitForSearchThread() {
        LOG.info("Waiting for current search thread to close");
        Thread searchThread = SearchFilterForSignals.getSingleton().getSearchThread();
        // This only interrupts the thread and does not wait for it to end, despite the method's
        // name.
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }
    }

    /**
     * get system select tab view
     * @return system select tab view
     */
    public SystemSelectWebApplicationTabView getSystemSelectTabView() {
        return systemSelectTabView;
    }

    /**
     * Gets the parameter select screen.
     *
     * @return the parameter select screen
     */
    public ParameterSelectScreen getParameterSelectScreen() {
        return parameterSelectScreen;
    }

    /**
     * Shows parameter select screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return the boolean
     */
    public boolean showParameterSelectScreen(Screen screen, Argument[] arguments) {
        // Show parameter select swt web page within tab view
        screens.add(screen);

        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication != null) {
            HmiApplicationManager appMan = hmiApplication.getHmiApplicationManager();
            if (appMan != null) {
                // Refresh the vehicle information
                appMan.updateVehicleInformation();
            }
        }

        //If fast track is pressed then and there is an existing parameter select screen in the
        //tab view then recreate the screen
        if (isFastTrack()) {
        	// On fast track an existing parameter select tab is removed without moving the
        	// selection, then rebuilt. initializingParameterSelectTabView is true only while the
        	// new tab is being added.
        	if (parameterSelectTabView != null && !parameterSelectTabView.isDisposed()) {
        		TabItem tabItem = getTab(parameterSelectTabView);
        		if (tabItem != null) {
                    this.tabBar.removeTab(tabItem, false);
                }
        		initializingParameterSelectTabView = true;

                parameterSelectTabView = addTabView("DL_PARAM_SELECT_TAB",
                                Translator.getMessage("datalogger.parameterselect"), null);
                initializingParameterSelectTabView = false;
        	} else {
        		initializingParameterSelectTabView = true;
        		parameterSelectTabView = addTabView("DL_PARAM_SELECT_TAB",
                        Translator.getMessage("datalogger.parameterselect"), null);
        		initializingParameterSelectTabView = false;
        	}
        } else {
        	parameterSelectTabView = addTabView("DL_PARAM_SELECT_TAB",
                    Translator.getMessage("datalogger.parameterselect"), null);
        }

        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        parameterSelectTabView.setLayout(gridLayout);
        parameterSelectTabView.setLayoutData(newGridData());

        // Log the screen arguments
        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(),  argument.getValue().getValue());
        }

        // The IS_CFR_MODE argument, when it is a Boolean, overrides this instance's mode for the
        // rest of its life.
        Argument arg = DataLoggerHelper.getArgument("IS_CFR_MODE", arguments);
        if (arg != null && arg.getValue().getValue() instanceof Boolean) {
            isCFRMode = (Boolean) arg.getValue().getValue();
        }

        // Get the list of signals
        ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper = (ListWrapper<MDLItem>) DataLoggerHelper.getArgument
        		("VALIDATED_COMMANDS_AND_SIGNALS", arguments).getValue().getValue();

        // Get the retrieved map variable
        GuardedValue<?>retrievedConfigMapVariable = null;
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper = null;

        // check to see if the retrievedModuleSelectVar contains any configuration mapping.
        Argument retrievedConfigMapArgument  = DataLoggerHelper.getArgument("RETRIEVED_MODULE_SELECT_CONFIG", arguments);
        if (retrievedConfigMapArgument != null) {
            retrievedConfigMapVariable = retrievedConfigMapArgument.getValue();
        }

        // get the retrieved config map from module select
        if (retrievedConfigMapVariable != null) {
            retrievedConfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>) retrievedConfigMapVariable.getValue();
            if (retrievedConfigMapWrapper != null && !retrievedConfigMapWrapper.isEmpty()) {
                LOG.error("Datalogger : Config from Module select is supplied!");
            } else {
                LOG.error("Datalogger : No config has been supplied to the parameter select screen!");
            }
        } else {
            LOG.error("Datalogger : No config map variable has been specified!");
        }

        // get the selected module groups
        List<ModuleGroup> selectedModuleGroupsWrapper = (List<ModuleGroup>)
        		DataLoggerHelper.getArgument("SELECTED_MODULE_GROUPS", arguments).getValue().getValue();

        selectedCommandsAndSignalsVariable = DataLoggerHelper.getArgument("SELECTED_COMMANDS_AND_SIGNALS", arguments).getValue();

        //Get the list of not responded modules from the VM browser and set in the list variable
        List<Module> notRespondedModulesVariable = (List<Module>) DataLoggerHelper.getArgument("NOT_RESPONDED_MODULES",
        		arguments).getValue().getValue();
        // To display not data modules
        List<Module> notDataModuleVariable = (List<Module>) DataLoggerHelper.getArgument("NOT_DATA_MODULES",
        		arguments).getValue().getValue();

        List<Module> selectedModulesVariable = new ArrayList<>();
        // The argument name really is "SELECTED_MODULEs", with a lower-case s. When it is absent
        // an empty list is passed on.
        if (DataLoggerHelper.getArgument("SELECTED_MODULEs", arguments) != null) {
            selectedModulesVariable = (List<Module>) DataLoggerHelper.getArgument("SELECTED_MODULEs",
                    arguments).getValue().getValue();
        }

        GuardedValue<?> showLiveDisplayVar = DataLoggerHelper.getArgument("SHOW_LIVE_DISPLAY", arguments).getValue();

        signalConfigVar = DataLoggerHelper.getArgument("SIGNAL_CONFIG_MAP", arguments).getValue();

        GuardedValue<?> sendToCfrVar = DataLoggerHelper.getArgument("SEND_TO_CFR", arguments).getValue();

        Argument captureDurationArgument = DataLoggerHelper.getArgument("CAPTURE_DURATION", arguments);
        // The capture settings are taken only when the argument holds a CFRCaptureSettings.
        // Otherwise any earlier value stays in place.
        if (captureDurationArgument != null && captureDurationArgument.getValue().getValue() instanceof CFRCaptureSettings) {
            captureDurationData = captureDurationArgument.getValue();
            captureDurationVar = captureDurationData.getValue();
        }

    	// For this vehicle type the IO type data of the validated items is stored before the
    	// screen is built from them.
    	if (CommsServicesReadPCM.isVw()) {
    		VwIOHelper.storeDataOfIOtype(validatedCommandsAndSignalsListWrapper);
    	}

        parameterSelectScreen = new ParameterSelectScreen(parameterSelectTabView, isCFRMode, validatedCommandsAndSignalsListWrapper, systemsTabSelected,
        		notRespondedModulesVariable, selectedModuleGroupsWrapper, retrievedConfigMapWrapper, matchedModulesList, false, notDataModuleVariable, selectedModulesVariable);
        parameterSelectScreen.setLayoutData(newGridData());

        parameterSelectScreen.addParameterSelectScreenListener (new ParameterSelectScreenListener() {
            @Override
            public void parameterSelectionChanged(final ParameterSelectScreenEvent e) {
            	// The tab bar's probe-disconnected state is kept in step with the helper each time
            	// the selection changes.
            	if (LiveDisplayVcmmHelper.isProbeDisconnected()) {
            		TabBar.setProbeDisconnected(true);
    			} else {
    				TabBar.setProbeDisconnected(false);
    			}
                // Any change of selection invalidates the open live display, which is closed
                // without changing the tab selection.
                closeExistingLiveDisplayScreen(false);

                // Update the selected signals variable
                LOG.debug("Datalogger : Parameter selection Changed, updating variable selectedSignalsVariable...");
                updateSelectedSignalsVariable(e.getHmiSignals());
            }

            @Override
            public void parameterSelectionConfirmed(final ParameterSelectScreenEvent e) {
            	Operation opLiveDsply = OperationManager.getOperation(DataLoggerApplicationView.class.getName(),
                        "DL-Perf-LiveDisplay", null,
                        PropertyManager.getIntProperty("dl.operation.timeout", -1));
                opLiveDsply.start();
                OperationManager.startTracking(opLiveDsply);

                if (isCFRMode) {
                   AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                           "CFR Setup : Parameter selection confirmed...");
                   List<HmiSignal> selectedSignals = e.getHmiSignals();
                   // In CFR mode a selection larger than cfrMaxPids is refused. With the default
                   // of 150, selecting 151 signals shows the popup and returns without any capture
                   // setup.
                   if (selectedSignals.size() >  cfrMaxPids) {
                       String[] msg = {String.format(Translator.getMessage("cfr.max.pids"), cfrMaxPids, selectedSignals.size())};
                       SimplePopup popup = new SimplePopup(Translator.getMessage("cfr.max.pids.title"), msg, "fdt.ok", true);
                       popup.doModal();
                       return;
                   }
                   // A default capture setting is used when none was passed as an argument.
                   if (captureDurationVar == null) {
                       captureDurationVar = new CFRCaptureSettings();
                   }

                    // CFR setup is skipped while the auto trigger parameters popup is already
                    // open.
                    if (!DataLoggerHelper.getAutoTriggerParametersPopupActive()) {
                        DataLoggerHelper.doCFRParamSelect(captureDurationVar, selectedSignals, isCFRMode, captureDurationData,
                                configMap, sendToCfrVar, showLiveDisplayVar, parameterSelectScreen, signalConfigVar);
                    }
                } else {
                    // Check if parameters are already selected.
                    AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                            "Datalogger : Parameter selection confirmed...");
                    // In DL mode an empty selection is ignored.
                    if (e.getHmiSignals().isEmpty()) {
                        return;
                    }

                    // An existing live display tab is reused, unless the playback tab is currently
                    // selected. Only when no tab is reused is a new live display requested.
                    boolean creatView = true;
                    // Switch to an existing live display tab unless the playback tab is selected
                    if (liveDisplayTabView != null &&  tabSelectionListener != null
                            &&  !DL_PLAYBACK_TAB.equals(tabSelectionListener.getSelectedTabId())) {
                        TabItem systemSelectTabItem = getTab(liveDisplayTabView);

                        if (systemSelectTabItem != null) {
                            tabBar.setSelection(systemSelectTabItem);
                            creatView = false;
                        }
                    }
                    if (creatView) {
                        // make LiveDisplay exclusive
                        HmiApplication hmiApplication = getHmiApplication();
                        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
                        playbackTabStatus();

                        // update variable which will fire event to switch to live display
                        LOG.trace("Datalogger : HMI Updating variable showLiveDisplayVar");
                        // Setting this variable fires the switch to the live display.
                        // showLiveDisplayPage later lifts the exclusivity set just above.
                        showLiveDisplayVar.setValue(true);

                        // Set the lock free status for the HMI application
                        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance("G1823197");
                        applicationBatonListener.setLockFreeStatus(true);

                        // The accumulated per-signal configuration is copied into signalConfigVar
                        // only on this path.
                        updateSignalConfigVar(configMap);
                    }
                }
            }

            @Override
            public void parameterSelectionSendToCfr(ParameterSelectScreenEvent e) {
                // Switching to CFR happens only after the user accepts the info popup. All running
                // applications are stopped before the CFR application is started with the selected
                // signals.
                if (DataLoggerHelper.showInfoPopUp()) {
                	SendDataToCfrSingleton.getInstance().setInvokeFromDL(true);
                    SendDataToCfrSingleton.getInstance().setSelectedSignals(e.getHmiSignals());
                    getHmiApplication().getFdtApplicationBootstrap().getApplication().stopAll();
                    SendDataToCfrSingleton.getInstance().startCFRApp();
                } else {
                    LOG.info("Stay in Datalogger");
                }

            }

            @Override
            public void goBack(ParameterSelectScreenEvent e) {
            }
        });

        // On fast track, and while no live display is active, the restored selection is confirmed
        // automatically as if the user had pressed continue.
        if (isFastTrack() && !isLiveDisplayActive()) {
        	parameterSelectScreen.notifyParameterSelectionChanged(parameterSelectScreen.getSelectedHmiSignals());
        	parameterSelectScreen.notifyParameterSelectionConfirmed(parameterSelectScreen.getSelectedHmiSignals());
        }

        parameterSelectTabView.layout(true);
        entrytoLiveDisplay = false;

        // The output variable is set from the screen's initial selection even when no change event
        // fires.
        updateSelectedSignalsVariable(parameterSelectScreen.getSelectedHmiSignals());

        parameterSelectScreen.checkProbesIfMeasurementSignalsSelected();

        StringBuilder selectedModules = new StringBuilder();
        for (DataLoggerSelection selectedMenuItem : selectedMenuItemsData) {
            // The modules are joined with commas, for example "A,B,C", to match the tracked
            // operation name recorded when the run continued.
            if (selectedModules.length() != 0) {
                selectedModules = selectedModules.append(",");
            }
            selectedModules = selectedModules.append(selectedMenuItem.getModuleAcronym());
        }
        // Both tracked operations are expected to have been started when the run continued from
        // system select.
        OperationManager.retrieveTrackedOperation(DataLoggerContinueFunction.class.getName(),
                "Selected modules:"+selectedModules).succeed();
        OperationManager.retrieveTrackedOperation(DataLoggerContinueFunction.class.getName(),
                        "DL-Perf-ParamSelect").succeed();
        if (!isCFRMode) {
            // This is DL only. It also requires systemSelectTabView, which the system select
            // screen sets.
            this.getSystemSelectTabView().broadcastButtonVisiblity(systemSelectTabView);
        }

        parameterSelectScreen.checkUnsupportedPids();

        return true;
    }

    /**
     * Gets the live display screen.
     *
     * @return the live display screen
     */
    public LiveDisplayScreen getLiveDisplayScreen() {
        return liveDisplayScreen;
    }

    /**
     * Disable/Enable hamburger menu based on recordings list.
     */
    public void playbackTabStatus() {
        int recordingFilesCount;
        ToolType recordingType = ToolType.DL;
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFile = RecordingUtils.getAvailableRecordingData(recordingType, false);
        recordingFilesCount = recordingMetaVehicleFile.size();

        if (recordingMetaVehicleFile.isEmpty()) {
            // When no current recordings exist, the archived recordings are counted instead. The
            // cached archive set is preferred over a directory scan.
            recordingFilesCount = PlaybackFileManagerEvent.getRecordingDataSetArch() == null ?
            RecordingUtils.getArchiveRecordingFiles(recordingType).size() :
            PlaybackFileManagerEvent.getRecordingDataSetArch().size();
        }
        // The tab is disabled when the count is zero or while an exclusive tab is shown, for
        // example with 0 recordings or while the live display is exclusive.
        boolean disableTab = (recordingFilesCount == 0) || isExclusiveTab;

        updatePlaybackTabStatus(!disableTab);

        // This may enable the tab again after the count above disabled it.
        checkDeletedRecordingData(recordingType);
    }

    /**
     * Shows live display page.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return the boolean
     */
    public boolean showLiveDisplayPage(Screen screen, Argument[] arguments) {

        HmiApplication hmiApplication = getHmiApplication();
        // parameterSelectionConfirmed made the application exclusive before the live display was
        // requested. Exclusivity is lifted now that the screen exists, so the playback tab state
        // is recomputed.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        playbackTabStatus();

        // The timeout property falls back to -1 when it is not set.
        Operation opScreenCrtion = OperationManager.getOperation(DataLoggerApplicationView.class.getName(),
                "Widget creation", "DL-Perf-LiveDisplay",
                PropertyManager.getIntProperty("dl.operation.timeout", -1));
        opScreenCrtion.start();
        OperationManager.startTracking(opScreenCrtion);

        // Show live display URI web page within tab view
        screens.add(screen);

        liveDisplayTabView = addTabView("DL_LIVE_DISPLAY_TAB",
                Translator.getMessage("application.status.livedisplay"), null);

        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        liveDisplayTabView.setLayout(gridLayout);
        liveDisplayTabView.setLayoutData(newGridData());

        // Log the screen arguments
        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(),  argument.getValue().getValue());
        }
        //Get the signals list
        GuardedValue<?> signalsListVariable = DataLoggerHelper.getArgument("SIGNALS", arguments).getValue();

        ListWrapper<MultiSignal> signalsListWrapper = null;

        if (signalsListVariable != null) {
            signalsListWrapper = (ListWrapper<MultiSignal>) signalsListVariable.getValue();
            if (signalsListWrapper != null && !signalsListWrapper.isEmpty()) {
                LOG.error("Datalogger : Signals supplied!");
            } else {
                LOG.error("Datalogger : No signals have been supplied to the live display screen!");
            }
        } else {
             LOG.error("Datalogger : No signals list variable has been specified!");
        }

        //Get the signals config map from the parameter select screen
        GuardedValue<?> configMapVariable = DataLoggerHelper.getArgument("CONFIGMAP", arguments).getValue();

        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = null;

        if (configMapVariable != null) {

            configMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>) configMapVariable.getValue();
            if (configMapWrapper != null && !configMapWrapper.isEmpty()) {
                LOG.error("Datalogger : Config from Parameter Select is supplied!");
            } else if (!getRetrievedConfigFromModuleSelect().isEmpty()) {
                // When parameter select supplied no configuration, the configuration retrieved
                // from module select is used. It is wrapped in a new MapWrapper, so later changes
                // to the retrieved map do not reach the screen.
                configMapWrapper = new MapWrapper<>(getRetrievedConfigFromModuleSelect());
            } else {
                LOG.error("Datalogger : No config has been supplied to the live display screen!");
            }
        } else {
            LOG.error("Datalogger : No config map variable has been specified!");
        }

        // get the data buffer
        final GuardedValue<StreamWrapper> streamWrapper = DataLoggerHelper.getArgument("DATA_BUFFER", arguments).getValue();

        // get converters
        ListWrapper<Converter<?>> convertersListWrapper =
                (ListWrapper<Converter<?>>) DataLoggerHelper.getArgument("CONVERTERS", arguments).getValue().getValue();
        if (convertersListWrapper == null || convertersListWrapper.isEmpty()) {
            LOG.error("Datalogger : No converters have been supplied to the live display screen!");
        }

        liveDisplayScreen  =  new LiveDisplayScreen(getHmiApplication(), liveDisplayTabView,
         				signalsListWrapper, configMapWrapper, streamWrapper, convertersListWrapper, isCFRMode);
        liveDisplayScreen.setLayoutData(newGridData());
        liveDisplayTabView.layout(true);
        liveDisplayScreen.getDigitalWidgetsContainer().layout(true, true);

        liveDisplayScreen.addLiveDisplayListener(liveDisplayScreenListener);
        entrytoLiveDisplay = true;
        // The listener is attached and entrytoLiveDisplay set before start(), so that events
        // raised by starting are handled.
        liveDisplayScreen.start();
        // This restores the playback tab when a unit change arrived while it was selected, because
        // adding the live display tab would otherwise take the focus.
        if (playbackScreen != null && playbackTabSelected) {
            TabItem tabItem = getPlayBackTabItem();
            if (tabItem != null) {
                tabBar.setSelection(tabItem);
            }
            playbackTabSelected = false;
        }

         // The live display was just started, and may be closed again at once if the
         // close-live-display preference is set and the user confirms the popup.
         closeLiveDisplayandGotoParameterSelectScreen();

        return true;
    }

    /**
     * Gets the CFR module status.
     *
     * @return the CFR module status
     */
    public final boolean getCFRMode() {
        // This reports whether the CFR strategy is running, not this instance's isCFRMode field.
        return DetermineHmiRDStrategy.isCFRRunning();
    }

    /**
     * Shows playback page.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return the boolean
     */
    public boolean showPlaybackPage(Screen screen, Argument[] arguments) {
        // Show playback tab URI web page within tab view
        screens.add(screen);

        boolean isCFR = false;
        Argument argumentValue = DataLoggerHelper.getArgument("TOOL", arguments);
        if (argumentValue != null && argumentValue.getValue() != null
            && "CFR".equals(argumentValue.getValue().getValue())) {
            isCFR = true;
        }

        // Get the static instance of the tab options
        TabOptions options = getTabOptions();
        // The playback tab item provider is set only for the addTabView call below and is reset to
        // null at the end of this method.
        options.setTabItemViewProvider(new PlayBackTabProvider(isCFR));

        if (isCFR) {
            playbackTabView = this.addTabView("CFR_PLAYBACK_TAB",
                    Translator.getMessage("datalogger.playback"), null, false);
        } else {
            playbackTabView = this.addTabView("DL_PLAYBACK_TAB",
                    Translator.getMessage("datalogger.playback"), null, false);
        }

        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        playbackTabView.setLayout(gridLayout);
        playbackTabView.setLayoutData(newGridData());

        // Log the screen arguments
        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(),  argument.getValue().getValue());
        }

        playbackScreen = new DlPlaybackScreenImpl(playbackTabView, getHmiApplication(), isCFR,
        		PlaybackFileManagerEvent.isArchiveRecording(), false);
        playbackScreen.create();
        playbackScreen.setLayoutData(newGridData());
        playbackTabView.layout(true);
        ToolType recordingType =  ToolType.DL;
        if (isCFR) {
            recordingType =  ToolType.CFR;
        }

        int recordingFilesCount = 0;
        boolean isArchivePlaybackTab = false;
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFile = RecordingUtils.getAvailableRecordingData(recordingType, false);
        recordingFilesCount = recordingMetaVehicleFile.size();

        if (recordingMetaVehicleFile.isEmpty()) {
            recordingFilesCount = (PlaybackFileManagerEvent.getRecordingDataSetArch() == null) ?
                                   (RecordingUtils.getArchiveRecordingFiles(recordingType)).size() :
                                   (PlaybackFileManagerEvent.getRecordingDataSetArch().size());
            // With no current recordings the tab is treated as an archive view, and the count is
            // then not shown on the tab item.
            isArchivePlaybackTab = true;
        }

        boolean disableTab = (recordingFilesCount == 0) || isExclusiveTab;

        updatePlaybackTabStatus(!disableTab);

        checkDeletedRecordingData(recordingType);

        PlaybackTabItem plTabItem = getPlayBackTabItem();
        // getPlayBackTabItem returns the first PlaybackTabItem in the bar, or null when there is
        // none.
        if (!isArchivePlaybackTab) {
            plTabItem.setRecordingCount(recordingFilesCount);
        }

        // With the hamburger menu active, the archive set size replaces any count set above.
        if (PlaybackFileManagerEvent.isHamburgerMenu()) {
            plTabItem.setRecordingCount(PlaybackFileManagerEvent.getRecordingDataSetArch().size());
            plTabItem.redraw();
        }
        plTabItem.updateProgressBarNTimer(false);
        // The provider is cleared so that later tabs get the default item view.
        options.setTabItemViewProvider(null);
        return true;
    }

    /**
     * Enable or disable playback tab icon based on the available recordings.
     * @param recordingType data/cfr recording type.
     */
    private void checkDeletedRecordingData(ToolType recordingType) {
        //check if current vehicle recordings present or not
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // With no current vehicle the playback tab is always enabled, whatever playbackTabStatus
        // computed just before.
        if (vehicleData == null) {
            this.updatePlaybackTabStatus(true);
        } else {
            // The VIN is used as a file-name prefix, so "ABC" matches every file named "ABC*".
            String vin = vehicleData.getVehicle().getVin().getVin();
            File recordingDirectory =
                    CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
            File archiveRecordingDirectory =
                    CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
            // Nothing below runs unless some file starting with the VIN exists at the top level of
            // the recording directory or the archive directory. The null directory filter passed
            // to listFiles keeps commons-io from descending into subdirectories.
            if (!(FileUtils.listFiles(recordingDirectory, new WildcardFileFilter(vin + "*"), null).isEmpty())
                || (archiveRecordingDirectory.isDirectory() && !(FileUtils
                    .listFiles(archiveRecordingDirectory, new WildcardFileFilter(vin + "*"), null).isEmpty()))) {
                // This branch is taken when the recording directory has no "*.drec_" files and the
                // archive does not hold both "*.arc_" and "*.d*_" files, or whenever the tool type
                // is not DL. Otherwise the else branch enables the tab.
                if ((FileUtils.listFiles(recordingDirectory, new WildcardFileFilter("*.drec_"), null).isEmpty())
                    && !(archiveRecordingDirectory.isDirectory() && !(FileUtils
                        .listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.arc_"), null).isEmpty())
                        && archiveRecordingDirectory.isDirectory() && !(FileUtils
                                .listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.d*_"), null).isEmpty()))
                    || !recordingType.equals(ToolType.DL)) {
                    // Inside that branch the tab is enabled only for CFR, and only when "*.crec_"
                    // files exist in the recording directory or "*.c*_" files exist in the
                    // archive. A DL type that reaches here leaves the tab state unchanged.
                    if (!(FileUtils.listFiles(recordingDirectory, new WildcardFileFilter("*.crec_"), null).isEmpty())
                        || (archiveRecordingDirectory.isDirectory() && !(FileUtils
                            .listFiles(archiveRecordingDirectory, new WildcardFileFilter("*.c*_"), null).isEmpty()))) {
                        if (recordingType.equals(ToolType.CFR)) {
                            LOG.trace("There are deleted CFR recodings or CFR archives !");
                            this.updatePlaybackTabStatus(true);
                        }
                    }
                } else {
                    this.updatePlaybackTabStatus(true);
                }
            }
        }
    }

    /**
     * Gets the cfr dtc tab view
     * @return cfrDtcTabView
    */
    public WebApplicationTabPaneView getCfrDtcTabView() {
        return cfrDtcTabView;
    }
    /**
     * Show CFR DTC Screen
     */
    public void showCfrDtcScreen() {
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFile = RecordingUtils.getAvailableRecordingData(ToolType.CFR , false);
        // The screen is shown when CFR recordings exist or when a show was requested. The request
        // flag is reset at once, so it applies a single time.
        if (!recordingMetaVehicleFile.isEmpty() || showCFRDtcScreen) {
            showCfrDtcScreen(false);
            String strFile="";
            String recFileName = "";
            if (getPlayBackScreen() != null) {
                strFile = getPlayBackScreen().getCurrentlyPlayingRecordName();
                // The DTC file name is derived from the playing recording, so "x.cjson" becomes
                // "x.cdtc".
                strFile = strFile.replace(".cjson", ".cdtc");
            }

            if (!strFile.isEmpty()) {
                // When the same DTC file is already shown, nothing is reloaded or refocused.
                if (strFile.equalsIgnoreCase(strDTCFileName)) {
                    return;
                }
            }

            HmiApplication hmiApplication = getHmiApplication();

            // This assumes the application is a DataLoggerHmiApplication, unlike
            // showSystemSelectScreen, which checks first.
            DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication) hmiApplication;

            //If the DTC tab view doesn't exist, create a new one.
            boolean bTabViewCreated = false;
            if (cfrDtcTabView == null) {
                bTabViewCreated = true;
                cfrDtcTabView = addWebApplicationTabView("CFR_DTC_TAB",
                        Translator.getMessage("otx.dtc"), null, false);

                // If the system select browser functions is null, then create it.
                if (systemSelectdataloggerBrowserFunctions == null) {
                    systemSelectdataloggerBrowserFunctions = new DataLoggerBrowserFunctions(
                            getHmiApplication().getHmiApplicationManager(), dlHmiApplication);
                }

                // Create a function event department
                cfrDtcTabView.registerCustomBrowserFunctions(systemSelectdataloggerBrowserFunctions);
                cfrDtcTabView.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        cfrDtcTabView.deregisterCustomBrowserFunction(systemSelectdataloggerBrowserFunctions);
                    }
                });
            }

            final GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            cfrDtcTabView.setLayout(gridLayout);
            cfrDtcTabView.setLayoutData(newGridData());

            if (!strFile.isEmpty()) {
                recFileName =  DataLoggerHelper.createRecordingFileName(strFile);
            }

            // An empty file name always reloads the results. A different name replaces
            // strDTCFileName and reparses.
            if (strFile.isEmpty() || !strFile.equalsIgnoreCase(strDTCFileName)) {
                strDTCFileName = strFile;
                SelfTestResultsData testResultsData = SelfTestSessionResults.getInstance().parseResultsData(
                        DataLoggerHelper.getCurrentRecordDTCData(strDTCFileName));
                dlHmiApplication.setResultsData(testResultsData);
                testResultsData.setRecFileName(recFileName);
            }

            final String resultsTabUri = "apps/cfr/cfr-test.html";
            cfrDtcTabView.setUri(Installation.getLocalServerWebAppsUri(resultsTabUri));
            cfrDtcTabView.layout(true);

            // Only a newly created DTC tab can hand the focus back to playback. This happens when
            // a VIN is auto-populated, during a CFR upload playback, or while playback holds the
            // focus.
            if (bTabViewCreated && (getRetrieveService().getAutoPopulateVin() != null
                    || RecordingMetadataHelper.isCFRUploadPlayback() || bPlaybackTabFocus)) {
                TabItem playbackSelectTabItem = getPlayBackTabItem();
                if (playbackSelectTabItem != null) {
                    tabBar.setSelection(playbackSelectTabItem);
                }
                tabBar.getParent().layout(true, true);
                playbackTabView.setFocus();
            } else {
                cfrDtcTabView.getBrowser().setFocus();
            }
        }
    }

    /**
     * Update the recording group list.
     */
    protected void refreshPlaybackTabRecordCount() {
        // The count is refreshed and playback is selected later on the UI thread.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
            	playbackScreen.updateRecordingCountDisplay();
                gotoPlayBackScreen();
            }
        });
    }

    /**
     *  Updates the selectedSignalsVariable with the HMI selected signals
     * @param selectedHmiSignals
     */
    private void updateSelectedSignalsVariable(List<HmiSignal> selectedHmiSignals) {

        LOG.trace("Datalogger : updating variable selectedSignalsVariable...");
        // The order of the selected signals is kept in the output list.
        ListWrapper<MDLItem> lw = new ListWrapper<>();
        for (HmiSignal hmiSignal : selectedHmiSignals) {
            lw.add(hmiSignal.getMDLItem());
        }
        selectedCommandsAndSignalsVariable.setValue(lw);
    }
    /**
     * Update the signalConfigVar
     * @param configMap the configMap
     */
    private void updateSignalConfigVar(Map<SignalId, SignalLiveDisplayConfiguration> configMap) {
        LOG.trace("Datalogger : updating variable signalConfigVar...");
        // Entries are copied into a fresh wrapper, so later edits to configMap do not change the
        // value already set.
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = new MapWrapper<>();
        for (java.util.Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : configMap.entrySet()) {
            configMapWrapper.put(entry.getKey(), entry.getValue());
        }
        signalConfigVar.setValue(configMapWrapper);
    }


    /**
     * Updates the retrievedConfigFromModuleSelectMapWrapper with the most recent retrieval configuration.
     *
     * @param retrievedConfigMap the retrieved configuration.
     */
    private void updateRetrievedConfigFromModuleSelectMapWrapper(
            Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMap) {

        // A fresh wrapper is built here as well, so clearing retrievedConfigFromModuleSelect later
        // does not empty the published value.
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper = new MapWrapper<>();
        for (java.util.Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : retrievedConfigMap.entrySet()) {
            retrievedConfigMapWrapper.put(entry.getKey(), entry.getValue());
        }

        retrievedModuleSelectConfigVar.setValue(retrievedConfigMapWrapper);
    }

    /**
     * Get the last live display signal config
     * @return the lastLiveDisplaysignalConfig
     */
    public Map<Signal, SignalLiveDisplayConfiguration> getLastLiveDisplaysignalConfig() {
        return lastLiveDisplaysignalConfig;
    }

    /**
     * Update the last live display signal config
     */
    public void updateLastLiveDisplaySignalConfig() {
        // This takes the live display's current configuration and requires an existing live
        // display screen.
        lastLiveDisplaysignalConfig = liveDisplayScreen.getSignalConfig();
    }

    /**
     * Updated config map with last signal config persists
     * @param configMap
     */
    public void setLiveDisplaySignalConfig(Map<Signal, SignalLiveDisplayConfiguration> configMap) {

        LiveDisplayConfiguration liveDisplayConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        Map<Signal, SignalLiveDisplayConfiguration> currentSignalLiveDisplayConfiguration  =
                liveDisplayConfig.getSignalLiveDisplayConfigurations();

        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : currentSignalLiveDisplayConfiguration.entrySet()) {
            Signal tempSignal = entry.getKey();
            // The key is rebuilt from node address, name, signal id, lsb and msb. It must equal
            // the key used when the entry was first put into configMap.
            SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(),
                    tempSignal.getLsb(), tempSignal.getMsb());
            // Only signals already in configMap are updated. New signals from the live display are
            // not added.
            if (this.configMap.containsKey(tempID)) {
                this.configMap.put(tempID, entry.getValue());
            }
        }

    }
    /**
     * Gets the capture settings
     * @return the captureSettings
     */
    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }


    /**
     * Updates the capture settings
     */
    public void updateCaptureSettings() {
        // This also requires an existing live display screen.
        captureSettings = liveDisplayScreen.getCaptureSettings();
    }

    /**
     * The isLiveDisplayPresent
     * @return the boolean
     */
    public boolean isLiveDisplayPresent() {
        boolean liveDisplayPresent = false;
        if (liveDisplayScreen != null
                && liveDisplayTabView != null
                && !liveDisplayScreen.isDisposed()
                && !liveDisplayTabView.isDisposed()) {
            liveDisplayPresent = true;
        }
        return liveDisplayPresent;
    }

    /**
     * Is playback widget present.
     *
     * @return the boolean
     */
    public boolean isPlaybackPresent() {
        boolean playPresent = false;
        if (playbackScreen != null && playbackTabView != null
                && !playbackScreen.isDisposed()
                && !playbackTabView.isDisposed()) {
            playPresent = true;
        }
        return playPresent;
    }

    /**
     * Close existing live display screen.
     */
    public void closeExistingLiveDisplayScreen() {
        closeExistingLiveDisplayScreen(true);
    }

    /**
     * Close existing live display screen.
     *
     * @param changeSelection the change selection
     */
    public void closeExistingLiveDisplayScreen(boolean changeSelection) {
        // The screen is closed by name. The tab is then removed separately, because closing the
        // screen does not remove it.
        closeSceen("DataLoggerLiveDisplay");
        TabItem systemSelectTabItem = getTab(liveDisplayTabView);
        if (systemSelectTabItem != null) {
            tabBar.removeTab(systemSelectTabItem, changeSelection);
        }
    }

    /**
     * Closes any existing parameter select screens for data logger or CFR screens
     */
    private void closeExistingParamSelectScreens() {
        // The closing flag is raised only when a live screen and tab exist. It is lowered again
        // only when the tab is found and removed, so it can stay true when the tab is already
        // gone.
        if (parameterSelectScreen != null && parameterSelectTabView != null
                && !parameterSelectScreen.isDisposed()
                && !parameterSelectTabView.isDisposed()) {
            isClosingExistingParameterSelectScreen = true;
        }

        // The screen name follows the running CFR strategy (getCFRMode), not this instance's
        // isCFRMode field.
        closeSceen(getCFRMode() ? "CfrParameterSelect" : "DataLoggerParameterSelect");
        TabItem tabItem = getTab(parameterSelectTabView);
        if (tabItem != null) {
                tabBar.removeTab(tabItem);
                isClosingExistingParameterSelectScreen = false;
            }
        // Only the first tab is selected, through the break. With no tabs left, no selection is
        // made.
        for (TabItem tab : tabBar.getTabItems()) {
            tabBar.setSelection(tab);
            break;
        }
        // Clearing this variable means updateSelectedSignalsVariable must not run again until a
        // new parameter select screen sets it.
        selectedCommandsAndSignalsVariable = null;
    }

    /**
     * Is closing existing parameter select screen.
     *
     * @return the boolean
     */
    public boolean isClosingExistingParameterSelectScreen() {
        return isClosingExistingParameterSelectScreen;
    }

    /**
     * Closes system select screen
     */
    private void closeExistingSystemSelectScreens() {
        closeSceen(getCFRMode() ? "CfrSystemSelect" : "DataLoggerSystemSelect");
        TabItem foundTabItem = findSystemSelectTab();
        if (foundTabItem != null) {
            tabBar.removeTab(foundTabItem);
        }
        // The output variables are dropped so that a late callback from the closed screens cannot
        // write into the previous flow.
        systemSelectTabView = null;
        playbackTabView = null;
        signalConfigVar = null;
        selectedModulesOutVariable = null;
        startParameterSelectVar = null;
        retrievedModuleSelectConfigVar = null;
        selectedCommandsAndSignalsVariable = null;
    }

    /**
     * Search for the systemSelectTabItem (DL_SYSTEM_SELECT_TAB) in the tabBar.
     *
     * @return foundTabItem the found tab-item
     */
    private TabItem findSystemSelectTab() {
        TabItem foundTabItem = null;
        // Returns null whenever systemSelectTabView is null, even if a tab with the id is still
        // present. The id is compared case-insensitively.
        if (tabBar != null && systemSelectTabView != null) {
            for (TabItem tabItem : tabBar.getTabItems()) {
                if ("DL_SYSTEM_SELECT_TAB".equalsIgnoreCase(tabItem.getTabId())) {
                    foundTabItem = tabItem;
                    break;
                }
            }
        }
        return foundTabItem;
    }

    /**
     * Close existing information screen.
     */
    private void closeExistingInformationScreen() {
        // The flag stays true when no info tab exists, because it is lowered only after an actual
        // removal.
        isClosingExistingInformationScreen = true;
        TabItem infoTabItem = getTab(infoTabView);
        if (infoTabItem != null) {
            tabBar.removeTab(infoTabItem);
            // The info view field is nulled whether or not a tab was found.
            isClosingExistingInformationScreen = false;
        }
        // Set the info tab view to null
        infoTabView = null;
    }

    /**
     * Is closing existing information screen.
     *
     * @return the boolean
     */
    public boolean isClosingExistingInformationScreen() {
        return isClosingExistingInformationScreen;
    }

    /**
     * Close information screen and go to parameter select screen
     */
    public void closeInfoandGotoSelectParamScreen() {
        //delete info tab
        TabItem infoTabItem = getTab(infoTabView);
        //Switch back to parameter select tab
        if (infoTabItem != null) {
            // Disposing the tab item alone drops the info tab, and the parameter select tab is
            // then selected.
            infoTabItem.dispose();
            TabItem paramSelectTabItem = getTab(parameterSelectTabView);
            if (paramSelectTabItem != null) {
                tabBar.setSelection(paramSelectTabItem);
            }
            infoTabView = null;
            tabBar.getParent().layout(true, true);
        }
    }

    /**
     * Close live display screen and goto parameter select screen
     */
    public void closeLiveDisplayandGotoParameterSelectScreen() {
        // Check preference setting and determine if need to show prompt
        if (LiveDisplayHelper.isCloseLivedisplay()) {
            boolean confirmed = LiveDisplayHelper.showPopup();
            if (confirmed) {
                closeLiveDisplayAndClearParamSelect();
            }
        }
    }

    /**
     * Closes the live display and the parameter select screen when not in CFR mode
     * @param isCFRMode -
     */

    public void closeLiveDisplayAndClearParamSelect(boolean isCFRMode) {
        // In CFR mode this does nothing. Otherwise it acts on the DL singleton, which need not be
        // this instance, and then also closes its parameter select screens.
        if (!isCFRMode) {
            DataLoggerApplicationView dlappView = DataLoggerApplicationView.getSingleton(isCFRMode);
            dlappView.closeLiveDisplayAndClearParamSelect();
            dlappView.closeExistingParamSelectScreens();
        }
    }

    /**
     * Closes the live display and clears the parameter selection
     */
    public void closeLiveDisplayAndClearParamSelect() {
        LOG.info("CLOSE LD AND CLEAR PS 1759");
        TabItem liveDisplayTab =  getTab(liveDisplayTabView);
        if (liveDisplayTab != null) {
            // The order is: stop the data flow, remove the tab, then dispose the screen.
            // Configurations are cleared afterwards, so nothing still running can write into them.
            liveDisplayScreen.stop();
            closeExistingLiveDisplayScreen();
            liveDisplayScreen.dispose();
            // Both the configuration for this mode and all stored configurations are cleared.
            LiveDisplaySignalConfig.clearConfig(isCFRMode);
            LiveDisplaySignalConfig.clearAllConfigs();
            parameterSelectScreen.clearSignalSelection();
            TabItem paramSelectTabItem = getTab(parameterSelectTabView);

            liveDisplayActive(false);
            if (paramSelectTabItem != null) {
                tabBar.setSelection(paramSelectTabItem);
            }
            // The playback tab is reselected only in DL mode and only when the listener reports it
            // as selected. Playback execution is disabled around that selection so the listener
            // does not rerun playback.
            boolean playbackTabSelectorNot = tabSelectionListener.getplaybackTabSelected();
            if (!isCFRMode && playbackTabSelectorNot) {
                TabItem playbackTabItem = getTab(playbackTabView);
                if (playbackTabItem != null) {
                    tabSelectionListener.setplaybackExecution(false);
                    tabBar.setSelection(playbackTabItem);
                    tabSelectionListener.setplaybackExecution(true);
                }
            }
            // liveDisplayTabView is nulled only when the tab existed. Otherwise the field is left
            // as it was.
            liveDisplayTabView = null;
            tabBar.getParent().layout(true, true);
        }

        // The selection is cleared a second time, and also when no live display tab existed,
        // unless system select is the selected tab.
        if (parameterSelectScreen != null && !LiveDisplayHelper.getSelectedTab().equals("DL_SYSTEM_SELECT_TAB")) {
            parameterSelectScreen.clearSignalSelection();
        }
    }

    /**
     * Closes the live display and updates the signal selection in the parameter select screen
     */
    public void closeLiveDisplayAndUpdateParameterScreen() {
        // get the tabItem for the live display
        TabItem liveDisplayTab = getTab(liveDisplayTabView);
        // Call the common helper method
        DataLoggerHelper.closeLiveDisplayAndUpdateParameterScreenHelper(isCFRMode, liveDisplayTab,
                liveDisplayScreen, parameterSelectScreen);
    }

    /**
     * Switch to live display screen.
     */
    public void gotoLiveDisplayScreen() {
        // Get the tab item to switch to
        TabItem tabToSwitchTo = null;
        // The fallback order is live display, then parameter select, then system select. With none
        // present the selection stays as it is.
        if (isLiveDisplayPresent()) {
            // Try to switch to the live display tab
            tabToSwitchTo = getTab(liveDisplayTabView);
        }
        if (tabToSwitchTo == null) {
            // Try to switch to the param select tab
            tabToSwitchTo = getTab(parameterSelectTabView);
            if (tabToSwitchTo == null) {
                // Try to switch to the system select tab
                tabToSwitchTo = findSystemSelectTab();
            }
        }

        if (tabToSwitchTo != null) {
            tabBar.setSelection(tabToSwitchTo);
        }
    }

    /**
     * Goto play back screen.
     */
    public void gotoPlayBackScreen() {
        // Get the tab item to switch to
        TabItem tabToSwitchTo = null;
        if (isPlaybackPresent()) {
            // Try to switch to the playback tab
            tabToSwitchTo = getTab(playbackTabView);

        }
        if (tabToSwitchTo != null) {
            tabBar.setSelection(tabToSwitchTo);
        }

    }

    /**
     * This closes the info tab without changing the tab selection.
     */
    public void closeInfoTab() {
        TabItem infoTabItem = getTab(infoTabView);
        if (infoTabItem != null) {
            infoTabItem.dispose();
            infoTabView = null;
            tabBar.getParent().layout(true, true);
        }
    }

    /**
     * Close existing tabs.
     */
    public void closeExistingTabs() {
        //close the live display screen
        closeExistingLiveDisplayScreen();
        //close the parameter select screen
        closeExistingParamSelectScreens();
        // Close the information screen
        closeExistingInformationScreen();
    }

    /**
     * Close sceen.
     *
     * @param targetScreenName the target screen name
     */
    public void closeSceen(String targetScreenName) {
        Screen targetScreen = null;
        for (Screen screen : screens) {
            String screenName = screen.getName();
            // Only the first screen with that name is closed.
            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
                break;
            }
        }
        if (targetScreen != null) {
            closeScreen(targetScreen);
        }
    }

    /**
     * Closes all of the screens.
     */
    private void closeScreens() {
        LOG.info("Closing all screens");
        // Clone our list of screens, as closeScreen calls will be modifying the screen collection
        List<Screen> openScreens = new ArrayList<>(screens);
        // The fields are cleared before the screens are closed, so callbacks fired by closing see
        // no live output variables.
        systemSelectTabView = null;
        playbackTabView = null;
        parameterSelectTabView = null;
        signalConfigVar = null;
        selectedModulesOutVariable = null;
        startParameterSelectVar = null;
        retrievedModuleSelectConfigVar = null;
        selectedCommandsAndSignalsVariable = null;
        LiveDisplaySignalConfig.clearAllConfigs();

        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Close previously shown screen.
     *
     * @param targetScreen the target screen
     */
    public void closeScreen(Screen targetScreen) {
        // Invoke the close screen command
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            // A failed close command is logged only, and the screen is still removed from the
            // list.
            LOG.error("Datalogger : Could not invoke CloseScreen command.", e);
        }
        // Remove the screen from the list
        screens.remove(targetScreen);
    }

    /**
     * Close all screens opened by the Data Logger app
     */
    public void closeAllScreens() {
        // The busy screen is hidden, and in DL mode the diag filter is reactivated, before the
        // live display tab and all screens are closed.
        if (null != liveDisplayScreen) {
            liveDisplayScreen.showLiveDisplayBusyScreen(false);
        }
        if (!isCFRMode && null != liveDisplayScreen) {
            liveDisplayScreen.activateDiagFilter();
        }
        closeExistingLiveDisplayScreen();
        closeScreens();
    }

    @Override
    public void themeChanged(final ThemeEngineEvent e) {
        super.themeChanged(e);
        this.layout(true, true);
    }

    /**
     * Add recording to the recording group.
     *
     * @param recordingData the recording data
     */
    public void addRecordingToGroup(final RecordingMetaVehicleFile recordingData) {
        // The caller blocks until the recording has been added. The add is skipped when no
        // playback screen exists.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
            	if (playbackScreen != null) {
                	playbackScreen.addRecordingToGroup(recordingData);
            	}
            }
        });
    }

    /**
     * Close live display.
     *
     * @param targetScreen the target screen
     */
    public void closeLiveDisplay(final Screen targetScreen) {

        try {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    if (isLiveDisplayPresent()) {
                        // The configuration is saved before the tab is removed, while the screen
                        // still exists.
                        liveDisplayScreen.saveLiveDisplayConfiguration();
                    }
                    closeExistingLiveDisplayScreen();
                }
            });
        } catch (Exception e) {
                LOG.error("OOOOPs: Datalogger : Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Close system select screen.
     */
    public void closeSystemParamSelect() {
        try {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    closeExistingSystemSelectScreens();
                    closeExistingParamSelectScreens();
                }
            });
        } catch (Exception e) {
            LOG.error("OOOOPs: Datalogger : Could not invoke CloseScreen command.", e);
       }
    }

   /*
    * Publicly access the playback screen to show count
    * @return
    */
    public PlaybackTabItem getPlayBackTabItem() {
        // Returns the first PlaybackTabItem in the bar, or null when there is none.
        TabBar dataloggerTabBar = getTabBar();

        ArrayList<TabItem> dltabItems = dataloggerTabBar.getTabItems();
        PlaybackTabItem foundPlaybackTabItem = null;
        for (TabItem tabItem : dltabItems) {
            if (tabItem instanceof PlaybackTabItem) {
                foundPlaybackTabItem = (PlaybackTabItem) tabItem;
                break;
            }
        }
        return foundPlaybackTabItem;
    }

    /**
     * @return the playbackScreen
     */
    public DlPlaybackScreenImpl getPlayBackScreen() {
        return playbackScreen;
    }

    /**
     * The setPlayBackScreen
     * @param playbackscreen
     */
    public  void setPlayBackScreen(DlPlaybackScreenImpl playbackscreen) {
        this.playbackScreen = playbackscreen;
    }

    public boolean isSystemsTabSelected() {
        return systemsTabSelected;
    }

    /**
     * Puts the signal configuration into the config map
     * @param signal
     */
    public void updateConfigMap(final SignalId signal, final  SignalLiveDisplayConfiguration  signalLiveDisplayConfiguration) {
        // Any manual configuration change discards the configuration retrieved from module select.
        // showLiveDisplayPage then no longer falls back to it.
        getRetrievedConfigFromModuleSelect().clear();
        configMap.put(signal, signalLiveDisplayConfiguration);
    }

    /**
     * Removes the specified signal from the config map
     * @param signalId
     */
    public void updateConfigMap(final SignalId signalId) {
        // Every entry equal to signalId is removed. For a map this is at most one entry.
        Iterator<Map.Entry<SignalId, SignalLiveDisplayConfiguration>> configMapIterator = configMap.
                entrySet().iterator();
        while (configMapIterator.hasNext()) {
            Map.Entry<SignalId, SignalLiveDisplayConfiguration> configMapEntry = configMapIterator.next();
            if (configMapEntry.getKey().equals(signalId)) {
                configMapIterator.remove();
            }
        }
    }

    /**
     * Clears the config map
     */
    public void clearConfigMap() {
        configMap.clear();
    }

    /**
     * Saves the live display configuration
     */
    public void saveLDConfiguration() {
        if (isLiveDisplayPresent()) {
            liveDisplayScreen.saveLiveDisplayConfiguration();
        }
    }
    /**
     * Is savedisplay settings boolean
     * @return boolean
     */
    public boolean isSaveDisplaySettings() {
        return saveDisplaySettings;
    }

    /**
     * The setSaveDiaplaysettings
     * @param saveDisplaySettings
     */
    public void setSaveDisplaySettings(boolean saveDisplaySettings) {
        this.saveDisplaySettings = saveDisplaySettings;
    }

    /**
     * The isEntrytoLD
     * @return
     */
    public boolean isEntrytoLiveDisplay() {
        return entrytoLiveDisplay;
    }

    public void setEntrytoLiveDisplay(boolean entrytoLiveDisplay) {
        this.entrytoLiveDisplay = entrytoLiveDisplay;
    }

    @Override
    public void unitChangeNotification() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        // The owner is compared with the same process uid passed to
        // ToolApplicationBatonListener.getInstance in parameterSelectionConfirmed. Only when that
        // application holds the baton is the playback tab state recorded.
        if (null != batonOwner && null != batonOwner.getApplication()
            && batonOwner.getApplication().getProcUid().equals("G1823197")) {
            LOG.debug("PlaybackScreen Unit change notification received.");
            // playbackTabSelected stays true until the next showLiveDisplayPage. That method
            // switches back to the playback tab and then resets the flag.
            if (DL_PLAYBACK_TAB.equals(tabSelectionListener.getSelectedTabId())) {
                unitChangeEnabled = false;
                playbackTabSelected = true;
            } else {
                playbackTabSelected = false;
            }
        }  else {
            // A unit change is marked as pending only when another application, or no application,
            // holds the baton.
            unitChangeEnabled = true;
        }
        LOG.debug("PlaybackScreen Unit change done.");
    }


    public boolean isUnitChangeEnabled() {
        return unitChangeEnabled;
    }

    /**
     * Registers a command reciever to reload the VCMM tab and the
     * ReinitializeLidvedisplayScreen if it is not in the CFR mode
     */
    private void registerCommandReceivers() {

        // The VCMM reload and live display reinitialize receivers are registered for DL only, and
        // not in a remote diag session.
        if (!isCFRMode && !RemoteDiagManager.isRemoteDiag()) {
            CommandUtil.registerReceiver(ReloadVCMMTabCommandReceiver.class, this);
            CommandUtil.registerReceiver(ReinitializeLiveDisplayScreenCommandReceiver.class, this);
        }
        // Unit change notifications are registered for both modes and removed in
        // unregisterCommandReceivers.
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));

       // register a command receiver to refresh the playback tab
       if (!registerReceiverCFR) {
                // The refresh playback receiver is registered once per instance. widgetDisposed
                // deregisters it by class.
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                commandInvoker.registerReceiver(RefreshPlaybackTabCommandReceiver.class,
                        new RefreshPlaybackTabCommandReceiver() {
                    @Override
                    public void refreshPlaybackTab() {
                        refreshPlaybackTabRecordCount();
                    }
                });
                registerReceiverCFR = true;
            }
    }

    /**
     * Unregister the command receivers
     */
    private void unregisterCommandReceivers() {
        if (!isCFRMode) {
        CommandUtil.deregisterReceiver(ReloadVCMMTabCommandReceiver.class);
        CommandUtil.deregisterReceiver(ReinitializeLiveDisplayScreenCommandReceiver.class);
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        commandInvoker.deregisterReceiver(RefreshPlaybackTabCommandReceiver.class);
        //Unregister the unit change listener
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));

    }

    /**
     * Register the CloseDLLiveDisplayCommandReceiver command receivers
     */
    public void registerCloseDLLiveDisplayCommandReceiver() {
    	LOG.debug("Register CloseDLLiveDisplayCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(CloseDLLiveDisplayCommandReceiver.class, this);
        }
    }

    /**
     * Unregister the CloseDLLiveDisplayCommandReceiver command receivers
     */
    public void unregisterCloseDLLiveDisplayCommandReceiver() {
    	LOG.debug("UnRegister CloseDLLiveDisplayCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(CloseDLLiveDisplayCommandReceiver.class);
        }
    }

    /**
     * Add a module retrieval listener for the class.
     *
     * @param listener the listener
     */
    public void addModuleRetrievalListener(ModulesRetrievalListener listener) {
        // The listeners live in a Vector, so adding and removing are synchronized. The list is
        // passed straight to the retrieve popups.
        listeners.add(listener);
    }

    /**
     * Remove a module retrieval listener from the list
     *
     * @param listener the listener
     */
    public void removeModuleRetrievalListener(ModulesRetrievalListener listener) {
        listeners.remove(listener);
    }
    /**
     * Get the saved modules retrieved from the file
     *
     * @return the saved module list
     */
    public List<String> getSavedModulesAcronyms() {
        return savedModules;
    }

    /**
     * Retrieved the modules
     */
    public void retrieveModules() {
    	// The configurations are read on the calling thread and then used in the popup on the UI
    	// thread.
    	final Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
        DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				// create pop-up to browse files.
		        if (PropertyManager.getIntProperty("use.showRetreive.popup", 0) != 0) {
					// Any non-zero value of this property switches to the save retrieval popup.
					// The default of 0 uses the retrieve popup.
					SaveRetrievalConfigPopup saveSignalSelectionPopup = new SaveRetrievalConfigPopup(null, null, null,
					        false, true, configs, listeners, MODULE_SELECT, isCFRMode);
					saveSignalSelectionPopup.doModal();
		        } else {
		            // Retrieving modules always leaves fast track mode.
		            setFastTrack(false);
					// A null or empty configuration set shows a message instead of the retrieve
					// popup.
					if (configs != null && !configs.isEmpty()) {
						RetrieveSignalSelectionPopup retrieveSignalSelectionPopup =
                            new RetrieveSignalSelectionPopup(null, configs, null, listeners,
                            true, isCFRMode);
						retrieveSignalSelectionPopup.doModal();
					} else {
						String[] messages = {"datalogger.moduleselect.retrieve.no.modules"};
						SimplePopup popup = new SimplePopup("datalogger.moduleSelect.retrieve.selected.modules", messages, "fdt.ok");
						popup.doModal();
					}
		           }
			}
		});
    }


    /**
     * Gets the saved modules in apps space and then updates the system selection
     */
    @Override
    public void getSavedModules(ModuleRetrievalEvent e) {

        // Both collections are cleared before the event is read, so a retrieve replaces the
        // earlier one instead of merging with it.
        savedModules.clear();
        retrievedConfigFromModuleSelect.clear();

        // populate string list of saved modules
        Map<Signal, Module> savedSignalModules = e.getSelectedModulesData();
        for (java.util.Map.Entry<Signal, Module> entry : savedSignalModules.entrySet()) {
	            // Acronyms are deduplicated and kept in first-seen order. Several signals from one
	            // module give a single entry.
	            if (!savedModules.contains(entry.getValue().getAcronym())) {
	                savedModules.add(entry.getValue().getAcronym());
	            }
        }

        Map<SignalId, SignalLiveDisplayConfiguration>  chosenConfiguration = e.getSignalConfiguration();
        // The field is replaced by the event's map. The map cleared above is no longer referenced
        // afterwards.
        setRetrievedConfigFromModuleSelect(chosenConfiguration);

        //update system select screen with retrieved set of modules
        LOG.info("Sending saved modules: {}", savedModules);
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                "Datalogger: Sending saved modules: " + savedModules);

        // systemSelectTabView must exist here. Retrieval is only meaningful while the system
        // select screen is open.
        final Browser browser = systemSelectTabView.getBrowser();
        if (browser != null) {
            // The modules go to the page as a JSON array, for example
            // __fdtSavedModulesRetrieveHandler(["A","B"]). If toJson fails the argument becomes
            // null.
            final String jsCode = String.format("__fdtSavedModulesRetrieveHandler(%s)", toJson(savedModules));

            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");
                    // A disposed browser, or a script that returns false, is only logged. The
                    // retrieve is not retried.
                    if (systemSelectTabView.getBrowser().isDisposed() ||
                        !systemSelectTabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
         }
    }

    /**
     * Serializes the saved modules to JSON
     *
     * @param savedModules
     * @return Retrieved Modules list
     */
    public String toJson(List<String> savedModules) {
        String jsonString = null;

        JsonSerializerDeserializer json = new JsonSerializerDeserializer(false);
        try {
            jsonString = json.writeValueAsString(savedModules);
        } catch (IOException e) {
            LOG.error("SavedModulesRetrieve JSON exception", e);
        }

        // Returns null when serialization throws.
        return jsonString;
    }

    /**
     * Gets the config map from module select
     * @return the retrievedConfigFromModuleSelect
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedConfigFromModuleSelect() {
        return retrievedConfigFromModuleSelect;
    }

    /**
     * Sets the config map from module select
     * @param the retrievedConfigFromModuleSelect
     */
    public void setRetrievedConfigFromModuleSelect(Map<SignalId, SignalLiveDisplayConfiguration>
    					retrievedConfigFromModuleSelect) {
        this.retrievedConfigFromModuleSelect = retrievedConfigFromModuleSelect;
    }

    /**
     * Clears retrieved module select config map
     */
    public void clearRetrievedModuleSelectConfig() {
        retrievedConfigFromModuleSelect.clear();
        // Clearing the retrieved configuration also drops any PID list received from self test.
        pidListST = null;
    }

    /**
     * Gets the all available recording data set.
     *
     * @return the all available recording data set
     */
    protected Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
        Set<RecordingMetaVehicleFile> availableRecordingMetaVehicleFiles;
        // While a live display exists its recordings set is used. Otherwise DL recordings are read
        // directly.
        if (liveDisplayScreen != null) {
            availableRecordingMetaVehicleFiles = liveDisplayScreen.getAllAvailableRecordingMetaVehicleFiles();
        } else {
            availableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.DL, false);
        }

        return availableRecordingMetaVehicleFiles;
    }

    /**
     * Show busy screen.
     *
     * @param showScreen the show screen
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    public void showBusyScreen(final boolean showScreen) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Both branches block until done on the UI thread. Hiding with no busy screen
                // shown does nothing.
                if (showScreen) {
                    if (isCFRMode) {
                        busyScreenData = BusyScreenManager.getInstance()
                                .showBusyScreen(Translator.getMessage("cfr.title"),
                                        Translator.getMessage("powerbalance.playback.loadingrecording"));
                    } else {
                        busyScreenData = BusyScreenManager.getInstance()
                                .showBusyScreen(Translator.getMessage("dataLogger.busy"),
                                        Translator.getMessage("powerbalance.playback.loadingrecording"));

                    }
                } else {
                    if (busyScreenData != null) {

                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        // The handle is cleared so that a second hide does nothing.
                        busyScreenData = null;
                    }
                }
            }
        });
    }
    /**
     * reinitialize.
     */

    @Override
    public void reinitializeLivedisplayScreen(final StreamVariable streamVariable , final List<Converter<?>> converters) {
        // The probe-disconnected state is cleared on the calling thread, before the UI work is
        // queued.
        if (LiveDisplayVcmmHelper.isProbeDisconnected()) {
            LiveDisplayVcmmHelper.setProbeDisconnected(false);
            TabBar.setProbeDisconnected(false);
        }
        DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
	            // Nothing is reinitialized when no live display is open. The probe flags above are
	            // still reset.
	            if (liveDisplayScreen != null && !liveDisplayScreen.isDisposed()) {
	                  entrytoLiveDisplay = true;
	                  LOG.info("************* reinitializeLivedisplayScreen : Setting the stream to ld screen*********");
	                  // The current configuration is saved before the stream is swapped and the
	                  // widgets are rebuilt, so user layout survives the reinitialization.
	                  saveLDConfiguration();

	                  liveDisplayScreen.setStream(streamVariable);
	                //Stop the Timers and clear values
	                  liveDisplayScreen.stopThreads();
	                  // Timers are stopped and values cleared before the widgets are recreated.
	                  // Otherwise readings from the old stream could land in the new widgets.
	                  liveDisplayScreen.clearValues();

	                  liveDisplayScreen.selectSignalWidget(null);
	                  liveDisplayScreen.setLDwidgetSelection(true);

	                  liveDisplayScreen.recreateHmiSignalsAndWidgets(converters);

	                  liveDisplayScreen.deactivateFilter();
	                  // start() runs only after the widgets have been rebuilt from the new
	                  // converters.
	                  liveDisplayScreen.start();
	                  liveDisplayScreen.updateSignalViews(false);
	                  liveDisplayScreen.getDigitalWidgetsContainer().layout(true, true);
	                  liveDisplayScreen.getPlotWidgetsContainer().layout(true, true);
	                  boolean tabeViewEnabled = LiveDisplayScreen.isTableViewEnabled();
	                  if (tabeViewEnabled) {
	                      if (liveDisplayScreen.getTableViewScreen() != null
	                              && !liveDisplayScreen.getTableViewScreen().isDisposed()) {
	                          liveDisplayScreen.getTableViewScreen().layout(true, true);
	                      }
	                  }
	            }
			}
		});
    }


    /**
     *  The vcmmUploadStarted
     * @param uploadStarted
     */
    public static synchronized void vcmmUploadStarted(boolean uploadStarted) {
        // This flag is static and synchronized on the class, so both instances see one value.
        isVcmmUploadStarted = uploadStarted;
    }

    /**
     * Checks whether the vcmm upload is started or not.
     * @return True if the upload has started otherwise return false
     */
    public static synchronized boolean isVcmmUploadStarted() {
        return  isVcmmUploadStarted;
    }

    /**
     * Gets the service processor.
     *
     * @return the retrieve service
     */
    public ServiceProcessor getRetrieveService() {
        // The service is looked up lazily and cached once it is non-null. A null result is looked
        // up again on the next call.
        if (serviceProcessor == null) {
            serviceProcessor  = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceProcessor;
    }

    /**
     * Set whether the Playback tab is in focus
     * @param bFocus
     */
    public void setPlaybackTabFocus(boolean bFocus) {
        bPlaybackTabFocus = bFocus;
    }

    /**
    *
    * @param bLiveDisplayActive
    */
    public static void liveDisplayActive(boolean bLiveDisplayActive) {
        // This flag is static and is shared by the DL and CFR instances.
        liveDisplayActive = bLiveDisplayActive;
    }
    /**
     *
     * @return livedisplayActive
     */
    public static boolean isLiveDisplayActive() {

        return liveDisplayActive;
    }

    /**
     * @param show
     */
    public void showCfrDtcScreen(boolean show) {
        showCFRDtcScreen = show;
    }

    /**
     * Reload the VCMM Tab.
     */
    @Override
    public void reloadVCMMtab() {
        if (parameterSelectScreen != null) {
            parameterSelectScreen.reloadVCMMtab();
        }
    }

    /**
     * Select probe signal from module status popup
     *
     * @param signal - probe signal
     */
    public void selectProbe(final VMMSignal signal) {
        // The selection runs later on the UI thread. parameterSelectScreen must still be set at
        // that time.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
               parameterSelectScreen.selectSignal(signal);
            }
        });
    }

    /**
     * Gets the status of recording upload and playback.
     */
    public static boolean isRecordingUploadAborted() {
        return isRecordingUploadAborted;
    }

    /**
     * Sets the status of recording upload and playback.
     */
    public static void setRecordingUploadAborted(boolean isRecordingUploadAborted) {
        // This flag is static and is shared by both instances.
        DataLoggerApplicationView.isRecordingUploadAborted = isRecordingUploadAborted;
    }


    /**
     * Populates the lastSelectedModules from the parameter select screen
     */
    private void populateLastSelectedModulesList() {
    	lastSelectedModules.clear();
    	matchedModulesList.clear();
    	// Modules are keyed by acronym, so a later module with the same acronym replaces an
    	// earlier one.
    	if (parameterSelectScreen != null) {
    		for (HmiModule module : parameterSelectScreen.getModulespanel().getSelectedModuleList()) {
        		lastSelectedModules.put(module.getRuntimeModule().getAcronym(), module);
    		}
    	}
    }

    /**
     * Compares last selected modules list with newly selected modules list
     */
    private void compareLastSelectedModules() {
    	// The match against the last modules runs only when the previous screen had any selected
    	// modules. Otherwise matchedModulesList stays as populateLastSelectedModulesList left it,
    	// which is empty.
    	if (!lastSelectedModules.isEmpty()) {
    		for (DataLoggerSelection module : selectedMenuItemsData) {
    			if (lastSelectedModules.keySet().contains(module.getModuleAcronym())) {
    				matchedModulesList.put(module.getModuleAcronym(),
    						lastSelectedModules.get(module.getModuleAcronym()));
    			}
    		}

    		// matchedModulesList holds the modules present both before and in the new menu
    		// selection. ParameterSelectScreen receives it to restore their signals.
    		List<HmiModule> modules = new ArrayList<>(matchedModulesList.values());
    		final List<HmiSignal> signals = ParamSelectScreenHelper.getSelectedHmiSignals(modules);
    		// The PID search list is cleared without restoring in three cases: no signals were
    		// selected on the matched modules, no modules matched, or those signals are already in
    		// the signal id list.
    		if (ParamSelectScreenHelper.getSelectedHmiSignals(modules).isEmpty()
    				|| matchedModulesList.isEmpty()
    				|| DataLoggerHelper.isSignalsAlreadyPresent(signals, signal)) {
    			systemSelectdataloggerBrowserFunctions.clearSearchPidList(false);
    			this.systemSelectdataloggerBrowserFunctions.getClearPidsFunction().getBrowser().execute("__fdtClearPids()");

    		} else if (!DataLoggerHelper.showAddLastSelectedPidsPopUp()) {
    			// When the user declines to add the last selected PIDs, the search list is cleared
    			// with true and the matches are dropped, so nothing is carried over.
    			systemSelectdataloggerBrowserFunctions.clearSearchPidList(true);
    			this.systemSelectdataloggerBrowserFunctions.getClearPidsFunction().getBrowser().execute("__fdtClearPids()");
    			matchedModulesList.clear();
    		}

    	}
    }

    /**
     *
     * @param pidsListfromSelfTest
     */
    public static void sendPidListfromSelftestToDatalogger(SelftestToDlConfig pidsListfromSelfTest) {
    	// The flag is raised before the view is prepared. The DL singleton must exist, because it
    	// is used without a null check.
    	bReceivePIDsFromST = true;
    	DataLoggerApplicationView dlApplicationView = getSingleton(false);
		// Existing tabs are closed before the new PID list is stored, so showSystemSelectScreen
		// starts from a clean state.
		dlApplicationView.closeExistingTabs();
    	dlApplicationView.pidListST = pidsListfromSelfTest;
    	dlApplicationView.getHmiStaticSignals().clear();
    	if (pidsListfromSelfTest != null) {
    		// The node address is kept for the next system select screen, which parses it as hex
    		// and then clears it.
    		dlApplicationView.nodeAddress = pidsListfromSelfTest.getNodeAddress();
    	}
    }

    /**
     * To get the PID list sent from selftest
     * @return pidListST
     */
    public SelftestToDlConfig getPidListST() {
    	return pidListST;
    }

    /**
     * Clear PID list sent from selftest
     */
    public void clearPidListST() {
    	pidListST = null;
    }

    /**
     * Get the static list sent from Self Test
     * @return
     */
    public ArrayList<HmiStaticSignal> getHmiStaticSignals() {
        return hmiStaticSignals;
    }

    /**
     * Set the static list to be sent from Self Test
     * @param hmiStaticSignals
     */
    public void setHmiStaticSignals(ArrayList<HmiStaticSignal> hmiStaticSignals) {
        this.hmiStaticSignals = hmiStaticSignals;
    }

    /**
     * Sets whether PIDs were received from Self Test
     * @param bReceivePIDsFromSTFlag
     */
    public static void setReceivePIDsFromST(boolean bReceivePIDsFromSTFlag) {
    	bReceivePIDsFromST = bReceivePIDsFromSTFlag;
    }

    /**
	 * Convenience method which lets you set fast track on this particular instance of DL HMI
	 * @param fastTrack - true (indicating that fast track button has been clicked) or false (when other buttons are clicked)
	 */
	public void setFastTrack(boolean fastTrack) {
		// The shared Common flag and this instance's flag are always set together.
		Common.setFastTrack(fastTrack);
		this.fastTrack = fastTrack;
	}

    /**
	 * Convenience method which lets you know if fast track button has been clicked on this particular instance
	 * @return fasttrack - true (indicating that fast track button has been clicked) or false (when other buttons are clicked)
	 */
	 public boolean isFastTrack() {
		return fastTrack;
	}

	 /**
	  * Sets the signals
	  * @param signal
	  */
	 public void setSignalValue(List<SignalId> signal) {
		 this.signal = signal;
	 }

	 /**
	  * clean up objects
	  */
	 protected void clearObjects() {
		 // Screens are released and fields nulled so the disposed view holds no references to
		 // them.
		 if (parameterSelectScreen != null) {
			 parameterSelectScreen.clearObjects();
		 }
		 hookupHmiExecutor = null;
		 // After this, tab selection events no longer reach this view.
		 tabBar.removeTabSelectionListener(tabSelectionListener);
		 tabSelectionListener = null;
		 startParameterSelectVar = null;
		 parameterSelectTabView = null;

		if (playbackScreen != null) {
			playbackScreen.dispose();
			playbackScreen = null;
		}

		if (liveDisplayScreen != null) {
			liveDisplayScreen.setDiagFilterNeeded(false);
			liveDisplayScreen.removeLiveDisplayListener(liveDisplayScreenListener);
		}
        liveDisplayScreenListener = null;
		liveDisplayScreen = null;
		liveDisplayVcmmHelper = null;
        if (systemSelectTabView != null) {
            systemSelectTabView.clearView();
        }
		 systemSelectdataloggerBrowserFunctions = null;
		 selectedModulesOutVariable = null;
		 startParameterSelectVar = null;
		 retrievedModuleSelectConfigVar = null;
		 systemSelectTabView = null;
	}

	 /**
	  * Clearing parameterSelect screen objects
	  */
	 protected void clearPSscreenObjects() {
		 // The parameter select screen is cleared and then disposed before its reference is
		 // dropped.
		 if (parameterSelectScreen != null) {
			 parameterSelectScreen.clearPSObject();
			 parameterSelectScreen.dispose();
			 parameterSelectScreen = null;

		 }

		 tabBar.removeTabSelectionListener(this);
		 // tabBar is null from here on, so no tab method of this view may be called afterwards.
		 tabBar = null;

		 // A new empty list replaces the listeners. This includes this view, which the constructor
		 // had registered.
		 listeners = new Vector<>();
		 if (systemSelectTabView != null) {
		     systemSelectTabView.clearView();
		     systemSelectTabView = null;
		 }
		 systemSelectdataloggerBrowserFunctions = null;
	 }
	 /**
		 * Lets user trigger the In-person regression for CFR
		 * and Datalogger using Scripting commands
		 */
		public void triggerScriptingTestingDialog() {

			// The same module list is passed to the constructor and set again before the popup is
			// shown.
			InPersonRegressionTestPopup regressionTestPopup = new
					InPersonRegressionTestPopup(modulesList);
			regressionTestPopup.setModuleList(modulesList);
			regressionTestPopup.doModal();
		}

		public List<Signal> getSinglerateSignals() {
			return singlerateSignals;
		}

		public void setSinglerateSignals(List<Signal> singlerateSignals) {
			this.singlerateSignals = singlerateSignals;
		}

		public Map<Integer, Integer> getMaxElementPerRequest() {
			return maxElementPerRequest;
		}

		public void setMaxElementPerRequest(Map<Integer, Integer> maxElementPerRequest) {
			this.maxElementPerRequest = maxElementPerRequest;
		}

}
