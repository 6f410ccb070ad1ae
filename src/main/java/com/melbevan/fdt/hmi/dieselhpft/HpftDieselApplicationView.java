/*
 * Shows a diesel HPFT test as an SWT tabbed view with up to three browser tabs (precondition,
 * temperature and results), each loading a local web-app page. Static display methods are called
 * with a Screen and its arguments; they queue the matching show method on the SWT UI thread
 * through the single instance. Each show method records the screen, makes the application
 * exclusive, passes the argument data to the web application, opens a tab with shared browser
 * functions and loads its URI. Close, retest and exit flows release exclusivity and close screens
 * or tabs, and disposal removes every hookup executor and receiver registered at construction.
 * Unit-change notifications refresh the temperature page; the conversion helpers keep a converter
 * per signal that is cleared whenever a results screen opens.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.dieselhpft.commands.CloseHPDieselDisplayScreenCommandReceiver;
import com.melbevan.fdt.hmi.dieselhpft.commands.ExitCommand;
import com.melbevan.fdt.hmi.dieselhpft.commands.ReleaseExclusiveCommandReceiver;
import com.melbevan.fdt.hmi.dieselhpft.commands.RetestCommand;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exists as one instance kept in a static field. It is its own receiver for close-screen commands
 * and its own unit-change listener, so both registrations point back at this object until it is
 * disposed.
 */
public class HpftDieselApplicationView extends TabbedSwtApplicationView implements CloseHPDieselDisplayScreenCommandReceiver, UnitChangeListener {
    private static final transient Logger LOG = LoggerFactory.getLogger(HpftDieselApplicationView.class);
    /**
     * Written only by createSingleton and cleared only by removeSingleton. The static display
     * methods and the runnables they queue read it, and the runnables read it again when they run
     * on the UI thread.
     */
    private static HpftDieselApplicationView instance = null;
    /**
     * Built lazily by whichever show method runs first, then reused by every later tab. Each tab's
     * dispose listener deregisters it from that tab only, so the shared object stays usable by the
     * other tabs.
     */
    private HpftDieselBrowserFunctions hpftDieselBrowserFunctions;

    /**
     * Every screen passed to a show method is appended here. Entries are pruned only by
     * closeScreen(String), which drops screens that are no longer open as it scans.
     */
    private ArrayList<Screen> screens = new ArrayList<>();

    /**
     * The two popup executors and the tabbed executor are added to HookupHmiManager in the
     * constructor and removed again in widgetDisposed.
     */
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutorTwo;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    /**
     * Each of these three fields holds the most recently created tab of its kind. It can be null
     * before the first screen of that kind and can refer to an already disposed tab afterwards.
     */
    private WebApplicationTabPaneView resultsTabView;
    private WebApplicationTabPaneView preconditionTabView;
    private WebApplicationTabPaneView tempTabView;
    /**
     * Replaced by a new instance in every show method. The dispose listeners read this field when
     * they run, not when they are added, so they deregister whichever instance the field holds at
     * that moment.
     */
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * Compared with Screen.getName() by closeScreen(String) to find the open screen to close.
     */
    private static final String TEMP_SCREEN = "HPDieselTemp";
    private static final String RESULTS_SCREEN = "HPDieselResults";
    private static final String PRECONDITION_SCREEN = "HPDieselPrecondition";

    /**
     * Set to false when a unit change arrives while the baton owner matches the uid checked in
     * unitChangeNotification, and to true for any other owner; callers read it through
     * isUnitChangeEnabled.
     */
    private boolean unitChangeEnabled = false;
    /**
     * Read and written only through the deprecated accessors at the end of the class; nothing else
     * here uses it.
     */
    private boolean applyNewUnit = false;
    /**
     * Holds one converter per signal for the life of a results screen. showResultsScreen clears
     * it, so converters are rebuilt on first use after each new results screen.
     */
    private HashMap<Signal, UnitsConverter> unitConverterCache = new HashMap<Signal, UnitsConverter>();
    /**
     * Copied from the first popup executor after it is built; widgetDisposed appends a suffix to
     * it to look up an extra instructions executor.
     */
    private String applicationId;

    /**
     * Returns the existing instance when there is one, so the parent is used only by the first
     * call. It shares the class lock with the other static synchronized methods.
     */
    public static synchronized HpftDieselApplicationView createSingleton(Composite parent) {
        if (instance == null) {
            instance = new HpftDieselApplicationView(parent);
        }
        return instance;
    }

