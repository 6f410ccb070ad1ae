/*
 * Hosts the reset tool's screens as tabs of one shared SWT view, driven by screen-open requests
 * that arrive through the static openScreen. A select screen loads a reset-select web page and
 * passes the user's chosen resets back through an output argument. The progress and results
 * screens share one result tab, and only its web route changes between them. Every screen shown is
 * recorded in screens so the close helpers can send CloseScreen commands for it later. One
 * ResetBrowserFunctions object, created on first need, is registered on each web tab, and a
 * power-latch abort popup records elapsed time and an exit flag.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.ScreenHelper;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.systemselect.SystemSelectScreenListener;
import com.melbevan.otx.services.ui.command.CloseScreen;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetApplicationView extends TabbedSwtApplicationView {
    private static final transient Logger LOG = LoggerFactory.getLogger(ResetApplicationView.class);

    /**
     * Set only by createSingleton and cleared by removeSingleton; openScreen does nothing while it
     * is null.
     */
    private static ResetApplicationView instance = null;
    private static final String RESET_INSTRUCTIONS = "ResetInstruction";
    private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    /**
     * Screens shown through this view, in the order they were shown; entries leave the list only
     * through closeScreen(Screen).
     */
    private ArrayList<Screen> screens = new ArrayList<Screen>();
    /**
     * Output argument captured by the latest select screen; onResetContinue writes the confirmed
     * selection into it, so a select screen must have been shown first.
     */
    private GuardedValue<?> selectedResetsOutVariable;
    private ResetSelectWebApplicationTabView resetSelectTabView;
    private ResetBrowserFunctions resetBrowserFunctions;
    /**
     * Single tab shared by the progress and results screens; null until one of them is shown, and
     * null again after a close helper removes it.
     */
    private WebApplicationTabPaneView resultTab;
    /**
     * Set true only when the user confirms Exit in the power-latch popup.
     */
    private boolean exitApp = false;
    /**
     * Assigned on the UI thread when the abort popup is built; closePopUp disposes it.
     */
    private SimplePopup popup = null;

    /**
     * Argument name whose value is read as a list of ResetItem on the select screen.
     */
    public static final String ARG_RESETS_AVAILABLE = "RESETS_AVAILABLE";
    public static final String ARG_NAME_RESETS_SELECTED = "RESETS_SELECTED";
    /**
     * Screen names compared in openScreen to pick a handler and in closeScreen(String) to find an
     * open screen.
     */
    public static final String SCREEN_NAME_RESET_SELECT = "ResetSelectScreen";
    public static final String SCREEN_NAME_RESET_RESULTS = "ResetResultScreen";
    public static final String SCREEN_NAME_RESET_PROGRESS = "ResetResultProgress";

    /**
     * Argument names looked up on the results and progress screens.
     */
    public static final String ARG_RESET_TEST_RESULTS = "RESET_TEST_RESULTS";
    public static final String ARG_RESET_TEST_PROGRESS = "RESET_TEST_PROGRESS";
    /**
     * Epoch milliseconds, subtracted from System.currentTimeMillis in handleUserSelection.
     */
    private long modulePowerDownStartTime;

    /**
     * Registers the view for tab selection events and for its own disposal, then adds two hookup
     * executors to the shared HookupHmiManager.
     */
    private ResetApplicationView(Composite parent) {
        super(parent, null);
        tabBar.addTabSelectionListener(this);
        // Tying executor removal to widget disposal means the manager stops using these executors
        // once the view is gone.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ResetApplicationView.this.widgetDisposed();
            }
        });

        // Kept in fields so widgetDisposed removes these same executors.
        tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, RESET_INSTRUCTIONS,
                Translator.getMessage("datalogger.introduction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("ResetInfoHookupPopup",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

    }

    /**
     * Returns the existing instance when there is one, so a later call with a different parent
     * gets the view that was built for the first parent.
     */
    protected static synchronized ResetApplicationView createSingleton(Composite parent) {
        if (instance == null) {
            LOG.info("Creating Reset/Clear application view singleton...");
            instance = new ResetApplicationView(parent);
        }
        return instance;
    }

    /**
     * Returns null before createSingleton has run and after removeSingleton, so callers must
     * check.
     */
    public static synchronized ResetApplicationView getSingleton() {
        return instance;
    }

    /**
     * Only drops the static reference; the view widget itself is not disposed here.
     */
    protected static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    protected void closeScreens() {
        // Iterates over a copy because closeScreen(Screen) removes each entry from screens, which
        // would otherwise change the list during the loop.
        for (Screen screen : new ArrayList<Screen>(screens)) {
            closeScreen(screen);
        }
    }

    private void widgetDisposed() {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(tabbedHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    protected ResetSelectWebApplicationTabView getResetSelectTabView() {
        return resetSelectTabView;
    }

    /**
     * Dispatches by screen name on the SWT UI thread; syncExec blocks until the handler returns,
     * and the class lock is held the whole time. A name that matches none of the three constants
     * is ignored, and the result is still true whenever the singleton exists.
     */
    public static synchronized boolean openScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (SCREEN_NAME_RESET_SELECT.equals(screen.getName())) {
                            instance.showResetSelectScreen(screen, arguments);
                        } else if (SCREEN_NAME_RESET_PROGRESS.equals(screen.getName())) {
                            instance.showResetProgressScreen(screen, arguments);
                        } else if (SCREEN_NAME_RESET_RESULTS.equals(screen.getName())) {
                            instance.showResetResultsScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * This function displays the ResetSelect_Screen screen.
     */
    protected void showResetSelectScreen(final Screen screen, final Argument[] arguments) {
        HmiApplication hmiApplication = getHmiApplication();
        LOG.info("Showing Reset Select screen.");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "Showing Reset Select screen.");
        screens.add(screen);
        for (Argument argument : arguments) {
            LOG.debug("{} : {}", argument.getCategory(), argument.getValue().getValue());
        }

        // The available resets are taken from the argument's current value with an unchecked cast,
        // so the element type is not verified here.
        @SuppressWarnings("unchecked")
        ListWrapper<ResetItem> resetsListWrapper = (ListWrapper<ResetItem>) ScreenHelper.getGuardedValueVariable(
                ARG_RESETS_AVAILABLE, arguments).getValue();
        // Kept as a field because the confirmation arrives later, from the web page, through the
        // selection listener below.
        selectedResetsOutVariable = ScreenHelper.getGuardedValueVariable(ARG_NAME_RESETS_SELECTED, arguments);

        if (hmiApplication instanceof ResetHmiApplication) {
            ResetHmiApplication resetHmiApplication = (ResetHmiApplication) hmiApplication;

            // Copied into a new ArrayList, so the application holds its own list rather than the
            // wrapper.
            ArrayList<ResetItem> availableResets = new ArrayList<ResetItem>(resetsListWrapper);
            resetHmiApplication.setAvailableResets(availableResets);

            // Created once and then reused by the select and result tabs, so the same functions
            // object is registered on each web tab.
            if (resetBrowserFunctions == null) {
                resetBrowserFunctions = new ResetBrowserFunctions(getHmiApplication().getHmiApplicationManager(),
                        resetHmiApplication);
            }
            // A tab is requested on every call, and resetSelectTabView is replaced with a wrapper
            // around it.
            WebApplicationTabPaneView selectTabPaneView = addWebApplicationTabView("RESET_SELECT_TAB", Translator.getMessage("reset.func.title"),
                    null);
            resetSelectTabView = new ResetSelectWebApplicationTabView(selectTabPaneView);
            // The dispose listener captures this local rather than the field, so disposing this
            // tab deregisters from this tab's view even after the field points at a newer one.
            final ResetSelectWebApplicationTabView selectTabView = resetSelectTabView;

            resetSelectTabView.getView().registerCustomBrowserFunctions(resetBrowserFunctions);
            resetSelectTabView.getView().addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    selectTabView.getView().deregisterCustomBrowserFunction(resetBrowserFunctions);
                }
            });

            // Exit closes every recorded screen; confirm first clears any earlier progress or
            // result screen and tab, then passes the selected list on.
            resetSelectTabView.addSystemSelectListener(new SystemSelectScreenListener() {
                public void selectionExit(HmiToolsEvent e) {
                    closeScreens();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void selectionConfirmed(HmiToolsEvent e) {
                    // Close existing progress/result screen and tab.
                    closeExistingResultScreen();

                    // Confirm the user selection.
                    Object source = e.getSource();
                    // Only a List source counts as a selection; any other event source is ignored
                    // and nothing is written to the output argument.
                    if (source instanceof List) {
                        List<ResetItem> selections = (List<ResetItem>) source;
                        onResetContinue(selections);

                    }
                }
            });
            // Installation resolves this path against the local web-app server, giving the page
            // that drives the selection.
            StringBuilder appUri = new StringBuilder("apps/reset-app/reset-select.html");
            URI selectTabUri = Installation.getLocalServerWebAppsUri(appUri.toString());
            resetSelectTabView.getView().setUri(selectTabUri);
            resetSelectTabView.getView().layout(true);
        }
    }

    /**
     * Wraps the selections in a new ListWrapper and stores it in the output argument captured by
     * showResetSelectScreen; until that screen has been shown the field is null.
     */
    private void onResetContinue(List<ResetItem> selections) {
        System.out.println("On Reset continue");
        selectedResetsOutVariable.setValue(new ListWrapper<ResetItem>(selections));
    }

    /**
     * This function displays the ResetResults_Screen screen.
     */
    @SuppressWarnings("unchecked")
    protected void showResetResultsScreen(final Screen screen, final Argument[] arguments) {
        final HmiApplication hmiApplication = getHmiApplication();
        LOG.info("Showing Reset Results screen.");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "Showing Reset Results screen.");
        // Recorded before the argument check, so a screen that returns early below still stays in
        // screens and can be closed.
        screens.add(screen);

        MapVariable<ResetItem, ResetTestResult> argument;
        // Unchecked cast through Object; if the lookup yields null, the screen is left without a
        // tab.
        argument = (MapVariable<ResetItem, ResetTestResult>) (Object) ScreenHelper
                .getGuardedValueVariable(ARG_RESET_TEST_RESULTS, arguments);
        if (argument == null) {
            LOG.error("Variable {} has not been supplied!", ARG_RESET_TEST_RESULTS);
            return;
        }
        Map<ResetItem, ResetTestResult> results = (Map<ResetItem, ResetTestResult>) argument.getValue();
        LOG.info("results: {}", results);
        if (hmiApplication instanceof ResetHmiApplication) {
            final ResetHmiApplication resetHmiApplication = (ResetHmiApplication) hmiApplication;
            if (resetBrowserFunctions == null) {
                resetBrowserFunctions = new ResetBrowserFunctions(getHmiApplication().getHmiApplicationManager(),
                        resetHmiApplication);
            }

            // Reuses the tab made by the progress screen when there is one. For example, progress
            // followed by results keeps one tab, whose id and title come from the progress call,
            // and only its route changes from resetprogress to resetresult.
            if (resultTab == null) {
                resultTab = addWebApplicationTabView("RESET_RESULTS_TAB", Translator.getMessage("reset.results.title"), null);
                resultTab.registerCustomBrowserFunctions(resetBrowserFunctions);
            }

            // Results are placed on the application, which the browser functions are built with,
            // before the page is loaded.
            resetHmiApplication.setResetResults(results);
            setAngularViewUri("resetresult");

            resultTab.layout(true);
        }
    }

    /**
     * This function displays the Reset_Progress screen.
     */
    @SuppressWarnings("unchecked")
    protected void showResetProgressScreen(final Screen screen, final Argument[] arguments) {
        final HmiApplication hmiApplication = getHmiApplication();
        LOG.info("Showing Reset Progress screen.");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "Showing Reset Progress screen.");
        screens.add(screen);

        MapVariable<ResetItem, ResetTestResult> argument;
        argument = (MapVariable<ResetItem, ResetTestResult>) (Object) ScreenHelper
                .getGuardedValueVariable(ARG_RESET_TEST_PROGRESS, arguments);
        if (argument == null) {
            LOG.error("Variable {} has not been supplied!", ARG_RESET_TEST_PROGRESS);
            return;
        }

        if (hmiApplication instanceof ResetHmiApplication) {
            final ResetHmiApplication resetHmiApplication = (ResetHmiApplication) hmiApplication;
            if (resetBrowserFunctions == null) {
                resetBrowserFunctions = new ResetBrowserFunctions(getHmiApplication().getHmiApplicationManager(),
                        resetHmiApplication);
            }
            // Same tab handling as the results screen: a tab created here is reused unchanged if
            // the results screen follows.
            if (resultTab == null) {
                resultTab = addWebApplicationTabView("RESET_PROGRESS_TAB", Translator.getMessage("reset.results.title"), null);
                resultTab.registerCustomBrowserFunctions(resetBrowserFunctions);
            }
            setAngularViewUri("resetprogress");
            resultTab.layout(true);
        }
    }

    /**
     * This function sets the URI for the Results/Progress screens.
     *
     * @param location the route inside the reset web app
     */
    private void setAngularViewUri(String location) {
        // Requires resultTab to be set, which both callers ensure first. For example,
        // "resetprogress" becomes apps/reset-app/reset-initial.html#!/resetprogress, a route
        // inside one page rather than a separate file.
        String baseAppUri = "apps/reset-app/reset-initial.html#!/" + location;
        URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(" {} ", tabUri);
        resultTab.setUri(tabUri);
    }

    /**
     * Disables the progress bar in the result web page.
     */
    public void notifyProgressScreen() {
        // The browser is used inside the runnable because SWT widgets may only be touched on the
        // UI thread. resultTab must still be open, since the close helpers set it to null.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Browser browser = resultTab.getBrowser();
                // The page loaded in resultTab must define this JavaScript function; it is called
                // with no arguments.
                String jsCodeToExec = "__fdtDisableProgressBar()";
                BrowserHelper.executeJs(browser, jsCodeToExec);
            }
        });
    }

    /**
     * Displays text in the result screen.
     */
    public void sendText() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Browser browser = resultTab.getBrowser();
                // Same pattern as notifyProgressScreen; nothing is passed, so the page decides
                // what text to show.
                String jsCodeToExec = "__fdtDisplayText()";
                BrowserHelper.executeJs(browser, jsCodeToExec);
            }
        });

    }

    /**
     * Displays the diagnostic session result in the result screen.
     */
    public void sendDiagSessionResult() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                Browser browser = resultTab.getBrowser();
                // Same pattern as notifyProgressScreen; the page itself supplies the session
                // result it displays.
                String jsCodeToExec = "__fdtDiagSessionResult()";
                BrowserHelper.executeJs(browser, jsCodeToExec);
            }
        });
    }

    public boolean isExitApp() {
        return exitApp;
    }

    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    public long getModulePowerDownStartTime() {
        return modulePowerDownStartTime;
    }

    public void setModulePowerDownStartTime(long modulePowerDownStartTime) {
        this.modulePowerDownStartTime = modulePowerDownStartTime;
    }

    /**
     * Closes the first open screen with the given name, if any.
     */
    private void closeScreen(String targetScreenName) {
        // The loop stops at the first match before closeScreen changes the list, so iteration and
        // removal never overlap. With two screens of the same name, only the earliest one is
        // closed.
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

    private void closeScreen(Screen targetScreen) {
        // A failed CloseScreen command is logged, and the screen is still dropped from screens, so
        // later close calls do not retry it.
        try {
            LOG.info("Close screen: " + targetScreen);
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
        screens.remove(targetScreen);
    }

    /**
     * A new Test is being selected, close any existing result screen and the
     * corresponding tab, if it exists.
     */
    private void closeExistingResultScreen() {
        // Runs on the UI thread because removing the tab touches widgets; the select screen and
        // its tab stay open so the user can keep selecting.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                closeExistingResultsScreen(true);
            }
        });
    }

    /**
     * Closes the result, progress and select screens and removes the result
     * tab.
     */
    protected void closeExResultScreen() {
        // Unlike closeExistingResultScreen, this also closes the select screen and writes no
        // author log entry.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                closeExistingResultsScreenOnClose(true);


            }
        });
    }



    private void closeExistingResultsScreen(boolean changeSelection) {
        HmiApplication hmiApplication = getHmiApplication();
        closeScreen(SCREEN_NAME_RESET_RESULTS);
        LOG.info("closing progress screen");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "closing progress screen");

        closeScreen(SCREEN_NAME_RESET_PROGRESS);

        // The tab is looked up first because it may already be gone from the bar. Either way the
        // field is cleared, so the next progress or results screen makes a new tab.
        if (resultTab != null) {
            TabItem resultTabItem = tabBar.findTab(resultTab);
            if (resultTabItem != null) {
                tabBar.removeTab(resultTabItem, changeSelection);
            }
            resultTab = null;
        }
    }
    private void closeExistingResultsScreenOnClose(boolean changeSelection) {
        LOG.info("closing reset results screen");

        closeScreen(SCREEN_NAME_RESET_RESULTS);
        LOG.info("closing progress screen");

        closeScreen(SCREEN_NAME_RESET_PROGRESS);
        LOG.info("closing reset select screen");

        closeScreen(SCREEN_NAME_RESET_SELECT);
        if (resultTab != null) {
            TabItem resultTabItem = tabBar.findTab(resultTab);
            if (resultTabItem != null) {
                tabBar.removeTab(resultTabItem, changeSelection);
            }
            resultTab = null;
        }
    }

    /**
     * asyncExec returns at once, and the popup is built and shown later on the UI thread. The
     * user's choice is handled only when the popup is disposed, whether by a button or by
     * closePopUp.
     */
    public void abortPowerLatchPopup() {
        LOG.info("Showing Abort PowerLatch Confirmation Popup");
        final String[] messages = { "abort.powerlatch.message1", "abort.powerlatch.message2" };

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                popup = new SimplePopup("keystateManager.popup", messages, "fdt.exit", "fdt.cancel");
                popup.doModeless();
                popup.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        // The selection is read at disposal, so closing through closePopUp also
                        // goes through handleUserSelection with whatever selection the popup
                        // reports then.
                        int userSelection = popup.getUserSelection();
                        handleUserSelection(userSelection);
                    }
                });
            }
        });
    }

    private void handleUserSelection(int userSelection) {
        // 256 is the selection value of the "exit" button
        if (userSelection == 256) {
            LOG.info("User selected Exit, aborting Power Latch and closing screens");
            // Integer division truncates: an elapsed 2750 ms is logged as 2 seconds.
            long elapsedTimeMillis = System.currentTimeMillis() - getModulePowerDownStartTime();
            // Disables the progress bar in the result page, so the result tab must still exist
            // when Exit is chosen.
            notifyProgressScreen();
            long seconds = elapsedTimeMillis / 1000;
            LOG.info("Seconds for power latch to complete: " + seconds);
            AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                    "Seconds for user to abort power latch: " + seconds);
            // Only the flag is set here; this method closes no screen.
            setExitApp(true);
        } else {
            // Every value other than the Exit value lands here and leaves exitApp unchanged.
            LOG.info("User selected Cancel , continue Power Latch");

        }

    }

    public void closePopUp() {
        // Checked before posting, so no runnable is queued for a popup that is missing or already
        // disposed; disposing it fires the listener set in abortPowerLatchPopup.
        if (popup != null && !popup.isDisposed()) {
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    popup.dispose();
                }
            });
        }
    }
}
