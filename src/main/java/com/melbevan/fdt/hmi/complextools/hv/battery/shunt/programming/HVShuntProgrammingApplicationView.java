/*
 * Hosts the HV battery shunt programming tool as a tabbed SWT view held in one static instance,
 * which the hosting application creates, looks up and drops through the static singleton methods.
 * displayScreen is the entry point for screen requests: it defers to the UI thread, where
 * showInputScreen opens a web tab on the input page and binds the browser function that lets the
 * page call back. The sensor code sent by the page reaches execute, which passes it to a
 * SensorCodeCommand on a separate HMI thread. The screens list records every screen shown so
 * closeScreens can close them, and the hookup executors registered at construction are removed
 * when the view is disposed.
 */
package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.commands.SensorCodeCommand;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVShuntProgrammingApplicationView extends TabbedSwtApplicationView {
    private static final transient Logger LOG = LoggerFactory.getLogger(HVShuntProgrammingApplicationView.class);
    /**
     * Shared instance; it is null until createSingleton runs and again after removeSingleton, so
     * callers of getSingleton must handle null.
     */
    private static HVShuntProgrammingApplicationView instance = null;
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;
    private WebApplicationTabPaneView resultScreenTabView;
    /**
     * Filled by showInputScreen; closeScreens works from a copy of it.
     */
    private List<Screen> screens = new ArrayList<>();
    /**
     * Web application name passed when the input tab is added.
     */
    private static final String HV_SHUNT_APP = "HVBatteryShuntProgramming";
    private WebApplicationTabPaneView inputScreenTabView;
    private HVShuntProgrammingBrowserFunction hvShuntProgrammingBrowserFunction;

    /**
     * Returns the existing view when there is one, so the parent argument is only used on the
     * first call, or on the first call after removeSingleton.
     */
    public static synchronized HVShuntProgrammingApplicationView createSingleton(Composite parent) {
        if (instance == null) {
            LOG.info("Creating HV BAttery Shunt Programming Application View singleton...");
            instance = new HVShuntProgrammingApplicationView(parent);
        }
        return instance;
    }

    protected static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    public static synchronized HVShuntProgrammingApplicationView getSingleton() {
        return instance;
    }

    /**
     * Private so that creation goes through createSingleton. Subscribes this view to its own tab
     * selection events and registers two hookup executors with the shared HookupHmiManager: a
     * tabbed one for instructions and a pop-up one. The dispose listener below removes both, so
     * the manager keeps no executors of a disposed view.
     */
    private HVShuntProgrammingApplicationView(final Composite parent) {
        super(parent, null);
        final String hookupName = "hvSHuntProgrammingInstructions";
        tabBar.addTabSelectionListener(this);
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, hookupName, Translator
            .getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("hvSHuntPopUp", Translator
            .getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                HVShuntProgrammingApplicationView.this.widgetDisposed(e);
            }
        });
    }

    private void widgetDisposed(DisposeEvent e) {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * This method closes the specified screen.
     *
     *
     * @param targetScreen the screen to close
     */
    private void closeScreen(Screen targetScreen) {
        try {
            // A failing close command is logged and swallowed, so closeScreens still tries the
            // remaining screens.
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Closes all screens shown by this view.
     */
    protected void closeScreens() {
        // Take a snapshot copy of the list of screens so self-removal is possible
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Display screen.
     *
     * @param screen
     *            The screen to display
     * @param arguments
     *            The screen's arguments (contains the screen looks...)
     * @param screenTitle
     *            The title identifying which screen to show
     * @return True if the screen is displayed, false if not.
     */
    public synchronized static boolean displayScreen(final Screen screen, final Argument[] arguments,
            final String screenTitle) {
        // The result only tells whether a view exists: it is true even when the title matches
        // nothing, because the title is checked later on the UI thread.
        boolean ret = false;
        if (instance != null) {
            final Display display = Display.getDefault();
            if (display != null) {
                // The runnable runs later on the UI thread, so this static method returns without
                // waiting for the tab to be built.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (screenTitle.equals("hvBatteryShuntProgrammingInputScreen")) {
                            // Reads the instance again because removeSingleton may have cleared it
                            // between scheduling and running.
                            HVShuntProgrammingApplicationView view = HVShuntProgrammingApplicationView.instance;
                            if (view != null) {
                                view.showInputScreen(screen);
                            }
                        }

                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Display the input screen.
     *
     * @param screen
     *            The screen to display
     */
    private void showInputScreen(Screen screen) {
        LOG.info("Showing Input screen.");
        // Recorded so closeScreens can close it when the application ends.
        screens.add(screen);

        // Each call adds a new tab and overwrites the field, so a second call before
        // closeInputScreen leaves the earlier tab with no field pointing to it.
        inputScreenTabView = addWebApplicationTabView(HV_SHUNT_APP,
            Translator.getMessage("hv.shunt.prog.screen.input"), null, true);
        // The browser function is built once and reused until closeInputScreen clears it. It keeps
        // the screen from the call that created it.
        if (hvShuntProgrammingBrowserFunction == null) {
            hvShuntProgrammingBrowserFunction = new HVShuntProgrammingBrowserFunction(null,
                (HVShuntProgrammingHmiApplication) getHmiApplication(), screen, null);
        }
        inputScreenTabView.registerCustomBrowserFunctions(hvShuntProgrammingBrowserFunction);
        // Copied into finals so the dispose listener deregisters exactly the pair registered here,
        // even after closeInputScreen has nulled the fields or a later call has replaced them.
        final WebApplicationTabPaneView tabView = inputScreenTabView;
        final HVShuntProgrammingBrowserFunction browserFunction = hvShuntProgrammingBrowserFunction;
        inputScreenTabView.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                tabView.deregisterCustomBrowserFunction(browserFunction);
            }
        });
        String appUri = "apps/complextools/battery/shunt/programming/inputScreen.html";
        final URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        inputScreenTabView.setUri(tabUri);
        inputScreenTabView.layout(true);
    }

    /**
     * Close currently displayed input screen.
     */
    public void closeInputScreen() {
        // Runs through DisplayUtils.syncExec. Clearing the browser function field makes the next
        // showInputScreen build a new one bound to its own screen.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info("Close instruction screen.");
                if (inputScreenTabView != null) {
                    TabItem resultTabItem = tabBar.findTab(inputScreenTabView);
                    if (resultTabItem != null) {
                        tabBar.removeTab(resultTabItem, false);
                    }
                    setHVShuntProgrammingBrowserFunction(null);
                    inputScreenTabView = null;
                }
            }
        });
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void execute(final Object arguments) {
        LOG.info("Shunt Current Sensor Code called from inputScreen screen");
        // The argument is turned into a string on the calling thread. The command then runs on a
        // separate HmiThread, so this call returns at once.
        final String shuntCurrentSensorCode = arguments.toString();

        HmiThread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                sensorCodeThreadProc(shuntCurrentSensorCode);

            }
        }, "Sensor_Code_Thread");
        t.start();
    }

    private void sensorCodeThreadProc(String shuntCurrentSensorCode) {
        // This method will execute in a separate HMI Thread

        LOG.info("HMI Separate Thread ");

        // With no command invoker nothing is sent, and a CommandInvokerException is only logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {

                commandInvoker.invoke(new SensorCodeCommand(shuntCurrentSensorCode));

            } catch (CommandInvokerException e) {
                LOG.error("SensorCodeCommand failed", e);
            }
        }

    }

    public void setHVShuntProgrammingBrowserFunction(HVShuntProgrammingBrowserFunction hvShuntProgrammingBrowserFunction) {
        this.hvShuntProgrammingBrowserFunction = hvShuntProgrammingBrowserFunction;
    }

}
