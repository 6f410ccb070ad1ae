/*
 * Runs the self-test part of the HMI as one tabbed SWT view whose tabs hold local web pages: a
 * module select tab, a progress-and-results tab and optional tabs for connected vehicle (CV)
 * events. Screen requests arrive through the static display methods, which run the matching show
 * method on the display thread against the single instance. When the select page is confirmed, the
 * chosen modules are written into the SELECTED_MODULES variable and the START_PARAMETER_SELECT
 * flag is raised. Command receivers (test complete, module DTCs, start animation, close progress,
 * freeze frame) then push data into the results page by running JavaScript in its browser. Most of
 * those pushes first poll the browser-ready flag kept in SelfTestHmiApplication, which
 * browserReady sets and closeProgressAndResultsScreen clears. A unit change re-converts stored
 * snapshot values on helper threads, waits for them and sends the results again as JSON.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostBatteryStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.ApplicationManagerBrowserFunctions;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.BrowserBasedToolboxManagerListener;
import com.melbevan.fdt.hmi.host.moduletoolbox.GetSelectedModuleToolboxQuery;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxBrowserFunctions;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.commands.ClearDTCsCommand;
import com.melbevan.fdt.hmi.selftest.commands.CloseSelftestProgressScreenCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.Mode2CompleteCommand;
import com.melbevan.fdt.hmi.selftest.commands.RequestFreezeFrameCommand;
import com.melbevan.fdt.hmi.selftest.commands.ResultPageSTCommand;
import com.melbevan.fdt.hmi.selftest.commands.RetestSTCommand;
import com.melbevan.fdt.hmi.selftest.commands.SendModuleDtcsCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.ShowFreezeFrameResultsCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.ShowPermanentDTCVHCommand;
import com.melbevan.fdt.hmi.selftest.commands.SnapshotCompleteCommand;
import com.melbevan.fdt.hmi.selftest.commands.StartAnimationCommandReceiver;
import com.melbevan.fdt.hmi.selftest.commands.StartPinpointCommand;
import com.melbevan.fdt.hmi.selftest.commands.StartSnapshotCommand;
import com.melbevan.fdt.hmi.selftest.commands.TabInformationSTCommand;
import com.melbevan.fdt.hmi.selftest.commands.TestCompleteCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.fdt.hmi.selftest.common.PidTestData;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SelfTestType;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.SnapshotTestData;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.RuntimeModuleAcronymComparator;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.fdt.hmi.tools.systemselect.ClearDTCListener;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import com.melbevan.fdt.hmi.selftest.cv.ParseConnectedVehicleData;
import com.melbevan.fdt.hmi.selftest.cv.CVSelectedEventDetails;
import com.melbevan.fdt.hmi.selftest.cv.CVEvents;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the top level of the switchable Views concept if System Select is to be
 * displayed.
 */
@SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
public class SelfTestApplicationView extends TabbedSwtApplicationView
        implements TestCompleteCommandReceiver,
        SendModuleDtcsCommandReceiver,
        StartAnimationCommandReceiver,
        CloseSelftestProgressScreenCommandReceiver,
        UnitChangeListener,
        ShowFreezeFrameResultsCommandReceiver {

    private static final Logger LOG
            = LoggerFactory.getLogger(SelfTestApplicationView.class);
    // Single instance built by createSingleton and cleared by removeSingleton. The static display
    // methods and getSingleton read it under the class lock.
    private static SelfTestApplicationView instance = null;
    // Receives notifyClearDTC events. The constructor adds one listener that forwards to
    // clearDTCs, so a clear request always reaches the command path. clearObjects sets this to
    // null.
    private Vector<ClearDTCListener> listeners = new Vector<>();
    // Theme used throughout this view
    private Theme theme;
    // The tab used for system selection if System Select is to be used.
    private SystemSelectWebApplicationTabView systemSelectTabView;
    // The tab used for displaying the in progress page and results.
    private WebApplicationTabPaneView progressAndResultsTabView;
    // The selected menu items.
    private List<SelfTestSelection> selectedItemsData;
    // Array used to hold references to all Screen objects created by this application.
    private ArrayList<Screen> screens = new ArrayList<Screen>();
    // Custom Browser functions used by the Web Self Test Applications when System Select Screen is shown.
    private SelfTestBrowserFunctions systemSelectSelfTestBrowserFunctions;
    // Custom Browser functions used by the Web Self Test Applications when Test Progress Screen is shown.
    private SelfTestBrowserFunctions inProgressandResultsSelfTestBrowserFunctions;
    // Boolean for use when System Select Screen is to be displayed.
    private GuardedValue<?> startParameterSelectVar;
    // Embedded web browser functions
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;
    // Application manager browser functions
    private ApplicationManagerBrowserFunctions appManBrowserFunctions;
    // Master list of all modules.
    private ListWrapper<Module> modulesListWrapper = null;
    // Variable used to return modules selected on screen to OTX application.
    @SuppressWarnings({ "rawtypes", "checkstyle:RawTypeParameterName" })
    private GuardedValue<?> selectedModulesOutVariable = null;
    // Pop-up hookup executor added to HookupHmiManager in the constructor and removed again in
    // widgetDisposed. Its application id is the prefix for the executor keys looked up in
    // closeHookupPopup and in the progress tab's dispose listener.
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    // Test ID that means "every module's DTCs". When the first confirmed selection carries it, a
    // single ModuleTestSelect with a null module is sent instead of one entry per module. The stop
    // watch start time is also stored under this key.
    public static final String ALLCMDTCS = "AllCMDTCs";
    // Instance of toolbox manager listener to alert web browser if toolbox badge data is available.
    private ToolboxManagerSingleton toolboxManager;
    // Listener attached to the select tab's browser in showSystemSelectTabView. It is replaced on
    // each showSystemSelectScreen call and removed from the toolbox manager when that tab or its
    // pane is disposed.
    private BrowserBasedToolboxManagerListener toolboxManagerListener;
    // Handle of the busy screen opened by showBusyScreen(true). Kept so that showBusyScreen(false)
    // can close that same screen. It is set to null once the screen is closed.
    protected BusyScreenData busyScreenData;
    // Flag to indicate that the result screen should be shown immediately.
    private boolean straightToResultScreen = false;
    // Configuration held for the caller through setSelftestToDLConfig, getSelftestToDLConfig and
    // clearSelftestToDLConfig. Nothing else in this view reads it.
    private SelftestToDlConfig stToDlConfig;

    // Set to true when a unit change notification arrives while the baton owner is a different
    // application. Set to false when the stored results are about to be re-converted. Callers read
    // it through isUnitChangeEnabled.
    private boolean unitChangeEnabled = false;
    // Maps node address to module and is filled in showSystemSelectScreen. It is never cleared, so
    // entries from earlier calls stay unless a later module with the same address replaces them.
    // getNodeAddressToModuleMap returns this live map.
    private Map<Integer, Module> nodeAddressToModuleMap = new HashMap<>();

    // Starts as true. Only the getter and setter below touch it.
    private boolean isUserSkippedSnapshot = true;
    // Plain flag exposed through the getter and setter for the browser side.
    private boolean hideSnapShotButton = false;
    // Taken from the pop-up executor in the constructor. The "-SelfTestPopUp" and
    // "-SelfTestInstructions" executor keys are built from it.
    private String applicationId;
    // Set by retestModule. The progress tab's dispose listener reads it to keep the system select
    // tab disabled, then resets it to false.
    private boolean isRetestSelected = false;
    // Set by retestModule and cleared only through setIsRetestInProgress. While it is true,
    // setModuleDtcResults does not restart the battery monitor after a non-snapshot result.
    private boolean isRetestInProgress = false;
    // Plain flag exposed through setShowPermanentDtcs and isShowPermanentDtcs.
    private boolean showPermanentDtcs = false;

    // DTC ids already reported by addMDXissueToGrafana. Because Set.add returns false for a
    // repeat, each id is logged at most once for the life of this view.
    private final Set<String> loggedUnknownDtcs = new HashSet<>();

    /**
     * @param parent the view's parent
     */
    private SelfTestApplicationView(Composite parent) {
        // The second super argument is null. Theme colours are applied straight after, before any
        // tab exists.
        super(parent, null);
        theme = ThemeFactory.getDefaultTheme();
        setBackground(theme.getColor(ThemeItem.APP_BG_COLOR));
        setForeground(theme.getColor(ThemeItem.APP_FG_COLOR));
        // tabSelected on this view then sets up the context help and refreshes the select page
        // whenever a tab is chosen.
        tabBar.addTabSelectionListener(this);
        // Disposing the view calls widgetDisposed, which undoes the executor and command receiver
        // registrations made below.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SelfTestApplicationView.this.widgetDisposed();
            }
        });

        // notifyClearDTC only reaches listeners, so this self-registration is what turns a clear
        // request into a ClearDTCsCommand.
        addClearDTCListener(new ClearDTCListener() {
            @Override
            public void selectionClearDTC(HmiToolsEvent e, DTCClearType clearType) {
                clearDTCs(e, clearType);
            }
        });
        // The executor must be added to HookupHmiManager before its application id is read,
        // because closeHookupPopup and the dispose listeners look executors up by keys built from
        // that id.
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(this, "SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        applicationId = popupHookupHmiExecutor.getApplicationId();
        // The receivers are registered last, once the fields they use are set. Commands that
        // arrive after this point are routed to this instance.
        registerResultsReceiver();
        registerStartAnimationReceiver();
        SelfTestApplicationViewUtils.registerCommandReceivers();
    }

    /**
     * @param parent the view's parent
     * @return the single instance
     */
    public static synchronized SelfTestApplicationView createSingleton(Composite parent) {
        // Only the first call builds the view. Later calls return the same instance and ignore
        // their parent argument.
        if (instance == null) {
            LOG.info("Creating Self Test application view singleton...");
            instance = new SelfTestApplicationView(parent);
        }
        return instance;
    }

    /**
     * Clears the single instance.
     */
    public static synchronized void removeSingleton() {
        // Only the static reference is dropped. The widget itself is neither disposed nor
        // deregistered here.
        if (instance != null) {
            instance = null;
        }
    }

    // Backed by a Vector, so the same listener can be added twice and will then be called twice.
    public void addClearDTCListener(ClearDTCListener listener) {
        listeners.add(listener);
    }

    // Removes the first occurrence of the given ClearDTCListener from the list.
    public void removeSystemSelectListener(ClearDTCListener listener) {
        listeners.remove(listener);
    }

    // Mirrors the constructor. The pop-up executor, this view's receivers and the unit change
    // listener, and the receivers registered through SelfTestApplicationViewUtils are all removed.
    private void widgetDisposed() {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        unregisterCommandReceivers();
        SelfTestApplicationViewUtils.unregisterCommandReceivers();
    }

    // When no invoker is available nothing is deregistered, matching the register methods, which
    // also skip that case.
    private void unregisterCommandReceivers() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(TestCompleteCommandReceiver.class);
            commandInvoker.deregisterReceiver(StartAnimationCommandReceiver.class);
            commandInvoker.deregisterReceiver(SendModuleDtcsCommandReceiver.class);
            commandInvoker.deregisterReceiver(CloseSelftestProgressScreenCommandReceiver.class);
            commandInvoker.deregisterReceiver(ShowFreezeFrameResultsCommandReceiver.class);
            deregisterUnitChangeListener();
        }
    }

    // Entry point that may be called from any thread. syncExec blocks the caller until
    // showSystemSelectScreen has run on the display thread. The result is true whenever an
    // instance exists, even if no display was found, and false only when there is no instance.
    public static synchronized boolean displaySystemSelectScreen(Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        instance.showSystemSelectScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    // Works the same way as displaySystemSelectScreen, but runs showResultsScreen. The boolean
    // that showResultsScreen returns is not passed back.
    public static synchronized boolean displayResultsScreen(Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("Showing results screen");
                        instance.showResultsScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    // After the screen is set up on the display thread, the caller's thread waits in
    // waitUntilBrowserAvailable. The method therefore returns only once the new page has reported
    // ready, or when a fake connection is active.
    public static synchronized boolean displayInProgressScreen(Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        instance.showInProgressScreen(screen, arguments);
                    }
                });
            }
            instance.waitUntilBrowserAvailable();
            ret = true;
        }
        return ret;
    }

    // Precondition: arguments must contain SYSTEMS, MODULES, SELECTED_MODULES and
    // START_PARAMETER_SELECT. getArgument returns null for a missing category, and the chained
    // getValue call would then throw. The method builds a new select tab, wires its listeners,
    // loads the page and attaches the toolbox listener to its browser.
    public boolean showSystemSelectScreen(Screen screen, final Argument[] arguments) {
        ToolboxManagerSingleton.getInstance().startBatteryMonitor();
        LOG.info("Showing system selection screen.");
        // Screens are tracked so that closeScreens and the name lookup in closeScreen(String) can
        // close them later.
        screens.add(screen);
        for (Argument argument : arguments) {
            LOG.debug("{} : {}", argument.getCategory(), argument.getValue().getValue());
        }
        ListWrapper<com.melbevan.otx.services.vehicle.model.System> systemsListWrapper =
                (ListWrapper<com.melbevan.otx.services.vehicle.model.System>)
                        getArgument("SYSTEMS", arguments).getValue().getValue();
        modulesListWrapper = (ListWrapper<Module>) getArgument("MODULES", arguments).getValue()
                .getValue();
        selectedModulesOutVariable = getArgument("SELECTED_MODULES", arguments).getValue();
        startParameterSelectVar = getArgument("START_PARAMETER_SELECT", arguments).getValue();
        final HmiApplication hmiApplication = getHmiApplication();
        // All tab construction happens inside this branch. The lines after it then use
        // systemSelectTabView and the browser created here.
        if (hmiApplication instanceof SelfTestHmiApplication) {
            SelfTestHmiApplication selfTestHmiApplication = (SelfTestHmiApplication) hmiApplication;
            // The copy is sorted by acronym before it fills the map. When two modules share a node
            // address, the later one in acronym order is the one kept.
            ArrayList<Module> sortedModulesList = new ArrayList<>(modulesListWrapper);
            Collections.sort(sortedModulesList, new RuntimeModuleAcronymComparator());
            for (Module module : sortedModulesList) {
                nodeAddressToModuleMap.put(module.getNodeAddress(), module);
            }
            ArrayList<com.melbevan.otx.services.vehicle.model.System> sortedSystemsList =
                    new ArrayList<>(systemsListWrapper);
            // Uses the natural ordering of the System model, so those elements must be Comparable.
            Collections.sort(sortedSystemsList);
            selfTestHmiApplication.setSelfTestModules(sortedModulesList);
            selfTestHmiApplication.setSelfTestSystems(sortedSystemsList);
            // Created once and reused on later calls. Each new select tab registers the same
            // object.
            if (systemSelectSelfTestBrowserFunctions == null) {
                systemSelectSelfTestBrowserFunctions =
                        new SelfTestBrowserFunctions(getHmiApplication().getHmiApplicationManager(), selfTestHmiApplication);
            }
            // A new pane is added on every call. The wrapper built around it becomes the current
            // systemSelectTabView.
            WebApplicationTabPaneView temp =
                    addWebApplicationTabPaneView("DL_SYSTEM_SELECT_TAB", Translator
                            .getMessage("selftest.systemselect"), null, true);
            systemSelectTabView = new SystemSelectWebApplicationTabView(temp);

            systemSelectTabView.getView().registerCustomBrowserFunctions(systemSelectSelfTestBrowserFunctions);

            // toolboxManager is assigned only after this method builds the tab. The listener runs
            // at dispose time and reads whatever listener is current then.
            systemSelectTabView.getView().addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    toolboxManager.removeToolboxManagerListener(toolboxManagerListener);
                    systemSelectTabView.getView()
                            .deregisterCustomBrowserFunction(systemSelectSelfTestBrowserFunctions);
                }
            });

            // When the select page reports ready, browserReady raises the shared ready flag that
            // waitUntilBrowserAvailable polls.
            systemSelectTabView.getView().addWebBrowserViewListener(new WebBrowserViewListener() {
                @Override
                public void browserContentReady(WebBrowserViewEvent e) {
                    browserReady();
                    LOG.debug("The web browser is now ready");
                }
            });

            // Registered on the pane itself rather than on the wrapped view. Its dispose listener
            // therefore removes the functions when the pane goes away.
            ToolboxBrowserFunctions toolboxBrowserFunctions = new ToolboxBrowserFunctions();
            temp.registerCustomBrowserFunctions(toolboxBrowserFunctions);
            temp.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    toolboxManager.removeToolboxManagerListener(toolboxManagerListener);
                    systemSelectTabView.getView().deregisterCustomBrowserFunction(toolboxBrowserFunctions);
                }
            });

            // Exit closes every tab and screen. Confirm pauses the battery monitor and makes the
            // tools exclusive. It then closes any old progress tab, writes the selection and
            // raises the start flag.
            systemSelectTabView.addSystemSelectListener(new SystemSelectScreenListener() {

                @Override
                public void selectionExit(HmiToolsEvent e) {
                    ToolboxManagerSingleton.getInstance().startBatteryMonitor();
                    closeAllScreens();
                }

                @Override
                public void selectionConfirmed(HmiToolsEvent e) {
                    // Taken before any work, so the ALLCMDTCS stop watch entry includes the time
                    // spent closing the old progress tab.
                    long start = System.nanoTime();
                    // The monitor is stopped and the status bar is set to PAUSED while the test
                    // runs. setModuleDtcResults starts the monitor again afterwards.
                    ToolboxManagerSingleton.getInstance().stopBatteryMonitor();
                    getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar()
                            .getApplicationHostBatteryStatusBar()
                            .updateBatteryStatus(HmiApplicationHostBatteryStatusBar.BatteryStatus.PAUSED, -2);
                    selfTestHmiApplication.makeToolsExclusive(hmiApplication);
                    closeProgressAndResultsScreen();
                    // A null event keeps the selection from the previous confirmation. The list
                    // must not be empty, because the first entry is read next.
                    if (e != null) {
                        selectedItemsData = e.getSelectedItemsData();
                        LOG.debug("{}", selectedItemsData);
                    }
                    // Example: a selection whose first entry has test ID "AllCMDTCs" yields a list
                    // with one ModuleTestSelect(null, "AllCMDTCs"), whatever else was chosen.
                    if (selectedItemsData.get(0).getTestID().equals(ALLCMDTCS)) {
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        ListWrapper<ModuleTestSelect> lw = new ListWrapper();
                        ModuleTestSelect selfTestSelection = new ModuleTestSelect(null, ALLCMDTCS);
                        lw.add(selfTestSelection);
                        HmiApplicationStopWatch.getInstance().addStartTime(start, ALLCMDTCS);
                        selectedModulesOutVariable.setValue(lw);
                    } else {
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        ListWrapper<ModuleTestSelect> lw = new ListWrapper();
                        for (SelfTestSelection menuItemData : selectedItemsData) {
                            Module module = findModuleWithName(menuItemData.getModuleName(), menuItemData.getNetworkType());
                            if (module != null) {
                                lw.add(new ModuleTestSelect(module, menuItemData.getTestID()));
                            }
                        }
                        selectedModulesOutVariable.setValue(lw);
                    }
                    // Raised only after SELECTED_MODULES has been written. The value side
                    // therefore already holds the selection when the flag changes.
                    startParameterSelectVar.setValue(true);
                }
            });
            // check for URI parameter for toolbox selected module
            Integer toolboxSelectedModuleNodeAddress = null;

            // The toolbox selection is only queried when not launched from ETIS.
            if (!hmiApplication.isLaunchedFromEtis()) {
                // Asks the toolbox which module is selected there. The answer may be null, and
                // then no module fragment is added to the page URI.
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                toolboxSelectedModuleNodeAddress =
                    commandInvoker.invoke(new GetSelectedModuleToolboxQuery());
                LOG.debug("Toolbox Selected Module Ndoe Address is: {}",
                    toolboxSelectedModuleNodeAddress);
            }

            // Example: a toolbox node address of 1824 gives
            // "apps/self-test/self-test-select.html#!/1824". Integer.toString writes the address
            // in decimal.
            StringBuilder appUri = new StringBuilder("apps/self-test/self-test-select.html");
            if (toolboxSelectedModuleNodeAddress != null) {
                appUri.append("#!/" + toolboxSelectedModuleNodeAddress.toString());
            }
            URI resultsTabUri = Installation.getLocalServerWebAppsUri(appUri.toString());
            systemSelectTabView.getView().setUri(resultsTabUri);
            systemSelectTabView.getView().layout(true);
            // The stop watch entry is looked up by the application title and removed. A negative
            // value means no start time was stored, and the log then prints an error note instead
            // of the seconds.
            long stop = System.nanoTime();
            double deltaTime =
                    HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(stop,
                            hmiApplication.getBundleApplication().getTitle());
            LOG.debug("**SELFTEST TIME** took {} seconds to load to module select screen.",
                    deltaTime < 0 ? "(ERROR: no start time found)" : deltaTime);
        }
        // A new browser-based listener replaces the previous one on each call and is added to the
        // toolbox manager. Badge updates then go to the page of the tab just created.
        toolboxManager = ToolboxManagerSingleton.getInstance();
        Browser browser = systemSelectTabView.getView().getBrowser();
        toolboxManagerListener = new BrowserBasedToolboxManagerListener(browser);
        LOG.debug("*** BrowserURL *** {}", browser.getUrl());
        toolboxManager.addToolboxManagerListener(toolboxManagerListener);
        // straightToResultScreen is set by showInProgressScreen when DTC info was passed in. If
        // the results tab already exists it is selected; otherwise the select page gets focus.
        if (straightToResultScreen && progressAndResultsTabView != null) {
            switchView();
        } else {
            systemSelectTabView.getView().getBrowser().setFocus();
        }
        return true;
    }

    // Selects the progress-and-results tab in the tab bar.
    private void switchView() {
        TabBar bar = getTabBar();
        bar.setSelection(bar.findTab(progressAndResultsTabView));
    }

    // Linear search that returns the first module whose acronym and network type both match, or
    // null. moduleName must not be null. modulesListWrapper must have been set by
    // showSystemSelectScreen.
    private Module findModuleWithName(String moduleName, NetworkType nwTypeSelected) {
        for (Module module : modulesListWrapper) {
            if (moduleName.equals(module.getAcronym()) && nwTypeSelected.equals(module.getNetworkType())) {
                return module;
            }
        }
        return null;
    }

    /**
     * @return the System Select tab view so that callbacks can be registered.
     */
    public SystemSelectWebApplicationTabView getSystemSelectTabView() {
        return systemSelectTabView;
    }

    /**
     * Method to set the start parameter variable to true to start the self test.
     */
    public void startSelfTest() {
        // The flag is raised before the old progress tab is closed. closeProgressAndResultsScreen
        // also clears the browser-ready flag that the next in-progress page must set again.
        startParameterSelectVar.setValue(true);
        closeProgressAndResultsScreen();
    }

    // Register this application to receive the start animation command
    private void registerStartAnimationReceiver() {
        // Without a command invoker the receiver is not registered, and start-animation commands
        // do not reach this view.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(StartAnimationCommandReceiver.class, this);
        }
    }
    // Register this application to receive the result, DTC, close progress screen and freeze frame
    // commands
    private void registerResultsReceiver() {
        // The unit change listener is registered only when an invoker exists.
        // unregisterCommandReceivers mirrors this.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(TestCompleteCommandReceiver.class, this);
            commandInvoker.registerReceiver(SendModuleDtcsCommandReceiver.class, this);
            commandInvoker.registerReceiver(CloseSelftestProgressScreenCommandReceiver.class, this);
            commandInvoker.registerReceiver(ShowFreezeFrameResultsCommandReceiver.class, this);
            registerUnitChangeListener();
        }
    }

    // Loads the in-progress page, or the DTC results page straight away when MODULES_DTC_INFO
    // carries a value. The tab is created on first use and reused afterwards.
    public boolean showInProgressScreen(Screen screen, Argument[] arguments) {
        LOG.info("Showing in progress screen.");
        screens.add(screen);
        ListWrapper<ModuleDTCInfo> dtcModuleInfoListVariable = null;
        ListWrapper<SelfTestModType> selfTestTypesVariable = null;
        // Reset on every call, so only this call's arguments decide between the progress and
        // results pages. showSystemSelectScreen and the URI below read the same flag.
        straightToResultScreen = false;
        Argument dtcModuleInfoListArg = getArgument("MODULES_DTC_INFO", arguments);
        if (dtcModuleInfoListArg != null && dtcModuleInfoListArg.getValue() != null)    {
            dtcModuleInfoListVariable = (ListWrapper<ModuleDTCInfo>)
                    dtcModuleInfoListArg.getValue().getValue();
            straightToResultScreen = true;
        }
        // SELF_TEST_TYPE must carry a value when present, because getValue().getValue() is not
        // null-checked here.
        Argument selfTestTypesArg = getArgument("SELF_TEST_TYPE", arguments);
        if (selfTestTypesArg != null) {
            selfTestTypesVariable = (ListWrapper<SelfTestModType>)
                    selfTestTypesArg.getValue().getValue();
            // Gets Test Desc from properties for each ModuleType->TestType->TestDesc of self test type.
            for (SelfTestModType modType : selfTestTypesVariable) {
                if (modType != null && modType.getTestTypeList() != null) {
                    for (SelfTestType selfTestType : modType.getTestTypeList()) {
                        if (selfTestType != null &&  selfTestType.getTestDesc() != null) {
                            // Each description is replaced in place by its translation. Example:
                            // "snapshot" becomes the key "selftest.SNAPSHOT". Locale.US keeps the
                            // upper-casing independent of the default locale, such as Turkish
                            // dotted and dotless i.
                            selfTestType.setTestDesc(Translator.getMessage("selftest." + selfTestType.getTestDesc().toUpperCase(Locale.US)));
                        }
                    }
                }
            }
        }
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            SelfTestHmiApplication selfTestHmiApplication = (SelfTestHmiApplication) hmiApplication;

            if (selfTestTypesVariable != null) {
                LOG.debug("SELF_TEST_TYPE Contains " + selfTestTypesVariable.size() + " entries.");
                ArrayList<SelfTestModType> selfTestModTypes =
                        new ArrayList<>(selfTestTypesVariable);
                // An empty list is replaced by a single "All" entry, so the page always has at
                // least one module type to show.
                if (selfTestModTypes.isEmpty()) {
                    SelfTestModType modType = new SelfTestModType();
                    modType.setModuleName("All");
                    modType.setModuleAcronym("All");
                    selfTestModTypes.add(modType);
                }
                selfTestHmiApplication.setSelfTestTypes(selfTestModTypes);
            } else {
                LOG.error(
                        "Argument DTC_MODULE_INFO_LIST has not been supplied to the screen!");
            }
            // The timestamp flag for the application follows whether DTC results were passed in
            // directly.
            if (straightToResultScreen) {
                LOG.debug("DTC_MODULE_INFO_LIST Contains " + dtcModuleInfoListVariable.size()
                        + " entries.");
                ArrayList<ModuleDTCInfo> dtcInfos =
                        new ArrayList<>(dtcModuleInfoListVariable);
                selfTestHmiApplication.setSelfTestResults(dtcInfos);
                selfTestHmiApplication.setVehicleModelTimeStampFlag(true);
            } else {
                LOG.debug("AllCMDTCs test or argument DTC_MODULE_INFO_LIST has not been supplied to"
                        + " the screen.");
                selfTestHmiApplication.setVehicleModelTimeStampFlag(false);
            }
            // Recreated only when null. The progress tab's dispose listener sets it back to null.
            if (inProgressandResultsSelfTestBrowserFunctions == null) {
                inProgressandResultsSelfTestBrowserFunctions =
                        new SelfTestBrowserFunctions(getHmiApplication().getHmiApplicationManager(), selfTestHmiApplication);
            }
        }
        // The title is chosen only when the tab is created, so a reused tab keeps its first title
        // even if the page switches between progress and results.
        if (progressAndResultsTabView == null) {
            StringBuilder tabTitle = new StringBuilder();
            if (straightToResultScreen) {
                tabTitle.append("selftest.vid.dtcs");
            } else {
                tabTitle.append("selftest.progress");
            }
            progressAndResultsTabView =
                    addWebApplicationTabPaneView("ST_IN_PROGRESS_TAB", Translator
                            .getMessage(tabTitle.toString()), null, true);


            progressAndResultsTabView
                    .registerCustomBrowserFunctions(inProgressandResultsSelfTestBrowserFunctions);

            embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
            progressAndResultsTabView
                    .registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

            appManBrowserFunctions = new ApplicationManagerBrowserFunctions(
                    hmiApplication.getHmiApplicationManager(), getHmiApplication());
            progressAndResultsTabView
                    .registerCustomBrowserFunctions(appManBrowserFunctions);

            progressAndResultsTabView.addWebBrowserViewListener(new WebBrowserViewListener() {
                @Override
                public void browserContentReady(WebBrowserViewEvent e) {
                    browserReady();
                    LOG.debug("The web browser is now ready");
                }
            });

            // When the tab is disposed, both hookup executors are removed and the system select
            // tab is disabled again if a retest was chosen, or enabled otherwise. The three
            // browser function sets are then deregistered and set to null, so the next creation
            // builds fresh ones.
            progressAndResultsTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    HookupHmiExecutor stInstructions = HookupHmiManager.getInstance().getHookupHmiExecutor(applicationId
                            + "-" + "SelfTestInstructions");

                    if (stInstructions != null) {
                        HookupHmiManager.getInstance().removeHookupHmiExecutor(stInstructions);
                    }

                    HookupHmiExecutor stPopup = HookupHmiManager.getInstance().getHookupHmiExecutor("SelfTestPopUp");
                    if (stPopup != null) {
                        HookupHmiManager.getInstance().removeHookupHmiExecutor(stPopup);
                    }

                    disableSystemTab(isRetestSelected);
                    isRetestSelected = false;
                    progressAndResultsTabView.deregisterCustomBrowserFunction(inProgressandResultsSelfTestBrowserFunctions);
                    progressAndResultsTabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
                    progressAndResultsTabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
                    inProgressandResultsSelfTestBrowserFunctions = null;
                    embeddedWebHookupBrowserFunctions = null;
                    appManBrowserFunctions = null;
                }
            });
        }

        // Both URIs load the same page with a different route fragment. The results route carries
        // two fixed boolean path segments.
        String appUri = straightToResultScreen
                ? "apps/self-test/self-test.html#!/sortDtcs/false/true"
                : "apps/self-test/self-test.html#!/inProgress";

        // Only the progress path locks the UI: it disables the select tab and makes this
        // application exclusive. broadcastSelfTestComplete removes that exclusivity later.
        if (!straightToResultScreen) {
            disableSystemTab(true);
            hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        }

        URI resultsTabUri =  Installation.getLocalServerWebAppsUri(appUri);
        progressAndResultsTabView.setUri(resultsTabUri);
        progressAndResultsTabView.layout(true);

        return true;
    }


    /**
     * Waits until the self test browser is ready, unless a fake connection is in use.
     */
    protected void waitUntilBrowserAvailable() {
        // The cast assumes the host application is a SelfTestHmiApplication. Each check is
        // followed by Thread.sleep(0). The loop ends only when browserReady sets the flag or
        // Common.checkFakeConnection returns true.
        final HmiApplication hmiApplication = getHmiApplication();
        SelfTestHmiApplication selfTestApp = (SelfTestHmiApplication) hmiApplication;
        while (!selfTestApp.getSelfTestWebBrowserReady()) {
            if (Common.checkFakeConnection()) {
                break;
            }
            delayProcess(0);
        }
    }

    /**
     *  This method is used to display results screen after the self test is complete.
     * @param screen the screen to close when return is hit.
     * @param arguments the arguments containing the DTCs and their corresponding module.
     * @return true is successful.
     */
    public boolean showResultsScreen(Screen screen, Argument[] arguments) {
        // Stores the result data on the application and tells the page the test has completed. It
        // does not change the URI of the tab.
        LOG.info("Showing results screen.");
        screens.add(screen);

        // When the system property hmi.fake.selftest.results is "true", the DTC argument is
        // ignored, so no results are stored and the "not supplied" error is logged.
        boolean hmiFakeSelfTestResults = Boolean.parseBoolean(System.getProperty("hmi.fake.selftest.results", "false"));

        ListWrapper<ModuleDTCInfo> dtcModuleInfoListVariable = null;
        ListWrapper<SelfTestModType> selfTestTypesVariable = null;

        if (!hmiFakeSelfTestResults) {
            Argument dtcModuleInfoListArg = getArgument("DTC_MODULE_INFO_LIST", arguments);
            if (dtcModuleInfoListArg != null) {
                dtcModuleInfoListVariable = (ListWrapper<ModuleDTCInfo>)
                        dtcModuleInfoListArg.getValue().getValue();
            }
        }
        Argument selfTestTypesArg = getArgument("SELF_TEST_TYPE", arguments);
        if (selfTestTypesArg != null) {
            selfTestTypesVariable = (ListWrapper<SelfTestModType>)
                    selfTestTypesArg.getValue().getValue();
        }
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            SelfTestHmiApplication selfTestHmiApplication = (SelfTestHmiApplication) hmiApplication;
            if (selfTestTypesVariable != null) {
                LOG.debug("SELF_TEST_TYPE Contains " + selfTestTypesVariable.size() + " entries.");
                selfTestHmiApplication.setSelfTestTypes(
                        new ArrayList<>(selfTestTypesVariable));
            } else {
                LOG.error(
                        "Argument DTC_MODULE_INFO_LIST has not been supplied to the screen!");
            }
            if (dtcModuleInfoListVariable != null) {
                LOG.debug(
                        "DTC_MODULE_INFO_LIST Contains " + dtcModuleInfoListVariable.size()
                                + " entries.");
                selfTestHmiApplication.setSelfTestResults(
                        new ArrayList<ModuleDTCInfo>(dtcModuleInfoListVariable));
            } else {
                LOG.error(
                        "Argument DTC_MODULE_INFO_LIST has not been supplied to the screen!");
            }
        }
        // Passing false re-enables the select tab and removes the exclusivity set when the
        // progress page was shown.
        broadcastSelfTestComplete(false);
        return true;
    }

    /**
     * Lets the web apps know that the self test has completed. When a snapshot or mode 2 test
     * function is run, the method is called with snapshotTestInProgress being passed as true.
     * If the browser call fails, the broadcast is retried.
     * @param snapshotTestInProgress - passed to the web app and used to disable the system
     *                               select tab while a snapshot test is in progress.
     */
    private void broadcastSelfTestComplete(boolean snapshotTestInProgress) {
        // Runs on the calling thread before the browser call, so the tab state and exclusivity
        // change even if the page script later fails.
        disableSystemTab(snapshotTestInProgress);
        // Remove the app exclusivity so operation can continue.
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();

        Display display =
                Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                // The counter belongs to this Runnable. The retry hands the same object to
                // timerExec, so the count carries across attempts.
                private int attempts;

                @Override
                public void run() {
                    // The tab may have been closed between the request and this run. In that case
                    // nothing is sent and no retry is queued.
                    if (progressAndResultsTabView == null) {
                        return;
                    }
                    Browser browser = progressAndResultsTabView.getBrowser();
                    // Example: with true the script is "__fdtAllTestsCompleted(true)".
                    String jsCodeToExec =
                            String.format("__fdtAllTestsCompleted(%s)", snapshotTestInProgress);
                    try {
                        LOG.debug("Executing: \"" + jsCodeToExec + "\"");
                        if (!browser.isDisposed() && !browser.execute(jsCodeToExec)) {
                            LOG.error("Broadcast SelfTestComplete "
                                    + "Browser Function Failed");
                            // A false result from execute queues the script again on the display
                            // thread after 100 ms, up to 100 times, so the page can finish loading
                            // in between. A disposed browser ends the attempt without a retry, and
                            // a thrown exception is only logged.
                            if (!display.isDisposed() && ++attempts < 100) {
                                display.timerExec(100, this);
                            }
                        } else {
                            LOG.debug("Tests have completed");
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to execute code in the browser", e);
                    }
                }
            });

        }
    }

    // Enables or disables the select tab. With one tab or fewer it stays enabled whatever the
    // flag. Example: with two tabs and true, the tab is disabled.
    private void disableSystemTab(boolean snapshotTestInProgress) {
        // Disable the module select screen.
        if (systemSelectTabView != null) {
            TabItem systemSelectTabItem = tabBar.findTab(systemSelectTabView.getView());
            if (systemSelectTabItem != null) {
                boolean bEnableStatus = true;
                if (tabBar.getTabItems().size() > 1) {
                    bEnableStatus = !snapshotTestInProgress;
                }
                systemSelectTabItem.setEnabled(bEnableStatus);
            }
        }
    }

    // Linear scan in which a later argument with the same category replaces an earlier one.
    // Returns null when none matches. Each category must not be null.
    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    // Chooses the context help topics for the selected tab: the video resource plus either the
    // module select topic or the results topic.
    @Override
    public void tabSelected(TabSelectionEvent e) {

        List<String> helpItems = new ArrayList<String>();
        helpItems.add("help_videos_resource");

        // Returning to the select tab refreshes the toolbox module screen, re-enables Continue on
        // the page and asks the toolbox listener to redraw with no new data.
        if (e.getTabItem().getTabId().equals("DL_SYSTEM_SELECT_TAB")) {
            ToolboxManagerSingleton.getInstance().refreshModuleScreen();
            enableContinueButton();

            if (toolboxManagerListener != null) {
                toolboxManagerListener.updateScreen(null);
            }
            helpItems.add("self_test_module_select");
        } else {
            helpItems.add("self_test_results");
        }
        setupContextHelpButton(helpItems);
    }

    // Marks the app as in progress and enables the continue button in the system select browser
    private void enableContinueButton() {
        // The cast assumes a SelfTestHmiApplication. The in-progress flag is set even when no
        // select tab exists and no script runs.
        final HmiApplication hmiApplication = getHmiApplication();
        SelfTestHmiApplication selfTestApp = (SelfTestHmiApplication) hmiApplication;

        selfTestApp.setInProgress(true);

        if (systemSelectTabView != null && systemSelectTabView.getView() != null) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    Browser browser = systemSelectTabView.getView().getBrowser();
                    String jsCode = "__fdtEnableContinueButton()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        }
    }

    private void closeScreens() {
        // Iterates over a copy because closeScreen removes each screen from the list that is being
        // walked.
        List<Screen> openScreens = new ArrayList<>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    // The screen is dropped from the list even when the close command throws, so a failed close is
    // not retried.
    public void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
        screens.remove(targetScreen);
    }

    // Closes the first tracked screen with that name. Every tracked screen must have a non-null
    // name.
    private void closeScreen(String targetScreenName) {
        Screen targetScreen = null;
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

    // Removes both tabs when the tab bar exists, then closes every tracked screen. It also sets
    // selectedModulesOutVariable to null, so a later confirmation needs a fresh
    // showSystemSelectScreen.
    public void closeAllScreens() {
        TabBar tabBar = getTabBar();
        selectedModulesOutVariable = null;
        if (tabBar != null) {
            if (systemSelectTabView != null) {
                TabItem systemSelectTabItem = tabBar.findTab(systemSelectTabView.getView());
                if (systemSelectTabItem != null) {
                    tabBar.removeTab(systemSelectTabItem);
                }
            }
            if (progressAndResultsTabView != null) {
                TabItem progressAndResultsTabItem = tabBar
                        .findTab(progressAndResultsTabView);
                if (progressAndResultsTabItem != null) {
                    tabBar.removeTab(progressAndResultsTabItem);
                }
            }
        }
        closeScreens();
    }

    /**
     * Removes and disposes the progress and results tab and closes its screens.
     */
    public void closeProgressAndResultsScreen() {
        // The cast and the ready flag reset run even when no progress tab exists. A later
        // waitUntilBrowserAvailable then waits for the next page to report ready.
        final HmiApplication hmiApplication = getHmiApplication();
        if (progressAndResultsTabView != null) {
            TabItem inProgressTabItem = tabBar.findTab(progressAndResultsTabView);
            if (inProgressTabItem != null) {
                tabBar.removeTab(inProgressTabItem);
            }
            closeScreen("SelfTestInProgress");
            closeScreen("SelfTestResults");
            LOG.info("close selftest Inprogess display");
            // Disposing the tab runs its dispose listener, which removes the hookup executors and
            // deregisters the browser functions.
            progressAndResultsTabView.dispose();
            progressAndResultsTabView = null;
        }
        SelfTestHmiApplication selfTestApp = (SelfTestHmiApplication) hmiApplication;
        selfTestApp.setSelfTestWebBrowserReady(false);
    }

    /**
     * OTX Service command used to close both the progress and results screens.
     */
    @Override
    public void closeSelftestProgressScreen() {
        // Queued with asyncExec, so the command returns at once and the tab closes later on the
        // display thread.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                closeProgressAndResultsScreen();
            }
        });
    }

    // Sets the ready flag that waitUntilBrowserAvailable polls. Both the select page and the
    // results page call it through their ready listeners.
    private void browserReady() {
        final HmiApplication hmiApplication = getHmiApplication();
        SelfTestHmiApplication selfTestApp = (SelfTestHmiApplication) hmiApplication;
        selfTestApp.setSelfTestWebBrowserReady(true);
    }

    // Sends ClearDTCsCommand asynchronously. A result or an error from the invoker ends in
    // broadcastClearDTCsComplete. A failure to submit the command is only logged, and the page is
    // not told.
    public void clearDTCs(HmiToolsEvent event, DTCClearType clearType) {
        ClearDTCsCommand cDtcCommand = new ClearDTCsCommand(event, clearType);

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                LOG.debug("Registering receiver TestCompleteCommand...");

                // On success the boolean result is handed to the page. A failure is logged and
                // the page is told with false.
                commandInvoker.invokeAsync(cDtcCommand, new RequestOriginator<Boolean>() {
                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("ClearDTCsCommand failed", e);
                        broadcastClearDTCsComplete(false);
                    }

                    @Override
                    public void onCommandExecutionSuccess(Boolean result) {
                        broadcastClearDTCsComplete(result);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("ClearDTCsCommand failed", e);
            }
        }
    }

    // toolboxManager must already be set by showSystemSelectScreen. Both retest flags are raised
    // before the command is sent, and exclusivity is taken after it is submitted.
    public void retestModule(List<String> moduleName) {
        isRetestSelected = true;
        isRetestInProgress = true;
        CommandUtil.invokeCommandAsync(new RetestSTCommand(moduleName));
        toolboxManager.stopBatteryMonitor();
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
    }

    public void resultPageIsShown(final boolean resultPageShown) {
        // The command is submitted from the display thread. The caller returns before it is even
        // queued.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ResultPageSTCommand(resultPageShown));
            }
        });
    }

    //NYI Implement to keep track of whether there are any cleared DTCs since the last clear DTCs command.
    public void setClearDTCsExecute(boolean isClear) {
    }

    // Does nothing once the results tab is gone. Example: with true the page runs
    // "__fdtClearDTCsCompleted(true)"; a null result is written as "null".
    private void broadcastClearDTCsComplete(final Boolean result) {

        if (progressAndResultsTabView != null && !progressAndResultsTabView.isDisposed()) {

            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        Browser browser = progressAndResultsTabView.getBrowser();
                        String jsCodeToExec =
                                String.format("__fdtClearDTCsCompleted(%s)", result);
                        BrowserHelper.executeJs(browser, jsCodeToExec);
                    }
                });
            }
        }
    }

    // The results are serialised to pretty-printed JSON and inlined as the script's argument. If
    // serialising fails, the call is made with the literal null, as in
    // "__fdtUnitsChangeCompletedforClearedResults(null)".
    private void unitsChangeCompleteforClearedResults(
            final SelfTestResultsData unitsChangedClearedResultsData) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Browser browser = progressAndResultsTabView.getBrowser();
                String clearedResultsData = null;
                ObjectMapper testTypeMapper = new ObjectMapper();
                JsonFactory jf = new JsonFactory();
                StringWriter sw = new StringWriter();
                try {
                    JsonGenerator jg = jf.createGenerator(sw);
                    jg.useDefaultPrettyPrinter();
                    testTypeMapper.writeValue(jg, unitsChangedClearedResultsData);
                    clearedResultsData = sw.toString();
                    LOG.debug("JSONised Results Data : {} ", clearedResultsData);
                } catch (IOException e) {
                    LOG.error("Failed to generate JSONised Self Test Type {} ", e);
                }
                String jsCodeToExecMainResults =
                        String.format("__fdtUnitsChangeCompletedforClearedResults(%s)",
                                clearedResultsData);
                BrowserHelper.executeJs(browser, jsCodeToExecMainResults);
            }
        });
    }

    // Serialises the same way as the cleared-results variant but sends the script with evaluateJs.
    // It requires progressAndResultsTabView to exist, since it is not null-checked.
    private void unitsChangeComplete(final SelfTestResultsData unitChangedResultsData) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Browser browser = progressAndResultsTabView.getBrowser();
                String resultsData = null;
                ObjectMapper testTypeMapper = new ObjectMapper();
                JsonFactory jf = new JsonFactory();
                StringWriter sw = new StringWriter();
                try {
                    JsonGenerator jg = jf.createGenerator(sw);
                    jg.useDefaultPrettyPrinter();
                    testTypeMapper.writeValue(jg, unitChangedResultsData);
                    resultsData = sw.toString();
                    LOG.debug("JSONised Results Data : {}", resultsData);
                } catch (IOException e) {
                    LOG.error("Failed to generate JSONised Self Test Type {}", e);
                }
                String jsCodeToExec =
                        String.format("__fdtUnitsChangeCompleted(%s)", resultsData);
                BrowserHelper.evaluateJs(browser, jsCodeToExec);
            }
        });
    }

    /**
     * Closes the in progress screen and removes the progress and results tab.
     */
    public void closeInProgressScreen() {
        // Closes the in-progress screen and removes its tab from the bar. The tab view is not
        // disposed and the field still refers to it.
        closeScreen("SelfTestInProgress");
        TabItem systemSelectTabItem = getTab(progressAndResultsTabView);
        if (systemSelectTabItem != null) {
            tabBar.removeTab(systemSelectTabItem);
        }
    }

    // Returns null when there is no tab bar or the view has no tab.
    private TabItem getTab(Composite view) {
        TabItem tabItem = null;
        TabBar tabBar = getTabBar();
        if (tabBar != null) {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }

    @Override
    public void startAnimation(final String moduleName, final String testId, final String physicalNetworkName) {
        // Blocks the calling thread until the page is ready, and only then switches to the display
        // thread. Example: ("ABS", "T1", "HS") runs __fdtSelfTestStartTestAnimation('ABS',
        // 'T1','HS').
        waitUntilBrowserAvailable();
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    // Only perform if the progress and results tab exists.
                    if (progressAndResultsTabView != null) {
                        Browser browser = progressAndResultsTabView.getBrowser();
                        String jsCodeToExec =
                                String.format("__fdtSelfTestStartTestAnimation('%s', '%s','%s')", moduleName,
                                        testId, physicalNetworkName);
                        BrowserHelper.executeJs(browser, jsCodeToExec);
                    }
                }
            });
        }
    }

    @Override
    public void addResults(final SelfTestModType testType) {
        waitUntilBrowserAvailable();
        // The log reads the first entry of the test type list, so the list must not be empty.
        LOG.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% Adding results for {} %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%",
                testType.getTestTypeList().get(0).getTestId());
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {

                    // Only perform if the progress and results tab exists.
                    if (progressAndResultsTabView != null) {
                        Browser browser = progressAndResultsTabView.getBrowser();
                        String jsonSelfTestType = null;
                        ObjectMapper testTypeMapper = new ObjectMapper();
                        JsonFactory jf = new JsonFactory();
                        StringWriter sw = new StringWriter();
                        try {
                            JsonGenerator jg = jf.createGenerator(sw);
                            jg.useDefaultPrettyPrinter();
                            // The whole SelfTestModType is sent as pretty-printed JSON. If
                            // serialising fails, the page receives
                            // __fdtSelfTestSendTestComplete(null).
                            testTypeMapper.writeValue(jg, testType);
                            jsonSelfTestType = sw.toString();
                            LOG.debug("JSONised Self Test Type : {}", jsonSelfTestType);
                        } catch (IOException e) {
                            LOG.error("Failed to generate JSONised Self Test Type {}", e);
                        }
                        String jsCodeToExec =
                                String.format("__fdtSelfTestSendTestComplete(%s)", jsonSelfTestType);
                        BrowserHelper.executeJs(browser, jsCodeToExec);
                    }
                }
            });
        }
    }

    @Override
    public void setModuleDtcResults(final List<ModuleDTCInfo> modDtcList,
                                    final boolean allTestNotRun, final boolean snapshotTestInProgress) {
        // The hookup pop-up is closed before waiting, so the page is not blocked by the pop-up
        // while the results arrive.
        closeHookupPopup();
        waitUntilBrowserAvailable();
        LOG.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% Sending Module Dtcs Results to HMI %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            final SelfTestHmiApplication selfTestHmiApplication =
                    (SelfTestHmiApplication) hmiApplication;
            // Runs on the display thread, where the browser is created.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    // Only perform if the progress and results tab exists.
                    if (progressAndResultsTabView != null) {
                        // Results are stored only while the progress tab exists. Otherwise this
                        // call changes nothing in the application and sends nothing to the page.
                        selfTestHmiApplication.setSelfTestResults(
                                new ArrayList<ModuleDTCInfo>(modDtcList));
                        selfTestHmiApplication.setAllTestNotRun(allTestNotRun);
                        broadcastSelfTestComplete(snapshotTestInProgress);
                    }
                }
            });
            // After a normal result the battery monitor restarts unless a retest is running. After
            // a snapshot result exclusivity is taken back, because the broadcast has just removed
            // it.
            if (!snapshotTestInProgress) {
                if (!isRetestInProgress) {
                    toolboxManager.startBatteryMonitor();
                }
            } else {
                hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
            }
        }
    }

    // Looks the executor up under applicationId + "-SelfTestPopUp" and asks it to close its
    // screen. Nothing happens when no executor is registered under that key.
    private void closeHookupPopup() {
        HookupHmiManager hookupHmiManager = HookupHmiManager
            .getInstance();
        HookupHmiExecutor hookupHmiExecutor = hookupHmiManager
            .getHookupHmiExecutor(applicationId + "-"
                + "SelfTestPopUp");
        if (hookupHmiExecutor != null) {
            hookupHmiExecutor.closeHookupScreenByApplication();
        }
    }

    // Each selection gets the module whose acronym matches, with network type not checked. When
    // several modules match, the last one in the list wins. modulesListWrapper must already be
    // set.
    public void notifyClearDTC(List<SelfTestSelection> list, DTCClearType type) {
        //matching Module
        for (Module module : modulesListWrapper) {
            for (SelfTestSelection menuItemData : list) {
                if (menuItemData.getModuleName().equals(module.getAcronym())) {
                    menuItemData.setModule(module);
                }
            }
        }
        // Call the listeners
        HmiToolsEvent e = new HmiToolsEvent(this, list);
        for (ClearDTCListener listener : listeners) {
            listener.selectionClearDTC(e, type);
        }
    }

    // Enables or disables both browsers later on the display thread. A tab that is missing or a
    // browser that is disposed is skipped.
    public void setContentState(final boolean state) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (systemSelectTabView != null) {
                    Browser browser = systemSelectTabView.getView().getBrowser();
                    enableBrowserState(state, browser);
                }
                if (progressAndResultsTabView != null) {
                    Browser browser = progressAndResultsTabView.getBrowser();
                    enableBrowserState(state, browser);
                }
            }
        });
    }

    private void enableBrowserState (boolean state, final Browser browser) {
        if (browser != null && !browser.isDisposed()) {
            browser.setEnabled(state);
        }
    }

    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    // Converts the extended data record units through the helper and waits for every thread it
    // started. The new rows are stored on the results and sent to the page.
    private void processExtendedDataRecordUnitChanges(HmiApplication hmiApplication, SelfTestResultsData resultsData) {
        ExtendedDataRecordUnitChangeHelper extDataUnitChangeHelper = new ExtendedDataRecordUnitChangeHelper();
        List<SortModuleTestData> sortModuleDataList =
                extDataUnitChangeHelper.processExtDataUnitChange(resultsData, hmiApplication);
        checkSnapshotUnitChangeThreads(extDataUnitChangeHelper.getThreadList());
        resultsData.setSortModuleData(sortModuleDataList);
        ((SelfTestHmiApplication) hmiApplication).setResultsData(resultsData);
        unitsChangeComplete(resultsData);
    }

    private void processResultDataUnitChanges(HmiApplication hmiApplication, SelfTestResultsData resultsData) {
        // One SnapshotChangeUnitHelper is started per snapshot that has a PID list, numbered from
        // 1. Example: snapshots with PIDs under two modules, three and one, start helpers 1 to 4.
        List<Thread> snapshotThreadsList = new ArrayList<>();
        int count = 1;
        // Reset display units for main dtc results
        List<SortModuleTestData> sortModuleDataList = resultsData
                .getSortModuleData();

        if (sortModuleDataList != null) {
            for (SortModuleTestData sortModuleTestData : sortModuleDataList) {
                List<SnapshotTestData> snapshotsList = sortModuleTestData
                        .getSnapshots();

                if (snapshotsList != null) {
                    for (SnapshotTestData snapshot : snapshotsList) {
                        List<PidTestData> pidsList = snapshot.getPids();
                        if (pidsList != null) {
                            SnapshotChangeUnitHelper snapShotUnitChangeHelper =
                                    new SnapshotChangeUnitHelper(pidsList, getHmiApplication()
                                            .getBundleApplication(), count++);
                            snapShotUnitChangeHelper.start();
                            snapshotThreadsList.add(snapShotUnitChangeHelper.getThread());
                        }
                    }
                }
            }
        }
        // Waits on the calling thread until every helper thread has ended, so the rows are stored
        // and sent only after all conversions are finished.
        checkSnapshotUnitChangeThreads(snapshotThreadsList);
        resultsData.setSortModuleData(sortModuleDataList);
        ((SelfTestHmiApplication) hmiApplication).setResultsData(resultsData);
        unitsChangeComplete(resultsData);
    }
    // Same process as processResultDataUnitChanges, applied to the cleared-DTC results. The
    // argument must not be null because its rows are read at once. The outcome is stored as
    // cleared results and sent through the cleared-results script.
    private void processClearResultDataUnitChanges(HmiApplication hmiApplication, SelfTestResultsData clearedResultsData) {
        List<Thread> snapshotThreadsList = new ArrayList<>();
        int count = 1;
        // RESET DISPLAY UNITS for cleared dtc data.
        List<SortModuleTestData> sortClearedModuleDataList = clearedResultsData
                .getSortModuleData();
        if (sortClearedModuleDataList != null) {
            for (SortModuleTestData sortClearedModuleTestData : sortClearedModuleDataList) {
                List<SnapshotTestData> clearedSnapshotsList = sortClearedModuleTestData
                        .getSnapshots();
                if (clearedSnapshotsList != null) {
                    for (SnapshotTestData clearedSnapshot : clearedSnapshotsList) {
                        List<PidTestData> clearedPidsList = clearedSnapshot
                                .getPids();
                        if (clearedPidsList != null) {
                            SnapshotChangeUnitHelper snapShotUnitChangeHelper =
                                    new SnapshotChangeUnitHelper(clearedPidsList, getHmiApplication()
                                            .getBundleApplication(), count++);
                            snapShotUnitChangeHelper.start();
                            snapshotThreadsList.add(snapShotUnitChangeHelper.getThread());
                        }
                    }
                }
            }
        }
        checkSnapshotUnitChangeThreads(snapshotThreadsList);
        clearedResultsData
                .setSortModuleData(sortClearedModuleDataList);
        ((SelfTestHmiApplication) hmiApplication)
                .setClearedResultsData(clearedResultsData);
        unitsChangeCompleteforClearedResults(clearedResultsData);
    }

    @Override
    public void unitChangeNotification() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // The invoker is used without a null check. Unless the current baton owner's application
        // has the listed proc UID, the notification only sets unitChangeEnabled and returns.
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if ((batonOwner == null) || (batonOwner.getApplication() == null) || !batonOwner.getApplication().getProcUid().equals("G1823198")) {
            unitChangeEnabled = true;
            LOG.debug("Unit change done.");
            return;
        }
        LOG.debug("Unit change notification received.");
        final HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof SelfTestHmiApplication) {
            try {
                // The busy screen closes in finally, so it goes away even when a conversion
                // throws.
                showBusyScreen(true);
                SelfTestResultsData resultsData = ((SelfTestHmiApplication) hmiApplication).getResultsData();
                if (resultsData != null) {
                    unitChangeEnabled = false;
                    // The Common.isVW() check chooses whether cleared results or extended data
                    // records are re-converted after the main results.
                    if (!Common.isVW()) {
                        processResultDataUnitChanges(hmiApplication, resultsData);
                        SelfTestResultsData clearedResultsData = ((SelfTestHmiApplication) hmiApplication).getSelfTestSessionResults().getClearedDTCData();
                        processClearResultDataUnitChanges(hmiApplication, clearedResultsData);
                    } else if (Common.isVW()) {
                        processResultDataUnitChanges(hmiApplication, resultsData);
                        processExtendedDataRecordUnitChanges(hmiApplication, resultsData);
                    } else {
                        LOG.debug("Vehicle not supported for Unit change");
                    }
                }
            } finally {
                showBusyScreen(false);
            }
        }
        LOG.debug("Unit change done.");
    }

    public boolean isUnitChangeEnabled() {
        return unitChangeEnabled;
    }

    private void showBusyScreen(final boolean showScreen) {
        // Runs on the display thread so that the busy screen handle is stored and read there.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (showScreen) {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("selftest.title"),
                            Translator.getMessage("selftest.busy.refresh.results"));
                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }

    public static synchronized SelfTestApplicationView getSingleton() {
        return instance;
    }

    // Polls every 100 ms until no thread in the list is alive. Null entries count as finished, and
    // an empty list returns at once. It runs on the calling thread, which may be the display
    // thread.
    private void checkSnapshotUnitChangeThreads(List<Thread> snapshotList) {
        boolean allThreadsNotCompleted = true;
        if (snapshotList.isEmpty()) {
            allThreadsNotCompleted = false;
        }
        while (allThreadsNotCompleted) {
            allThreadsNotCompleted = false;
            for (Thread snapshotThread : snapshotList) {
                if (snapshotThread != null && snapshotThread.isAlive()) {
                    allThreadsNotCompleted  = true;
                    delayProcess(100);
                    break;
                }
            }
        }
    }

    // An interruption is only logged, and the caller's loop carries on waiting.
    private void delayProcess(long nMilliSeconds) {
        try {
            Thread.sleep(nMilliSeconds);
        } catch (InterruptedException e) {
            LOG.debug("DelayProcess", e);
        }
    }

    public void sendTabInformation(String tabId) {
        CommandUtil.invokeCommandAsync(new TabInformationSTCommand(tabId));
    }

    // Takes exclusivity and disables the select tab synchronously, then queues the command on the
    // display thread, which submits it asynchronously.
    public void snapshotComplete() {
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        disableSystemTab(true);
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new SnapshotCompleteCommand());
            }
        });
    }

    public boolean isUserSkippedSnapshot() {
        return isUserSkippedSnapshot;
    }

    public void setUserSkippedSnapshot(boolean isUserSkippedSnapshot) {
        this.isUserSkippedSnapshot = isUserSkippedSnapshot;
    }

    // Same order as snapshotComplete, with Mode2CompleteCommand.
    public void mode2Complete() {
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        disableSystemTab(true);
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new Mode2CompleteCommand());
            }
        });
    }

    // For the results tab the page prints itself through a script; progressAndResultsTabView must
    // then exist. Any other tab id prints the SWT screen through the host header.
    public void printScreen(String tabId) {
        if ("ST_IN_PROGRESS_TAB".equals(tabId)) {
            DisplayUtils.syncExec(new Runnable() {

                @Override
                public void run() {

                    Browser browser = progressAndResultsTabView.getBrowser();
                    String jsCode =
                            "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        } else {
            HmiApplication hmiApplication = getHmiApplication();
            hmiApplication.getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
        }
    }

    // The four fields are read on the display thread when the Runnable runs, not when this method
    // is called.
    public void requestFreezeFrame(final SortModuleTestData sortModuleTestData) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new RequestFreezeFrameCommand(sortModuleTestData.getModuleNodeAddress(),
                        sortModuleTestData.getSaeCode(), sortModuleTestData.getNetwork(),
                        sortModuleTestData.getSpecificationCategory()));
            }
        });
    }

    // On the display thread: records the snapshot in the session and converts each PID's units in
    // turn. It then attaches the snapshot to the matching result row and sends it to the page as
    // JSON.
    @Override
    public void showFreezeFrameData(final String moduleNodeAddress, final String saeCode, final SnapShotDID snapShotDID) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {

                HmiApplication hmiApplication = getHmiApplication();
                if (hmiApplication instanceof SelfTestHmiApplication) {
                    SelfTestHmiApplication selfTestHmiApplication = (SelfTestHmiApplication) hmiApplication;
                    SnapshotTestData snapshotTestData = selfTestHmiApplication.getSelfTestSessionResults().setSnapshotData(snapShotDID.getSnapshotMode(), snapShotDID.getDidList());
                    List<PidTestData> pidsList = snapshotTestData.getPids();
                    snapshotTestData.setIncompleteFFData(snapShotDID.isIncompleteFFData());
                    if (pidsList != null) {
                        for (PidTestData pid : pidsList) {
                            SnapshotChangeUnitHelper snapshotChangeUnitHelper =
                                    new SnapshotChangeUnitHelper();
                            snapshotChangeUnitHelper.performUnitsConversionforPid(pid);
                        }
                    }

                    SelfTestResultsData resultsData = ((SelfTestHmiApplication) hmiApplication).getResultsData();
                    addMode2SnapshotTestData(resultsData, moduleNodeAddress, saeCode, snapshotTestData);

                    // progressAndResultsTabView must exist here, because it is used without a null
                    // check.
                    Browser browser = progressAndResultsTabView.getBrowser();
                    String snapshotTestDataJson = createJsonObject(snapshotTestData);
                    String jsCode = String.format("__fdtShowFreezeFrameDtcs(%s)", snapshotTestDataJson);
                    BrowserHelper.executeJs(browser, jsCode);
                }
            }

            // On IOException the error is logged, and whatever text the writer holds is still
            // returned, possibly an empty string.
            private String createJsonObject(SnapshotTestData snapshotTestData) {
                String jsonObject = null;
                ObjectMapper objectMapper = new ObjectMapper();
                JsonFactory jf = new JsonFactory();
                StringWriter sw = new StringWriter();
                try {
                    JsonGenerator jg = jf.createGenerator(sw);
                    jg.useDefaultPrettyPrinter();
                    objectMapper.writeValue(jg, snapshotTestData);
                } catch (IOException e) {
                    LOG.error(" Exception occured while creating Json Object: {}", e);
                }
                jsonObject = sw.toString();
                return jsonObject;
            }
        });
    }

    // Appends to the first row whose node address and SAE code match and whose mode 2 test type is
    // not empty. A new list is created if the row had none. getSortModuleData must not be null.
    private void addMode2SnapshotTestData(SelfTestResultsData resultsData, String moduleNodeAddress,
                                          String saeCode, SnapshotTestData snapshotTestData) {
        if (resultsData != null) {
            List<SortModuleTestData> sortModuleDataList = resultsData.getSortModuleData();
            for (SortModuleTestData sortModuleTestData : sortModuleDataList) {
                if (sortModuleTestData.getModuleNodeAddress().equals(moduleNodeAddress)
                        && sortModuleTestData.getSaeCode().equals(saeCode)
                            && !sortModuleTestData.getMode2TestType().isEmpty()) {
                    List<SnapshotTestData> snapshotsList = sortModuleTestData
                            .getSnapshots();

                    if (snapshotsList != null) {
                        snapshotsList.add(snapshotTestData);
                    } else {
                        List<SnapshotTestData> snapshotsLst = new ArrayList<>();
                        snapshotsLst.add(snapshotTestData);
                        sortModuleTestData.setSnapshots(snapshotsLst);
                    }
                    break;
                }
            }
        }
    }

    public void setSelftestToDLConfig(SelftestToDlConfig dlConfig) {
        stToDlConfig = dlConfig;
    }

    public SelftestToDlConfig getSelftestToDLConfig() {
        return stToDlConfig;
    }

    public void clearSelftestToDLConfig() {
        stToDlConfig = null;
    }

    // Example: "14:05:09" becomes "02:05 PM". The AM/PM text comes from the default locale. A
    // string that cannot be parsed gives "".
    public String getFormattedTime(String time) {
        String formattedDate = "";
        try {
            Date date = new SimpleDateFormat("HH:mm:ss").parse(time);
            formattedDate = new SimpleDateFormat("hh:mm a").format(date);
        } catch (ParseException e) {
            LOG.error("failed to parse date");
        }
        return formattedDate;
    }

    @Override
    public void onConnectivityModeChanged(final ConnectivityMode connectivityMode) {
        // The host handling runs first. The page is told only while the results tab exists.
        super.onConnectivityModeChanged(connectivityMode);
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (progressAndResultsTabView != null && !progressAndResultsTabView.isDisposed()) {
                    // The handler is checked inside the script, so a page without it ignores the
                    // call. The mode's toString value is placed inside double quotes.
                    String jsCode = String.format(
                            "if (typeof __fdtConnectivityModeSelftestChangedHandler !== 'undefined' && "
                                    + "__fdtConnectivityModeSelftestChangedHandler !== null) "
                                    + "{ __fdtConnectivityModeSelftestChangedHandler(\"%s\")}",
                            connectivityMode);
                    BrowserHelper.executeJs(progressAndResultsTabView.getBrowser(), jsCode);
                }
            }
        });
    }

    // Returns the live map, so callers see later additions and their own changes affect this view.
    public Map<Integer, Module> getNodeAddressToModuleMap() {
        return nodeAddressToModuleMap;
    }

    // Returns a copy, so changes to the result do not affect the master module list.
    public List<Module> getModulesListWrapper() {
        return new ArrayList<>(modulesListWrapper);
    }

    // Drops the tab and browser function references and stops listening to tab selection. After it
    // returns, tabBar and listeners are null, so methods that use them, such as disableSystemTab
    // or notifyClearDTC, can no longer run.
    protected void clearObjects() {
        if (systemSelectTabView != null) {
            systemSelectTabView.clearView();
            systemSelectTabView = null;
        }

        startParameterSelectVar = null;
        systemSelectSelfTestBrowserFunctions = null;
        inProgressandResultsSelfTestBrowserFunctions = null;
        progressAndResultsTabView = null;
        appManBrowserFunctions = null;
        tabBar.removeTabSelectionListener(this);
        tabBar = null;

        listeners = null;
    }

    public WebApplicationTabPaneView getProgressAndResultsTabView() {
        return progressAndResultsTabView;
    }

    // The command is submitted asynchronously from the display thread.
    public void startSnapshotFromResult() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new StartSnapshotCommand());
            }
        });
    }

    public void showPermanentDTCVH() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ShowPermanentDTCVHCommand());
            }
        });
    }

    public boolean isHideSnapShotButton() {
        return hideSnapShotButton;
    }

    public void setHideSnapShotButton(boolean hideSnapShotButton) {
        this.hideSnapShotButton = hideSnapShotButton;
    }

    public void startPinpointProcess() {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new StartPinpointCommand());
            }
        });

    }

    // Clearing this lets setModuleDtcResults restart the battery monitor again after a result.
    public void setIsRetestInProgress(boolean isRetestInProgress) {
        this.isRetestInProgress = isRetestInProgress;
    }

    public void setShowPermanentDtcs(boolean showPermanentDtcs) {
        this.showPermanentDtcs = showPermanentDtcs;
    }

    public boolean isShowPermanentDtcs() {
        return showPermanentDtcs;
    }

    public void addMDXissueToGrafana(MdxHelper mdxHelper, Application app, String moduleNodeAddress,
                                     String dtcIdValue) {
        // Work is done only for the first report of each DTC id. Example: a node address of "7E0"
        // is parsed as hexadecimal 2016 to look up the module name. Text that is not hexadecimal
        // throws NumberFormatException.
        if (loggedUnknownDtcs.add(dtcIdValue)) {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            String moduleName =
                    VirtualNetwork.getInstance().getModule(Integer.parseInt(moduleNodeAddress, 16)).getName();
            String fdrsVersion = SystemProperties.getProperty(SystemPropertyType.FDRS_VERSION);
            // DIDs 0xF19E and 0xF1A2
            String partNumber =
                    getMDXPartNumberDid(vehicleData, 61854, moduleNodeAddress);
            String partNumber1 =
                    getMDXPartNumberDid(vehicleData, 61858, moduleNodeAddress);
            String message = "DTC ID: " + dtcIdValue + " not found in mdx: " + mdxHelper.getProcUID()
                    + " with mdx partnumber:F19E: " + partNumber + ", F1A2: " + partNumber1
                    + ".Module is " + moduleName
                    + " with node address " + moduleNodeAddress + " for VIN: "
                    + vehicleData.getVehicle().getVin().getVin() + " FDRS version: "
                    + fdrsVersion + " Timestamp: "
                    + LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);
            // The message puts the DTC id, part numbers, module, VIN, version and ISO local
            // timestamp in one line, passed to AuthorLogUtil with the application.
            AuthorLogUtil.createAuthorLogInfo(app, message);
        }
    }

    // Returns the DID response as a string, or null when the topology lookup throws
    // TopologyDataException.
    private String getMDXPartNumberDid(VehicleData vehicleData, int didID, String moduleNodeAddress) {
        try {
            DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(vehicleData.getVehicle().getTopology(),
                    didID, moduleNodeAddress);
            return didResponse.getResponse().getResponseAsString();
        } catch (TopologyDataException e) {
            LOG.error("Exception while reading did response:", e);
        }
        return null;
    }


    // ---- Connected vehicle (CV) events ----

    private final Map<String, CVEvents> cvEventList = new java.util.concurrent.ConcurrentHashMap<>();

    // The copy-on-write list lets notifyCVTabLaunchCompleted iterate and then clear it while other
    // threads may add listeners.
    private final List<CVLaunchNewEventListener> cvListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    // Open CV tabs keyed by event date. Entries are added when a tab is built and removed by that
    // tab's dispose listener.
    private final Map<String, WebApplicationTabPaneView> cvEventTabs = new java.util.concurrent.ConcurrentHashMap<>();

    private final ConnectedVehicleHelper connectedVehicleHelper = new ConnectedVehicleHelper();

    private final ParseConnectedVehicleData parseConnectedVehicleData = new ParseConnectedVehicleData();

    // Volatile, so a colour set on one thread is seen by the ready listener that reads it on the
    // display thread.
    private volatile String cvDetailTabColor;

    /** The CV events read last, by event date ("yyyy-MM-dd time"). */
    public Map<String, CVEvents> getCvEventList() {
        // Returns the live concurrent map, which requestCVData refills.
        return cvEventList;
    }

    /**
     * Reads the connected vehicle and OTA events of the vehicle from the server off the display
     * thread, parses them and tells the results page (__fdtCVDataRetrievalCompletedHandler).
     */
    public void requestCVData() {
        // Runs on an HmiThread. The map is cleared and refilled only after both reads and parsing
        // succeed. On failure it keeps its old contents and an error pop-up is shown. In both
        // cases the results page is told afterwards.
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String events = connectedVehicleHelper.getCVData();
                    String otaEvents = connectedVehicleHelper.callOTAEvent();
                    Map<String, CVEvents> parsed = parseConnectedVehicleData.parseEvents(events,
                            new java.util.HashSet<String>(), otaEvents);
                    cvEventList.clear();
                    cvEventList.putAll(parsed);
                } catch (Exception e) {
                    LOG.error("Reading connected vehicle data failed", e);
                    parseConnectedVehicleData.showCVErrorPopup(e.getMessage(), new java.util.HashSet<String>());
                }
                executeOnResults("__fdtCVDataRetrievalCompletedHandler()");
            }
        }).start();
    }

    /** Hands the DTCs of the selected CV events to the listener off the display thread. */
    public void getSelectedCVEventDataAsync(final GetCVSelectedEventDataListener listener) {
        // The selection list is read on the worker thread, and the listener is called there rather
        // than on the display thread.
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                listener.retrieveSelectedCVEventDataComplete(
                        new CVSelectedEventDetails(parseConnectedVehicleData.getCvEventSelectionList()));
            }
        }).start();
    }

    public void addCVListener(CVLaunchNewEventListener listener) {
        cvListeners.add(listener);
    }

    /** Opens (or selects) the tab of the CV event of the date; the listeners hear when it starts. */
    public void launchCvDtcViewTab(String selectedCvEventDate, String tabColor) throws IOException {
        CVLaunchNewEvent event = new CVLaunchNewEvent(this, selectedCvEventDate);
        for (CVLaunchNewEventListener listener : cvListeners) {
            listener.launchStarted(event);
        }
        connectedVehicleHelper.launchCvDtcViewTab(selectedCvEventDate, tabColor,
                Translator.getMessage("selftest.cv.dtcs"), cvEventList);
    }

    /** Called by the page of a CV event tab when it shows its DTCs; the listeners hear it once. */
    public void notifyCVTabLaunchCompleted() {
        // Listeners are cleared after launchCompleted, so each one hears only one launch and must
        // be added again for the next.
        CVLaunchNewEvent event = new CVLaunchNewEvent(this, null);
        for (CVLaunchNewEventListener listener : cvListeners) {
            listener.launchCompleted(event);
        }
        cvListeners.clear();
    }

    public void setCvDetailTabColor(String tabColor) {
        cvDetailTabColor = tabColor;
    }

    /** Selects the tab of the event when it is open, else launches a new one. */
    public void launchNewTabOrSwitchToExisting(final String selectedCvEventDate, String cVDtcTableTitle,
            List<SortModuleTestData> resultData, String formattedTime, String formattedDateTime) {
        // An open tab for the same date is selected instead of a new one being built, and
        // completion is reported at once.
        final WebApplicationTabPaneView existing = cvEventTabs.get(selectedCvEventDate);
        if (existing != null && !existing.isDisposed()) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    TabBar bar = getTabBar();
                    bar.setSelection(bar.findTab(existing));
                }
            });
            notifyCVTabLaunchCompleted();
        } else {
            connectedVehicleHelper.launchNewCVeventTab(selectedCvEventDate, resultData, formattedTime,
                    formattedDateTime);
        }
    }

    /**
     * Opens a tab for the CV event showing its DTCs: the results page in its CV form, handed the
     * DTCs as JSON (__fdtShowCVEventResults) once the page is ready.
     */
    public void launchCVTabThreadProc(final String selectedCvEventDate, final List<SortModuleTestData> resultData,
            String formattedTime, final String formattedDateTime) {
        // Serialised before any UI work. If that fails, no tab is opened.
        final String json;
        try {
            json = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(resultData);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            LOG.error("CV event results", e);
            return;
        }
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The tab id is "ST_CV_TAB_" followed by the event date, and the tab title is the
                // formatted date and time.
                final WebApplicationTabPaneView tab = addWebApplicationTabPaneView("ST_CV_TAB_" + selectedCvEventDate,
                        formattedDateTime, null, true);
                // The results page's browser functions are shared only when they exist, meaning a
                // progress tab was set up.
                if (inProgressandResultsSelfTestBrowserFunctions != null) {
                    tab.registerCustomBrowserFunctions(inProgressandResultsSelfTestBrowserFunctions);
                }
                // Results are sent each time the page reports ready, using the tab colour current
                // at that moment.
                tab.addWebBrowserViewListener(new WebBrowserViewListener() {
                    @Override
                    public void browserContentReady(WebBrowserViewEvent e) {
                        BrowserHelper.executeJs(tab.getBrowser(), String.format("__fdtShowCVEventResults(%s, '%s')",
                                json, cvDetailTabColor));
                    }
                });
                tab.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        cvEventTabs.remove(selectedCvEventDate);
                    }
                });
                // Stored before the URI is set, so launchNewTabOrSwitchToExisting finds this tab
                // even while its page is still loading.
                cvEventTabs.put(selectedCvEventDate, tab);
                tab.setUri(Installation.getLocalServerWebAppsUri("apps/self-test/self-test.html#!/cvEvent"));
                TabBar bar = getTabBar();
                bar.setSelection(bar.findTab(tab));
            }
        });
    }

    // Runs the script synchronously on the display thread. Nothing is sent when the results tab is
    // missing or disposed.
    private void executeOnResults(final String jsCode) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (progressAndResultsTabView != null && !progressAndResultsTabView.isDisposed()) {
                    BrowserHelper.executeJs(progressAndResultsTabView.getBrowser(), jsCode);
                }
            }
        });
    }
}
