/*
 * Hosts the JV BEV battery health tabs as one process-wide view, which createSingleton creates and
 * the static displayScreen reaches from any thread. displayScreen passes the work to the SWT UI
 * thread. There, showResultsScreen opens a web tab, gives the JVBevAllArrays from the
 * JV_BEV_RESULTS argument to the HmiApplication, and registers the browser functions the page
 * calls back into. Two hookup executors are registered with HookupHmiManager while the view lives
 * and are removed when it is disposed. The fields resultScreenTabView and
 * jvBevHealthBrowserFunction link the results tab to closeResultScreen and printScreen, and
 * closeResultScreen clears both so the next results screen starts fresh.
 */
package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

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
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
 * This is the tabbed application view where the JV Bev Reports specific tabs
 * reside
 */
public class JVBevBattHealthApplicationView extends TabbedSwtApplicationView {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(JVBevBattHealthApplicationView.class);
    /** Singleton instance */
    private static JVBevBattHealthApplicationView instance = null;
    /**
     * An HMIScreens list instance variable to track the open results tab screen
     * objects
     */
    private ArrayList<Screen> screens = new ArrayList<Screen>();
    /**
     * Created lazily by showResultsScreen and reused for every later results tab;
     * closeResultScreen sets it to null so the next tab gets a new one.
     */
    private JVBevHealthBrowserFunction jvBevHealthBrowserFunction;
    /**
     * DefaultSwtPopUpHookupExecutor is used to send hookup url to the specific
     * modal dialog
     */
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    /**
     * DefaultSwtTabbedHookupExecutor is used to send hookup url to the specific
     * top tab
     */
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    /**
     * Replaced with a new instance on each showResultsScreen call; each tab's dispose listener
     * deregisters the instance that tab was given.
     */
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * The most recently opened results tab; closeResultScreen and printScreen act on this tab
     * only, and it is null after a close.
     */
    private WebApplicationTabPaneView resultScreenTabView;
    /**
     * Screen title that displayScreen requires before it shows the results screen; any other title
     * shows nothing.
     */
    private static final String JV_BEV_BATT_DISPLAY = "jvBevBattHealth";

    /**
     * Returns the existing view if there is one, so the parent passed on later calls is ignored.
     */
    public static synchronized JVBevBattHealthApplicationView createSingleton(
            Composite parent) {
        if (instance == null) {
            LOG.info("Creating JV Bev Batt Health application view singleton...");
            instance = new JVBevBattHealthApplicationView(parent);
        }
        return instance;
    }

    /**
     * Only drops the static reference, leaving the widget alive; after this, displayScreen returns
     * false.
     */
    protected static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    public static synchronized JVBevBattHealthApplicationView getSingleton() {
        return instance;
    }

