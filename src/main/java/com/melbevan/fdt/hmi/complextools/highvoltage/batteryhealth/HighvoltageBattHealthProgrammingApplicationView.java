/*
 * Shows the high-voltage battery health screens as browser tabs inside one tabbed SWT view, held
 * in a static singleton. Screen requests arrive through the static displayScreen, which moves the
 * work to the UI thread and picks one of four show methods by screen title. Each show method
 * records the Screen, opens a tab, registers a shared battery-health browser function and a new
 * hookup browser-function object on it, and points the tab at a local web page. Results and
 * previous-results data are read from the screen arguments and passed to the HMI application
 * before the page loads. Screens are closed by issuing ScreenClosed commands.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is private, so createSingleton is the only way to build this view, and it builds
 * at most one while the static reference is set.
 */
public class HighvoltageBattHealthProgrammingApplicationView extends TabbedSwtApplicationView {

    private static final transient Logger LOG = LoggerFactory.getLogger(HighvoltageBattHealthProgrammingApplicationView.class);

    /**
     * Read by every static method and set only in createSingleton; the UI runnable in
     * displayScreen reads it again when it runs instead of trusting the value seen at call time.
     */
    private static HighvoltageBattHealthProgrammingApplicationView instance = null;

    /**
     * Both executors are registered with the shared HookupHmiManager in the constructor and
     * unregistered in widgetDisposed.
     */
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * Screens shown by this view, in the order shown. Every show method appends to it, while only
     * closeScreen(String) removes from it.
     */
    private List<Screen> screens = new ArrayList<Screen>();

    /**
     * Titles that displayScreen compares exactly, case included; a title matching none of the four
     * constants is ignored.
     */
    private static final String BATT_RESULTS_DISPLAY = "HVBatteryHealthResult";
    private static final String BATT_PREV_DISPLAY = "HVBattHealthPrevious";

    /**
     * The two tab ids printScreen accepts; they equal the literal ids passed when the results and
     * previous tabs are created.
     */
    private static final String TABID_BECM_RESULTS = "BECM_RESULTS_TAB";
    private static final String TABID_BECM_PREVIOUS = "BECM_PREVIOUS_TAB";

    /**
     * Each field holds the tab most recently created for its kind; showing the same kind again
     * overwrites the reference, and the older tab is reached afterwards only through its dispose
     * listener.
     */
    private WebApplicationTabPaneView resultsTabView;
    private WebApplicationTabPaneView previousTabView;
    private WebApplicationTabPaneView hybridFuncSelectTabView;
    private WebApplicationTabPaneView paramInfoTabView;


    /**
     * Created by the first show method that finds a
     * HighVoltageBattHealthProgrammingHmiApplication, then reused, so every later tab registers
     * this same object.
     */
    private HighVoltageBatteryHealthProgrammingBrowserFunction highVoltageBatteryHealthProgrammingBrowserFunction;
    private HighvoltageBattHealthProgrammingApplicationViewHelper helperInstance;

    private static final String BATT_HYBRID_FUNC_SELECT = "HVBatteryHealthHybridFuncSelect";
    private static final String BATT_PARAM_INFO = "HVBatteryHealthParamInfo";

    /**
     * Once the instance exists, later calls return it unchanged and ignore the given parent.
     */
    public static synchronized HighvoltageBattHealthProgrammingApplicationView createSingleton(
        Composite parent) {

        if (instance == null) {
            LOG.info("Creating High Voltage Battery health Programming Application View singleton...");
            instance = new HighvoltageBattHealthProgrammingApplicationView(parent);
        }
        return instance;
    }

    /**
     * Drops only the static reference; the widget is not disposed here. A displayScreen runnable
     * that runs after this finds null and returns.
     */
    protected static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    public static synchronized HighvoltageBattHealthProgrammingApplicationView getSingleton() {
        return instance;
    }

    /**
     * Built once per view on first request. It is given the static singleton rather than this, so
     * it wraps whichever instance is current at that first call.
     */
    public HighvoltageBattHealthProgrammingApplicationViewHelper getHVBattAppViewHelper() {

        if (helperInstance == null) {
            helperInstance = new HighvoltageBattHealthProgrammingApplicationViewHelper(instance);
        }
        return helperInstance;
    }