    /**
     * Only drops the static reference. Runnables already queued by the display methods then see
     * null when they run and do nothing.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Order matters: receivers and the unit listener are registered before the executors exist,
     * and applicationId can be read only after the first popup executor is built. The dispose
     * listener added last undoes all of these registrations.
     */
    private HpftDieselApplicationView(Composite parent) {
        super(parent, null);
        tabBar.addTabSelectionListener(this);
        registerCommandReceiver();

        // Registered with the shared HookupHmiManager under the id given here; widgetDisposed
        // removes this same object.
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("HPFTPopup", Translator.getMessage("relativecompression.title"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        // For Tabbed View
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, "HPFTInstructions", Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        popupHookupHmiExecutorTwo = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutorTwo);

        applicationId = popupHookupHmiExecutor.getApplicationId();
        // The anonymous listener forwards to the private widgetDisposed, so all cleanup stays in
        // one method.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                HpftDieselApplicationView.this.widgetDisposed(e);
            }
        });
    }

    /**
     * When no invoker is available both receivers are skipped and an error is logged, but the
     * unit-change listener is still registered through CommandUtil.
     */
    private void registerCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(CloseHPDieselDisplayScreenCommandReceiver.class, this);
            // The anonymous receiver forwards to the protected releaseExclusive, so a subclass
            // override of it is the one the command reaches.
            commandInvoker.registerReceiver(ReleaseExclusiveCommandReceiver.class, new ReleaseExclusiveCommandReceiver() {
                @Override
                public void releaseExclusive() {
                    HpftDieselApplicationView.this.releaseExclusive();
                }
            });
        } else {
            LOG.error("Failed to create command invoker.");
        }
        registerUnitChangeListener();
    }

    protected void releaseExclusive() {
        removeExclusive();
    }

    /**
     * Removes the extra instructions executor only if one is registered under applicationId plus
     * the suffix, then this view's own three executors, and last the command receivers and the
     * unit-change listener.
     */
    private void widgetDisposed(DisposeEvent e) {

        HookupHmiExecutor hpInstructions = HookupHmiManager.getInstance().getHookupHmiExecutor(applicationId + "-HPFuelTestInstructions");
        if (hpInstructions != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(hpInstructions);
        }
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);

        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutorTwo);
        unregisterCommandReceiver();
    }

    /**
     * Mirrors registerCommandReceiver: with no invoker the receivers are left alone, but the
     * unit-change listener is still deregistered.
     */
    private void unregisterCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(CloseHPDieselDisplayScreenCommandReceiver.class);
            commandInvoker.deregisterReceiver(ReleaseExclusiveCommandReceiver.class);
        }
        deregisterUnitChangeListener();
    }

    /**
     * Returns true whenever an instance exists, even when no Display is found and nothing gets
     * queued; true means the request was accepted, not that the tab is already showing. The screen
     * is built later on the UI thread.
     */
    public static synchronized boolean displayResultsScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the static field because removeSingleton may have run between
                        // queuing and running, in which case nothing is shown.
                        HpftDieselApplicationView view = HpftDieselApplicationView.instance;
                        if (view != null) {
                            view.showResultsScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Scans every argument and keeps the last one whose category equals the name, so with
     * duplicates the later entry wins; returns null when none match.
     */
    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Runs on the UI thread. It clears the converter cache, makes the application exclusive,
     * closes any precondition and temperature screens and tabs, then opens a results tab fed with
     * the RR test data and loads the results page.
     */
    protected void showResultsScreen(Screen screen, Argument[] arguments) {
        unitConverterCache.clear();
        HmiApplication hmiApplication = getHmiApplication();
        // This exclusivity lasts until removeExclusive runs, from closeScreens, retest,
        // exitHPDiesel or the release-exclusive command.
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);

        // The screen is recorded before the other screens are closed; closeScreen(String) may
        // prune closed entries from this list during those calls.
        screens.add(screen);
        closeExistingPreconditionScreen();
        closeExistingTempScreen();
        // Close old webview tab if exists
        // only one tab at a time
        tempTabView = null;

        // Create a new tab.
        resultsTabView = addWebApplicationTabView("HPDIESEL_RESULTS_TAB", 
                Translator.getMessage("application.status.results"), null, true);
        // Single column with no margins or spacing, so the browser in the tab can take the whole
        // area.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        resultsTabView.setLayout(gridLayout);
  
        // Grabs and fills both directions so the tab stretches with its parent.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        resultsTabView.setLayoutData(gd);
        
        Argument rrTestArgument = getArgument("RR_TEST_RESULTS", arguments);
        // A missing RR_TEST_RESULTS argument gives null here, and only an error is logged below.
        GuardedValue<RrTestData> hpDieselRrTestData = rrTestArgument != null ? rrTestArgument.getValue() : null;

        // Data is handed over only when the application is the HPFT web application; for any other
        // application it is dropped without a log.
        if (hmiApplication instanceof HpftDieselHmiWebApplication) {
            HpftDieselHmiWebApplication hpDieselHmiApplication = (HpftDieselHmiWebApplication) hmiApplication;
            if (hpDieselRrTestData != null) {
                hpDieselHmiApplication.setHpftRrResults(hpDieselRrTestData);
            } else {
                LOG.error("Argument hpDiesel_Results have not been supplied to the screen!");
            }
        }
        if (hpftDieselBrowserFunctions == null) {
            // The cast throws ClassCastException if the application is not an
            // HpftDieselHmiWebApplication.
            hpftDieselBrowserFunctions = new HpftDieselBrowserFunctions((HpftDieselHmiWebApplication) this.getHmiApplication(), this);
        }
        resultsTabView.registerCustomBrowserFunctions(hpftDieselBrowserFunctions);

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        resultsTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        // Deregisters both function objects when the tab is disposed; the results tab view is read
        // from the field when the listener runs.
        resultsTabView.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                resultsTabView.deregisterCustomBrowserFunction(hpftDieselBrowserFunctions);
                resultsTabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
            }
        });
        final String appUri = "apps/diesel-hpft/diesel-hpft-results.html";
        // The relative page path is resolved against the local server's web-apps location before
        // the browser loads it.
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        resultsTabView.setUri(tabUri);
        resultsTabView.layout(true);
    }

    /**
     * Releases exclusivity first, then requests CloseScreen for every recorded screen that is
     * still open. It walks a copy of the list, and the recorded screens are not removed here.
     */
    public void closeScreens() {

        removeExclusive();

        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }

    }

    /**
     * Closes the open screen named for the temperature view, if any, then removes the tab that
     * holds tempTabView, if the tab bar still has one.
     */
    private void closeExistingTempScreen() {

        // Closes the Temp screen
        closeScreen(TEMP_SCREEN);

        // Gets the tab of Temp
        TabItem countDownTabItem = getTab(tempTabView);

        // Removes the tab
        if (countDownTabItem != null) {
            tabBar.removeTab(countDownTabItem);
        }
    }

    /**
     * Same steps as the temperature variant, for the precondition screen and its tab.
     */
    private void closeExistingPreconditionScreen() {

        // Closes the Precondition screen
        closeScreen(PRECONDITION_SCREEN);

        // Gets the tab of Precondition
        TabItem preconditionTabItem = getTab(preconditionTabView);

        // Removes the tab
        if (preconditionTabItem != null) {
            tabBar.removeTab(preconditionTabItem);
        }
    }

    /**
     * Only removes the results tab; unlike the other two helpers it sends no CloseScreen command.
     */
    private void closeExistingResultsScreen() {

        // Gets the tab of Results
        TabItem resultsTabItem = getTab(resultsTabView);

        // Removes the tab
        if (resultsTabItem != null) {
            tabBar.removeTab(resultsTabItem);
        }
    }

    /**
     * Returns null when there is no tab bar or when no tab holds the given view.
     */
    private TabItem getTab(Composite view) {
        TabItem tabItem = null;
        TabBar tabBar = getTabBar();
        if (tabBar != null) {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }

    /**
     * Screens that are already closed are skipped. A failing invoke, including a null invoker, is
     * caught and logged, so callers always continue.
     */
    public void closeScreen(Screen targetScreen) {

        if (targetScreen.isOpen()) {
            try {
                CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
            } catch (Exception e) {
                LOG.error("Could not invoke CloseScreen command.", e);
            }
        }

    }

    private void closeScreen(String targetScreenName) {

        Screen targetScreen = null;
        Iterator<Screen> screenIterator = screens.iterator();
        // Closed screens are dropped from the list, and the name match picks the earliest added
        // open screen with that name.
        while (screenIterator.hasNext()) {
            Screen screen = screenIterator.next();
            if (!screen.isOpen()) {
                screenIterator.remove();
                continue;
            }
            String screenName = screen.getName();
            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
                break;
            }
        }

        // No open screen with that name means no command is sent.
        if (targetScreen != null) {
            closeScreen(targetScreen);
        }

    }

    @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void retest() {
        LOG.info("HPFT: BACK IN RETEST");

        removeExclusive();
        closeExistingResultsScreen();

        RetestCommand command = new RetestCommand();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {

                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                    }

                    public void onCommandExecutionError(Exception e) {
                        LOG.error("RetestCommand failed", e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("RetestCommand failed", e);
            }
        }
    }

    @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void exitHPDiesel() {
        LOG.info("HPFT: Exiting TEST");
        removeExclusive();

        ExitCommand command = new ExitCommand();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {

                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                    }

                    public void onCommandExecutionError(Exception e) {
                        LOG.error("ExitCommand failed", e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("ExitCommand failed", e);
            }
        }
    }

    /**
     * Uses the singleton's tab bar rather than this instance's; it throws NullPointerException if
     * the singleton has been cleared, which is why the caller checks for null first.
     */
    private static TabItem getSingletonTab(Composite view) {
        TabItem tabItem = null;
        TabBar tabBar = getSingleton().getTabBar();
        if (tabBar != null) {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }

    /**
     * Can return null before createSingleton or after removeSingleton.
     */
    public static synchronized HpftDieselApplicationView getSingleton() {
        return instance;
    }

    @Override
    public void closeHPDieselDisplayScreen(final Screen targetScreen, final String screenName) {

        try {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        closeScreen(targetScreen);

                        HpftDieselApplicationView view = HpftDieselApplicationView.getSingleton();
                        if (view == null) {
                            return;
                        }

                        removeTabByScreenName(screenName, view);
                    }
                });
            }
        } catch (Exception e) {
            LOG.error("OOOOPs: HPDiesel : Could not invoke CloseScreen command.", e);
        }

    }

    /**
     * Maps the exact strings "precondition", "temp" and "result" to the matching tab field. Any
     * other name, for example "results", is logged and ignored. A known name whose tab cannot be
     * found only logs as well.
     */
    private void removeTabByScreenName(final String screenName, HpftDieselApplicationView view) {
        TabItem tabToRemove = null;

        switch (screenName) {
            case "precondition":
                tabToRemove = getSingletonTab(view.preconditionTabView);
                break;
            case "temp":
                tabToRemove = getSingletonTab(view.tempTabView);
                break;
            case "result":
                tabToRemove = getSingletonTab(view.resultsTabView);
                break;
            default:
                LOG.info("Unknown screenName: {}", screenName);
                return; // Exit if screenName does not match any case
        }

        if (tabToRemove != null) {
            LOG.info("Removing tab for screenName: {}", screenName);
            view.tabBar.removeTab(tabToRemove);
        } else {
            LOG.info("NULL tab check for screenName: {}", screenName);
        }
    }

    /**
     * Same contract as displayResultsScreen: true when an instance exists, with the precondition
     * tab built later on the UI thread.
     */
    public static synchronized boolean displayPreconditionScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        HpftDieselApplicationView view = HpftDieselApplicationView.instance;
                        if (view != null) {
                            view.showPreconditionScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Unlike the other two show methods it closes no earlier tab, so each call adds a new
     * precondition tab and the field keeps only the newest.
     */
    protected void showPreconditionScreen(Screen screen, Argument[] arguments) {
        screens.add(screen);

        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        // A missing HPDiesel_PRECONDITION argument leaves the data null, and only an error is
        // logged below.
        Argument preconditionArgument = this.getArgument("HPDiesel_PRECONDITION", arguments);
        GuardedValue<PreconditionTestData> rcTestData = preconditionArgument != null ? preconditionArgument.getValue() : null;

        // Update RC specific data on webapp
        if (hmiApplication instanceof HpftDieselHmiWebApplication) {
            HpftDieselHmiWebApplication rcHmiApplication = (HpftDieselHmiWebApplication) hmiApplication;
            if (rcTestData != null) {
                rcHmiApplication.setPrecondition(rcTestData);
            } else {
                LOG.error("Argument HPDiesel_PRECONDITION has not been supplied to the screen!");
            }
        }

        preconditionTabView = addWebApplicationTabView("HPDiesel_PRECONDITION_TAB", 
                Translator.getMessage("rc.precondition"), null, true);

        if (hpftDieselBrowserFunctions == null) {
            hpftDieselBrowserFunctions = new HpftDieselBrowserFunctions((HpftDieselHmiWebApplication) this.getHmiApplication(), this);
        }
        preconditionTabView.registerCustomBrowserFunctions(hpftDieselBrowserFunctions);
        // register Precondition screen
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        preconditionTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        preconditionTabView.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                preconditionTabView.deregisterCustomBrowserFunction(hpftDieselBrowserFunctions);
                preconditionTabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
            }
        });
        LOG.info("Precondition Screen");
        // Loads the initial page with a hash route that selects its precondition view.
        final String appUri = "apps/diesel-hpft/diesel-hpft-initial.html#!/precondition";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        preconditionTabView.setUri(tabUri);
        preconditionTabView.layout(true);
    }

    /**
     * Same contract as displayResultsScreen: true when an instance exists, with the temperature
     * tab built later on the UI thread.
     */
    public static synchronized boolean displayTempScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        HpftDieselApplicationView view = HpftDieselApplicationView.instance;
                        if (view != null) {
                            view.showTempScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Closes the precondition screen and tab before opening the temperature tab, so the flow moves
     * from precondition to temperature; earlier temperature tabs are not closed here.
     */
    protected void showTempScreen(Screen screen, Argument[] arguments) {
        screens.add(screen);

        closeExistingPreconditionScreen();

        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        // A missing HPDiesel_TEMP argument leaves the data null, and only an error is logged
        // below.
        Argument tempArgument = this.getArgument("HPDiesel_TEMP", arguments);
        GuardedValue<TempTestData> rcTestData = tempArgument != null ? tempArgument.getValue() : null;

        // Update RC specific data on webapp
        if (hmiApplication instanceof HpftDieselHmiWebApplication) {
            HpftDieselHmiWebApplication rcHmiApplication = (HpftDieselHmiWebApplication) hmiApplication;
            if (rcTestData != null) {
                rcHmiApplication.setCheckTempCondition(rcTestData);
            } else {
                LOG.error("Argument HPDiesel_Temp has not been supplied to the screen!");
            }
        }

        tempTabView = addWebApplicationTabView("HPDiesel_TEMP_TAB", Translator.getMessage("fdrs.unit.group.Temperature"), null, true);

        if (hpftDieselBrowserFunctions == null) {
            hpftDieselBrowserFunctions = new HpftDieselBrowserFunctions((HpftDieselHmiWebApplication) this.getHmiApplication(), this);
        }
        tempTabView.registerCustomBrowserFunctions(hpftDieselBrowserFunctions);
        // register Temp screen
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        tempTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        tempTabView.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                tempTabView.deregisterCustomBrowserFunction(hpftDieselBrowserFunctions);
                tempTabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
            }
        });

        final String appUri = "apps/diesel-hpft/diesel-hpft-temp.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        tempTabView.setUri(tabUri);
        tempTabView.layout(true);
    }

    /**
     * Remove exclusive lock for a current control application
     */
    public void removeExclusive() {
        // Releases whatever exclusivity the application manager holds; the show methods are what
        // set it.
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
    }

    /**
     * Sent through CommandUtil, so it does not depend on the invoker check done for the command
     * receivers.
     */
    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    @Override
    public void unitChangeNotification() {
        LOG.info("HMI Unit change notification received. For now just see values change");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Called on the caller's thread, before any UI work is queued.
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication().getProcUid().equals("G1962104")) {
            LOG.info("Unit change notification received.");
            this.unitChangeEnabled = false;

            HmiApplication hmiApplication = getHmiApplication();
            if (hmiApplication instanceof HpftDieselHmiWebApplication) {
                if (resultsTabView != null && !resultsTabView.isDisposed()) {
                    LOG.info("UNITS WILL BE APPLIED WHEN THE TEST IS REPEATED !!!");
                    NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.units"), Translator.getMessage("unit.change.next.run"), 500, 100, 5);
                }
    
                // Invoke JavaScript method
                String jsCode = String.format("__fdtRefresh()");
                Display display = Display.getDefault();
                if (display != null) {
                    // The script is run later on the UI thread, since SWT browsers may only be
                    // used from that thread.
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // A null or disposed tempTabView means no temp tab is current, so no
                            // script is run.
                            if (tempTabView != null && !tempTabView.isDisposed()) {
                                LOG.info("Executing  Temp: \"" + jsCode + "\"");
                                // execute returns false when the script could not be run; that is
                                // only logged.
                                if (!tempTabView.getBrowser().execute(jsCode)) {
                                    LOG.error("*** CALL FAILED TEMP ***");
                                }
                            }
                        }
                    });
                }
            }

        } else {
            this.unitChangeEnabled = true; // Set the unitChangeEnabled to true
        }
    }

    /**
     * Queues the same refresh script as the unit-change path, but on the results tab, and only if
     * that tab exists and is not disposed. The two log lines around it can appear before the
     * refresh runs.
     */
    public void refreshRsultScreen() {
        LOG.info("refreshRsultScreen called");

        // Invoke JavaScript method
        String jsCode = String.format("__fdtRefresh()");
        Display display = Display.getDefault();
        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if ((resultsTabView != null) && !(resultsTabView.isDisposed())) {
                        LOG.info("Executing Result: \"" + jsCode + "\"");
                        if (!resultsTabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED RESULT ***");
                        }
                    }
                    LOG.info("Refresh Done");

                }

            });
        }
        LOG.info("refreshRsultScreen called end");
    }

    /**
     * Convert a raw mdx Value into current UI Unit Used for HPFT Webapp
     * 
     * @param signal mdx Signal Value
     * @param value mdx value
     * @return the converted value using user units, rounded to the signal's display precision
     */
    public double convertToUserUnits(Signal signal, int value) {
        // The default locale is used both here and by String.format below, so the decimal
        // separator written is the one parsed back.
        NumberFormat nf = NumberFormat.getInstance();
        double convertedDoubleVal = convertValueMdxToUserUnits(signal, value);
        int precisionValue = getDisplayPrecision(signal);
        // For example, a precision of 1 gives "%.1f", so a converted 12.345 becomes "12.3" and
        // parses back to 12.3.
        String formatSpec = "%." + precisionValue + "f";
        try {
            convertedDoubleVal = nf.parse(String.format(formatSpec, convertedDoubleVal)).doubleValue();
        } catch (ParseException ex) {
            // When parsing fails the unrounded converted value is returned.
            LOG.error("convertToUserUnits failed", ex);
        }
        return convertedDoubleVal;
    }

    /**
     * Convert a single value from MDX Units to User Units
     * 
     * @param value value to be converted to current UI unit
     * @param signal signal associated with value
     * @return the converted value in the current UI units
     */
    private double convertValueMdxToUserUnits(Signal signal, double value) {
        // The int from the public method is widened to double when it is passed in here.
        UnitsConverter unitsConverter = getUnitConverterFromCache(signal);

        return unitsConverter.convertValueMdxToUserUnits(value, true);
    }

    /**
     * The first request for a signal builds its converter from the bundle application and stores
     * it, and later requests reuse it until the cache is cleared.
     */
    private UnitsConverter getUnitConverterFromCache(Signal signal) {
        UnitsConverter unitsConverter = unitConverterCache.get(signal);
        if (unitsConverter == null) {
            unitsConverter = new UnitsConverter(signal, getHmiApplication().getBundleApplication());
            unitConverterCache.put(signal, unitsConverter);
        }
        return unitsConverter;
    }

    /**
     * An empty parameter gives the default of 1; a value such as "2" gives 2. Text that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    private int getDisplayPrecision(Signal signal) {
        int defVal = 1;
        String param = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * Uses the same cached converter as the value conversion, so the label matches the converted
     * numbers.
     */
    public String returnUnit(Signal signal) {
        return getUnitConverterFromCache(signal).getUserLiteralName();
    }
    
    /**
     * False after a unit change arrived while the matching baton owner held the baton, true after
     * one arrived for another owner or none.
     */
    public boolean isUnitChangeEnabled() {
        return this.unitChangeEnabled;
    }

    @Deprecated
    public boolean getApplyNewUnit() {
        return applyNewUnit;
    }

    @Deprecated
    public void setApplyNewUnit(boolean setChange) {
        applyNewUnit = setChange;
    }
       
    /**
     * Formats the status as an integer into the stop script, for example 3 gives "__fdtStop(3)".
     * The script is run on the results tab on the UI thread, only when that tab field is set.
     */
    public void notifyFailTest(int status) {
        String jsCode = String.format("__fdtStop(%d)", status);
        Display display = Display.getDefault();
        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (resultsTabView != null) {
                        LOG.info("Executing  Temp: \"" + jsCode + "\"");
                        if (!resultsTabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED TEMP ***");
                        }
                    }
                }
            });
        }
    }
    

}
