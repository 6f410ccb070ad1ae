/*
 * Hosts the low pressure fuel test screens as two browser tabs, KOEO and KOER, inside one tabbed
 * SWT view. Static display methods take a screen and its arguments from any thread and post the
 * show to the UI thread. There the tab is created once, its browser functions are bound to the
 * argument data buffers, and the local HTML page is set. Leakdown results read from the arguments
 * are held in fields, updated by stage and final-reading calls, and converted to user units each
 * time they are read. Stop, retest, refresh and exclusive tab mode work by invoking commands or
 * running JavaScript in the tab browsers.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.CheckEngineRunningCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.HmiLpftKoeoCommandReceiver;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.RetestKOEOTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.RetestKOERTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.StopKOEOTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.StopKOERTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.TAdapterRemovalCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressure;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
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
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the view for the Low Pressure Fuel Test Application. A singleton of
 * this class, which contains browsers through WebApplicationTabPaneViews is
 * used to render all the screens in the guided test.
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class LPFuelTestApplicationView extends TabbedSwtApplicationView implements UnitChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(LPFuelTestApplicationView.class);

    // References to singleton
    private static LPFuelTestApplicationView instance = null;

    /**
     * Whether or not the application will support the PVT operation
     */
    private static boolean supportPVT;

    /**
     * Screens shown by showKOEOScreen or showKOERScreen and not yet closed. closeScreen removes
     * entries, and a screen shown twice is added twice.
     */
    private final ArrayList<Screen> screens = new ArrayList<Screen>();

    /** the name of the HookupHmiExecutor for KOEO */
    private static final String KOEO_INSTRUCTION_EXECUTOR = "lpftKoeoInstruction";

    /** the name of the HookupHmiExecutor for FLP initial koer */
    private static final String KOER_INSTRUCTION_EXECUTOR = "LowPressureFuelTestKOERIntroScreen";

    /** the name of the HookupHmiExecutor for FLP retest koer */
    private static final String KOER_RETEST_EXECUTOR = "LowPressureFuelTestKOERIntroRetest";

    /**
     * Created by the first showKOEOScreen call and reused after that. It is null until then, which
     * tabChanged, tabSelected and refreshKoerandKoeoDisplayScreen check before touching it.
     */
    private WebApplicationTabPaneView koeoTabView;
    /**
     * Created by the first showKOERScreen call. The tab listeners use it to find the browser to
     * stop when the KOEO tab becomes selected.
     */
    private WebApplicationTabPaneView koerTabView;
    /**
     * Each tabbed executor is registered with the hookup manager in the constructor and removed
     * again in widgetDisposed, so it is registered while this view exists.
     */
    private final DefaultSwtTabbedHookupExecutor koeoIntroHookupHmiExecutor;
    private final DefaultSwtTabbedHookupExecutor koerIntroHookupHmiExecutor; // displayed
    // when
    // initial
    // KOER
    // test
    // starts
    private final DefaultSwtTabbedHookupExecutor tAdapterIntroHookupHmiExecutor; // displayed
    // when
    // PVT
    // test
    // starts
    private final DefaultSwtTabbedHookupExecutor pvtIntroHookupHmiExecutor; // displayed
    // when
    // Zeroing
    // complete
    // and
    // PVT
    // test
    // starts
    private final DefaultSwtTabbedHookupExecutor pvtZeroingIntroHookupHmiExecutor; // displayed
    // when
    // PVT
    // zeroing
    // starts
    private KoeoBrowserFunctions koeoBrowserFunctions;
    /**
     * Set only when a command invoker exists at construction time. showKOEOScreen hands it the
     * KOEO tab when that tab is first created.
     */
    private HmiLpftKoeoCommandReceiver koeoCommandReceiver;

    /**
     * Built once, on the first KOER show. Later shows swap in the new FLP and FRP buffers instead
     * of creating a new instance.
     */
    private KoerBrowserFunctions koerBrowserFunctions;
    /**
     * The KOEO and KOER tabs each get their own embedded hookup function set, so each tab's
     * dispose listener deregisters only the set registered on it.
     */
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;
    private EmbeddedWebHookupBrowserFunctions koerEmbeddedWebHookupBrowserFunctions;

    /**
     * The two popup executors are not tied to a tab. The second one also supplies applicationId.
     */
    private DefaultSwtPopUpHookupExecutor lpftPopupHookupHmiExecutor;
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    /**
     * Guarded result argument of the latest KOEO show. Its value also supplies the signal used by
     * the one-argument convertToUserUnits, so KOEO values are converted with that signal.
     */
    private GuardedValue<FuelPressureLeakdownResult> lpftKOEOInitialData;

    // Current result data based on the most recent test , great for retest
    private FuelPressureLeakdownResult lpftKOEOCurrentData;

    // KOER field has separate FRP and FLP, keep track of them in local
    // variables for updating by other commands.
    private FuelPressureLeakdownResult lpfrpKOERCurrentData;
    /**
     * Both KOER result fields are replaced on each KOER show and converted in place by
     * getKoerCurrentResults. setFinalPressureValue writes their original final readings.
     */
    private FuelPressureLeakdownResult lpflpKOERCurrentData;

    /**
     * flag to indicate if LPFT testing is in progress should not allow Foardes
     * app to switch tab
     **/
    protected boolean isExclusiveTab = false;

    /**
     * Set when a unit change arrives while the baton is held by another procedure. Cleared when
     * both tabs are refreshed. Callers read it through isUnitChangeEnabled.
     */
    private boolean unitChangeEnabled = false;

    /**
     * Prefix of the JS executor names looked up in shutdownJsHmiExecutors, in the form
     * applicationId + "-" + executor name.
     */
    private String applicationId;

    /**
     * Creates Singleton
     */
    public static synchronized LPFuelTestApplicationView createSingleton(
            Composite parent) {
        // Only the first call builds the view. Later calls return the existing instance and ignore
        // their parent argument. Class-level synchronization keeps two threads from building two
        // views.
        if (instance == null) {
            LOG.info("Creating Low Pressure Fuel Test application view singleton...");
            instance = new LPFuelTestApplicationView(parent);
        }
        return instance;
    }

    /**
     * Gets an instance of the singleton
     */
    public static synchronized LPFuelTestApplicationView getSingleton() {
        // Returns null before createSingleton has run and after removeSingleton.
        return instance;
    }

    /**
     * Removes the Singleton
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            // After this, displayKOEOScreen and displayKOERScreen return false. Runnables that
            // were already queued re-read the field and skip their work.
            instance = null;
        }
    }

    /**
     * Returns whether or not the application will support the PVT operation.
     *
     * @return Returns whether or not the application will support the PVT operation.
     */
    public static boolean isSupportPVT() {
        return supportPVT;
    }

    /**
     * Sets whether or not the application will support the PVT operation.
     */
    public static void setSupportPVT(boolean supportPVT) {
        // Static, so the setting outlives any one view and is read by tAdapterRemoval each time it
        // runs.
        LPFuelTestApplicationView.supportPVT = supportPVT;
    }

    /**
     * Constructor
     *
     * @param parent
     */
    private LPFuelTestApplicationView(Composite parent) {
        super(parent, null);

        // Tab selection events from the bar come to tabSelected, which stops monitoring in the
        // other tab's page.
        this.tabBar.addTabSelectionListener(this);

        // Routes SWT disposal to the private widgetDisposed, so the hookup executors, command
        // receiver and unit listener are unregistered together with the widget.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                LPFuelTestApplicationView.this.widgetDisposed(e);
            }
        });

        // Create and register the HookupHmiExecutor for initial KOEO
        // instruction screen.
        this.koeoIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                this, "LowPressureFuelTestKOEOIntro",
                Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.koeoIntroHookupHmiExecutor);

        // Create and register the HookupHmiExecutor for KOER instruction
        // screen.
        this.koerIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                this, "LowPressureFuelTestKOERIntro",
                Translator.getMessage("application.status.koer"), false);
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.koerIntroHookupHmiExecutor);

        // Create and register the HookupHmiExecutor for pop up screen.
        this.lpftPopupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
                "lowPressureFuelTestPopUp",
                Translator.getMessage("general.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.lpftPopupHookupHmiExecutor);

        this.popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor(
                "SelfTestPopUp",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.popupHookupHmiExecutor);
        // The application id is read from the popup executor after it is registered. It later
        // prefixes the names of the JS executors removed on dispose.
        applicationId = this.popupHookupHmiExecutor.getApplicationId();

        // Create and register the HookupHmiExecutor for T-Adapter removal
        // instruction screen.
        this.tAdapterIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                this, "T-Adapter",
                Translator.getMessage("application.status.koeo"));
        // The T-Adapter, PVT and PVT zeroing executors all reuse the KOEO status text as their
        // title.
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.tAdapterIntroHookupHmiExecutor);

        // Create and register the HookupHmiExecutor for PVT instruction screen.
        this.pvtIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                this, "PVT",
                Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.pvtIntroHookupHmiExecutor);

        // Create and register the HookupHmiExecutor for PVT zeroing
        // instruction screen.
        this.pvtZeroingIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(
                this, "PVT_Zeroing",
                Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(
                this.pvtZeroingIntroHookupHmiExecutor);

        // Runs after all seven executors exist. It also registers this view as a unit change
        // listener, whether or not the receiver could be registered.
        registerCommandReceiver();
    }

    private void widgetDisposed(DisposeEvent e) {
        // Mirrors the constructor in order: JS executors first, then the seven executors
        // registered there, then the command receiver and unit listener.
        shutdownJsHmiExecutors();
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.koeoIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.koerIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.lpftPopupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.popupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.tAdapterIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.pvtIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(
                this.pvtZeroingIntroHookupHmiExecutor);
        unregisterCommandReceiver();
    }

    /** Shutdown any JS HookupHmiExecutors associated with this application */
    private void shutdownJsHmiExecutors() {
        // Only these three JavaScript executor names are checked. A name with no registered
        // executor returns null and is skipped.
        List<String> hmiExecutors = new ArrayList<String>();
        hmiExecutors.add(KOEO_INSTRUCTION_EXECUTOR);
        hmiExecutors.add(KOER_INSTRUCTION_EXECUTOR);
        hmiExecutors.add(KOER_RETEST_EXECUTOR);

        for (String executorName : hmiExecutors) {
            HookupHmiExecutor hookupExecutor = HookupHmiManager.getInstance()
                    .getHookupHmiExecutor(applicationId + "-" + executorName);
            if (hookupExecutor != null) {
                HookupHmiManager.getInstance().removeHookupHmiExecutor(
                        hookupExecutor);
            }
        }
    }

    private void registerCommandReceiver() {
        LOG.info("Register LPFTKOEOCommandReceiver...");
        // Without an invoker, the receiver is not created and koeoCommandReceiver stays null. Unit
        // change registration below still runs.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            this.koeoCommandReceiver = new HmiLpftKoeoCommandReceiver(this);
            commandInvoker.registerReceiver(LPFTKOEOCommandReceiver.class,
                    this.koeoCommandReceiver);
        } else {
            LOG.error("Failed to create command invoker.");
        }
        registerUnitChangeListener();
    }

    private void unregisterCommandReceiver() {
        // unregister the command receiver,
        LOG.info("UnRegister LPFTKOEOCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Deregistration uses the receiver class, the same key used in
            // registerCommandReceiver. Without an invoker, only the unit listener is removed.
            commandInvoker.deregisterReceiver(LPFTKOEOCommandReceiver.class);
        }
        deregisterUnitChangeListener();
    }

    /**
     * Displays the KOEO screen in the applicationView singleton.
     *
     * @param screen
     * @param args
     * @return true if the singleton exists
     */
    public static boolean displayKOEOScreen(final Screen screen, final Argument[] args) {
        // Returns true as soon as the singleton exists, even before the screen is shown and even
        // when no display is found. The result reports only that the request was accepted.
        boolean ret = false;

        if (instance != null) {
            Display display = Display.getDefault();

            if (display != null) {
                // Next, run that on the UI thread
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("showKOEOScreen(): " + instance + " " + screen);
                        // If you didn't already get one at program start
                        // time...

                        if (instance != null) {
                            // instance is re-read here because removeSingleton may have cleared it
                            // between queuing and running.
                            instance.showKOEOScreen(screen, args);
                        }
                    }
                });
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Displays the KOER screen in the applicationView singleton.
     *
     * @param screen
     * @param args
     * @return true if the singleton exists
     */
    public static boolean displayKOERScreen(final Screen screen, final Argument[] args) {
        boolean ret = false;

        if (instance != null) {
            final Display display = Display.getDefault();

            if (display != null) {
                // Next, run that on the UI thread
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // If you didn't already get one at program start time...

                        if (instance != null) {
                            instance.showKOERScreen(screen, args);
                            // After the KOER page is set, engine state is checked asynchronously,
                            // so the page starts loading without waiting for the check.
                            CommandHelper.getCommandInvoker().invokeAsync(new CheckEngineRunningCommand(),
                                    new RequestOriginator<Boolean>() {
                                        @Override
                                        public void onCommandExecutionSuccess(Boolean result) {
                                            // When the check reports the engine is not running,
                                            // the KOER test command is stopped synchronously on
                                            // the callback thread. The page is then told, through
                                            // queued JavaScript, to show its failure stop.
                                            if (!result) {
                                                CommandHelper.getCommandInvoker().invoke(new StopKOERTestCommand());
                                                stopKOERTest();
                                            }
                                        }

                                        @Override
                                        public void onCommandExecutionError(Exception e) {
                                            // A failed check is only logged, and the KOER screen
                                            // stays up as if the engine were running.
                                            LOG.error("Failed to Check Engine Running Command!! :", e);
                                        }
                                    });
                        }

                    }
                });
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Closes all of the open screens
     */
    public void closeScreens() {
        // Make a copy and close them because closeScreen will remove it
        List<Screen> openScreens = new ArrayList<Screen>(this.screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Closes the specified screen.
     */
    public void closeScreen(Screen targetScreen) {
        // Exclusive mode is dropped before the close command runs, so it is released even when
        // CloseScreen fails.
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }

        // The screen leaves the list whether or not the close command succeeded.
        this.screens.remove(targetScreen);
    }

    /** Calls any ongoing sensor monitoring operations to be shutdown */
    @Override
    public void tabChanged(final TabItem tabItem, final TabBar tabBar) {
        // Picks the browser of the tab that is not being selected. Selecting the KOEO tab stops
        // the KOER page; any other selection, when there are at least two tabs, stops the KOEO
        // page. The JavaScript runs synchronously here, unlike in tabSelected.
        final String jsCode = "__fdtStop()";
        Display display = Display.getDefault();

        if (display != null) {
            LOG.info("Executing: \"__fdtStop()\"");

            Browser browser = null;
            Composite view = tabItem.getView();
            // For example, with tabs KOEO and KOER, choosing KOER fails the first test because its
            // view is not koeoTabView. The second branch then runs __fdtStop() in the KOEO
            // browser.
            if (view != null && view.equals(this.koeoTabView) && this.koerTabView != null) {
                browser = this.koerTabView.getBrowser();
            } else if (tabBar.getTabItems().size() > 1 && this.koeoTabView != null) {
                browser = this.koeoTabView.getBrowser();
            }

            // Stop the monitoring if the selected tab is a new one.
            if (browser != null && !browser.execute(jsCode)) {
                LOG.error("*** CALL FAILED ***");
            }
        }
    }

    /** Calls any ongoing sensor monitoring operations to be shutdown */
    @Override
    public void tabSelected(final TabSelectionEvent e) {
        // Uses the same browser choice as tabChanged but defers it to the UI thread, and takes the
        // tab bar from the event source instead of a parameter.
        final String jsCode = "__fdtStop()";
        Display display = Display.getDefault();

        if (display != null) {
            // Next, run that on the UI thread
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"__fdtStop()\"");

                    Browser browser = null;
                    // The tab item is read from the captured event when the runnable runs, not
                    // when the event arrives.
                    TabItem tabItem = e.getTabItem();
                    Composite view = tabItem.getView();

                    if (view != null && view.equals(LPFuelTestApplicationView.this.koeoTabView)
                            && LPFuelTestApplicationView.this.koerTabView != null) {
                        browser = LPFuelTestApplicationView.this.koerTabView.getBrowser();
                    } else if (((TabBar) e.getSource()).getTabItems().size() > 1
                            && LPFuelTestApplicationView.this.koeoTabView != null) {

                        browser = LPFuelTestApplicationView.this.koeoTabView.getBrowser();
                    }

                    // Stop the monitoring if the selected tab is a new one.
                    if (browser != null && !browser.execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * Shows KOEO screen
     *
     * @param screen
     *            Screen
     * @param arguments
     *            Argument[]
     */
    public void showKOEOScreen(Screen screen, Argument[] arguments) {
        LOG.info("Showing KOEO screen.");

        // The screen is recorded first, so closeScreens can still close it if a later step throws.
        this.screens.add(screen);

        // Arguments are matched by category. getArgument returns null when no argument has that
        // category, so both categories must be present.
        this.lpftKOEOInitialData = getArgument("LPFT_LEAKDOWN_RESULT", arguments).<FuelPressureLeakdownResult>getValue();
        GuardedValue<LeakdownResultDataBuffer> dataBufferVariable =
                getArgument("LPFT_DATA_BUFFER", arguments).<LeakdownResultDataBuffer>getValue();

        // The browser functions object is created once and bound to the first buffer.
        // setDataBuffer below rebinds it on every show, including the first.
        if (this.koeoBrowserFunctions == null) {
            this.koeoBrowserFunctions = new KoeoBrowserFunctions(
                    this, dataBufferVariable);
        }

        // The current result is the guarded value's value read at show time. Later stage updates,
        // final readings and conversions work on that object through this field.
        this.lpftKOEOCurrentData = this.lpftKOEOInitialData.getValue();

        // The tab, its embedded hookup functions and its dispose listener are set up only on the
        // first show. Later shows reuse the tab and just re-point it at the page.
        if (this.koeoTabView == null) {
            this.koeoTabView = addWebApplicationTabView("LPFT_KOEO_TAB",
                    Translator.getMessage("application.status.koeo"), null);
            this.embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
            this.koeoTabView.registerCustomBrowserFunctions(this.embeddedWebHookupBrowserFunctions);

            // On tab disposal, both function sets are deregistered, using whatever
            // koeoBrowserFunctions refers to at that moment.
            this.koeoTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    LPFuelTestApplicationView.this.koeoTabView.deregisterCustomBrowserFunction(
                            LPFuelTestApplicationView.this.koeoBrowserFunctions);
                    LPFuelTestApplicationView.this.koeoTabView.deregisterCustomBrowserFunction(
                            LPFuelTestApplicationView.this.embeddedWebHookupBrowserFunctions);

                }
            });
            // The command receiver is given the tab only once, when it is created.
            this.koeoCommandReceiver.setTabView(this.koeoTabView);
        }

        this.koeoBrowserFunctions.setDataBuffer(dataBufferVariable);
        // The KOEO functions are registered again on every show, after the new buffer is set.
        this.koeoTabView.registerCustomBrowserFunctions(
                this.koeoBrowserFunctions);
        String appUri = "apps/lowpressurefueltest/lpft-koeo.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        // Points the tab at the KOEO page under the local web apps root, then lays the tab out
        // again.
        this.koeoTabView.setUri(tabUri);
        this.koeoTabView.layout(true);
    }

    /**
     * Shows KOER screen
     *
     * @param screen Screen
     * @param arguments Argument[]
     */
    public void showKOERScreen(Screen screen, Argument[] arguments) {
        LOG.info("Showing KOER screen.");

        this.screens.add(screen);

        // KOER takes four arguments: a result and a data buffer each for FLP and FRP, all looked
        // up by category.
        GuardedValue<FuelPressureLeakdownResult> flpKoerInitialData =
                getArgument("LPFT_FLP_LEAKDOWN_RESULT", arguments).<FuelPressureLeakdownResult>getValue();
        GuardedValue<LeakdownResultDataBuffer> flpDataBufferVariable =
                getArgument("LPFT_FLP_DATA_BUFFER", arguments).<LeakdownResultDataBuffer>getValue();
        GuardedValue<FuelPressureLeakdownResult> frpKoerInitialData =
                getArgument("LPFT_FRP_LEAKDOWN_RESULT", arguments).<FuelPressureLeakdownResult>getValue();
        GuardedValue<LeakdownResultDataBuffer> frpDataBufferVariable =
                getArgument("LPFT_FRP_DATA_BUFFER", arguments).<LeakdownResultDataBuffer>getValue();


        if (this.koerBrowserFunctions == null) {
            this.koerBrowserFunctions = new KoerBrowserFunctions(
                    this, flpDataBufferVariable, frpDataBufferVariable);
        }

        // Both current results are replaced on each show. getKoerCurrentResults picks one of them
        // by signal type.
        this.lpflpKOERCurrentData = flpKoerInitialData.getValue();

        this.lpfrpKOERCurrentData = frpKoerInitialData.getValue();

        // On the first show the tab is created with an extra true flag, the KOER functions and a
        // separate embedded hookup set are registered, and disposal is hooked. On later shows the
        // existing functions get the new buffers and are registered again.
        if (this.koerTabView == null) {
            this.koerTabView = addWebApplicationTabView("LPFT_KOER_TAB",
                    Translator.getMessage("application.status.koer"),
                    null, true);
            this.koerTabView.registerCustomBrowserFunctions(this.koerBrowserFunctions);
            this.koerEmbeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
            this.koerTabView.registerCustomBrowserFunctions(this.koerEmbeddedWebHookupBrowserFunctions);

            this.koerTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    LPFuelTestApplicationView.this.koerTabView.deregisterCustomBrowserFunction(
                            LPFuelTestApplicationView.this.koerBrowserFunctions);
                    LPFuelTestApplicationView.this.koerTabView.deregisterCustomBrowserFunction(
                            LPFuelTestApplicationView.this.koerEmbeddedWebHookupBrowserFunctions);
                }
            });
        } else {
            this.koerBrowserFunctions.setFlpDataBuffer(flpDataBufferVariable);
            this.koerBrowserFunctions.setFrpDataBuffer(frpDataBufferVariable);
            this.koerTabView.registerCustomBrowserFunctions(this.koerBrowserFunctions);
        }

        String appUri = "apps/lowpressurefueltest/lpft-koer.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
        this.koerTabView.setUri(tabUri);
        this.koerTabView.layout(true);

    }

    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        // Scans every argument and keeps the last one whose category equals the name, so with
        // duplicates the later entry wins. Returns null when none matches.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Stops KOEO test.
     */
    public void stopKOEO() {
        // Runs synchronously on the calling thread. Invoker failures are logged and swallowed, and
        // nothing happens when there is no invoker.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new StopKOEOTestCommand());
            } catch (CommandInvokerException e) {
                LOG.error("stopKOEO failed", e);
            }
        }
    }

    /**
     * Sends JS to shut down the KOEO test because of a lost baton situation
     */
    public static void stopKOEOTest() {
        // Exclusive mode is released at once on the calling thread, before the JavaScript is
        // queued for the UI thread.
        HmiApplication hmiApplication = instance.getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();

        final String jsCode = "__fdtFailurestopkoeo()";
        Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"__fdtFailurestopkoeo()\"");
                    // The singleton is re-read inside the runnable, so a view removed in the
                    // meantime is skipped.
                    LPFuelTestApplicationView view = LPFuelTestApplicationView.instance;
                    if (view != null && !view.koeoTabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * Sends JS to shut down the KOER test because of a lost baton situation
     */
    public static void stopKOERTest() {

        // Unlike stopKOEOTest, this does not release exclusive mode. It only queues the failure
        // stop JavaScript for the KOER page.
        final String jsCode = "__fdtFailurestopkoer()";
        Display display = Display.getDefault();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Executing: \"__fdtFailurestopkoer()\"");
                    LPFuelTestApplicationView view = LPFuelTestApplicationView.instance;
                    if (view != null && !view.koerTabView.getBrowser().execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }

                }
            });
        }
    }

    /**
     * Sets the command to start retest of KOEO.
     */
    public void retestKOEO() {
        // The retest is submitted asynchronously. The success callback does nothing, and
        // submission failures and execution errors are both only logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        RetestKOEOTestCommand command = new RetestKOEOTestCommand();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {

                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // Continue without error handling
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("RetestCommand failed", e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("RetestCommand failed", e);
            }
        }
    }

    /**
     * Sets the Command to start retest of KOER.
     */
    public void retestKOER() {
        // Same pattern as retestKOEO: asynchronous submission with failures only logged, and no
        // action without an invoker.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        RetestKOERTestCommand command = new RetestKOERTestCommand();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // Continue without error handling
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("RetestCommand failed", e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("RetestCommand failed", e);
            }
        }
    }

    /**
     * Stops KOER test.
     */
    public void stopKOER() {
        // Synchronous, like stopKOEO. Failures are logged and swallowed.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new StopKOERTestCommand());
            } catch (CommandInvokerException e) {
                LOG.error("stopKOER failed", e);
            }
        }
    }

    /**
     * Converts the KOEO result in place from its originals: each setter writes a converted value
     * while each getter reads an original. Repeated calls therefore recompute from the same source
     * and never convert a value twice.
     */
    private void convertKOEOData() {
        if (this.lpftKOEOCurrentData != null) {
            // The MDX helper cache is cleared before each KOEO conversion; the KOER conversion
            // does not do this.
            Common.clearMdxHelperCache();

            MeasurePressure mp = this.lpftKOEOCurrentData.getMeasurePressure();
            // The unit text comes from the measured signal's user units. The values below are
            // converted with the signal of the initial KOEO data, through the one-argument
            // convertToUserUnits.
            HmiSignal hmiSig = new HmiSignal(mp.getSignal(), getHmiApplication().getBundleApplication());
            String units = hmiSig.getUserUnits();

            mp.setUnit(units);

            // measure pressure
            mp.setMinScaleValue((long) convertToUserUnits(mp.getOriginalMinScaleValue()));
            // These and the minimum scale above are truncated to long after rounding, so 12.7
            // becomes 12. Spec, measured, drop and final values keep their rounded fraction as
            // float.
            mp.setMaxScaleValue((long) convertToUserUnits(mp.getOriginalMaxScaleValue()));
            mp.setLowerTriggerValue((long) convertToUserUnits(mp.getOriginalLowerTriggerValue()));
            mp.setUpperTriggerValue((long) convertToUserUnits(mp.getOriginalUpperTriggerValue()));

            List<KOEOTestResult> koeoTestResults = this.lpftKOEOCurrentData.getKoeoTestResult();

            // A null result list is skipped. Each entry's max spec, min spec and measured pressure
            // is converted in place.
            if (koeoTestResults != null) {
                for (KOEOTestResult koeoTestResult : koeoTestResults) {
                    koeoTestResult.setMaxPressureSpec((float) convertToUserUnits(koeoTestResult
                            .getOriginalMaxPressureSpec()));
                    koeoTestResult.setMinPressureSpec((float) convertToUserUnits(koeoTestResult
                            .getOriginalMinPressureSpec()));
                    koeoTestResult.setMeasuredPressure((float) convertToUserUnits(koeoTestResult
                            .getOriginalMeasuredPressure()));
                }
            }
            this.lpftKOEOCurrentData.setPressureDrop((float) convertToUserUnits(this.lpftKOEOCurrentData
                    .getOriginalPressureDrop()));
            this.lpftKOEOCurrentData
                    .setKoeoFLPFinalPressureReading((float) convertToUserUnits(this.lpftKOEOCurrentData
                            .getKoeoFLPOriginalFinalPressureReading()));
        }
    }

    /**
     * Unlike the KOEO version, each KOER result is converted with its own measured signal, so FRP
     * and FLP can differ in units and precision. signalType chooses the final reading: "FRP" in
     * any case selects the FRP reading, and any other value, including null, selects the FLP
     * reading.
     */
    private void convertKOERData(FuelPressureLeakdownResult currentData, String signalType) {
        if (currentData != null) {
            MeasurePressure mp = currentData.getMeasurePressure();
            HmiSignal hmiSig = new HmiSignal(mp.getSignal(), getHmiApplication().getBundleApplication());
            String units = hmiSig.getUserUnits();
            mp.setUnit(units);

            // measure pressure
            mp.setMinScaleValue((long) convertToUserUnits(mp.getSignal(), mp.getOriginalMinScaleValue()));
            mp.setMaxScaleValue((long) convertToUserUnits(mp.getSignal(), mp.getOriginalMaxScaleValue()));
            mp.setLowerTriggerValue((long) convertToUserUnits(mp.getSignal(), mp.getOriginalLowerTriggerValue()));
            mp.setUpperTriggerValue((long) convertToUserUnits(mp.getSignal(), mp.getOriginalUpperTriggerValue()));

            if ("FRP".equalsIgnoreCase(signalType)) {
                currentData.setKoerFRPFinalPressureReading((float) convertToUserUnits(mp.getSignal(), currentData
                        .getKoerFRPOriginalFinalPressureReading()));
            } else {
                currentData.setKoerFLPFinalPressureReading((float) convertToUserUnits(mp.getSignal(), currentData
                        .getKoerFLPOriginalFinalPressureReading()));
            }
        }
    }

    /**
     * Performing unit conversion based on user preferences.
     */
    public void unitChangeNotification() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Asks for the current baton owner synchronously. The pages are refreshed only when the
        // owning application has the fixed procedure id; otherwise the change is remembered in
        // unitChangeEnabled.
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equals("G1828988")) {
            LOG.info("Unit change notification received.");
            HmiApplication hmiApplication = getHmiApplication();
            // Refresh the HTML page.
            if (hmiApplication instanceof LPFuelTestHmiApplication) {
                final String jsCode = "__fdtRefresh()";
                Display display = Display.getDefault();
                if (display != null) {
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            refreshKoerandKoeoDisplayScreen();
                        }
                    });
                }
            }
        } else {
            this.unitChangeEnabled = true;
        }
    }

    private void refreshKoerandKoeoDisplayScreen() {
        // The pending flag is cleared before the pages are refreshed, and each tab is refreshed
        // only if it has been created.
        this.unitChangeEnabled = false;
        LOG.info("Executing: \"__fdtRefresh()\"");
        if (this.koeoTabView != null && !this.koeoTabView.getBrowser().execute("__fdtRefresh()")) {
            LOG.error("*** CALL FAILED ***");
        }
        if (this.koerTabView != null && !this.koerTabView.getBrowser().execute("__fdtRefresh()")) {
            LOG.error("*** CALL FAILED ***");
        }
    }

    /**
     * Returns true if unit change is enabled.
     */
    public boolean isUnitChangeEnabled() {
        return this.unitChangeEnabled;
    }

    /**
     * Registering for unit change Notification.
     */
    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    /**
     * Deregistering from unit change Notification.
     */
    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));

    }

    /**
     * Converting the data into user Units based on user preference.
     *
     * @param initialValue
     * @return double
     */
    public double convertToUserUnits(double initialValue) {
        // The signal, and so the units and display precision, comes from the KOEO initial
        // data, so showKOEOScreen must have run before this conversion.
        Signal signal = this.lpftKOEOInitialData.getValue().getMeasurePressure().getSignal();
        return convertToUserUnits(signal, initialValue);
    }

    /**
     * Converts from MDX to user units, then rounds to the signal's display precision by formatting
     * and parsing back. With precision 2 in an English locale, 3.14159 formats as "3.14" and
     * parses to 3.14. Both steps use the default locale, so the separator written is the one read.
     * If parsing fails, the unrounded value is returned.
     */
    private double convertToUserUnits(Signal signal, double initialValue) {
        NumberFormat nf = NumberFormat.getInstance();
        double convertedDoubleVal = convertValueMdxToUserUnits(signal, initialValue);
        int precisionValue = getDisplayPrecision(signal);
        String formatSpec = "%." + precisionValue + "f";
        try {
            convertedDoubleVal = nf.parse(String.format(formatSpec, convertedDoubleVal)).doubleValue();
        } catch (ParseException ex) {
            LOG.error("convertToUserUnits failed", ex);
        }
        return convertedDoubleVal;
    }

    private double convertValueMdxToUserUnits(Signal signal, double value) {
        // A new converter is built for every value from the signal and the application's bundle.
        // The true flag is passed through unchanged.
        UnitsConverter unitsConverter = new UnitsConverter(signal, getHmiApplication().getBundleApplication());
        return unitsConverter.convertValueMdxToUserUnits(value, true);
    }

    /**
     * Get the signal default display precision
     *
     * @param signal the Signal whose precision is asked
     * @return display precision value
     */
    private int getDisplayPrecision(Signal signal) {
        // An empty parameter falls back to one decimal place. Any other text is parsed as an
        // integer, so "3" gives three places.
        int defVal = 1;
        String param =
                CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * Returns the Current KOEO leakdown Values .
     * @return lpftKOEOCurrentData
     */
    public FuelPressureLeakdownResult getKoeoCurrentResults() {
        // Conversion runs on every call and writes into the held object, so callers get the same
        // instance each time, freshly converted from its originals.
        convertKOEOData();
        return this.lpftKOEOCurrentData;
    }

    /**
     * Returns the Current KOER leakdown Values for FRP/FLP..
     * @return the FRP or FLP KOER data
     */
    public FuelPressureLeakdownResult getKoerCurrentResults(String signalType) {
        FuelPressureLeakdownResult results;

        // "FRP" in any case picks the FRP result; anything else, including null, picks FLP. The
        // chosen result is converted in place and returned, and it is null if no KOER screen has
        // been shown.
        if ("FRP".equalsIgnoreCase(signalType)) {
            results = this.lpfrpKOERCurrentData;
        } else {
            results = this.lpflpKOERCurrentData;
        }

        convertKOERData(results, signalType);

        return results;
    }

    /**
     * based the testStage argument, set up the UI based on the expected
     * witnesses parameters
     * @param testStage pumpOn/pumpOff/start10sec, anything else is the final stage
     */
    public void updateKoeoDisplayParams(final String testStage) {
        KOEOTestResult result;
        // Each stage selects one KOEO test result by position: pumpOn 0, pumpOff 1, start10sec 2,
        // anything else 3. The list therefore needs four entries for the final stage. Stage names
        // match regardless of case.
        MeasurePressure measurePressure = this.lpftKOEOCurrentData.getMeasurePressure();


        // Exclusive mode is requested for every stage, and the final-stage branch removes it again
        // right away.
        HmiApplication hmiApplication = getHmiApplication();
        // Taking the baton based on the KOEO test stage.
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);


        // The first two stages use a bar display with an outside limit. The later two use a
        // histogram with a lower limit.
        if ("pumpOn".equalsIgnoreCase(testStage)) {
            result = this.lpftKOEOCurrentData.getKoeoTestResult().get(0);
            measurePressure.setDisplayType("BAR");
            measurePressure.setLimitType("OUTSIDE");
        } else if ("pumpOff".equalsIgnoreCase(testStage)) {
            result = this.lpftKOEOCurrentData.getKoeoTestResult().get(1);
            measurePressure.setDisplayType("BAR");
            measurePressure.setLimitType("OUTSIDE");
        } else if ("start10sec".equalsIgnoreCase(testStage)) {
            result = this.lpftKOEOCurrentData.getKoeoTestResult().get(2);
            measurePressure.setDisplayType("HISTO");
            measurePressure.setLimitType("LOWER");
        } else {
            // Removing the baton for the final stage.
            hmiApplication.getHmiApplicationManager().removeAppExclusive();
            result = this.lpftKOEOCurrentData.getKoeoTestResult().get(3);
            measurePressure.setDisplayType("HISTO");
            measurePressure.setLimitType("LOWER");
        }

        // Only the original trigger values are set here. For example, an entry with original min
        // 30 and max 60 sets triggers 30 and 60, which become user-unit values the next time
        // getKoeoCurrentResults converts the data.
        measurePressure.setOriginalLowerTriggerValue(result.getOriginalMinPressureSpec());
        measurePressure.setOriginalUpperTriggerValue(result.getOriginalMaxPressureSpec());

        LOG.info(testStage + ": " + measurePressure.getDisplayType() + " " + measurePressure.getLimitType() + " "
                + measurePressure.getOriginalLowerTriggerValue() + " " + measurePressure.getOriginalUpperTriggerValue());
    }

    /**
     * Stores the original final pressure reading for the FRP or FLP KOER data,
     * or for the KOEO data for any other signal.
     *
     * @param currentValue
     * @param signalID
     */
    public void setFinalPressureValue(float currentValue, String signalID) {

        // Readings are stored as originals and converted only when results are read. FRP and FLP
        // match regardless of case; any other ID, including null, updates the KOEO reading.
        if ("FRP".equalsIgnoreCase(signalID)) {
            // A KOER reading is dropped when the matching KOER result has not been set by a show.
            if (this.lpfrpKOERCurrentData != null) {
                this.lpfrpKOERCurrentData.setKoerFRPOriginalFinalPressureReading(currentValue);
            }
        } else if ("FLP".equalsIgnoreCase(signalID)) {
            if (this.lpflpKOERCurrentData != null) {
                this.lpflpKOERCurrentData.setKoerFLPOriginalFinalPressureReading(currentValue);
            }
        } else {
            this.lpftKOEOCurrentData.setKoeoFLPOriginalFinalPressureReading(currentValue);
        }
    }

    /**
     * begin the T Adapter  removal instruction screen.
     */
    void tAdapterRemoval() {

        // Start a thread for the T adapter removal
        if (isSupportPVT()) {
            // Does nothing when PVT support is off. Otherwise the command runs on a separate
            // HmiThread, and that thread is handed to runModalLoop, so this method returns only
            // after runModalLoop does.
            Thread t = new HmiThread(new Runnable() {
                @Override
                public void run() {
                    tAdapterRemovalThreadProc();
                }
            });
            t.start();
            DisplayUtils.runModalLoop(t);
        }
    }

    /**
     * a thread-procedure for removing T adapter.
     */
    private void tAdapterRemovalThreadProc() {
        // Runs on the HmiThread started by tAdapterRemoval. The command is invoked synchronously
        // there, and failures are only logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        TAdapterRemovalCommand command = new TAdapterRemovalCommand();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(command);
            } catch (CommandInvokerException e) {
                LOG.error("tAdapterRemoval failed", e);
            }
        }
    }

    public void makeExclusive() {
        // The flag is set at once on the calling thread. Tab states change later, on the UI
        // thread.
        this.isExclusiveTab = true;
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // The tab bar is read inside the runnable, and a missing bar skips the whole pass.
                TabBar tabBar = LPFuelTestApplicationView.this.getTabBar();
                if (tabBar != null) {
                    // Only KOEO Tab Will be enabled.
                    List<TabItem> tabItems = tabBar.getTabItems();
                    for (TabItem tabItem : tabItems) {
                        if (!tabItem.isDisposed()) {
                            // Only the tab whose view is the KOEO tab stays enabled; every other
                            // live tab is disabled, and disposed tabs are skipped.
                            tabItem.setEnabled(tabItem.getView() == LPFuelTestApplicationView.this.koeoTabView ? true
                                    : false);
                        }
                    }
                }
            }
        });
    }

    public void removeExclusive() {
        // The flag is cleared at once, but tab states change later on the UI thread.
        this.isExclusiveTab = false;
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                TabBar tabBar = LPFuelTestApplicationView.this.getTabBar();
                if (tabBar != null) {
                    List<TabItem> tabItems = tabBar.getTabItems();
                    // The flag is read when the runnable runs, not when removeExclusive was
                    // called. A makeExclusive call in between makes this pass disable every tab,
                    // until that call's own runnable re-enables the KOEO tab.
                    for (TabItem tabItem : tabItems) {
                        if (!tabItem.isDisposed()) {
                            // if not exclusive, then all the Tabs should be
                            // enabled
                            tabItem.setEnabled(!LPFuelTestApplicationView.this.isExclusiveTab);
                        }
                    }
                }
            }
        });
    }

}