    /**
     * Class constructor.
     *
     * @param parent The parent of this widget.
     */
    private HighvoltageBattHealthProgrammingApplicationView(Composite parent) {
        super(parent, null);

        final String hookupName = "HVBatteryHealthInstructions"; //$NON-NLS-1$
        tabBar.addTabSelectionListener(this);
        // The tabbed executor is given this view; the pop-up executor below is not given a view,
        // only its name and translated title.
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
            hookupName,
            Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("highVoltagePopUp",
            Translator.getMessage("keystateManager.popup")); //$NON-NLS-1$
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        // Hands disposal to the private widgetDisposed. Without it, both executors would stay
        // registered with the manager after the view is gone.
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                HighvoltageBattHealthProgrammingApplicationView.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Leaves the static singleton reference alone; removeSingleton has to be called separately to
     * clear it.
     */
    private void widgetDisposed(DisposeEvent e) {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * Failures of the command are logged and swallowed, so callers continue. The screen is not
     * removed from screens here; closeScreen(String) does that after calling this.
     */
    private void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(
                new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    protected void closeScreens() {
        // Loops over a copy, so the loop is not affected if screens changes while the close
        // commands run. The list itself is left as it was.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Returns true whenever the singleton existed at call time, even though the screen is only
     * queued and its title may match nothing. Returns false, and queues nothing, when no view has
     * been created.
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments,
                                                     final String screenTitle) {
        boolean ret = false;

        if (instance != null) {

            Display display = Display.getDefault();
            if (display != null) {

                // make the running of the thread asynchronous
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the instance again, because removeSingleton may have cleared it
                        // between queuing and running.
                        HighvoltageBattHealthProgrammingApplicationView view = HighvoltageBattHealthProgrammingApplicationView.instance;
                        if (view == null) {
                            return;
                        }
                        // A null screenTitle throws a NullPointerException here, on the UI thread,
                        // after displayScreen has already returned true.
                        if (screenTitle.equals(BATT_RESULTS_DISPLAY)) {
                            LOG.info("High Voltage Battery Health Screen is displaying");
                            view.showResultsScreen(screen, arguments);
                        } else if (screenTitle.equals(BATT_PREV_DISPLAY)) {
                            view.showPreviousScreen(screen, arguments);
                        } else if (screenTitle.equals(BATT_HYBRID_FUNC_SELECT)) {
                            view.showHybridFuncSelectScreen(screen);
                        } else if (screenTitle.equals(BATT_PARAM_INFO)) {
                            view.showParamInfoScreen(screen);
                        }

                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Besides opening the results tab, it closes the most recently shown previous-results screen
     * first, so results replace previous results. The opposite is not done.
     */
    protected void showResultsScreen(final Screen screen,
                                     final Argument[] arguments) {

        //must be UI thread
        LOG.info("Showing results screen.");

        // Matches by Screen.getName() against the previous-results title; if no such screen is
        // listed, nothing is closed.
        closeScreen(BATT_PREV_DISPLAY);

        screens.add(screen);

        // The literal tab id equals TABID_BECM_RESULTS, which printScreen relies on to find this
        // tab.
        resultsTabView =
            this.addWebApplicationTabView("BECM_RESULTS_TAB", Translator.getMessage("application.status.results"),
                null, true);
        // One column with no margins or spacing, and fill alignment in both directions, so the
        // embedded browser takes the whole tab.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        resultsTabView.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        resultsTabView.setLayoutData(gd);

        /************************
         * Populate
         ************************/
        HVAllArrays hvAllArrays = null;

        // If several arguments share this category, the last one wins (see getArgument).
        Argument allArrayDatatArgFromApp = getArgument("HV_BATTERY_HEALTH", arguments);
        if (allArrayDatatArgFromApp != null) {
            // The argument value is cast straight to HVAllArrays; a value of any other type throws
            // ClassCastException and the tab stays without a page.
            hvAllArrays = (HVAllArrays) allArrayDatatArgFromApp.getValue().getValue();
        }
        HmiApplication hmiApplication = getHmiApplication();
        // When the HMI application is some other type, no data is stored and the browser function
        // is not created here, so it stays whatever an earlier show method left.
        if (hmiApplication instanceof HighVoltageBattHealthProgrammingHmiApplication) {

            HighVoltageBattHealthProgrammingHmiApplication hvHealthHmiApplication =
                (HighVoltageBattHealthProgrammingHmiApplication) hmiApplication;

            if (hvAllArrays != null) {
                hvHealthHmiApplication.setHvAllArrays(hvAllArrays);
            } else {
                LOG.error("Argument Batty Health TEST_RESULTS have not been supplied to the screen!");
            }

            // Created only if no earlier tab has made one; the same object is then shared with all
            // later tabs.
            if (highVoltageBatteryHealthProgrammingBrowserFunction == null) {
                highVoltageBatteryHealthProgrammingBrowserFunction =
                    new HighVoltageBatteryHealthProgrammingBrowserFunction(
                        null, (HighVoltageBattHealthProgrammingHmiApplication) getHmiApplication());
            }
        }

        resultsTabView.registerCustomBrowserFunctions(highVoltageBatteryHealthProgrammingBrowserFunction);

        // This field is replaced by every tab that opens, so each dispose listener keeps the
        // instance registered on its own tab.
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        resultsTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        // Copies the current objects into finals so this tab's listener deregisters exactly what
        // was registered on it, even after the fields point at a later tab.
        final WebApplicationTabPaneView tabView = resultsTabView;
        final HighVoltageBatteryHealthProgrammingBrowserFunction browserFunction =
            highVoltageBatteryHealthProgrammingBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions hookupFunctions = embeddedWebHookupBrowserFunctions;
        resultsTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    tabView.deregisterCustomBrowserFunction(
                        browserFunction);
                    tabView.deregisterCustomBrowserFunction(hookupFunctions);
                }
            });

        // The results and previous tabs load the same page; what differs is the HVAllArrays passed
        // to the HMI application just before.
        String appUri = "apps/complextools/highvoltage/batthealth/hvBattHealth.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        resultsTabView.setUri(tabUri);
        resultsTabView.layout(true);

    }

    /**
     * Works like showResultsScreen, but reads the PREVIOUS_RESULTS argument and does not close any
     * open results screen first.
     */
    protected void showPreviousScreen(final Screen screen,
                                      final Argument[] arguments) {
        LOG.info("Showing previous screen.");

        screens.add(screen);

        previousTabView =
            this.addWebApplicationTabView("BECM_PREVIOUS_TAB", Translator.getMessage("fdt.previous"), null, true);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        previousTabView.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        previousTabView.setLayoutData(gd);

        /************************
         * Populate
         ************************/
        HVAllArrays hvAllArrays = null;

        // With no PREVIOUS_RESULTS argument, hvAllArrays stays null and setBrowserFunction only
        // logs an error.
        Argument allArrayDatatArgFromApp = getArgument("PREVIOUS_RESULTS", arguments);
        if (allArrayDatatArgFromApp != null) {
            hvAllArrays = (HVAllArrays) allArrayDatatArgFromApp.getValue().getValue();
        }

        // Must run before registration below, since on the first show it is what creates the
        // shared browser function.
        setBrowserFunction(hvAllArrays);

        previousTabView.registerCustomBrowserFunctions(highVoltageBatteryHealthProgrammingBrowserFunction);

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        previousTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        final WebApplicationTabPaneView previousView = previousTabView;
        final HighVoltageBatteryHealthProgrammingBrowserFunction previousFunction =
            highVoltageBatteryHealthProgrammingBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions previousHookupFunctions = embeddedWebHookupBrowserFunctions;
        previousTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // Unlike the other tabs, this listener deregisters only when a browser
                    // function was registered on this tab.
                    if (previousFunction != null) {
                        previousView.deregisterCustomBrowserFunction(
                            previousFunction);
                        previousView.deregisterCustomBrowserFunction(previousHookupFunctions);
                    }
                }
            });
        LOG.info("Are we getting to HTML Previous Screen?");
        String appUri = "apps/complextools/highvoltage/batthealth/hvBattHealth.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        previousTabView.setUri(tabUri);
        previousTabView.layout(true);

    }

