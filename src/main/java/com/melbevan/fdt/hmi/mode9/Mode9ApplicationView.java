/*
 * Builds and runs the single Mode9 tabbed view. createSingleton makes one instance, which
 * registers an instruction-tab hookup executor and a pop-up hookup executor with the hookup
 * manager and removes both when the view is disposed. displayResultsScreen may be called off the
 * UI thread; it queues showResultsScreen on the SWT UI thread. showResultsScreen adds a full-size
 * web results tab, passes the combined test data from the "OBD_TEST_RESULTS" argument to the
 * owning Mode9HmiWebApplication, registers the Mode9 and hookup browser functions on that tab and
 * loads the results page. Each shown screen is recorded so closeScreens can close them at
 * shutdown.
 */
package com.melbevan.fdt.hmi.mode9;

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
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.services.ui.command.CloseScreen;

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
 * View for the Mode9 Application
 */
public class Mode9ApplicationView extends TabbedSwtApplicationView {

    /** Logger for Mode9ApplicationView Class */
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9ApplicationView.class);

    /**
     * Shared by createSingleton, removeSingleton and displayResultsScreen, which are all static
     * synchronized and so lock on the class.
     */
    private static Mode9ApplicationView instance = null;

    /**
     * Used for keeping track of the screens to remove on shutdown
     */
    private ArrayList<Screen> screens = new ArrayList<Screen>();

    /** Custom Browser Functions available for this Mode9 application */
    private Mode9BrowserFunctions mode9BrowserFunctions;
    /**
     * The executors are kept in fields so widgetDisposed deregisters the same objects the
     * constructor registered.
     */
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    /**
     * Holds the most recently created results tab; a later results screen replaces this reference,
     * and printScreen uses it.
     */
    private WebApplicationTabPaneView resultsTabView;
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * The static name of the Mode9 Results screen name
     */
    private static final String RESULTS_SCREEN = "Mode9ResultsScreen";

    /**
     * Returns an instance of this class (singleton)
     * 
     * @param parent
     *            : parent
     * 
     * @return instance of class
     */
    public static synchronized Mode9ApplicationView createSingleton(final Composite parent) {
        // Only the first call's parent is used; later calls return the existing view whatever
        // parent they pass.
        if (instance == null) {
            LOG.info("Creating Mode9 application view singleton...");

            instance = new Mode9ApplicationView(parent);
            LOG.info("Complete Creating M9 application view singleton.");
        }
        return instance;
    }

    /**
     * Drops only the static reference and does not dispose the widget; until createSingleton runs
     * again, displayResultsScreen returns false.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    private Mode9ApplicationView(final Composite parent) {
        super(parent, null);
        LOG.info("In Mode9ApplicationView.");

        // Tab selections are routed to tabSelected, which does nothing.
        tabBar.addTabSelectionListener(this);

        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, "Mode9Instructions",
                Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        // Pairs with the two addHookupHmiExecutor calls above, so the manager does not keep
        // executors of a disposed view.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                Mode9ApplicationView.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Called when this composite is disposed.
     * 
     * @param e
     *            : the dispose event
     */
    private void widgetDisposed(final DisposeEvent e) {

        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * Returns true once a view exists, before the screen is actually shown, because
     * showResultsScreen runs later on the UI thread. Returns false when no view exists.
     */
    public static synchronized boolean displayResultsScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // Needed for thread safety for SWT
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The instance is read again inside the runnable because removeSingleton
                        // may clear it between queuing and running; in that case the screen is not
                        // shown.
                        Mode9ApplicationView view = Mode9ApplicationView.instance;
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
     * Returns an Argument for an Argument name or null if name not found.
     * <p>
     * 
     * @param name
     *            the name of the Argument
     * @return the Argument, or null if the Argument doesn't exist.
     */
    private Argument getArgument(final String name, final Argument[] arguments) {
        // Every argument is checked and the last match is kept, so when categories are duplicated
        // the later argument wins. Returns null if none matches.
        Argument foundArg = null;
        for (final Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Initializes the Mode9 Results Screen.
     * <p>
     * 
     * @param screen
     *            the screen.
     * @param arguments
     *            the arguments
     */
    protected void showResultsScreen(final Screen screen, final Argument[] arguments) {
        LOG.info("Showing results screen.");
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                "Result screen is showing for Mode9");

        // Each call adds another list entry and another tab; the list is what closeScreens walks.
        this.screens.add(screen);
        resultsTabView = addWebApplicationTabView("MODE_9_RESULTS_TAB",
                Translator.getMessage("application.status.results"), null, true);

        // Make the tab always fill up the whole screen
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;

        // Zero margins and spacing in one column, plus GridData that grabs and fills both
        // directions, let the browser use the whole tab area.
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

        CombinedMode9TestData mode9TestData = null;

        Argument mode9TestDataArg = getArgument("OBD_TEST_RESULTS", arguments);
        if (mode9TestDataArg != null) {
            // The nested value is cast directly, so a value of any other type throws
            // ClassCastException here.
            mode9TestData = (CombinedMode9TestData) mode9TestDataArg.getValue().getValue();
        }

        HmiApplication hmiApplication = getHmiApplication();

        // The results and the Mode9 browser functions are set up only when the owning application
        // is a Mode9HmiWebApplication.
        if (hmiApplication instanceof Mode9HmiWebApplication) {
            Mode9HmiWebApplication mode9HmiApplication = (Mode9HmiWebApplication) hmiApplication;

            if (mode9TestData != null) {
                mode9HmiApplication.setMode9Results(mode9TestData);
            } else {
                LOG.error("Argument Mode9_TEST_RESULTS has not been supplied to the screen!");
            }

            // Create and register the Mode9 Browser functions
            if (mode9BrowserFunctions == null) {
                // Created once per view and reused; later results tabs register this same object.
                mode9BrowserFunctions = new Mode9BrowserFunctions((Mode9HmiWebApplication) getHmiApplication());
            }
        }

        resultsTabView.registerCustomBrowserFunctions(mode9BrowserFunctions);

        // Unlike the Mode9 functions, a new hookup function set is made for each tab.
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        resultsTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        // Final copies let the dispose listener deregister from this tab even after resultsTabView
        // is reassigned by a later call.
        final WebApplicationTabPaneView tabView = resultsTabView;
        final EmbeddedWebHookupBrowserFunctions tabHookupFunctions = embeddedWebHookupBrowserFunctions;
        resultsTabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // mode9BrowserFunctions is read from the field when the tab is disposed, not
                // captured when the tab is created.
                tabView.deregisterCustomBrowserFunction(mode9BrowserFunctions);
                tabView.deregisterCustomBrowserFunction(tabHookupFunctions);
            }
        });

        String appUri = "";

        // Loads the HTML page which is the result
        appUri = "apps/mode9/mode9-initial.html#!/results";
        // The relative path is resolved against the local web-apps server; the fragment selects
        // the results route of the page.
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);

        resultsTabView.setUri(tabUri);

        // Lays the tab out again after its layout data and URI have changed.
        resultsTabView.layout(true);
    }

    /**
     * Closes any screens that this Mode9 is controlling.
     */
    public void closeScreens() {
        // Iterates over a copy, so the loop is not disturbed if the list changes while screens are
        // closing.
        List<Screen> openScreens = new ArrayList<Screen>(this.screens);
        for (Screen openScreen : openScreens) {

            closeScreen(openScreen);
        }
    }

    /**
     * Failures are logged and not rethrown, so closeScreens still tries the remaining screens.
     */
    public void closeScreen(final Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Called when the tab is selected by the user. There are no operations the tab currently needs to perform when they
     * have visible.
     * 
     * @param e
     *            : the tab selection event
     */
    @Override
    public void tabSelected(final TabSelectionEvent e) {

    }

    @Override
    public void printScreen(final String tabId) {
        // The results tab is printed by running the page's own __fdtprintScreen script
        // synchronously on the UI thread; any other tab uses the host header's SWT screen print.
        if ("MODE_9_RESULTS_TAB".equals(tabId)) {
            DisplayUtils.syncExec(new Runnable() {

                @Override
                public void run() {
                    Browser browser = resultsTabView.getBrowser();
                    BrowserHelper.executeJs(browser, "__fdtprintScreen()");
                }
            });
        } else {
            getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
        }
    }
}
