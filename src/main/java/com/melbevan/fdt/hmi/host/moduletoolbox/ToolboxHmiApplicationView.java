/*
 * Hosts the toolbox web page in one tab of a tabbed SWT view that exists as a single static
 * instance. createSingleton builds it once, and removeSingleton only drops the static reference so
 * the next call builds a new one. showToolBoxScreen creates the web tab and loads the local
 * toolbox page on its first call, and on later calls just re-selects that tab; displayScreen
 * schedules this on the SWT thread. The constructor registers the view as the
 * ToolboxQueryReceiver, and disposal deregisters it. The receiver's query and printScreen run
 * JavaScript in the page's browser, so the tab must exist before either is called.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.services.vehicle.command.SubmitReadVins;
import com.melbevan.otx.services.vehicle.model.Module;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HMI Application View for a host module toolbox.
 */
public class ToolboxHmiApplicationView extends TabbedSwtApplicationView implements ToolboxQueryReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(ToolboxHmiApplicationView.class);

    /**
     * Read by the static entry points displayScreen and showScreen. It is null until
     * createSingleton runs and again after removeSingleton.
     */
    private static ToolboxHmiApplicationView instance = null;
    private ThemeEngine themeEngine = null;
    private WebApplicationTabPaneView toolboxView;
    /**
     * Reset to false each time the tab is created, and set true only when the browser reports that
     * its content is ready.
     */
    private boolean toolboxReady = false;

    private ToolboxHmiApplicationView(final Composite composite) {
        super(composite, null);

        this.themeEngine = ThemeEngine.getInstance();

        // Makes tabSelected run whenever a tab in the inherited tab bar is selected.
        tabBar.addTabSelectionListener(this);
        // Disposal delegates to widgetDisposed, which undoes the command-invoker registration made
        // just below.
        addDisposeListener(new DisposeListener() {

            public void widgetDisposed(final DisposeEvent event) {
                ToolboxHmiApplicationView.this.widgetDisposed();
            }
        });

        // Lets other code reach getSelectedModuleToolboxQuery through the command invoker while
        // this view is alive.
        registerToolboxQueryReceiver();

        // Two search parameters, passed in this order, configure the context help button for the
        // toolbox.
        List<String> moduleTableSearchParams = new ArrayList<String>();

        moduleTableSearchParams.add("help_videos_resource");
        moduleTableSearchParams.add("toolbox");
        setupContextHelpButton(moduleTableSearchParams);

    }

    /**
     * Only the first call's composite is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized ToolboxHmiApplicationView createSingleton(final Composite composite) {
        if (null == ToolboxHmiApplicationView.instance) {
            ToolboxHmiApplicationView.instance = new ToolboxHmiApplicationView(composite);
        }
        return ToolboxHmiApplicationView.instance;
    }

    /**
     * Does not dispose the widget; it only lets the next createSingleton build a fresh view.
     */
    public static synchronized void removeSingleton() {
        if (null != ToolboxHmiApplicationView.instance) {
            ToolboxHmiApplicationView.instance = null;
        }
    }

    private void widgetDisposed() {
        deregisterToolboxQueryReceiver();
        this.themeEngine.removeThemeEngineListener(this);
    }

    /**
     * The screen is only logged and the arguments are ignored; every request opens the toolbox
     * tab.
     */
    @SuppressWarnings({ "nls", "synthetic-access", "unused" })
    public static synchronized boolean showScreen(final Screen screen, final Argument[] arguments) {
        // accept any screen, as this is a toolbox. Ignore the requested screen.
        return ToolboxHmiApplicationView.displayScreen(screen);
    }

    @SuppressWarnings("synthetic-access")
    public static boolean displayScreen(final Screen screen) {

        // The result reflects only whether an instance existed at call time, because the tab is
        // shown later on the SWT thread.
        boolean shown = false;
        if (null != ToolboxHmiApplicationView.instance) {

            // GUI activity must be performed on the SWT events thread.
            Display display = Display.getDefault();
            if (null != display) {
                display.asyncExec(new Runnable() {
                    @SuppressWarnings("nls")
                    @Override
                    public void run() {

                        LOG.info("show Toolbox Screen(): " + ToolboxHmiApplicationView.instance + " " + screen);

                        // Checked again inside the runnable because removeSingleton may have
                        // cleared the instance before this runs.
                        if (ToolboxHmiApplicationView.instance != null) {
                            ToolboxHmiApplicationView.instance.showToolBoxScreen();
                        }

                    }
                });
            }
            shown = true;
        }
        return shown;
    }

    public void showToolBoxScreen() {
        LOG.debug("Showing vehicle selection tab.");

        // The first call builds and loads the tab; any later call only selects the tab that
        // already exists.
        if (this.toolboxView == null) {
            this.toolboxReady = false;
            this.toolboxView = addWebApplicationTabView("TOOLBOX_TAB", Translator.getMessage("toolbox.title"), null);
            // These browser functions are bound to this tab's browser and are deregistered when
            // the tab is disposed.
            final ToolboxBrowserFunctions toolboxBrowserFunctions = new ToolboxBrowserFunctions();
            this.toolboxView.registerCustomBrowserFunctions(toolboxBrowserFunctions);
            this.toolboxView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(final DisposeEvent event) {
                    ToolboxHmiApplicationView.this.toolboxView.deregisterCustomBrowserFunction(toolboxBrowserFunctions);
                }
            });
            this.toolboxView.addWebBrowserViewListener(new WebBrowserViewListener() {
                public void browserContentReady(final WebBrowserViewEvent event) {
                    ToolboxHmiApplicationView.this.toolboxReady = true;
                }
            });
            // The page path is resolved against the local server's web apps URI before the browser
            // is pointed at it.
            String targetPage = "apps/toolbox/toolbox.html";
            URI localServerWebAppsUri = Installation.getLocalServerWebAppsUri(targetPage);
            this.toolboxView.setUri(localServerWebAppsUri);
            this.toolboxView.layout(true);
        } else {
            TabBar tabBar = getTabBar();

            tabBar.setSelection(tabBar.findTab(this.toolboxView));
        }
    }

    /**
     * Submits the connected VIN to the VIN service again when it no longer
     * matches the current VIN.
     */
    @SuppressWarnings("synthetic-access")
    public void tabSelected(final TabSelectionEvent event) {

        // if the connected VIN does not match, read it again
        if (ToolboxManagerSingleton.getInstance().isCurrentVinMismatch()) {

            // The VIN service receives a map keyed by the connected VIN, with a null module list
            // and the VEHICLE_RECONNECTED reason.
            Map<String, List<Module>> vinsToRead = new HashMap<String, List<Module>>();
            vinsToRead.put(ToolboxManagerSingleton.getInstance().getConnectedVin(), null);
            VinServiceImpl.getInstance().submitReadVins(vinsToRead, SubmitReadVins.Reason.VEHICLE_RECONNECTED);
        }
    }

    /**
     * toolboxView is only set by showToolBoxScreen, so this throws NullPointerException if called
     * before that method.
     */
    public Browser getBrowser() {
        return this.toolboxView.getBrowser();
    }

    private void registerToolboxQueryReceiver() {
        CommandHelper.getCommandInvoker().registerReceiver(ToolboxQueryReceiver.class, this);
    }

    private void deregisterToolboxQueryReceiver() {
        CommandHelper.getCommandInvoker().deregisterReceiver(ToolboxQueryReceiver.class);
    }

    /*
     * @see
     * com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxQueryReceiver#getSelectedModuleToolboxQuery
     * ()
     */
    @Override
    @SuppressWarnings("nls")
    public Integer getSelectedModuleToolboxQuery() {
        LOG.trace("Querying toolbox selected module...");
        Integer nodeAddress = null;
        // The page function's result is evaluated in the browser; JavaScript numbers arrive in
        // Java as Double.
        String expressionBody = "return __fdtGetSelectedModuleNodeAddress();";
        Object retVal = BrowserHelper.evaluateJs(getBrowser(), expressionBody);
        // Any other result, such as null or a string, leaves nodeAddress null. A result of 26.0
        // becomes 26, and intValue truncates any fractional part.
        if (retVal instanceof Double) {
            nodeAddress = ((Double) retVal).intValue();
        }
        LOG.trace("Selected node address is: " + nodeAddress);
        return nodeAddress;
    }


    public boolean isToolboxReady() {
        return this.toolboxReady;
    }

    @SuppressWarnings("nls")
    public void printScreen(String tabId) {
        // Only the toolbox tab is printed through its page script, run synchronously on the UI
        // thread. Any other tab id falls back to the host header's SWT screen print.
        if ("TOOLBOX_TAB".equals(tabId)) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    Browser browser = toolboxView.getBrowser();
                    String printFunctionBody = "__fdtprintScreen()";
                    BrowserHelper.executeJs(browser, printFunctionBody);
                }
            });
        } else {
            getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
        }
    }
}