    /**
     * Reads no screen arguments and stores no data; it only opens the hybrid function selection
     * page with the shared browser function and a new hookup object.
     */
    protected void showHybridFuncSelectScreen(final Screen screen) {
        LOG.info("Showing hybrid func select screen.");

        screens.add(screen);

        hybridFuncSelectTabView = this.addWebApplicationTabView("BECM_HYBRID_FUNC_SELECT_TAB",
            Translator.getMessage("batt.hv.hybrid.func.select"), null, true);

        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof HighVoltageBattHealthProgrammingHmiApplication) {
            if (highVoltageBatteryHealthProgrammingBrowserFunction == null) {
                highVoltageBatteryHealthProgrammingBrowserFunction =
                    new HighVoltageBatteryHealthProgrammingBrowserFunction(
                        null, (HighVoltageBattHealthProgrammingHmiApplication) getHmiApplication());
            }
        }

        hybridFuncSelectTabView.registerCustomBrowserFunctions(highVoltageBatteryHealthProgrammingBrowserFunction);

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        hybridFuncSelectTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        final WebApplicationTabPaneView hybridView = hybridFuncSelectTabView;
        final HighVoltageBatteryHealthProgrammingBrowserFunction hybridFunction =
            highVoltageBatteryHealthProgrammingBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions hybridHookupFunctions = embeddedWebHookupBrowserFunctions;
        hybridFuncSelectTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    hybridView.deregisterCustomBrowserFunction(
                        hybridFunction);
                    hybridView.deregisterCustomBrowserFunction(hybridHookupFunctions);
                }
            });

        // Each of the four tabs loads its page last, after its browser functions are registered
        // and its dispose listener is added.
        String appUri = "apps/complextools/highvoltage/batthealth/hvHybridFuncSelect.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        hybridFuncSelectTabView.setUri(tabUri);
        hybridFuncSelectTabView.layout(true);

    }

    /**
     * Same steps as showHybridFuncSelectScreen, but loads the parameter information input page in
     * its own tab.
     */
    protected void showParamInfoScreen(final Screen screen) {
        LOG.info("Showing param info screen.");

        screens.add(screen);

        paramInfoTabView = this.addWebApplicationTabView("BECM_PARAM_INFO_TAB",
            Translator.getMessage("batt.hv.param.info.input"), null, true);

        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof HighVoltageBattHealthProgrammingHmiApplication) {
            if (highVoltageBatteryHealthProgrammingBrowserFunction == null) {
                highVoltageBatteryHealthProgrammingBrowserFunction =
                    new HighVoltageBatteryHealthProgrammingBrowserFunction(
                        null, (HighVoltageBattHealthProgrammingHmiApplication) getHmiApplication());
            }
        }

        paramInfoTabView.registerCustomBrowserFunctions(highVoltageBatteryHealthProgrammingBrowserFunction);

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        paramInfoTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        final WebApplicationTabPaneView paramInfoView = paramInfoTabView;
        final HighVoltageBatteryHealthProgrammingBrowserFunction paramInfoFunction =
            highVoltageBatteryHealthProgrammingBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions paramInfoHookupFunctions = embeddedWebHookupBrowserFunctions;
        paramInfoTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    paramInfoView.deregisterCustomBrowserFunction(
                        paramInfoFunction);
                    paramInfoView.deregisterCustomBrowserFunction(paramInfoHookupFunctions);
                }
            });

        String appUri = "apps/complextools/highvoltage/batthealth/hvParamInfoInput.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        paramInfoTabView.setUri(tabUri);
        paramInfoTabView.layout(true);

    }

    /**
     * Shared by showPreviousScreen: stores the data on the HMI application and creates the shared
     * browser function if none exists. Does nothing when the HMI application is another type.
     */
    private void setBrowserFunction(final HVAllArrays hvAllArrays) {

        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof HighVoltageBattHealthProgrammingHmiApplication) {

            HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication =
                (HighVoltageBattHealthProgrammingHmiApplication) hmiApplication;

            if (hvAllArrays != null) {
                highVoltageBattHealthProgrammingHmiApplication
                    .setHvAllArrays(hvAllArrays);
            } else {
                LOG.error("Argument Batty Health PREVIOUS_RESULTS have not been supplied to the screen!");
            }

            if (highVoltageBatteryHealthProgrammingBrowserFunction == null) {
                highVoltageBatteryHealthProgrammingBrowserFunction =
                    new HighVoltageBatteryHealthProgrammingBrowserFunction(
                        null, (HighVoltageBattHealthProgrammingHmiApplication) getHmiApplication());
            }

        }

    }

    /**
     * Closes only the most recently shown screen whose name matches.
     */
    protected void closeScreen(final String targetScreenName) {
        Screen targetScreen = null;

        // Walks from the end so the newest match wins. Example: with screens named [Prev, Result,
        // Prev], index 2 is chosen and the Prev at index 0 stays open.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            String screenName = screen.getName();
            // A screen whose getName() returns null throws a NullPointerException here.
            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
                break;
            }
        }

        if (targetScreen != null) {
            closeScreen(targetScreen);
            // Removed only after the close command is issued, and removed even if that command
            // failed and was logged.
            screens.remove(targetScreen);
        }
    }

    /**
     * Any tab id other than the two constants is ignored. The browser is taken from the field for
     * that kind, so it is always the tab shown most recently of that kind.
     */
    public void printScreen(final String tabId) {
        if (TABID_BECM_RESULTS.equals(tabId) || TABID_BECM_PREVIOUS.equals(tabId)) {
            // Runs the JavaScript on the UI thread and waits for it to finish before returning.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    Browser browser;
                    if (TABID_BECM_RESULTS.equals(tabId)) {
                        // If no results tab has been shown yet, this field is null and the call
                        // fails inside the runnable.
                        browser = resultsTabView.getBrowser();
                    } else {
                        browser = previousTabView.getBrowser();
                    }
                    // Calls a function the loaded page has to define; the return value of
                    // executeJs is not checked.
                    String jsCode = "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        }
    }
    
    /**
     * Compares each argument's category with name and keeps going after a match, so the last match
     * is returned. Example: categories [A, B, A] with name A give the third argument. Returns null
     * when nothing matches.
     */
    private Argument getArgument(final String name, final Argument[] arguments) {

        Argument foundArg = null;
        // A null arguments array throws a NullPointerException here.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Replaces the shared object that later tabs register. Tabs already open keep the object they
     * captured for their own deregistration.
     */
    protected void setHighVoltageBattHealthProgrammingBrowserFunction(
        HighVoltageBatteryHealthProgrammingBrowserFunction highVoltageBatteryHealthProgrammingBrowserFunction) {
        this.highVoltageBatteryHealthProgrammingBrowserFunction = highVoltageBatteryHealthProgrammingBrowserFunction;
    }

    /**
     * These accessors expose the newest tab of each kind. Setting one changes which tab
     * printScreen and later code reach, but not the tab's own dispose listener.
     */
    protected WebApplicationTabPaneView getResultsTabView() {
        return resultsTabView;
    }

    protected void setResultsTabView(WebApplicationTabPaneView resultsTabView) {
        this.resultsTabView = resultsTabView;
    }

    protected WebApplicationTabPaneView getPreviousTabView() {
        return previousTabView;
    }

    protected void setPreviousTabView(WebApplicationTabPaneView previousTabView) {
        this.previousTabView = previousTabView;
    }

    protected WebApplicationTabPaneView getHybridFuncSelectTabView() {
        return hybridFuncSelectTabView;
    }

    protected void setHybridFuncSelectTabView(WebApplicationTabPaneView hybridFuncSelectTabView) {
        this.hybridFuncSelectTabView = hybridFuncSelectTabView;
    }

    protected WebApplicationTabPaneView getParamInfoTabView() {
        return paramInfoTabView;
    }

    protected void setParamInfoTabView(WebApplicationTabPaneView paramInfoTabView) {
        this.paramInfoTabView = paramInfoTabView;
    }
}