    private JVBevBattHealthApplicationView(Composite parent) {
        super(parent, null);
        String hookupName = "jvBevBattHealthInstructions";
        // Listen for tab selection changes
        tabBar.addTabSelectionListener(this);
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupName,
                Translator.getMessage("application.status.instruction"));
        // Registered here and removed in widgetDisposed; these two steps must stay paired, or the
        // executors remain registered after the view is gone.
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);

        // Popup hookup executor
        this.popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.popupHookupHmiExecutor);
        // Delegates to the private widgetDisposed so both hookup executors are unregistered when
        // the view is disposed.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                JVBevBattHealthApplicationView.this.widgetDisposed(e);
            }
        });
    }

    private void widgetDisposed(DisposeEvent e) {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.popupHookupHmiExecutor);

    }

    private void closeScreen(Screen targetScreen) {
        try {
            // Failures are logged and swallowed, so closeScreens moves on to the next screen if
            // one close fails.
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    protected void closeScreens() {
        // Close all tracked result screens
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    public static synchronized boolean displayScreen(final Screen screen,
            final Argument[] arguments, final String screenTitle) {
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // Hands the work to the UI thread without waiting, so this method returns before
                // the tab exists.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Checked only on the UI thread; a different title still lets
                        // displayScreen return true but shows nothing.
                        if (screenTitle.equals(JV_BEV_BATT_DISPLAY)) {
                            // Reads the static field again because the singleton may have been
                            // removed between scheduling and running.
                            JVBevBattHealthApplicationView view = JVBevBattHealthApplicationView.instance;
                            if (view != null) {
                                view.showResultsScreen(screen, arguments);
                            }
                        }
                    }

                });
            }
            // True means only that a view existed to schedule on, not that a results screen was
            // shown.
            ret = true;
        }
        return ret;
    }

    protected void showResultsScreen(Screen screen, Argument[] arguments) {
        LOG.info("Showing jv bev battery health results screen.");
        // Tracked so closeScreens can close it later.
        screens.add(screen);

        // A new tab is added on every call, and resultScreenTabView then points at it instead of
        // at any earlier tab.
        resultScreenTabView = this.addWebApplicationTabView(
                "BECM_JV_BEV_RESULTS_TAB",
                Translator.getMessage("application.status.results"),
                null, true);
        // One column with zero margins and spacing, plus fill data that grabs the extra space,
        // lets the browser page use the whole tab.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        resultScreenTabView.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        resultScreenTabView.setLayoutData(gd);

        JVBevAllArrays allArrayData = null;

        // Table Data to be populated
        Argument allArrayDatatArgFromApp = getArgument("JV_BEV_RESULTS",
                arguments);
        if (allArrayDatatArgFromApp != null) {
            // The value is cast with no type check, so a JV_BEV_RESULTS argument holding any other
            // type throws ClassCastException here.
            allArrayData = (JVBevAllArrays) allArrayDatatArgFromApp.getValue()
                    .getValue();
        }
        // Fill the table Model
        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof JVBevBattHealthHmiApplication) {

            JVBevBattHealthHmiApplication healthHmiApplication = (JVBevBattHealthHmiApplication) hmiApplication;
            // When the data is absent, setAllArrayData is not called, so the application keeps
            // whatever data it held before.
            if (allArrayData != null) {
                healthHmiApplication
                        .setAllArrayData(allArrayData);
            } else {
                LOG.error("Argument Batty Health JV_BEV_RESULTS have not been supplied to the screen!");
            }
            if (jvBevHealthBrowserFunction == null) {
                // Built with a null Browser; the tab receives it through
                // registerCustomBrowserFunctions below.
                jvBevHealthBrowserFunction = new JVBevHealthBrowserFunction(null,
                        (JVBevBattHealthHmiApplication) getHmiApplication());
            }
        }
        resultScreenTabView.registerCustomBrowserFunctions(jvBevHealthBrowserFunction);
        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        resultScreenTabView
                .registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
        // Captured in finals so the listener deregisters the objects given to this tab, even after
        // a later call reassigns the fields or closeResultScreen clears them.
        final WebApplicationTabPaneView disposedTabView = resultScreenTabView;
        final JVBevHealthBrowserFunction tabHealthFunction = jvBevHealthBrowserFunction;
        final EmbeddedWebHookupBrowserFunctions tabHookupFunctions = embeddedWebHookupBrowserFunctions;
        resultScreenTabView.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                disposedTabView.deregisterCustomBrowserFunction(tabHealthFunction);
                disposedTabView.deregisterCustomBrowserFunction(tabHookupFunctions);
            }
        });

        final String appUri = "apps/complextools/jv/bev/battHealth/jvBevBattHealth.html";
        // Resolved by Installation against the local server's web apps location.
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        resultScreenTabView.setUri(tabUri);
        resultScreenTabView.layout(true);
    }

    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        // There is no break, so when several arguments share the category the last one wins; with
        // no match the result is null.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Close the results screen, it is up to the results application to decide
     * when it should be opened
     */
    public void closeResultScreen() {
        // Runs on the UI thread and waits for it, so the tab is gone when this method returns.
        DisplayUtils.syncExec(new Runnable() {
            public void run() {
                LOG.info("Close result. screen.");
                if (resultScreenTabView != null) {
                    TabItem resultTabItem = tabBar.findTab(resultScreenTabView);
                    if (resultTabItem != null) {
                        tabBar.removeTab(resultTabItem, false);
                    }
                    // Clearing the function makes the next showResultsScreen build a new one.
                    setHealthBrowserFunc(null);
                    // Setting the field to null makes a second close do nothing.
                    resultScreenTabView = null;
                }
            }
        });
    }

    /**
     * Need to override this method because the result tab does not update the
     * SWT display, so need to send request to update the browser Html screen.
     * 
     * @param tabId
     */
    @Override
    public void printScreen(String tabId) {
        // Only the results tab is a browser page, so it prints through its own JavaScript; every
        // other tab uses the host header's SWT print.
        if ("BECM_JV_BEV_RESULTS_TAB".equals(tabId)) {
        	DisplayUtils.syncExec(new Runnable() {
                public void run() {
                    //call the JS function that actually prints the screen
                    Browser browser = resultScreenTabView.getBrowser();
                    String jsCode = "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, jsCode);
                }
            });
        } else {
            getHmiApplication().getHmiApplicationManager()
                    .getHmiApplicationHostHeader()
                    .printSWTScreen(true);
        }
    }

    public void setHealthBrowserFunc(
            JVBevHealthBrowserFunction jvBevHealthBrowserFunction) {
        this.jvBevHealthBrowserFunction = jvBevHealthBrowserFunction;
    }
}
