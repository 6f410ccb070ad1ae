/*
 * Hosts the tabbed data-logger and CFR recording views, with at most one data-logger, one CFR and
 * one CFR-upload instance, created by createSingleton and found again by getSingleton. The static
 * displayScreen picks an instance by the screen name prefix and routes the Screen and its Argument
 * array to it. Work runs from a browser system-select tab, whose confirmation writes the chosen
 * modules into GuardedValue outputs, to an SWT parameter-select screen that publishes the selected
 * MDL items and config map, and from there to live display, playback and a CFR DTC web tab. The
 * system-select, parameter-select, live-display and playback show methods add their Screen to the
 * inherited screens list, and the close helpers find screens by name, invoke CloseScreen and
 * remove them. Per-instance state such as configMap, the last selected modules and the self-test
 * PID list is carried between these steps, while flags such as liveDisplayActive and
 * isVcmmUploadStarted are static and shared by every instance.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.VwIOHelper;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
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
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.RDTableViewScreen;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParamSelectScreenHelper;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreen;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreenEvent;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreenListener;
import com.melbevan.fdt.hmi.datalogger.parameterselect.RegressionTestPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.RetrieveSignalSelectionPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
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
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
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
 * The Class DataLoggerRdApplicationView.
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class DataLoggerRdApplicationView extends RecordingApplicationView implements UnitChangeListener,
        ModulesRetrievalListener, ReloadVCMMTabCommandReceiver,
        ReinitializeLiveDisplayScreenCommandReceiver,
        CloseDLLiveDisplayCommandReceiver {
    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerRdApplicationView.class);

    /**
     * The data logger instance of the DataLoggerRdApplicationView.
     */
    private static DataLoggerRdApplicationView dlViewInstance = null;
    /**
     * Slot for the main CFR view; filled by createSingleton when the application id is
     * FDT_APPLICATION_CFR_MAIN and cleared by removeSingleton.
     */
    private static DataLoggerRdApplicationView cfrViewInstance = null;
    /**
     * Slot for the CFR upload view, filled by createSingleton for any CFR application id other
     * than the main one.
     */
    private static DataLoggerRdApplicationView cfrUploadViewInstance = null;

    /** The Constant DATA_LOGGER_RD_PARAM_SELECT. */
    public static final String DATA_LOGGER_RD_PARAM_SELECT = "DataLoggerRDParameterSelect";

    /** The Constant CFR_RD_PARAM_SELECT. */
    public static final String CFR_RD_PARAM_SELECT = "CfrRDParameterSelect";

    /** The Constant DATA_LOGGER_RD_LIVE_DISPLAY. */
    public static final String DATA_LOGGER_RD_LIVE_DISPLAY = "DataLoggerRDLiveDisplay";

    /** The Constant DATA_LOGGER_RD_PLAYBACK. */
    public static final String DATA_LOGGER_RD_PLAYBACK = "DataLoggerRDPlayback";

    /** The Constant CFR_RD_PLAYBACK. */
    public static final String CFR_RD_PLAYBACK = "CfrRDPlayback";

    /** The Constant DATA_LOGGER_RD_SYSTEM_SELECT. */
    public static final String DATA_LOGGER_RD_SYSTEM_SELECT = "DataLoggerRDSystemSelect";

    /** The Constant CFR_RD_SYSTEM_SELECT. */
    public static final String CFR_RD_SYSTEM_SELECT = "CfrRDSystemSelect";

    /** The Constant CFR_RD_DTC_DISPLAY. */
    public static final String CFR_RD_DTC_DISPLAY = "CfrRDDtcDisplay";

    /**
     * Static mode switch that createSingleton sets just before constructing a CFR view. The
     * constructor reads it to pick hookup tags, and getCfrInstance reads it to choose between the
     * two CFR slots, so it keeps the value from the most recent CFR creation.
     */
    private static boolean isCfrUpload = false;

    /** The system select tab view. */
    protected SystemSelectWebApplicationTabView systemSelectTabView;

    /** The parameter select tab view. */
    protected Composite parameterSelectTabView;

    /** The selected menu items data. */
    private List<DataLoggerSelection> selectedMenuItemsData;

    /** The playback screen. */
    protected DlPlaybackScreenImpl playbackScreen;

    /** The live display screen. */
    protected LiveDisplayScreenRD liveDisplayScreen;

    /**
     * Output variable taken from the SELECTED_COMMANDS_AND_SIGNALS argument;
     * updateSelectedSignalsVariable replaces its value with the MDL items of the current
     * selection.
     */
    private GuardedValue<?> selectedCommandsAndSignalsVariable;
    /**
     * Output variable taken from the SIGNAL_CONFIG_MAP argument; on a data-logger confirmation
     * updateSignalConfigVar writes a copy of configMap into it, and the CFR path passes it to
     * DataLoggerHelper.
     */
    private GuardedValue<?> signalConfigVar;

    /**
     * Web tab for the information page; it is nulled when closed so that the next
     * showInformationScreen call builds a fresh tab.
     */
    protected WebApplicationTabPaneView infoTabView;
    /**
     * Created on the first showInformationScreen call and reused afterwards, with only its signal
     * list replaced.
     */
    private DataLoggerInfoBrowserFunctions infoBrowserFunction;
    /**
     * Output variable from SELECTED_MODULES; setParamterValue stores the module list computed from
     * the system-select confirmation here.
     */
    private GuardedValue<?> selectedModulesOutVariable = null;
    /**
     * Output flag from START_PARAMETER_SELECT; setParamterValue sets it to true when the flow may
     * move on to parameter select.
     */
    private GuardedValue<?> startParameterSelectVar;
    /**
     * Browser functions shared by the system-select tab and the CFR DTC tab, created lazily by
     * whichever of the two is built first.
     */
    private DataLoggerBrowserFunctions systemSelectdataloggerBrowserFunctions;
    /**
     * True when the last DataLoggerSelection of a confirmation came from SYSTEM_TAB; it decides
     * whether the system and module group outputs are written and is passed to the
     * parameter-select screen.
     */
    private boolean systemsTabSelected = false;
    /**
     * Hookup executor that opens the hookup page as a tab of this view; registered in the
     * constructor and removed in widgetDisposed.
     */
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    /** lastLiveDisplaysignalConfig. */
    protected Map<Signal, SignalLiveDisplayConfiguration> lastLiveDisplaysignalConfig = new HashMap<>();

    /** captureSettings. */
    protected CaptureSettings captureSettings = new CaptureSettings();

    /**
     * Holds the CAPTURE_DURATION argument only when its value is a CFRCaptureSettings, otherwise
     * it stays null; it is passed to the CFR remote parameter-select path.
     */
    private GuardedValue<CFRCaptureSettings> captureDurationData = null;

    /**
     * Live-display settings per SignalId, changed through both updateConfigMap overloads; a
     * data-logger confirmation copies it into signalConfigVar and the CFR path hands it to
     * DataLoggerHelper.
     */
    protected Map<SignalId, SignalLiveDisplayConfiguration> configMap
             = new HashMap<>();
    /**
     * Set by unitChangeNotification when the playback tab was current; handlePlaybackTabSelection
     * reselects that tab after a live display opens and then resets the flag.
     */
    private boolean playbackTabSelected = false;
    /**
     * Fixed by the constructor, but showParameterSelectScreen overwrites it when an IS_CFR_MODE
     * argument carries a Boolean.
     */
    private boolean isCFRMode = false;
    /**
     * Value of captureDurationData, stored at the same time as captureDurationData.
     */
    private CFRCaptureSettings captureDurationVar;
    /**
     * Read through isSaveDisplaySettings and changed through setSaveDisplaySettings; starts as
     * true.
     */
    protected boolean saveDisplaySettings = true;
    /**
     * True after a live display has been shown or reinitialised, and reset to false each time a
     * parameter-select screen is shown.
     */
    protected boolean entrytoLiveDisplay = false;
    /**
     * Tab hookup executor for the CFR introduction page; it stays null in data-logger mode, which
     * is why widgetDisposed checks it before removing it.
     */
    private DefaultSwtTabbedHookupExecutor introductionHookupHmiExecutor;
    /**
     * Listeners handed to the retrieve and save popups; the constructor adds this view, so
     * getSavedModules receives the result of a retrieval. clearObjects swaps in an empty Vector.
     */
    private List<ModulesRetrievalListener> listeners = new Vector<>();
    /**
     * Module acronyms from the last retrieval, each stored once, sent to the browser as JSON by
     * getSavedModules.
     */
    private List<String> savedModules = new ArrayList<>();
    /**
     * Optional output from RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP; it stays null when that
     * argument is absent and is written by updateRetrievedConfigFromModuleSelectMapWrapper.
     */
    private GuardedValue<?> retrievedModuleSelectConfigVar;
    /**
     * Configuration chosen in a module retrieval; showLiveDisplayPage falls back to it when no
     * CONFIGMAP is supplied, and adding an entry to configMap empties it.
     */
    private Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigFromModuleSelect = new HashMap<>();
    /**
     * CFR DTC web tab, created once by showCfrDtcScreen and reused with a reloaded URI on later
     * calls.
     */
    protected WebApplicationTabPaneView cfrDtcTabView;

    /**
     * represents the Busy Screen data
     * set the value to null if Busy screen is closed.
     */
    protected BusyScreenData busyScreenData;
    /**
     * Name of the DTC file last loaded into the DTC tab, compared case-insensitively so the same
     * recording is not parsed and reloaded twice.
     */
    private String strDTCFileName = "";
    /**
     * Ensures the RefreshPlaybackTab receiver is registered at most once per instance.
     */
    private boolean registerReceiverCFR = false;
    private ParameterRdSelectScreen parameterSelectScreen;
    private DlRdAppViewTabSelectionListenerImpl tabSelectionListener;
    /**
     * Static VCMM upload flag shared by the data-logger and CFR views, read and written only
     * through the synchronized static accessors.
     */
    private static boolean isVcmmUploadStarted = false;
    /**
     * Tab id of the data-logger playback tab; also compared with the tab listener's selected id to
     * avoid leaving the playback tab on a confirmation.
     */
    private static final String DL_PLAYBACK_TAB = "DL_PLAYBACK_TAB";
    /**
     * Property key for the timeout of performance operations; every lookup uses -1 as its default.
     */
    private static final String DL_OPERATION_TIMEOUT = "dl.operation.timeout";

    /**
     * Lazily fetched by getRetrieveService on first use.
     */
    private ServiceProcessor serviceProcessor = null;
    /**
     * Read by setTabViewFocus: when true and the DTC tab has just been created, focus goes to the
     * playback tab instead of the DTC tab.
     */
    private boolean bPlaybackTabFocus = false;
    /**
     * Static, so the live-display state is shared by all instances; it blocks the automatic
     * fast-track confirmation in showParameterSelectScreen.
     */
    private static boolean liveDisplayActive = false;
    /**
     * True only while closeExistingParamSelectScreens removes the parameter-select tab, exposed
     * through isClosingExistingParameterSelectScreen.
     */
    protected boolean isClosingExistingParameterSelectScreen = false;
    /**
     * Set by closeExistingInformationScreen around removal of the info tab.
     */
    private boolean isClosingExistingInformationScreen = false;
    /**
     * One-shot override that lets showCfrDtcScreen open the DTC tab even with no CFR recordings;
     * it is reset at the start of that display.
     */
    private boolean showCFRDtcScreen = false;
    private static boolean isRecordingUploadAborted = false;
    /**
     * Passed to SaveRetrievalConfigPopup in retrieveModules.
     */
    private static final int MODULE_SELECT = 3;

    /**
     * Modules selected on the previous parameter-select screen, keyed by runtime acronym, captured
     * just before a new system-select confirmation closes that screen.
     */
    private Map<String, HmiModule> lastSelectedModules = new HashMap<>();
    /**
     * Previous modules whose acronyms are also in the new selection; passed to the new
     * ParameterRdSelectScreen so their earlier choices can carry over.
     */
    private Map<String, HmiModule> matchedModulesList = new HashMap<>();

    //  Following variables are used to store the data sent from self test
    private String nodeAddress = "";
    /**
     * PID list received from self test; a non-null value together with bReceivePIDsFromST makes
     * openDataloggerUrl show the self-test entry popup once.
     */
    private SelftestToDlConfig pidListST = null;
    /**
     * Static signals list, emptied whenever a PID list arrives from self test.
     */
    private ArrayList<HmiStaticSignal> hmiStaticSignals = new ArrayList<>();
    /**
     * Static flag set by sendPidListfromSelftestToDatalogger and cleared as soon as
     * openDataloggerUrl shows the entry popup.
     */
    private static boolean bReceivePIDsFromST = false;
    /**
     * Set by unitChangeNotification: true when the baton owner is another application, false when
     * the unit change happened with the playback tab selected.
     */
    private boolean unitChangeEnabled = false;
    /**
     * Toolbox manager singleton, fetched on each openDataloggerUrl call.
     */
    private ToolboxManagerSingleton toolboxManager;
    /**
     * Browser listener for the current system-select page; replaced on each openDataloggerUrl
     * call, with the old one removed first so at most one is registered per view.
     */
    private BrowserBasedToolboxManagerListener toolboxManagerListener;
    /**
     * Fallback for the cfr.max.pids property when it is not set.
     */
    private static final int DEFAULT_MAX_PIDS = 150;
    /**
     * Mirrored into Common by setFastTrack; while true, showParameterSelectScreen rebuilds its tab
     * and may confirm the selection automatically.
     */
    private boolean fastTrack = false;
    /**
     * Signals set through setSignalValue; compareLastSelectedModules skips its popup when the
     * previous modules' signals are already among them.
     */
    protected List<SignalId> signal = new ArrayList<>();
    /**
     * True only while showParameterSelectScreen adds the parameter-select tab in fast-track mode,
     * so setParamterValue still compares the previous module selection then.
     */
    private boolean initializingParameterSelectTabView = false;
    /**
     * Modules from the last system-select screen, used by triggerScriptingTestingDialog.
     */
    private List<Module> modulesList = new ArrayList<>();
    /**
     * Helper built around this view in the constructor and shared with the tab selection listener.
     */
    private DataLoggerRdApplicationViewUtil dataLoggerRdApplicationViewUtil;
    private List<SignalInfo> serachPidList = new ArrayList<>();
    /**
     * PID count per module acronym, filled only when enable.rd.dl.script.testing is non-zero, for
     * the regression test popup.
     */
    private Map<String, Integer> modulesPidsCount = new HashMap<String, Integer>();
    /**
     * Application from the current baton owner, set only in script-testing mode; otherwise it
     * stays null when passed to the regression popup.
     */
    private Application application = null;

    /**
     * Gets the serach pid list.
     *
     * @return the serach pid list
     */
    public List<SignalInfo> getSerachPidList() {
        return serachPidList;
    }

    /**
     * Sets the serach pid list.
     *
     * @param serachPidList the new serach pid list
     */
    public void setSerachPidList(List<SignalInfo> serachPidList) {
        this.serachPidList = serachPidList;
    }

    /**
     * Read once when the view is built, from cfr.max.pids with 150 as default; a CFR confirmation
     * with more selected signals than this is rejected.
     */
    private long cfrMaxPids = PropertyManager.getIntProperty("cfr.max.pids", DEFAULT_MAX_PIDS);

    /**
     * Instantiates a new data logger rd application view.
     *
     * @param parent the parent
     * @param isCFRMode the is cfr mode
     */
    private DataLoggerRdApplicationView(Composite parent, boolean isCFRMode) {
        // The superclass builds the tab bar and tab options that the rest of the constructor
        // configures.
        super(parent);
        this.isCFRMode = isCFRMode;
        // The helper and the tab selection listener both keep a reference to this view, so they
        // must be built after super and before any tab is shown.
        dataLoggerRdApplicationViewUtil = new DataLoggerRdApplicationViewUtil(this);
        tabSelectionListener = new DlRdAppViewTabSelectionListenerImpl(this, dataLoggerRdApplicationViewUtil);
        tabBar.addTabSelectionListener(tabSelectionListener);
        // Called only for its side effect; the returned instance is not kept.
        FilterDisplayPopupData.getSingleton();
        // On dispose, recordings in the playback group are cleared before the hookup executors and
        // command receivers are removed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (getPlayBackScreen() != null) {
                    getPlayBackScreen().clearRecordingsGroup();
                }
                DataLoggerRdApplicationView.this.widgetDisposed();
            }
        });

        // Inherited tool type; set to DL in both data-logger and CFR mode.
        toolType = ToolType.DL;
        // Adding this view lets the retrieval popups, which receive the listeners list, call back
        // into getSavedModules.
        addModuleRetrievalListener(this);
        // Tab width cap from TabbedSwtApplicationView.tabMaxWidth, 120 when the property is
        // absent.
        int tabMaxWidth = PropertyManager.getIntProperty("TabbedSwtApplicationView.tabMaxWidth", 120);
        getTabOptions().setTabItemMaxWidth(tabMaxWidth);

        // Casts the tab bar layout to RowLayout; pack makes each tab as wide as its content up to
        // the cap.
        RowLayout rowlayout = (RowLayout) tabBar.getLayout();
        rowlayout.pack = true;

        // CFR views take the tag from getCfrHookuporPopup, which reads isCfrUpload as set by
        // createSingleton; for an upload view this gives CfrUploadPopUp, and data-logger views use
        // SelfTestPopUp.
        String popupHookupTagName = (isCFRMode) ? getCfrHookuporPopup(false) : "SelfTestPopUp";
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(popupHookupTagName,
                                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        // Opens the hookup page in a tab
        String hookupTagName = (isCFRMode) ? getCfrHookuporPopup(true) : "DataloggerHookup";
        // Same tag choice for the tabbed hookup: CfrUploadHookup or CfrHookup in CFR mode,
        // DataloggerHookup otherwise.
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupTagName,
                                Translator.getMessage("datalogger.title"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        // Only CFR views get an introduction tab executor, with CFRUploadIntroduction for upload
        // views and CFRIntroduction otherwise.
        if (isCFRMode) {
            if (isCfrUpload) {
                introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                                this, "CFRUploadIntroduction", Translator.getMessage("datalogger.introduction"));
                HookupHmiManager.getInstance().addHookupHmiExecutor(introductionHookupHmiExecutor);
            } else {
                introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                                this, "CFRIntroduction", Translator.getMessage("datalogger.introduction"));
                HookupHmiManager.getInstance().addHookupHmiExecutor(introductionHookupHmiExecutor);
            }
        } else {
            // Registered only in DL mode; deregistered when this view is disposed
            registerCloseDLLiveDisplayCommandReceiver();
        }
        // Runs in both modes; registerCommandReceivers itself skips the VCMM and live-display
        // receivers in CFR mode.
        registerCommandReceivers();
    }

    /**
     * Gets the cfr hookupor popup.
     *
     * @param ishookup the ishookup
     * @return the cfr hookupor popup
     */
    private static String getCfrHookuporPopup(boolean ishookup) {
        // Maps the static upload flag and the hookup/popup choice to one of four tags, e.g. upload
        // with ishookup false gives CfrUploadPopUp.
        if (isCfrUpload) {
            return (ishookup) ? "CfrUploadHookup" : "CfrUploadPopUp";
        } else {
            return (ishookup) ? "CfrHookup" : "CfrPopUp";
        }
    }

    /**
    * Retrieves a singleton instance of a DataLoggerRdApplicationView.
    *
    * @param parent the parent composite on which to create the
    *            <code>DataLoggerRdApplicationView</code>
    * @return the singleton instance of the <code>DataLoggerRdApplicationView</code> class
    */
    public static synchronized DataLoggerRdApplicationView createSingleton(final Composite parent,
                                                                           final boolean isCFRMode,
                                                                           final String hmiApplicationId) {

        // Example: id FDT_APPLICATION_CFR_MAIN with an empty main slot sets isCfrUpload to false
        // and fills cfrViewInstance; any other id with an empty upload slot sets it to true and
        // fills cfrUploadViewInstance. When the matching slot is already filled, nothing is built
        // and isCfrUpload keeps its earlier value.
        if (isCFRMode) {
            // A CFR view is built only when the slot chosen by the application id is still empty,
            // and any id other than the main CFR id is treated as the upload variant.
            if (cfrViewInstance == null || cfrUploadViewInstance == null) {
                if ("FDT_APPLICATION_CFR_MAIN".equals(hmiApplicationId) && cfrViewInstance == null) {
                    LOG.info("Creating CFR instance of DataLoggerRdApplicationView...");
                    isCfrUpload = false;
                    cfrViewInstance = new DataLoggerRdApplicationView(parent, isCFRMode);
                } else if (!"FDT_APPLICATION_CFR_MAIN".equals(hmiApplicationId)
                        && cfrUploadViewInstance == null) {
                    isCfrUpload = true;
                    cfrUploadViewInstance = new DataLoggerRdApplicationView(parent, isCFRMode);
                }
            }
        } else {
            // The data-logger view is built on the first call only; later calls ignore parent and
            // return the existing view.
            if (dlViewInstance == null) {
                LOG.info("Creating DataLogger instance of DataLoggerRdApplicationView...");
                dlViewInstance = new DataLoggerRdApplicationView(parent, isCFRMode);
            }
        }

        // The CFR result comes from getCfrInstance, so it is the slot selected by the current
        // isCfrUpload value, which changes only when a CFR view is created.
        return (isCFRMode) ? getCfrInstance() : dlViewInstance;
    }

    /**
     * Gets the cfr instance.
     *
     * @return the cfr instance
     */
    private static DataLoggerRdApplicationView getCfrInstance() {
        // Picks the CFR slot from the static upload flag alone.
        return (isCfrUpload) ? cfrUploadViewInstance : cfrViewInstance;
    }

    /**
     * Removes the singleton.
     */
    @SuppressFBWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
        "SSD_DO_NOT_USE_INSTANCE_LOCK_ON_SHARED_STATIC_DATA"})
    public synchronized void removeSingleton() {
        // For a CFR view, the slot cleared is the one this view was stored in.
        if (isCFRMode) {
            // Compares by identity so that each CFR view clears only its own slot and leaves the
            // other CFR view registered.
            if (cfrUploadViewInstance == this) {
                if (cfrUploadViewInstance != null) {
                    cfrUploadViewInstance = null;
                }
            } else if (cfrViewInstance == this) {
                cfrViewInstance = null;
            }
        } else {
            // A data-logger view clears the one data-logger slot, so the next createSingleton
            // builds a new view.
            if (dlViewInstance != null) {
                dlViewInstance = null;
            }
        }
    }

    /**
     * Gets the single instance of DataLoggerRdApplicationView.
     *
     * @param isCFRMode the is cfr mode
     * @return single instance of DataLoggerRdApplicationView
     */
    public static synchronized DataLoggerRdApplicationView getSingleton(boolean isCFRMode) {
        // For CFR this returns the slot selected by isCfrUpload, not one chosen by application id.
        return (isCFRMode) ? getCfrInstance() : dlViewInstance;
    }

    /**
     * Widget disposed.
     */
    private void widgetDisposed() {
        // Removes the executors that the constructor registered, so the hookup manager keeps no
        // reference to a disposed view.
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        if (introductionHookupHmiExecutor != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(introductionHookupHmiExecutor);
        }
        // Receiver removal matches registration: the CloseDLLiveDisplay receiver was registered
        // only in data-logger mode.
        unregisterCommandReceivers();
        if (!isCFRMode) {
            unregisterCloseDLLiveDisplayCommandReceiver();
        }
    }

    /**
     * Display screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return true, if successful
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
        // The instance is chosen by the Cfr name prefix, e.g. CfrRDPlayback goes to the CFR view
        // and DataLoggerRDPlayback to the data-logger view.
        boolean ret = false;
        final String screenName = screen.getName();
        final boolean isCfrScreen = screenName.startsWith("Cfr");

        final DataLoggerRdApplicationView instance = getSingleton(isCfrScreen);
        if ((instance != null) && !instance.isDisposed()) {
            // The screen is shown later on the UI thread via asyncExec, and the disposal check is
            // repeated there because the view may be disposed between queuing and running.
            final Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if ((instance != null) && !instance.isDisposed()) {
                            switch (screenName) {
                            case DATA_LOGGER_RD_SYSTEM_SELECT:
                            case CFR_RD_SYSTEM_SELECT:
                                instance.showSystemSelectScreen(screen, arguments);
                                break;

                            case DATA_LOGGER_RD_PARAM_SELECT:
                            case CFR_RD_PARAM_SELECT:
                                instance.showParameterSelectScreen(screen, arguments);
                                break;

                            case DATA_LOGGER_RD_LIVE_DISPLAY:
                                instance.showLiveDisplayPage(screen, arguments);
                                // Runs right after the live display has been built, within the
                                // same UI task.
                                RDTableViewScreen.showPartialResponseErrorPopup();
                                break;

                            case CFR_RD_PLAYBACK:
                            case DATA_LOGGER_RD_PLAYBACK:
                                instance.showPlaybackPage(screen, arguments);
                                break;

                            case CFR_RD_DTC_DISPLAY:
                                instance.showCfrDtcScreen();
                                break;

                            // Unknown screen names do nothing, yet the method still returns true
                            // once an instance was found.
                            default:
                                break;
                            }
                        }
                    }
                });
            }
            // True means only that a live instance existed and the task was queued, not that the
            // screen was shown.
            ret = true;
        }
        return ret;
    }

    /**
     * Display system select screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return true, if successful
     */
    public static synchronized boolean displaySystemSelectScreen(final Screen screen, final Argument[] arguments) {
        // Same routing by prefix, but syncExec blocks the caller until the system-select screen
        // has been built on the UI thread.
        boolean ret = false;

        final String screenName = screen.getName();
        final boolean isCfrScreen = screenName.startsWith("Cfr");

        final DataLoggerRdApplicationView instance = getSingleton(isCfrScreen);
        if ((instance != null) && !instance.isDisposed()) {
            final Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if ((instance != null) && !instance.isDisposed()) {
                            instance.showSystemSelectScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Show information screen.
     *
     * @param signals the signals
     */
    protected void showInformationScreen(final List<SelectedSignalData> signals) {
        // The first call creates the browser functions; later calls only replace the signal list
        // they expose.
        if (infoBrowserFunction == null) {
            infoBrowserFunction = new DataLoggerInfoBrowserFunctions(signals);
        } else {
            infoBrowserFunction.setSelectedSignals(signals);
        }
        // The tab is built once and loads the local datalogger-info page; while it lives, later
        // calls refresh it by script instead.
        if (infoTabView == null) {
            infoTabView = addWebApplicationTabView("ST_INFO_TAB", Translator.getMessage("application.status.information"), null);
            infoTabView.registerCustomBrowserFunctions(infoBrowserFunction);
            // Deregisters the browser functions when the tab is disposed, so a rebuilt tab can
            // register them again.
            infoTabView.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    infoTabView.deregisterCustomBrowserFunction(infoBrowserFunction);

                }
            });
            final String appUri = "apps/datalogger-info/datalogger-info.html";
            infoTabView.setUri(Installation.getLocalServerWebAppsUri(appUri));

            infoTabView.layout(true);
        } else {
            // Existing tab: the page script reloads the selected signals, queued on the UI thread,
            // and the tab is brought to the front.
            final Browser browser = infoTabView.getBrowser();
            final String jsCode = "__fdtUpdateSelectedSignalsHandler()";
            final Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        BrowserHelper.executeJs(browser, jsCode);
                    }
                });
            }
            TabBar bar = getTabBar();
            bar.setSelection(getTab(infoTabView));
        }
    }

    /**
     * Show system select screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return true, if successful
     */
    private boolean showSystemSelectScreen(final Screen screen, Argument[] arguments) {
        // Reads the system-select arguments, publishes sorted modules and systems to the
        // DataLoggerHmiApplication, builds the browser tab and wires its confirmation to the
        // output variables. Only runs fully when the HMI application is a
        // DataLoggerHmiApplication; it returns true in every case.
        LOG.trace("DataloggerRD: Showing system selection screen.");

        // Recorded so that closeSceen can later find this screen by its name and close it.
        screens.add(screen);

        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(), argument.getValue().getValue());
        }

        // SYSTEMS, SELECTED_MODULE_GROUPS, MODULES, SELECTED_MODULES, SELECTED_SYSTEM_GROUPS and
        // START_PARAMETER_SELECT are dereferenced directly, so each must be present.
        final ListWrapper<com.melbevan.otx.services.vehicle.model.System> systemsListWrapper
                                                                            = (ListWrapper<com.melbevan.otx.services.vehicle.model.System>)
                                                                            DataLoggerHelper.getArgument("SYSTEMS",
                                                                                                  arguments)
                                                                                            .getValue()
                                                                                            .getValue();

        final GuardedValue<?> selectedModuleGroupsOutVariable = DataLoggerHelper.getArgument("SELECTED_MODULE_GROUPS",
                                                                                             arguments)
                                                                                .getValue();

        // Times reading the module list; the operation succeeds right after the MODULES argument
        // has been read.
        Operation opModuleReq = OperationManager.getOperation(DataLoggerRdApplicationView.class.getName(),
                "HmiControlModule", "DL-Perf-ModuleSelect",
                PropertyManager.getIntProperty(DL_OPERATION_TIMEOUT, -1));
        opModuleReq.start();

        final ListWrapper<Module> modulesListWrapper = (ListWrapper<Module>) DataLoggerHelper.getArgument("MODULES",
                                                                                 arguments)
                                                                            .getValue()
                                                                            .getValue();

        // Kept for triggerScriptingTestingDialog.
        modulesList = modulesListWrapper;

        opModuleReq.succeed();

        selectedModulesOutVariable = DataLoggerHelper.getArgument("SELECTED_MODULES", arguments).getValue();

        final GuardedValue<?> selectedSystemGroupsOutVariable
                                                     = DataLoggerHelper.getArgument("SELECTED_SYSTEM_GROUPS",
                                                                                    arguments)
                                                                       .getValue();
        startParameterSelectVar = DataLoggerHelper.getArgument("START_PARAMETER_SELECT", arguments)
                                                 .getValue();
        // The retrieved-config output is optional; without it retrievedModuleSelectConfigVar
        // becomes null.
        Argument retrievedModuleSelectConfigArgument = DataLoggerHelper
                        .getArgument("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP", arguments);
        retrievedModuleSelectConfigVar = retrievedModuleSelectConfigArgument != null
                                         ? retrievedModuleSelectConfigArgument.getValue() : null;

        // In script-testing mode, counts each module's signals for the baton owner's application,
        // e.g. a module with 40 signals maps its acronym to 40.
        if (PropertyManager.getIntProperty("enable.rd.dl.script.testing", 0) != 0) {
            BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(
                    new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null) {
                application = batonOwner.getApplication();
            }
            ModulesAndSystems modulesAndSystems = new ModulesAndSystems(application);
            List<Module> modulesListVariable = modulesAndSystems.getModules();
            for (Module module : modulesListVariable) {
                modulesPidsCount.put(module.getAcronym(), Common.getModuleSignals(module, application).size());
            }
        }
        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof DataLoggerHmiApplication) {
            final DataLoggerHmiApplication dataLoggerHmiApplication =
                                                                 (DataLoggerHmiApplication) hmiApplication;
            // Copies are sorted so the wrapped argument lists keep their order; modules sort by
            // acronym via RuntimeModuleAcronymComparator and systems by their natural order.
            ArrayList<Module> sortedModulesList = new ArrayList<Module>(modulesListWrapper);
            Collections.sort(sortedModulesList, new RuntimeModuleAcronymComparator());

            ArrayList<com.melbevan.otx.services.vehicle.model.System> sortedSystemsList =
                             new ArrayList<com.melbevan.otx.services.vehicle.model.System>(systemsListWrapper);
            Collections.sort(sortedSystemsList);

            dataLoggerHmiApplication.setDataLoggerModules(sortedModulesList);
            dataLoggerHmiApplication.setDataLoggerSystems(sortedSystemsList);
            // Flags data issues per module from its acronym and its node address as a decimal
            // string, e.g. 2016 becomes "2016".
            for (Module module : sortedModulesList) {
                if (module != null) {
                    boolean dataIssue = Common.checkIfDataIssue(module.getAcronym(),
                            Integer.toString(module.getNodeAddress()), getHmiApplication()
                                    .getFdtApplicationBootstrap().getApplication());
                    module.setDataIssue(dataIssue);
                }
            }
            // Built once and reused, as the CFR DTC tab may share the same instance.
            if (systemSelectdataloggerBrowserFunctions == null) {
                systemSelectdataloggerBrowserFunctions = new DataLoggerBrowserFunctions(
                        getHmiApplication().getHmiApplicationManager(), dataLoggerHmiApplication);
            }
            // Adds a new system-select tab on each call and wraps it, replacing the previous
            // wrapper reference.
            WebApplicationTabPaneView systemSelectTabPane = addWebApplicationTabView("DL_SYSTEM_SELECT_TAB",
                    Translator.getMessage("datalogger.systemselect"), null);

            systemSelectTabView = new SystemSelectWebApplicationTabView(systemSelectTabPane);
            systemSelectTabView.getView().registerCustomBrowserFunctions(
                    systemSelectdataloggerBrowserFunctions);

            systemSelectTabView.getView().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    systemSelectTabView.getView().deregisterCustomBrowserFunction(
                            systemSelectdataloggerBrowserFunctions);

                }
            });

            // A fresh toolbox function set is registered on the pane for each tab and deregistered
            // when that pane is disposed.
            final ToolboxBrowserFunctions toolboxBrowserFunctions = new ToolboxBrowserFunctions();
            systemSelectTabPane.registerCustomBrowserFunctions(toolboxBrowserFunctions);
            systemSelectTabPane.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    systemSelectTabView.getView().deregisterCustomBrowserFunction(toolboxBrowserFunctions);

                }
            });
            // Exit closes every open screen; confirmation runs the cleanup and publishing steps
            // below in order.
            systemSelectTabView.addSystemSelectListener(new SystemSelectScreenListener() {

                @Override
                public void selectionExit(final HmiToolsEvent e) {

                    closeAllScreens();
                }

                @Override
                public void selectionConfirmed(final HmiToolsEvent e) {

                    // Order matters: the previous module selection is read from the
                    // parameter-select screen before that screen's tab is closed, then the info
                    // tab is closed and the outputs are written.
                    closeExistingLiveDisplayScreen(false);
                    populateLastSelectedModulesList();
                    closeExistingParamSelectScreens();
                    closeExistingInformationScreen();

                    setParamterValue(e, systemsListWrapper, dataLoggerHmiApplication, modulesListWrapper,
                        selectedSystemGroupsOutVariable, selectedModuleGroupsOutVariable);

                    // Publishes the configuration from the last module retrieval after the
                    // outputs, using the map as it stands at confirmation time.
                    updateRetrievedConfigFromModuleSelectMapWrapper(retrievedConfigFromModuleSelect);
                }
            });

            // The browser functions report a data-logger title only outside CFR mode.
            systemSelectdataloggerBrowserFunctions.setIsDataLoggerTitleFunction(!isCFRMode);

            Integer toolboxSelectedModuleNodeAddress = null;

            // Check if the module are selected from the self test screen
            // If selected ,open the datalogger url with corresponding js function.
            if (!nodeAddress.isEmpty()) {
                // A node address from self test is parsed as hexadecimal, e.g. "7E0" gives 2016,
                // and cleared so a later opening does not preselect the same module.
                toolboxSelectedModuleNodeAddress = Integer.parseInt(nodeAddress, 16);
                nodeAddress = "";
            } else {
                // If etis is not launched check for the selected toolbox Node Address.
                if (!hmiApplication.isLaunchedFromEtis()) {
                    // Without a self-test address, and only when not launched from Etis, the
                    // module selected in the toolbox is queried; it may be null.
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    toolboxSelectedModuleNodeAddress = commandInvoker
                            .invoke(new GetSelectedModuleToolboxQuery());

                    if (!isCFRMode) {
                        LOG.info("Toolbox Selected Module Node Address is: {} ", toolboxSelectedModuleNodeAddress);
                        AuthorLogUtil.createAuthorLogInfo(
                                getHmiApplication().getBundleApplication(),
                                "Datalogger: Toolbox Selected Module Node Address is: " + toolboxSelectedModuleNodeAddress);
                    }
                }
            }
            // A null address opens the plain page.
            openDataloggerUrl(toolboxSelectedModuleNodeAddress);
        }
        return true;
    }

    /**
     * Sets the paramter value.
     *
     * @param e the new paramter value
     * @param systemsListWrapper the systems list wrapper
     * @param dataLoggerHmiApplication the data logger hmi application
     * @param modulesListWrapper the modules list wrapper
     * @param selectedSystemGroupsOutVariable the selected system groups out variable
     * @param selectedModuleGroupsOutVariable the selected module groups out variable
     */
    private void setParamterValue(HmiToolsEvent e, final ListWrapper<com.melbevan.otx.services.vehicle.model.System>
    systemsListWrapper, final DataLoggerHmiApplication dataLoggerHmiApplication,
    final ListWrapper<Module> modulesListWrapper,
    final GuardedValue<?> selectedSystemGroupsOutVariable, final GuardedValue<?> selectedModuleGroupsOutVariable) {
        // Converts the confirmation event into the output variables; with a null event it reuses
        // the previous selectedMenuItemsData.
        systemSelectdataloggerBrowserFunctions.clearSearchPidList(false);
        ListWrapper<ModuleGroup> moduleGroupList = new ListWrapper<ModuleGroup>();
        if (e != null) {
            selectedMenuItemsData = e.getSelectedMenuItemsData();
            // Previous modules are compared outside fast track, and in fast track only while the
            // parameter-select tab is being rebuilt.
            if (!isFastTrack() || initializingParameterSelectTabView) {
                compareLastSelectedModules();
            }
            LOG.trace("Datalogger : Selected Menu : {}", selectedMenuItemsData);
        }
        // Each pass overwrites the flag, so only the last selected item decides; an empty list
        // leaves the previous value.
        for (final DataLoggerSelection menuItemData :selectedMenuItemsData) {
            systemsTabSelected = "SYSTEM_TAB".equals(menuItemData.getTab());
        }

        // The same moduleGroupList instance passed here is what is later published as the
        // module-group output.
        ListWrapper<Module> lw = dataLoggerRdApplicationViewUtil
                .getModules(moduleGroupList, systemsListWrapper, dataLoggerHmiApplication,
                                     modulesListWrapper, systemsTabSelected, selectedMenuItemsData);

        selectedModulesOutVariable.setValue(lw);
        LOG.trace("systemsTabSelected:::::: {}", systemsTabSelected);

        // On the systems tab, the system-group output gets an empty list and the module groups
        // carry the selection.
        if (systemsTabSelected) {
            selectedSystemGroupsOutVariable.setValue(new ListWrapper<com.melbevan.otx.services.vehicle.model.System>());
            selectedModuleGroupsOutVariable.setValue(moduleGroupList);
        }
        // USE_VMM is read as a boolean system property; any value other than true counts as false.
        boolean isVCMMtabEnabled = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.USE_VMM));

        // Parameter select starts when modules were chosen or VCMM is enabled, e.g. an empty
        // module list with USE_VMM true still starts it, while an empty list with USE_VMM false
        // leaves the flag untouched.
        if (!lw.isEmpty() || (lw.isEmpty() && isVCMMtabEnabled)) {
            startParameterSelectVar.setValue(true);
        }
    }

    /**
     * Open datalogger url.
     *
     * @param toolboxSelectedModuleNodeAddress the toolbox selected module node address
     */
    private void openDataloggerUrl(Integer toolboxSelectedModuleNodeAddress) {
        // Builds the page URI: in data-logger mode a node address becomes a fragment, e.g. 2016
        // gives datalogger.html#!/2016, while CFR mode uses #!/remote for any address.
        StringBuilder appUri = new StringBuilder("apps/datalogger/datalogger.html");
        if ((toolboxSelectedModuleNodeAddress != null) && !isCFRMode) {
            appUri.append("#!/" + toolboxSelectedModuleNodeAddress.toString());
        } else if (toolboxSelectedModuleNodeAddress != null && isCFRMode) {
            LOG.info("Only 1 Module for preselect");
            appUri.append("#!/remote");
        }
        URI resultsTabUri = Installation.getLocalServerWebAppsUri(appUri.toString());
        systemSelectTabView.getView().setUri(resultsTabUri);
        systemSelectTabView.getView().layout(true);
        // The old toolbox listener is removed before a new one is bound to the current browser, so
        // toolbox events are not sent to a stale page.
        toolboxManager = ToolboxManagerSingleton.getInstance();
        if (toolboxManagerListener != null) {
            toolboxManager.removeToolboxManagerListener(toolboxManagerListener);
        }
        final Browser browser = systemSelectTabView.getView().getBrowser();
        toolboxManagerListener = new BrowserBasedToolboxManagerListener(browser);
        LOG.debug("*** BrowserURL *** {}", browser.getUrl());
        toolboxManager.addToolboxManagerListener(toolboxManagerListener);

        systemSelectTabView.getView().getBrowser().setFocus();
        // The self-test entry popup is shown once: the static flag is cleared first, so later
        // openings skip it.
        if ((pidListST != null) && bReceivePIDsFromST) {
            setReceivePIDsFromST(false);
            DataLoggerHelper.showEntryPopupforSTpids();
        }
    }

    /**
     * Gets the system select tab view.
     *
     * @return the system select tab view
     */
    public SystemSelectWebApplicationTabView getSystemSelectTabView() {

        return systemSelectTabView;
    }


    /**
     * Gets the parameter select screen.
     *
     * @return the parameter select screen
     */
    public ParameterRdSelectScreen getParameterSelectScreen() {

        return parameterSelectScreen;
    }


    /**
     * Show parameter select screen.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return true, if successful
     */
    private boolean showParameterSelectScreen(final Screen screen, Argument[] arguments) {
        // Builds a new parameter-select tab and ParameterRdSelectScreen from the arguments, wires
        // its events to the output variables and completes the tracked operations. Returns true in
        // every case.
        screens.add(screen);

        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication != null) {
            HmiApplicationManager appMan = hmiApplication.getHmiApplicationManager();
            if (appMan != null) {
                // Refresh the cached vehicle information
                appMan.updateVehicleInformation();
            }
        }

        // In fast track an existing tab is removed without moving the selection and rebuilt;
        // initializingParameterSelectTabView is true only while addTabView runs.
        if (isFastTrack()) {
            if (parameterSelectTabView != null && !parameterSelectTabView.isDisposed()) {
                TabItem tabItem = getTab(parameterSelectTabView);
                if (tabItem != null) {
                    tabBar.removeTab(tabItem, false);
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
            // Outside fast track a new tab is added without removing the previous one.
            parameterSelectTabView = addTabView("DL_PARAM_SELECT_TAB",
                Translator.getMessage("datalogger.parameterselect"), null);
        }

        // Layout must be set on the new tab before the screen is created inside it.
        createGridLayoutForParameterSelect();

        for (Argument argument : arguments) {
            LOG.trace("{}: {}", argument.getCategory(), argument.getValue().getValue());
        }

        // An IS_CFR_MODE argument with a Boolean value overrides the view's mode for this and
        // later steps.
        Argument arg = DataLoggerHelper.getArgument("IS_CFR_MODE", arguments);
        if ((arg != null) && (arg.getValue().getValue() instanceof Boolean)) {
            isCFRMode = (Boolean) arg.getValue().getValue();
        }
        final ListWrapper<MDLItem> validatedCommandsAndSignalsListWrapper
                                                                 = (ListWrapper<MDLItem>)
                                                                 DataLoggerHelper.getArgument("VALIDATED_COMMANDS_AND_SIGNALS",
                                                                                            arguments)
                                                                                 .getValue()
                                                                                 .getValue();

        // RETRIEVED_MODULE_SELECT_CONFIG is optional; each of the three outcomes is only logged,
        // and retrievedConfigMapWrapper may stay null.
        GuardedValue<?> retrievedConfigMapVariable = null;
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper = null;
        Argument retrievedConfigMapArgument = DataLoggerHelper.getArgument(
                "RETRIEVED_MODULE_SELECT_CONFIG", arguments);

        if (retrievedConfigMapArgument != null) {
            retrievedConfigMapVariable = retrievedConfigMapArgument.getValue();
        }

        if (retrievedConfigMapVariable != null) {
            retrievedConfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)
                                        retrievedConfigMapVariable.getValue();
            if (retrievedConfigMapWrapper != null && !retrievedConfigMapWrapper.isEmpty()) {
                LOG.error("Datalogger : Config from Module select is supplied!");
            } else {
                LOG.error("Datalogger : No config has been supplied to the parameter select screen!");
            }
        } else {
            LOG.error("Datalogger : No config map variable has been specified!");
        }

        // SELECTED_MODULE_GROUPS, SELECTED_COMMANDS_AND_SIGNALS, NOT_DATA_MODULES,
        // SHOW_LIVE_DISPLAY, SIGNAL_CONFIG_MAP and SEND_TO_CFR are dereferenced directly, so each
        // must be present.
        final List<ModuleGroup> selectedModuleGroupsWrapper = (List<ModuleGroup>)
                                                              DataLoggerHelper.getArgument("SELECTED_MODULE_GROUPS",
                                                                                     arguments)
                                                                              .getValue()
                                                                              .getValue();
        selectedCommandsAndSignalsVariable = DataLoggerHelper.getArgument("SELECTED_COMMANDS_AND_SIGNALS",
                                                                      arguments)
                                                         .getValue();

        final List<Module> notDataModuleVariable = (List<Module>) DataLoggerHelper.getArgument("NOT_DATA_MODULES",
                                                                                       arguments).getValue().getValue();
        final GuardedValue<?> showLiveDisplayVar = DataLoggerHelper.getArgument("SHOW_LIVE_DISPLAY",
                                                                                      arguments)
                                                                         .getValue();
        signalConfigVar = DataLoggerHelper.getArgument("SIGNAL_CONFIG_MAP", arguments)
                .getValue();
        final GuardedValue<?> sendToCfrVar = DataLoggerHelper.getArgument("SEND_TO_CFR", arguments).getValue();
        // CAPTURE_DURATION is used only when its value is a CFRCaptureSettings; otherwise the
        // earlier values stay.
        Argument captureDurationArgument = DataLoggerHelper.getArgument("CAPTURE_DURATION", arguments);
        if ((captureDurationArgument != null) && (captureDurationArgument.getValue().getValue() instanceof CFRCaptureSettings)) {
            captureDurationData = captureDurationArgument.getValue();
            captureDurationVar = captureDurationData.getValue();
        }
        // When CommsServicesReadPCM.isVw() is true, the validated items are passed to
        // VwIOHelper.storeDataOfIOtype first.
        if (CommsServicesReadPCM.isVw()) {
            VwIOHelper.storeDataOfIOtype(validatedCommandsAndSignalsListWrapper);
        }
        // matchedModulesList lets the previous choices for modules still selected appear on the
        // new screen.
        parameterSelectScreen = new ParameterRdSelectScreen(parameterSelectTabView, isCFRMode,
                                                            validatedCommandsAndSignalsListWrapper,
                                                            systemsTabSelected, notDataModuleVariable,
                                                            selectedModuleGroupsWrapper, retrievedConfigMapWrapper,
                                                            matchedModulesList, false);

        parameterSelectScreen.setLayoutData(newGridData());

        parameterSelectScreen.addParameterSelectScreenListener(new ParameterRdSelectScreenListener() {
            @Override
            public void parameterSelectionChanged(ParameterRdSelectScreenEvent e) {
                // A selection change clears the probe-disconnected state, closes any live display
                // without moving the tab selection and republishes the selected items.
                final TabBar bar = tabBar;
                bar.setProbeDisconnected(false);
                closeExistingLiveDisplayScreen(false);

                LOG.debug("Datalogger : Parameter selection Changed, updating variable selectedSignalsVariable...");
                updateSelectedSignalsVariable(e.getHmiSignals());
            }

            @Override
            public void parameterSelectionConfirmed(ParameterRdSelectScreenEvent e) {
                handleParameterSelectionConfirmed(e, showLiveDisplayVar,
                         sendToCfrVar);
            }

            @Override
            public void parameterSelectionSendToCfr(ParameterRdSelectScreenEvent e) {
                // Sending to CFR needs the info popup to be confirmed; then the signals go to the
                // SendDataToCfrSingleton, the current application is stopped and the CFR
                // application started.
                if (DataLoggerHelper.showInfoPopUp()) {
                    SendDataToCfrSingleton.getInstance().setInvokeFromDL(true);
                    SendDataToCfrSingleton.getInstance().setSelectedSignals(e.getHmiSignals());
                    getHmiApplication().getFdtApplicationBootstrap().getApplication().stopAll();
                    SendDataToCfrSingleton.getInstance().startCFRApp();
                } else {
                    LOG.info("Stay in Datalogger RD");
                }
            }

            // Going back needs no action here.
            @Override public void goBack(ParameterRdSelectScreenEvent e) {
            }
        });

        // In fast track with no live display active, the current selection is reported as changed
        // and confirmed, so the flow moves straight on to the live display.
        if (isFastTrack() && !isLiveDisplayActive()) {
            parameterSelectScreen.notifyParameterSelectionChanged(parameterSelectScreen
                    .getSelectedHmiSignals());
            parameterSelectScreen.notifyParameterSelectionConfirmed(parameterSelectScreen
                    .getSelectedHmiSignals());
        }

        parameterSelectTabView.layout(true);
        entrytoLiveDisplay = false;
        // The outputs are published for the initial selection even when no event has fired.
        updateSelectedSignalsVariable(parameterSelectScreen.getSelectedHmiSignals());
        // Check the probes when measurement signals are selected
        parameterSelectScreen.checkProbesIfMeasurementSignalsSelected();
        // Joins the selected module acronyms with commas, e.g. PCM then ABS gives "PCM,ABS", to
        // name the tracked operation.
        StringBuilder selectedModules = new StringBuilder();
        for (DataLoggerSelection selectedMenuItem : selectedMenuItemsData) {
            if (selectedModules.length() != 0) {

                selectedModules = selectedModules.append(",");
            }
            selectedModules = selectedModules.append(selectedMenuItem.getModuleAcronym());
        }

        // Completes operations tracked under DataLoggerContinueFunction's name, keyed by the
        // selected-module label and DL-Perf-ParamSelect.
        OperationManager.retrieveTrackedOperation(DataLoggerContinueFunction.class.getName(),
                "Selected modules:" + selectedModules).succeed();

        OperationManager.retrieveTrackedOperation(DataLoggerContinueFunction.class.getName(), "DL-Perf-ParamSelect")
                .succeed();
        //Broadcasting the button visibility.

        if (!isCFRMode) {
            // Only data-logger mode broadcasts the button visibility to the system-select page.
            getSystemSelectTabView().broadcastButtonVisiblity(systemSelectTabView);
        }

        return true;
    }

    /**
     * Starts a tracked live-display timing operation, then either hands the selection to the CFR
     * remote path or asks for a live display.
     */
    private void handleParameterSelectionConfirmed(ParameterRdSelectScreenEvent e, GuardedValue<?> showLiveDisplayVar,
                                                   GuardedValue<?> sendToCfrVar) {
        Operation opLiveDsply = OperationManager.getOperation(DataLoggerRdApplicationView.class
                .getName(), "DL-Perf-LiveDisplay", null,
                PropertyManager.getIntProperty(DL_OPERATION_TIMEOUT,
                        -1));
        opLiveDsply.start();
        OperationManager.startTracking(opLiveDsply);
        AuthorLogUtil
                .createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                        "Datalogger/CFR : Parameter selection confirmed...");
        if (e.getHmiSignals().isEmpty()) {
            LOG.info("Datalogger/CFR Hmi Signals Empty RD ");
        }

        // CFR mode rejects oversized selections, e.g. with a limit of 150, selecting 151 signals
        // shows a popup and returns without sending anything.
        if (isCFRMode) {
            // Handling the CFR remote use case from here
            AuthorLogUtil.createAuthorLogInfo(
                getHmiApplication().getBundleApplication(),
                "CFR Setup : Parameter selection confirmed...");
            List<HmiSignal> selectedSignals = e.getHmiSignals();

            //Show an error when more than the maximum number of PIDs is selected.
            if (selectedSignals.size() > cfrMaxPids) {
                String[] msg = {String.format(Translator.getMessage("cfr.max.pids"), cfrMaxPids,
                    selectedSignals.size())};
                SimplePopup popup = new SimplePopup(Translator.getMessage("cfr.max.pids.title"), msg, "fdt.ok", true);
                popup.doModal();
                return;
            }

            // The CFR path passes capture duration, configMap, both output variables, the screen
            // and signalConfigVar to DataLoggerHelper.
            DataLoggerHelper.doCFRParamSelectRemote(selectedSignals,
                captureDurationData, configMap, sendToCfrVar,
                showLiveDisplayVar, parameterSelectScreen, signalConfigVar);
        } else {
            // Data-logger mode reuses an existing live-display tab by selecting it, unless the
            // playback tab is the current tab.
            boolean creatView = true;

            if (liveDisplayTabView != null) {
                if (tabSelectionListener != null && !DL_PLAYBACK_TAB
                        .equals(tabSelectionListener
                                .getSelectedTabId())) {
                    TabItem systemSelectTabItem = getTab(liveDisplayTabView);
                    if (systemSelectTabItem != null) {
                        tabBar.setSelection(systemSelectTabItem);
                        creatView = false;
                    }
                }
            }
            if (creatView) {
                LOG.trace("Datalogger RD : HMI Updating variable showLiveDisplayVar");
                // Setting SHOW_LIVE_DISPLAY to true requests the live display; the lock-free
                // status of the baton listener with the fixed id is then set and configMap is
                // published.
                showLiveDisplayVar.setValue(true);

                //Turn on the lock free status
                ToolApplicationBatonListener applicationBatonListener
                    = ToolApplicationBatonListener.getInstance(
                        "G1823197");
                applicationBatonListener.setLockFreeStatus(true);
                    updateSignalConfigVar(configMap);
            }
        }
    }

    /**
     * Gets the live display screen.
     *
     * @return the live display screen
     */
    public LiveDisplayScreenRD getLiveDisplayScreen() {

        return liveDisplayScreen;
    }


    /**
     * Show live display page.
     *
     * @param screen the screen
     * @param arguments the arguments
     * @return true, if successful
     */
    private boolean showLiveDisplayPage(Screen screen, Argument[] arguments) {
        // Builds the live-display tab and screen from SIGNALS, CONFIGMAP and CONVERTERS, then
        // starts it. Missing or empty inputs are only logged, and the screen is still created.
        Operation opScreenCreation = createOperation("Widget creation", "DL-Perf-LiveDisplay");
        opScreenCreation.start();
        OperationManager.startTracking(opScreenCreation);

        // Recorded so closeSceen can find the live display by name.
        screens.add(screen);
        createLiveDisplayTabView();

        DataLoggerRdApplicationViewUtil.dumpArguments(arguments);

        // SIGNALS
        ListWrapper<MultiSignal> signalsListWrapper = getSignalsListWrapper(arguments);

        // CONFIGMAP
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = getConfigMapWrapper(arguments);

        // CONVERTERS
        ListWrapper<Converter<?>> convertersListWrapper = getConvertersListWrapper(arguments);

        // ERROR CHECK
        if ((signalsListWrapper == null) || signalsListWrapper.isEmpty()) {
            LOG.error("Datalogger : No signals have been supplied to the live display screen!");
        }

        // With no config supplied, the configuration from the last module retrieval is wrapped and
        // used instead, when it is not empty.
        if ((configMapWrapper == null) || configMapWrapper.isEmpty()) {
            if (!getRetrievedConfigFromModuleSelect().isEmpty()) {
                configMapWrapper = new MapWrapper<SignalId,
                        SignalLiveDisplayConfiguration>(getRetrievedConfigFromModuleSelect());
            } else {
                LOG.error("Datalogger : No config has been supplied to the live display screen!");
            }
        }

        if ((convertersListWrapper == null) || convertersListWrapper.isEmpty()) {
            LOG.error("Datalogger : No converters have been supplied to the live display screen!");
        }

        liveDisplayScreen = createLiveDisplayScreen(signalsListWrapper, configMapWrapper, convertersListWrapper);
        liveDisplayScreen.setLayoutData(newGridData());
        liveDisplayTabView.layout(true);
        // The listener gets this view, so live-display events come back here.
        liveDisplayScreen.addLiveDisplayListener(new DataLoggerViewLiveDisplayRdScreenListenerImpl(this));

        entrytoLiveDisplay = true;

        liveDisplayScreen.start();

        // Restores the playback tab when a unit change happened while it was selected.
        handlePlaybackTabSelection();

        // Offers to close the live display and return to parameter select when LiveDisplayHelper
        // reports a pending close.
        closeLiveDisplayandGotoParameterSelectScreen();
        return true;
    }

    /**
     * Acts only when a playback screen exists and the flag is set; the flag is cleared after the
     * reselection.
     */
    private void handlePlaybackTabSelection() {
        if (playbackScreen != null) {
            if (playbackTabSelected) {
                TabItem tabItem = getPlayBackTabItem();
                if (tabItem != null) {
                    tabBar.setSelection(tabItem);
                }
                playbackTabSelected = false;
            }
        }
    }

    /**
     * Every operation made here uses this class name and the dl.operation.timeout property, with
     * -1 as default.
     */
    private Operation createOperation(String operationName, String operationType) {
        return OperationManager.getOperation(
                DataLoggerRdApplicationView.class.getName(),
                operationName,
                operationType,
                PropertyManager.getIntProperty(DL_OPERATION_TIMEOUT, -1));
    }

    /**
     * Each call adds a new tab and replaces the inherited liveDisplayTabView reference; the layout
     * is a single column with no margins or spacing.
     */
    private void createLiveDisplayTabView() {
        liveDisplayTabView = addTabView("DL_LIVE_DISPLAY_TAB",
                Translator.getMessage("application.status.livedisplay"), null);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        liveDisplayTabView.setLayout(gridLayout);
        liveDisplayTabView.setLayoutData(newGridData());
    }

    /**
     * Same single-column, zero-margin grid as the other tabs, applied to the current
     * parameter-select tab.
     */
    private void createGridLayoutForParameterSelect() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        parameterSelectTabView.setLayout(gridLayout);
        parameterSelectTabView.setLayoutData(newGridData());
    }

    /**
     * The SIGNALS argument must be present; only a null variable yields null.
     */
    private ListWrapper<MultiSignal> getSignalsListWrapper(Argument[] arguments) {
        GuardedValue<?> signalsListVariable = DataLoggerHelper.getArgument("SIGNALS", arguments).getValue();
        return (signalsListVariable != null) ? (ListWrapper<MultiSignal>)
                signalsListVariable.getValue() : null;
    }

    /**
     * The CONFIGMAP argument must be present; a null variable yields null.
     */
    private MapWrapper<SignalId, SignalLiveDisplayConfiguration> getConfigMapWrapper(Argument[] arguments) {
        GuardedValue<?> configMapVariable =
                                          DataLoggerHelper.getArgument("CONFIGMAP", arguments).getValue();
        return (configMapVariable != null) ? (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)
                configMapVariable.getValue() : null;
    }

    /**
     * The CONVERTERS argument must be present; a null variable yields null.
     */
    private ListWrapper<Converter<?>> getConvertersListWrapper(Argument[] arguments) {
        GuardedValue<?> convertersListVariable = DataLoggerHelper.getArgument("CONVERTERS", arguments).getValue();
        return (convertersListVariable != null) ? (ListWrapper<Converter<?>>)
                convertersListVariable.getValue() : null;
    }

    private LiveDisplayScreenRD createLiveDisplayScreen(ListWrapper<MultiSignal> signalsListWrapper,
                                                        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper,
                                                        ListWrapper<Converter<?>> convertersListWrapper) {
        return new LiveDisplayScreenRD(getHmiApplication(), liveDisplayTabView, signalsListWrapper,
                configMapWrapper, convertersListWrapper, isCFRMode);
    }

    /**
     * Show playback page
     *
     * @param screen
     *            The screen to be shown
     * @param arguments
     *            Arguments passed to the screen
     * @return boolean
     */
    private boolean showPlaybackPage(Screen screen, Argument[] arguments) {
        // Builds the playback tab and screen, then sets the tab's recording count from live or
        // archived recordings.
        screens.add(screen);
        // The TOOL argument decides CFR or data-logger playback, independently of the view's own
        // mode.
        boolean isCFR = isCFRArgumentPresent(arguments);
        TabOptions options = getTabOptions();
        // The playback tab provider is installed before the tab is added and cleared at the end,
        // so only tabs added in between use it.
        setTabItemViewProvider(options, isCFR);
        playbackTabView = addPlaybackTabView(isCFR);
        setGridLayout(playbackTabView);

        DataLoggerRdApplicationViewUtil.logArguments(arguments);
        playbackScreen = createPlaybackScreen(playbackTabView, isCFR);
        playbackScreen.create();
        setPlaybackScreenLayout(playbackScreen);

        ToolType recordingType = isCFR ? ToolType.CFR : ToolType.DL;
        // Example: with 3 live data-logger recordings the tab shows 3; with none, the archive
        // count is used and the tab is treated as an archive tab.
        int recordingFilesCount = getRecordingFilesCount(recordingType);
        boolean isArchivePlaybackTab = handleRecordingFilesCount(recordingType, recordingFilesCount);
        // The playback tab item is dereferenced right away, so the tab added above must be a
        // PlaybackTabItem.
        PlaybackTabItem plTabItem = getPlayBackTabItem();
        updatePlayBackTabItem(plTabItem, recordingFilesCount, isArchivePlaybackTab);
        // In the hamburger-menu case the count is replaced by the size of the archive data set.
        if (PlaybackFileManagerEvent.isHamburgerMenu()) {
            updateRecordingCount(plTabItem);
        }
        // The progress bar and timer are updated with false once the count has been set.
        plTabItem.updateProgressBarNTimer(false);
        options.setTabItemViewProvider(null);
        return true;

    }

    /**
     * True only when TOOL is present and its value equals CFR exactly.
     */
    private boolean isCFRArgumentPresent(Argument[] arguments) {
        Argument argumentValue = DataLoggerHelper.getArgument("TOOL", arguments);
        return argumentValue != null && argumentValue.getValue() != null
                && "CFR".equals(argumentValue.getValue().getValue());
    }

    private void setTabItemViewProvider(TabOptions options, boolean isCFR) {
        options.setTabItemViewProvider(new PlayBackTabProvider(isCFR));
    }

    /**
     * Tab id CFR_PLAYBACK_TAB or DL_PLAYBACK_TAB; the fourth argument to addTabView is false.
     */
    private Composite addPlaybackTabView(boolean isCFR) {

        String tabViewName = (isCFR) ? "CFR_PLAYBACK_TAB" : DL_PLAYBACK_TAB;
        return addTabView(tabViewName, Translator.getMessage("datalogger.playback"), null, false);
    }

    private void setGridLayout(Composite playbackTabView) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        playbackTabView.setLayout(gridLayout);
        playbackTabView.setLayoutData(newGridData());
    }

    /**
     * Passes whether an archive recording is selected, read from PlaybackFileManagerEvent.
     */
    private DlPlaybackScreenImpl createPlaybackScreen(Composite playbackTabView, boolean isCFR) {

        return new DlPlaybackScreenImpl(playbackTabView, getHmiApplication(), isCFR,
                PlaybackFileManagerEvent.isArchiveRecording(), false);
    }

    private void setPlaybackScreenLayout(DlPlaybackScreenImpl playbackScreen) {
        playbackScreen.setLayoutData(newGridData());
        playbackTabView.layout(true);
    }

    /**
     * Counts live recordings; if there are none, uses the cached archive set, or the archive files
     * on disk when no set is cached, e.g. 0 live and a cached set of 4 gives 4.
     */
    private int getRecordingFilesCount(ToolType recordingType) {
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFile = RecordingUtils
                .getAvailableRecordingData(recordingType, false);
        int recordingFilesCount = recordingMetaVehicleFile.size();

        if (recordingMetaVehicleFile.isEmpty()) {
            recordingFilesCount = (PlaybackFileManagerEvent.getRecordingDataSetArch() == null)
                    ? RecordingUtils.getArchiveRecordingFiles(recordingType).size()
                    : PlaybackFileManagerEvent.getRecordingDataSetArch().size();
        }
        return recordingFilesCount;
    }

    /**
     * A count of 0 marks the tab as archive. The tab is enabled when there are recordings and it
     * is not exclusive, and checkDeletedRecordingData may still enable it.
     */
    private boolean handleRecordingFilesCount(ToolType recordingType, int recordingFilesCount) {
        boolean isArchivePlaybackTab = false;
        if (recordingFilesCount == 0) {
            isArchivePlaybackTab = true;
        }
        updatePlaybackTabStatus(recordingFilesCount != 0 && !isExclusiveTab);
        checkDeletedRecordingData(recordingType);
        return isArchivePlaybackTab;
    }

    /**
     * Archive tabs get no count from here; in the hamburger-menu case the count is replaced by the
     * archive set size and the tab redrawn.
     */
    private void updatePlayBackTabItem(PlaybackTabItem plTabItem, int recordingFilesCount,
            boolean isArchivePlaybackTab) {
        if (!isArchivePlaybackTab) {
            plTabItem.setRecordingCount(recordingFilesCount);
        }
        if (PlaybackFileManagerEvent.isHamburgerMenu()) {
            plTabItem.setRecordingCount(PlaybackFileManagerEvent.getRecordingDataSetArch().size());
            plTabItem.redraw();
        }
    }

    /**
     * Sets the count from the archive data set size and redraws the tab.
     */
    private void updateRecordingCount(PlaybackTabItem plTabItem) {
        plTabItem.setRecordingCount(PlaybackFileManagerEvent.getRecordingDataSetArch().size());
        plTabItem.redraw();
    }

    /**
     * This method verify if there are deleted recording data.
     *
     * @param recordingType
     */
    private void checkDeletedRecordingData(ToolType recordingType) {
        // Without a current vehicle the playback tab is enabled outright.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        if (vehicleData == null) {
            updatePlaybackTabStatus(true);
        } else {
            // Recording files are matched by a VIN prefix in the recording and archive directories
            // before their extensions are checked.
            String vin = vehicleData.getVehicle().getVin().getVin();
            File recordingDirectory = CommandUtil.invokeCommand(new
                                            GetRecordingWorkingDirectory());
            File archiveRecordingDirectory = CommandUtil.invokeCommand(new
                                                    GetRecordingArchiveWorkingDirectory());

            // verify if there are deleted recording data
            if (!FileUtils.listFiles(recordingDirectory, new WildcardFileFilter(vin + "*"), null).isEmpty()
                    || (archiveRecordingDirectory.isDirectory()
                            && !FileUtils.listFiles(archiveRecordingDirectory,
                                    new WildcardFileFilter(vin + "*"), null).isEmpty())) {
                // enable playback tab if there are *.drec_ files, or both *.arc_ and *.d*_ files in the archive
                if ((!FileUtils.listFiles(recordingDirectory, new
                                                  WildcardFileFilter("*.drec_"), null).isEmpty()
                             || (archiveRecordingDirectory.isDirectory()
                             && !FileUtils.listFiles(archiveRecordingDirectory,
                                                         new WildcardFileFilter("*.arc_"), null).isEmpty()
                             && !FileUtils.listFiles(archiveRecordingDirectory,
                                                         new WildcardFileFilter("*.d*_"), null).isEmpty()))
                                && recordingType.equals(ToolType.DL)) {
                    // Data-logger playback is enabled by .drec_ files, or by both .arc_ and .d*_
                    // files in an existing archive directory.
                    updatePlaybackTabStatus(true);
                }
                // enable playback tab if there are *.crec_ files or *.c*_ files in the archive
                else if ((!FileUtils.listFiles(recordingDirectory, new
                                                   WildcardFileFilter("*.crec_"), null).isEmpty()
                              || (archiveRecordingDirectory.isDirectory()
                              && !FileUtils.listFiles(archiveRecordingDirectory,
                                                          new WildcardFileFilter("*.c*_"), null).isEmpty()))
                                    && recordingType.equals(ToolType.CFR)) {
                    LOG.trace("There are deleted CFR recodings or CFR archives !");
                    // CFR playback is enabled by .crec_ files, or by .c*_ files in an existing
                    // archive directory.
                    updatePlaybackTabStatus(true);
                }
            }
        }
    }

    /**
     * Shows the CFR DTC screen when record is clicked
     */
    public void showCfrDtcScreen() {
        // Runs only when CFR recordings exist or the one-shot override is set; the override is
        // reset at once, so it covers a single display.
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFile = RecordingUtils
                .getAvailableRecordingData(ToolType.CFR, false);

        if (!recordingMetaVehicleFile.isEmpty() || showCFRDtcScreen) {
            showCfrDtcScreen(false);
            String strFile = "";
            String recFileName = "";

            // gets the Selected playback Data
            if (getPlayBackScreen() != null) {
                // The DTC file is named after the playing recording with .cjson replaced by .cdtc,
                // e.g. run1.cjson gives run1.cdtc.
                strFile = getPlayBackScreen().getCurrentlyPlayingRecordName();
                strFile = strFile.replace(".cjson", ".cdtc");
            }

            // The tab is left untouched when the playing recording's DTC file is the one already
            // shown.
            if ((!strFile.isEmpty()) && strFile.equalsIgnoreCase(strDTCFileName)) {
                return;
            }

            // creates the DTC screen if not created or else reloads the URL with
            // different recordings
            HmiApplication hmiApplication = getHmiApplication();
            // The HMI application is cast to DataLoggerHmiApplication, so this view must run under
            // that type.
            DataLoggerHmiApplication dlHmiApplication = (DataLoggerHmiApplication) hmiApplication;
            boolean bTabViewCreated = false;
            // Built once; it registers the shared browser functions, creating them if the
            // system-select tab has not done so.
            if (cfrDtcTabView == null) {
                bTabViewCreated = true;
                // create and set url and layout to the CFR results tab view
                cfrDtcTabView = addWebApplicationTabView("CFR_DTC_TAB", Translator.getMessage("otx.dtc"),
                        null, false);

                if (systemSelectdataloggerBrowserFunctions == null) {
                    systemSelectdataloggerBrowserFunctions = new DataLoggerBrowserFunctions(getHmiApplication()
                            .getHmiApplicationManager(), dlHmiApplication);
                }
                cfrDtcTabView.registerCustomBrowserFunctions(systemSelectdataloggerBrowserFunctions);
                cfrDtcTabView.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        cfrDtcTabView.deregisterCustomBrowserFunction(systemSelectdataloggerBrowserFunctions);
                    }
                });
            }
            setGridLayout();

            // The recording file name is derived only when a recording is playing.
            if (!strFile.isEmpty()) {
                recFileName = DataLoggerHelper.createRecordingFileName(strFile);
            }

            // if currently playing recording is not the same as the last viewed one then parse
            // the new DTC data and set it.
            if (strFile.isEmpty() || !strFile.equalsIgnoreCase(strDTCFileName)) {
                // Reaching here means the name is empty or differs from the last one, so the DTC
                // data is parsed again and the cached name updated.
                strDTCFileName = strFile;

                SelfTestResultsData testResultsData = SelfTestSessionResults.getInstance()
                        .parseResultsData(DataLoggerHelper.getCurrentRecordDTCData(strDTCFileName));

                dlHmiApplication.setResultsData(testResultsData);
                testResultsData.setRecFileName(recFileName);
            }
            // The tab was just created when bTabViewCreated is true, which affects where focus
            // goes.
            setTabViewFocus(bTabViewCreated);
        }
    }

    /**
     * Reloads the CFR test page on every call. A newly created tab hands focus to playback when an
     * auto-populate VIN, CFR upload playback or the focus flag applies; otherwise the DTC browser
     * gets focus.
     */
    private void setTabViewFocus(boolean bTabViewCreated) {
        String resultsTabUri = "apps/cfr/cfr-test.html";

        cfrDtcTabView.setUri(Installation.getLocalServerWebAppsUri(resultsTabUri));

        cfrDtcTabView.layout(true);

        // In the case of auto populate, switch to the playback screen even if a
        // CFR result tab is clicked
        if (bTabViewCreated
                && (getRetrieveService().getAutoPopulateVin() != null || RecordingMetadataHelper.isCFRUploadPlayback()
                        || bPlaybackTabFocus)) {

            // Focus only on the playback tab
            TabItem playbackSelectTabItem = getPlayBackTabItem();
            if (playbackSelectTabItem != null) {
                tabBar.setSelection(playbackSelectTabItem);
            }
            tabBar.getParent().layout(true, true);
            playbackTabView.setFocus();
        } else {
            // set focus on view cfr tab
            cfrDtcTabView.getBrowser().setFocus();
        }
    }

    /**
     * Same single-column, zero-margin grid, applied to the CFR DTC tab.
     */
    private void setGridLayout() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        cfrDtcTabView.setLayout(gridLayout);
        cfrDtcTabView.setLayoutData(newGridData());
    }

    /**
     * Publishes a new ListWrapper of the selected signals' MDL items;
     * selectedCommandsAndSignalsVariable must already be set by showParameterSelectScreen.
     */
    private void updateSelectedSignalsVariable(List<HmiSignal> selectedHmiSignals) {
        LOG.trace("Datalogger : updating variable selectedSignalsVariable...");
        ListWrapper<MDLItem> lw = new ListWrapper<MDLItem>();
        for (HmiSignal hmiSignal : selectedHmiSignals) {
            lw.add(hmiSignal.getMDLItem());
        }
        selectedCommandsAndSignalsVariable.setValue(lw);
    }

    /**
     * Copies configMap entry by entry into a new MapWrapper, so later edits to configMap do not
     * change the published value.
     */
    private void updateSignalConfigVar(Map<SignalId, SignalLiveDisplayConfiguration> configMap) {
        LOG.trace("Datalogger : updating variable signalConfigVar...");
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper =
                new MapWrapper<SignalId, SignalLiveDisplayConfiguration>();
        for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : configMap
                .entrySet()) {
            configMapWrapper.put(entry.getKey(), entry.getValue());
        }
        signalConfigVar.setValue(configMapWrapper);
    }


    /**
     * Update retrieved config from module select map wrapper.
     *
     * @param retrievedConfigMap the retrieved config map
     */
    private void updateRetrievedConfigFromModuleSelectMapWrapper(
        final Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMap) {
        // Copies the given map into a new MapWrapper and writes it to
        // retrievedModuleSelectConfigVar, which comes from the optional argument read in
        // showSystemSelectScreen.
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapWrapper = new MapWrapper<SignalId,
                SignalLiveDisplayConfiguration>();
        for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : retrievedConfigMap.entrySet()) {
            retrievedConfigMapWrapper.put(entry.getKey(), entry.getValue());
        }
        retrievedModuleSelectConfigVar.setValue(retrievedConfigMapWrapper);
    }


    /**
     * Gets the capture settings.
     *
     * @return the capture settings
     */
    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    /**
     * Check for the existence of Plaback screen.
     *
     * @return true, if is playback present
     */
    private boolean isPlaybackPresent() {
        // The playback screen and tab must both exist and be undisposed.
        boolean playPresent = false;
        if ((playbackScreen != null) && (playbackTabView != null)
                && (!playbackScreen.isDisposed() && !playbackTabView.isDisposed())) {
            playPresent = true;
        }
        return playPresent;
    }

    /**
     * Close existing live display screen.
     */
    public void closeExistingLiveDisplayScreen() {
        // Public variant that lets the tab bar move its selection when the tab is removed.
        closeExistingLiveDisplayScreen(true);
    }


    /**
     * Close existing live display screen.
     *
     * @param changeSelection the change selection
     */
    private void closeExistingLiveDisplayScreen(boolean changeSelection) {
        // Closes the live-display screen by name, then removes its tab, passing changeSelection on
        // to removeTab.
        closeSceen(DATA_LOGGER_RD_LIVE_DISPLAY);
        TabItem systemSelectTabItem = getTab(liveDisplayTabView);
        if (systemSelectTabItem != null) {
            tabBar.removeTab(systemSelectTabItem, changeSelection);
        }
    }

    /**
     * Close existing param select screens.
     */
    private void closeExistingParamSelectScreens() {
        // Acts only when the screen and tab both exist undisposed; the flag is set while the
        // screen is closed and the tab removed, then the first tab is selected.
        if (shouldCloseExistingScreens()) {
            isClosingExistingParameterSelectScreen = true;
            closeSceen(isCFRMode ? CFR_RD_PARAM_SELECT : DATA_LOGGER_RD_PARAM_SELECT);
            TabItem tabItem = getTab(parameterSelectTabView);
            if (tabItem != null) {
                tabBar.removeTab(tabItem);
            }
            isClosingExistingParameterSelectScreen = false;
            selectFirstTab();
        }
    }

    /**
     * Should close existing screens.
     *
     * @return true, if successful
     */
    private boolean shouldCloseExistingScreens() {
        return (parameterSelectScreen != null) && (parameterSelectTabView != null)
                && (!parameterSelectScreen.isDisposed() && !parameterSelectTabView.isDisposed());
    }

    /**
     * Select first tab.
     */
    private void selectFirstTab() {
        // Selects the first tab in tab-bar order; with no tabs nothing is selected.
        Iterator<TabItem> iterator = tabBar.getTabItems().iterator();
        if (iterator.hasNext()) {
            TabItem tab = iterator.next();
            tabBar.setSelection(tab);
        }
    }

    /**
     * Close existing system select screens.
     */
    private void closeExistingSystemSelectScreens() {
        // The screen name depends on the mode, while the tab is found by its DL_SYSTEM_SELECT_TAB
        // id.
        closeSceen((isCFRMode ? CFR_RD_SYSTEM_SELECT : DATA_LOGGER_RD_SYSTEM_SELECT));
        TabItem foundTabItem = findSystemSelectTab();
        if (foundTabItem != null) {
            tabBar.removeTab(foundTabItem);
        }
    }

    /**
     * Close existing information screen.
     */
    private void closeExistingInformationScreen() {
        // The info tab reference is nulled in every case, so the next showInformationScreen builds
        // a new tab.
        isClosingExistingInformationScreen = true;
        TabItem infoTabItem = getTab(infoTabView);
        if (infoTabItem != null) {
            tabBar.removeTab(infoTabItem);
            isClosingExistingInformationScreen = false;
        }
        infoTabView = null;
    }

    /**
     * Close livedisplay andgoto parameter select screen.
     */
    private void closeLiveDisplayandGotoParameterSelectScreen() {
        // The confirmation popup appears only when LiveDisplayHelper reports a pending close;
        // declining keeps the live display.
        if (LiveDisplayHelper.isCloseLivedisplay()) {
            boolean confirmed = LiveDisplayHelper.showPopup();
            if (confirmed) {
                closeLiveDisplayAndClearParamSelect();
            }
        }
    }

    /**
     * Close live display and clear param select.
     *
     * @param isCFRMode the is cfr mode
     */
    public void closeLiveDisplayAndClearParamSelect(boolean isCFRMode) {
        // Acts on the data-logger singleton rather than necessarily this instance, and does
        // nothing when the argument is true.
        if (!isCFRMode) {
            DataLoggerRdApplicationView dlappView = DataLoggerRdApplicationView
                    .getSingleton(isCFRMode);
            dlappView.closeLiveDisplayAndClearParamSelect();
            dlappView.closeExistingParamSelectScreens();
        }
    }

    /**
     * Close live display and clear param select.
     */
    public void closeLiveDisplayAndClearParamSelect() {
        // Only when a live-display tab exists: the screen is stopped before its tab is removed and
        // it is disposed, its config and the signal selection are cleared, and parameter select is
        // selected.
        TabItem liveDisplayTab = getTab(liveDisplayTabView);
        if (liveDisplayTab != null) {
            liveDisplayScreen.stop();
            closeExistingLiveDisplayScreen();

            liveDisplayScreen.dispose();

            LiveDisplaySignalConfig.clearConfig(isCFRMode);
            parameterSelectScreen.clearSignalSelection();
            TabItem paramSelectTabItem = getTab(parameterSelectTabView);
            // The shared static flag is cleared so a later fast-track parameter select may confirm
            // automatically again.
            liveDisplayActive(false);
            if (paramSelectTabItem != null) {
                tabBar.setSelection(paramSelectTabItem);
            }
            boolean playbackTabSelectorNot = tabSelectionListener.getplaybackTabSelected();
            if (!isCFRMode && playbackTabSelectorNot) {
                TabItem playbackTabItem = getTab(playbackTabView);
                if (playbackTabItem != null) {
                    // The listener's playback execution flag is switched off only for this
                    // selection and switched back on afterwards.
                    tabSelectionListener.setplaybackExecution(false);
                    tabBar.setSelection(playbackTabItem);
                    tabSelectionListener.setplaybackExecution(true);
                }
            }
            // Nulled so isLiveDisplayPresent and getTab no longer see the removed tab.
            liveDisplayTabView = null;

            tabBar.getParent().layout(true, true);
        }
        // The selection is cleared again unless the current tab is system select; getSelectedTab
        // must not return null here.
        if ((parameterSelectScreen != null)
                && !(LiveDisplayHelper.getSelectedTab()
                        .equals("DL_SYSTEM_SELECT_TAB"))) {
            parameterSelectScreen.clearSignalSelection();
        }
    }

    /**
     * Close live display and update parameter screen.
     */
    public void closeLiveDisplayAndUpdateParameterScreen() {
        // The work is delegated to DataLoggerHelper with the current tab, screens and mode.
        TabItem liveDisplayTab = getTab(liveDisplayTabView);
        DataLoggerHelper.closeRdLiveDisplayAndUpdateParameterScreenHelper(isCFRMode, liveDisplayTab,
            liveDisplayScreen, parameterSelectScreen);
    }

    /**
     * Goto live display screen.
     */
    public void gotoLiveDisplayScreen() {
        // Falls back in order: live display if present, then parameter select, then system select;
        // with none of them the selection stays.
        TabItem tabToSwitchTo = null;
        if (isLiveDisplayPresent()) {
            tabToSwitchTo = getTab(liveDisplayTabView);
        }
        if (tabToSwitchTo == null) {
            tabToSwitchTo = getTab(parameterSelectTabView);
            if (tabToSwitchTo == null) {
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
    protected void gotoPlayBackScreen() {
        // Switches only when the playback screen and tab are present.
        TabItem tabToSwitchTo = null;
        if (isPlaybackPresent()) {
            tabToSwitchTo = getTab(playbackTabView);
        }

        if (tabToSwitchTo != null) {
            tabBar.setSelection(tabToSwitchTo);
        }
    }

    /**
     * Close info tab.
     */
    public void closeInfoTab() {
        // Disposes the tab item directly and relays out the parent.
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
        // Closes the live display first, then parameter select, then the info tab.
        closeExistingLiveDisplayScreen();
        closeExistingParamSelectScreens();
        closeExistingInformationScreen();
    }

    /**
     * Close sceen.
     *
     * @param targetScreenName the target screen name
     */
    private void closeSceen(String targetScreenName) {
        // Only the first screen with a matching name is closed.
        Screen targetScreen = null;
        // Locate the previous screen if existing
        for (Screen screen : screens) {
            String screenName = screen.getName();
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
     * Close screens.
     */
    private void closeScreens() {
        // Iterates over a copy because closeScreen removes each screen from screens while the loop
        // runs.
        List<Screen> openScreens = new ArrayList<>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }


    /**
     * Close screen.
     *
     * @param targetScreen the target screen
     */
    private void closeScreen(Screen targetScreen) {
        // A failed CloseScreen is logged, and the screen is still removed from the list.
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Datalogger : Could not invoke CloseScreen command.", e);
        }
        screens.remove(targetScreen);
    }


    /**
     * Close all screens.
     */
    public void closeAllScreens() {
        closeExistingLiveDisplayScreen();
        closeScreens();
    }


    /**
     * Theme changed.
     *
     * @param e the ThemeEngineEvent
     */
    @Override
    public void themeChanged(ThemeEngineEvent e) {
        // Relays out the whole tree after the superclass has applied the theme.
        super.themeChanged(e);
        layout(true, true);
    }


    /**
     * Adds the recording to group.
     *
     * @param recordingData the recording data
     */
    public void addRecordingToGroup(final RecordingMetaVehicleFile recordingData) {
        // Runs on the UI thread and blocks until done; it is ignored while no playback screen
        // exists.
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
    public void closeLiveDisplay(Screen targetScreen) {
        // The live-display configuration is saved before the screen is closed; both happen on the
        // UI thread, and errors are logged.
        try {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    if (isLiveDisplayPresent()) {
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
     * Close system param select.
     */
    public void closeSystemParamSelect() {
        // Closes system select before parameter select on the UI thread; errors are logged.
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

    /**
     * Gets the tab view for playbackScrn.
     * @return playback tab view
     */
    public PlaybackTabItem getPlayBackTabItem() {
        // Returns the first PlaybackTabItem in tab order, or null when there is none.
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
     * Gets the playback screen.
     *
     * @return the playback screen
     */
    public DlPlaybackScreenImpl getPlayBackScreen() {
        return playbackScreen;
    }

    /**
     * Checks if is systems tab selected.
     *
     * @return true, if is systems tab selected
     */
    public boolean isSystemsTabSelected() {
        return systemsTabSelected;
    }


    /**
     * Update config map.
     *
     * @param signal the signal
     * @param signalLiveDisplayConfiguration the signal live display configuration
     */
    public void updateConfigMap(SignalId signal, SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {
        // Adding one signal setting drops the whole retrieved configuration, so the live display
        // no longer falls back to it.
        getRetrievedConfigFromModuleSelect().clear();
        configMap.put(signal, signalLiveDisplayConfiguration);
    }


    /**
     * Update config map.
     *
     * @param signalId the signal id
     */
    public void updateConfigMap(SignalId signalId) {
        // Removes every entry whose key equals signalId through the iterator; an unknown id
        // changes nothing.
        Iterator<Map.Entry<SignalId, SignalLiveDisplayConfiguration>> configMapIterator = configMap.entrySet()
                .iterator();
        while (configMapIterator.hasNext()) {
            Map.Entry<SignalId, SignalLiveDisplayConfiguration> configMapEntry = configMapIterator.next();
            if (configMapEntry.getKey().equals(signalId)) {
                configMapIterator.remove();
            }
        }
    }

    /**
     * Save LD configuration.
     */
    private void saveLDConfiguration() {
        // Saves only while the live-display screen and tab are present.
        if (isLiveDisplayPresent()) {
            liveDisplayScreen.saveLiveDisplayConfiguration();
        }
    }


    /*
    * (non-Javadoc)
    *
    * @see com.melbevan.fdt.hmi.core.units.command.UnitChangeListener#unitChangeNotification()
    */
    @Override
    public void unitChangeNotification() {
        // When the baton owner's process uid matches the fixed id, records whether the playback
        // tab is current so handlePlaybackTabSelection can restore it; for any other owner only
        // unitChangeEnabled is set.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null
                && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equals("G1823197")) {
            LOG.debug("PlaybackScreen Unit change notification received.");
            if ("DL_PLAYBACK_TAB".equals(tabSelectionListener.getSelectedTabId())) {
                unitChangeEnabled = false;
                playbackTabSelected = true;
            } else {
                playbackTabSelected = false;
            }
        } else {
            unitChangeEnabled = true;
        }
        LOG.debug("PlaybackScreen Unit change done.");
    }

    /**
     * Register command receivers.
     */
    private void registerCommandReceivers() {
        // VCMM reload and live-display reinitialisation receivers are registered only in
        // data-logger mode under remote diagnosis. The unit-change listener is registered in both
        // modes, and the refresh receiver once per instance.
        if (!isCFRMode) {
            if (RemoteDiagManager.isRemoteDiag()) {
                CommandUtil.registerReceiver(ReloadVCMMTabCommandReceiver.class, this);
                CommandUtil.registerReceiver(ReinitializeLiveDisplayScreenCommandReceiver.class, this);
            }
        }
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
        if (!registerReceiverCFR) {
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            commandInvoker.registerReceiver(RefreshPlaybackTabCommandReceiver.class,
                    new RefreshPlaybackTabCommandReceiver() {
                        @Override
                        public void refreshPlaybackTab() {
                            // The refresh receiver is an anonymous object that only forwards to
                            // the helper.
                            dataLoggerRdApplicationViewUtil.refreshPlaybackTabRecordCount();
                        }
                    });
            registerReceiverCFR = true;
        }
    }

    /**
     * Unregister command receivers.
     */
    private void unregisterCommandReceivers() {
        // In data-logger mode both receiver classes are deregistered, whether or not remote
        // diagnosis registered them.
        if (!isCFRMode) {
            CommandUtil.deregisterReceiver(ReloadVCMMTabCommandReceiver.class);
            CommandUtil.deregisterReceiver(ReinitializeLiveDisplayScreenCommandReceiver.class);
        }
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }


    /**
     * Registers the CloseDLLiveDisplayCommandReceiver.
     * It is deregistered when this view is disposed.
     */
    private void registerCloseDLLiveDisplayCommandReceiver() {
        // Skipped when no command invoker is available.
        LOG.debug("Register CloseDLLiveDisplayCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(CloseDLLiveDisplayCommandReceiver.class, this);
        }
    }


    /**
     * Unregister close DL live display command receiver.
     */
    private void unregisterCloseDLLiveDisplayCommandReceiver() {
        // Mirrors registration and is likewise skipped without a command invoker.
        LOG.debug("UnRegister CloseDLLiveDisplayCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(CloseDLLiveDisplayCommandReceiver.class);
        }
    }


    /**
     * Adds the module retrieval listener.
     *
     * @param listener the listener
     */
    private void addModuleRetrievalListener(ModulesRetrievalListener listener) {
        listeners.add(listener);
    }


    /**
     * Retrieve modules.
     */
    public void retrieveModules() {
        // Configs are read on the calling thread; on the UI thread a property chooses a modeless
        // save popup, or otherwise fast track is turned off and either a retrieve popup or a
        // no-modules message is shown.
        Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (PropertyManager.getIntProperty("use.showRetreive.popup", 0) != 0) {
                    SaveRetrievalConfigPopup saveSignalSelectionPopup = new SaveRetrievalConfigPopup(null, null,
                            null, false, true, configs, listeners, MODULE_SELECT, isCFRMode);
                    saveSignalSelectionPopup.doModeless();
                } else {
                    setFastTrack(false);
                    if ((configs != null) && !configs.isEmpty()) {
                        RetrieveSignalSelectionPopup retrieveSignalSelectionPopup =
                                        new RetrieveSignalSelectionPopup(null, configs, null, listeners, true, isCFRMode);
                        retrieveSignalSelectionPopup.doModal();
                    } else {

                        String[] messages = {"datalogger.moduleselect.retrieve.no.modules"};
                        SimplePopup popup = new SimplePopup("datalogger.moduleSelect.retrieve.selected.modules", messages,
                                "fdt.ok");
                        popup.doModal();
                    }
                }

            }
        });

    }


    /**
     * Trigger regression testing popup to enter number of loops and recordings.
     */
    public void triggerScriptingTestingDialog() {
        // Gets the modules from the last system-select screen and the per-module PID counts.
        RegressionTestPopup regressionTestPopup = new RegressionTestPopup(modulesList, modulesPidsCount, application);
        regressionTestPopup.setModuleList(modulesList);
        regressionTestPopup.doModal();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melbevan.fdt.hmi.datalogger.ModulesRetrievalListener#getSavedModules(com.melbevan.fdt.hmi.datalogger.ModuleRetrievalEvent)
     */
    @Override
    public void getSavedModules(ModuleRetrievalEvent e) {
        // Saved acronyms are collected once each, e.g. signals from PCM, PCM and ABS give two
        // entries, and the event's configuration map replaces the retrieved one.
        savedModules.clear();
        retrievedConfigFromModuleSelect.clear();
        Map<Signal, Module> savedSignalModules = e.getSelectedModulesData();
        for (Map.Entry<Signal, Module> entry : savedSignalModules.entrySet()) {
            if (!savedModules.contains(entry.getValue().getAcronym())) {
                savedModules.add(entry.getValue().getAcronym());
            }
        }
        Map<SignalId, SignalLiveDisplayConfiguration> chosenConfiguration = e.getSignalConfiguration();
        setRetrievedConfigFromModuleSelect(chosenConfiguration);
        LOG.info("Sending saved modules: {}", savedModules);
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                "Datalogger: Sending saved modules: " + savedModules);
        // The page is told about the saved modules only while the system-select browser exists.
        final Browser browser = systemSelectTabView.getBrowser();
        if (browser != null) {
            // Produces a call such as __fdtSavedModulesRetrieveHandler(["PCM","ABS"]); if
            // serialisation failed, String.format inserts null.
            final String jsCode = String.format("__fdtSavedModulesRetrieveHandler(%s)", toJson(savedModules));
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"" + jsCode + "\"");
                    // A disposed browser or a false result from execute is logged as a failed
                    // call.
                    if (systemSelectTabView.getBrowser().isDisposed()
                            || !systemSelectTabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }


    /**
     * To json.
     *
     * @param savedModules the saved modules
     * @return the string
     */
    private String toJson(List<String> savedModules) {
        // Returns the JSON array text, or null after logging an IOException.
        String jsonString = null;
        JsonSerializerDeserializer json = new JsonSerializerDeserializer(false);
        try {
            jsonString = json.writeValueAsString(savedModules);
        } catch (IOException e) {
            LOG.error("SavedModulesRetrieve JSON exception", e);

        }
        return jsonString;
    }


    /**
     * Gets the retrieved config from module select.
     *
     * @return the retrieved config from module select
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedConfigFromModuleSelect() {
        return retrievedConfigFromModuleSelect;
    }


    /**
     * Sets the retrieved config from module select.
     *
     * @param retrievedConfigFromModuleSelect the retrieved config from module select
     */
    public void setRetrievedConfigFromModuleSelect(
        Map<SignalId, SignalLiveDisplayConfiguration> retrievedConfigFromModuleSelect) {
        // Stores the given map itself, so later changes by the caller show through here.
        this.retrievedConfigFromModuleSelect = retrievedConfigFromModuleSelect;
    }

    /**
     * Clear the retrieved Module selection configuration
     */
    public void clearRetrievedModuleSelectConfig() {
        // Clears the retrieved configuration in place and drops the self-test PID list.
        retrievedConfigFromModuleSelect.clear();
        pidListST = null;
    }

    /**
     * Gets the all available recording meta vehicle files.
     *
     * @return the all available recording meta vehicle files
     */
    protected Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
        // The live-display screen supplies the recordings when one exists; otherwise the
        // data-logger recordings are read directly.
        Set<RecordingMetaVehicleFile> availableRecordingMetaVehicleFiles;
        if (liveDisplayScreen != null) {
            availableRecordingMetaVehicleFiles = liveDisplayScreen.getAllAvailableRecordingMetaVehicleFiles();
        } else {
            availableRecordingMetaVehicleFiles =
                    RecordingUtils.getAvailableRecordingData(ToolType.DL, false);
        }
        return availableRecordingMetaVehicleFiles;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.datalogger.commands.ReinitializeLiveDisplayScreenCommandReceiver
     * #reinitializeLivedisplayScreen(com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable,
     * java.util.List)
     */
    @Override
    public void reinitializeLivedisplayScreen(final StreamVariable streamVariable, final List<Converter<?>> converters) {
        // On the UI thread the current configuration is saved, the threads stopped and values
        // cleared before the signals and widgets are rebuilt with the new converters and
        // restarted.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (liveDisplayScreen != null && !liveDisplayScreen.isDisposed()) {
                    entrytoLiveDisplay = true;
                    LOG.info("************* reinitializeLivedisplayScreen : Setting the stream to ld screen*********");

                    saveLDConfiguration();

                    liveDisplayScreen.stopThreads();
                    liveDisplayScreen.clearValues();
                    liveDisplayScreen.selectSignalWidget(null);
                    liveDisplayScreen.setLDwidgetSelection(true);
                    liveDisplayScreen.recreateHmiSignalsAndWidgets(converters);
                    liveDisplayScreen.start();

                    liveDisplayScreen.updateSignalViews(false);
                }
            }
        });
    }

    /**
     * Sets the vcmm upload started flag.
     *
     * @param uploadStarted the new vcmm upload started
     */
    public static synchronized void vcmmUploadStarted(boolean uploadStarted) {
        // Synchronized on the class, like the getter, so both modes see a consistent value.
        isVcmmUploadStarted = uploadStarted;
    }

    /**
     * Gets the vcmm upload status for DL/CFR.
     *
     * @return true, if is vcmm upload started
     */
    public static synchronized boolean isVcmmUploadStarted() {
        return isVcmmUploadStarted;
    }

    /**
     * Gets the the reference to the service.
     *
     * @return the retrieve service
     */
    private ServiceProcessor getRetrieveService() {
        // Looked up once and cached for later calls.
        if (serviceProcessor == null) {
            serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceProcessor;
    }

    /**
     * Sets the live display active flag.
     *
     * @param bLiveDisplayActive the new live display active
     */
    public static void liveDisplayActive(boolean bLiveDisplayActive) {
        // Static setter, so every view sees the same flag.
        DataLoggerRdApplicationView.liveDisplayActive = bLiveDisplayActive;
    }

    /**
     * Checks if is live display active.
     *
     * @return true, if is live display active
     */
    public static boolean isLiveDisplayActive() {
        return liveDisplayActive;
    }

    /**
     * Sets whether the CFR DTC screen is shown even when no CFR recordings are available.
     *
     * @param show the show CFR DTC screen flag
     */
    public void showCfrDtcScreen(boolean show) {
        showCFRDtcScreen = show;
    }

    /**
     * Reloads the VCMM tab.
     */
    public void reloadVCMMtab() {
        // Forwards only when a parameter-select screen exists.
        if (parameterSelectScreen != null) {
            parameterSelectScreen.reloadVCMMtab();
        }
    }

    /**
     * Both maps are cleared first; the previous screen's selected modules are then keyed by
     * runtime acronym.
     */
    private void populateLastSelectedModulesList() {
        lastSelectedModules.clear();
        matchedModulesList.clear();
        if (parameterSelectScreen != null) {
            for (HmiModule module : parameterSelectScreen.getModulespanel().getSelectedModuleList()) {
                lastSelectedModules.put(module.getRuntimeModule().getAcronym(), module);
            }
        }
    }

    /**
     * When previous modules exist, those still selected are matched. If they had selected signals
     * not already in signal, the user is asked whether to keep them; declining clears the PIDs and
     * matches, and otherwise the PIDs are cleared on the page without a question.
     */
    private void compareLastSelectedModules() {
        if (!lastSelectedModules.isEmpty()) {
            for (DataLoggerSelection module : selectedMenuItemsData) {
                if (lastSelectedModules.keySet().contains(module.getModuleAcronym())) {
                    matchedModulesList.put(module.getModuleAcronym(), lastSelectedModules.get(module.getModuleAcronym()));
                }
            }

            List<HmiModule> modules = new ArrayList<>(matchedModulesList.values());
            List<HmiSignal> signals = ParamSelectScreenHelper.getSelectedHmiSignals(modules);
            // The first check means the matched modules still have selected signals.
            if (!ParamSelectScreenHelper.getSelectedHmiSignals(modules).isEmpty()
                    && !matchedModulesList.isEmpty() && !DataLoggerHelper.isSignalsAlreadyPresent(signals, signal)) {
                if (!DataLoggerHelper.showAddLastSelectedPidsPopUp()) {
                    systemSelectdataloggerBrowserFunctions.clearSearchPidList(true);
                    systemSelectdataloggerBrowserFunctions.getClearPidsFunction().getBrowser().execute("__fdtClearPids()");
                    matchedModulesList.clear();
                    matchedModulesList.clear();
                }
            } else {
                systemSelectdataloggerBrowserFunctions.clearSearchPidList(false);
                systemSelectdataloggerBrowserFunctions.getClearPidsFunction().getBrowser().execute("__fdtClearPids()");
            }
        }
    }

    /**
     * getPidListST().
     *
     * @return
     */
    public SelftestToDlConfig getPidListST() {
        return pidListST;
    }

    /**
     * Clear PID list from ST.
     */
    public void clearPidListST() {
        pidListST = null;
    }

    /**
     * Gets the hmi static signals.
     *
     * @return the hmi static signals
     */
    public ArrayList<HmiStaticSignal> getHmiStaticSignals() {
        return hmiStaticSignals;
    }

    /**
     * Sets the hmi static signals.
     *
     * @param hmiStaticSignals the new hmi static signals
     */
    public void setHmiStaticSignals(ArrayList<HmiStaticSignal> hmiStaticSignals) {
        this.hmiStaticSignals = hmiStaticSignals;
    }

    /**
     * Sets the receive pi ds from st.
     *
     * @param bReceivePIDsFromSTFlag the new receive pi ds from st
     */
    private static void setReceivePIDsFromST(boolean bReceivePIDsFromSTFlag) {
        // Static, so the flag survives until openDataloggerUrl consumes it.
        DataLoggerRdApplicationView.bReceivePIDsFromST = bReceivePIDsFromSTFlag;
    }

    /**
     * Sets the fast track.
     *
     * @param fastTrack the new fast track
     */
    public void setFastTrack(boolean fastTrack) {
        // Writes the value to Common and to this view so both stay in step.
        Common.setFastTrack(fastTrack);
        this.fastTrack = fastTrack;
    }

    /**
     * Checks if is fast track.
     *
     * @return true, if is fast track
     */
    public boolean isFastTrack() {
        return fastTrack;
    }

    /**
     * Clear objects.
     */
    protected void clearObjects() {
        // Releases the screens and variables; this view and the selection listener are removed
        // from the tab bar before the tabBar reference is dropped, and listeners becomes an empty
        // Vector.
        if (parameterSelectScreen != null) {
            parameterSelectScreen.clearObjects();
            parameterSelectScreen = null;
        }
        startParameterSelectVar = null;
        parameterSelectTabView = null;
        playbackScreen = null;
        liveDisplayScreen = null;
        tabBar.removeTabSelectionListener(this);
        tabBar.removeTabSelectionListener(tabSelectionListener);
        tabBar = null;
        listeners = new Vector<>();

    }

    /**
     * Checks if is live display present.
     *
     * @return boolean
     */
    public boolean isLiveDisplayPresent() {
        // The live-display screen and tab must both exist and be undisposed.
        boolean liveDisplayPresent = false;
        if ((liveDisplayScreen != null) && (liveDisplayTabView != null) && (!liveDisplayScreen.isDisposed())
                && !liveDisplayTabView.isDisposed()) {
            liveDisplayPresent = true;
        }
        return liveDisplayPresent;
    }

    /**
     * Close infoand goto select param screen.
     */
    public void closeInfoandGotoSelectParamScreen() {
        // Acts only when an info tab exists: it is disposed, parameter select is selected and the
        // parent relaid out.
        TabItem infoTabItem = getTab(infoTabView);
        if (infoTabItem != null) {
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
     * Find system select tab.
     *
     * @return the tab item
     */
    public TabItem findSystemSelectTab() {
        // Searches by the DL_SYSTEM_SELECT_TAB id, ignoring case, and only once a system-select
        // tab view has been built; otherwise it returns null.
        TabItem tabItem;
        TabItem foundTabItem = null;
        if (tabBar != null && systemSelectTabView != null) {
            for (Iterator<TabItem> iterator = tabBar.getTabItems().iterator(); iterator.hasNext();) {
                tabItem = iterator.next();
                if ("DL_SYSTEM_SELECT_TAB".equalsIgnoreCase(tabItem.getTabId())) {
                    foundTabItem = tabItem;
                    break;
                }
            }
        }
        return foundTabItem;

    }

    /**
     * Checks if is entryto live display.
     *
     * @return true, if the live display has been entered
     */
    public boolean isEntrytoLiveDisplay() {
        return entrytoLiveDisplay;
    }

    /**
     * Checks if is closing existing parameter select screen.
     *
     * @return true, if is closing existing parameter select screen
     */
    public boolean isClosingExistingParameterSelectScreen() {
        return isClosingExistingParameterSelectScreen;
    }

    /**
     * Sets whether the display settings should be saved.
     *
     * @param saveDisplaySettings
     */
    public void setSaveDisplaySettings(boolean saveDisplaySettings) {
        this.saveDisplaySettings = saveDisplaySettings;
    }

    /**
     * Checks if is save display settings.
     *
     * @return true, if is save display settings
     */
    public boolean isSaveDisplaySettings() {
        return saveDisplaySettings;
    }

    /**
     * Sets the signal value.
     *
     * @param signal the new signal value
     */
    public void setSignalValue(List<SignalId> signal) {
        // Stores the given list itself.
        this.signal = signal;

    }

    /**
     * Receives the PID list sent from self test and prepares the data logger view for it.
     *
     * @param pidsListfromSelfTest the pids listfrom self test
     */
    public static void sendPidListfromSelftestToDatalogger(SelftestToDlConfig pidsListfromSelfTest) {
        // Works on the data-logger singleton: the static flag is set and open tabs closed, then
        // the PID list is stored and the static signals cleared. A null list leaves the node
        // address unchanged.
        DataLoggerRdApplicationView.setReceivePIDsFromST(true);
        DataLoggerRdApplicationView dlApplicationView = DataLoggerRdApplicationView.getSingleton(false);
        dlApplicationView.closeExistingTabs();
        dlApplicationView.pidListST = pidsListfromSelfTest;
        dlApplicationView.getHmiStaticSignals().clear();
        if (pidsListfromSelfTest != null) {
            // The node address waits for the next showSystemSelectScreen, which parses it as
            // hexadecimal and clears it.
            dlApplicationView.nodeAddress = pidsListfromSelfTest.getNodeAddress();
        }
    }

    /**
     * Shows/Hides the Busy screen.
     *
     * @param showScreen boolean value to show/close the busy screen
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    public void showBusyScreen(final boolean showScreen) {
        // Runs on the UI thread; the title depends on the mode, and closing acts only while a busy
        // screen is open, then forgets it.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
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
                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }
}
