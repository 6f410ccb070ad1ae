package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.BeginCountdownCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.CountdownCompleteCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.ExitCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RestartTestOnFailureCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RetestCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RoutineParamCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.StopCountdownCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.StopCountdownOnFailureCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.ui.command.CloseScreen;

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

/**
 * Class HPFuelTestApplicationView extends the common TabbedSwtApplicationView
 * and provides the UI for HPFT application.
 *
 */
public class HPFuelTestApplicationView extends TabbedSwtApplicationView {

    private static final Logger LOG = LoggerFactory.getLogger(HPFuelTestApplicationView.class);

    /**
     * Assigned by createSingleton and cleared by removeSingleton; the static display methods
     * schedule work only while it is non-null.
     */
    private static HPFuelTestApplicationView instance = null;
    private final WebApplicationTabPaneView tabView;

    /**
     * The Browser Functions the UI registers to the web application for when the
     * screens are switched it performs its needed action
     */
    private HPFTBrowserFunctions hpftBrowserFunctions;

    /**
     * The Browser Functions the UI registers to the web application for use when
     * required
     */
    private final EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /** Collection to keep track of the open screens, used to close screen */
    private final ArrayList<Screen> screens = new ArrayList<>();

    /**
     * The URI to the application being displayed, if null then the initial
     * application page is used
     */
    private String baseAppUri = null;

    /**
     * The popup that would be used when we need the application to return a
     * success or a fail
     */
    private final DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;

    /**
     * Executor for the "SelfTestPopUp" popup, registered and removed together with the main popup
     * executor.
     */
    private final DefaultSwtPopUpHookupExecutor stpopupHookupHmiExecutor;

    /**
     * Application Id from the popup hook-up to tie the popup into the HPFT UI
     */
    private String applicationId;

    /**
     * Number of times the results screen was shown; reset when the singleton is
     * removed
     */
    private static int count;

    /**
     * Raw data string providing text based results
     */
    private String rawData;

    /**
     * Creates the view for high pressure fuel test.
     * 
     * @param parent         the parent Composite
     * @param hmiApplication - HMIApplication we are associating with this
     *                       user-interface element
     */
    private HPFuelTestApplicationView(final Composite parent, final HmiApplication hmiApplication) {
        super(parent, null);

        tabBar.addTabSelectionListener(this);

        // Create a browser tab with the correct id and title
        tabView = this.addWebApplicationTabView("HPFT_TAB",
                Translator.getMessage("highpressurefueltest.title"), null, true);

        // register the HPFT browser functions if not already present
        if (this.hpftBrowserFunctions == null) {
            // The HPFT browser functions are registered only for an HPFTHmiWebApplication; for any
            // other application the field stays null, which is why the dispose listener checks it.
            if (hmiApplication instanceof HPFTHmiWebApplication) {
                this.hpftBrowserFunctions = new HPFTBrowserFunctions((HPFTHmiWebApplication) hmiApplication);
                this.tabView.registerCustomBrowserFunctions(this.hpftBrowserFunctions);
            }
        }

        // Store the functions used to allow the popup to hookup to this application
        this.embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();

        // Register the functions used to allow the popup to hookup to this
        // application
        this.tabView.registerCustomBrowserFunctions(this.embeddedWebHookupBrowserFunctions);

        // Add listener so that when the view is disposed of the browser executor
        // is removed
        this.tabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // The executor key is built at dispose time, so it uses the applicationId assigned
                // later in this constructor rather than the null it holds now.
                final HookupHmiExecutor hpInstructions = HookupHmiManager.getInstance()
                        .getHookupHmiExecutor(HPFuelTestApplicationView.this.applicationId + "-HPFuelTestInstructions");

                // Remove Hookup Browser Executor (will not remove unregistered hookup
                // browser
                // executor)
                if (hpInstructions != null) {
                    HookupHmiManager.getInstance().removeHookupHmiExecutor(hpInstructions);
                }

                // Remove the HPFT Browser Functions
                if (HPFuelTestApplicationView.this.hpftBrowserFunctions != null) {
                    HPFuelTestApplicationView.this.tabView
                            .deregisterCustomBrowserFunction(HPFuelTestApplicationView.this.hpftBrowserFunctions);
                }

                // Remove the Embedded Web Hookup Browser Functions
                HPFuelTestApplicationView.this.tabView
                        .deregisterCustomBrowserFunction(HPFuelTestApplicationView.this.embeddedWebHookupBrowserFunctions);
            }
        });

        // start off loading the web application
        setAngularViewUri("");

        // force resize
        tabView.layout(true);

        // register the current view to the java command invoker
        registerCommandReceiver();

        // Both popup executors are registered with the shared manager, but applicationId is taken
        // only from the highPressureFuelTestPopUp executor below.
        this.stpopupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",
                Translator.getMessage("keystateManager.popup"));
        // Register Hookup Browser Hmi Executor for the popup
        HookupHmiManager.getInstance().addHookupHmiExecutor(this.stpopupHookupHmiExecutor);

        // Create an instance of the popup hooked up to this application
        this.popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("highPressureFuelTestPopUp",
                Translator.getMessage("keystateManager.popup"));

        // Register Hookup Browser Hmi Executor for the popup
        HookupHmiManager.getInstance().addHookupHmiExecutor(this.popupHookupHmiExecutor);

        // Get the applicationId
        this.applicationId = this.popupHookupHmiExecutor.getApplicationId();

        // Notify the application once the browser content is ready
        this.tabView.addWebBrowserViewListener(new WebBrowserViewListener() {
            @Override
            public void browserContentReady(WebBrowserViewEvent e) {
                ((HPFTHmiWebApplication) hmiApplication).browserReady();
                LOG.info("The web browser is now ready");
                // Setting the shared ready flag releases the threads spinning in retestThreadProc
                // and routineParamThreadProc; until this event fires, those threads send no
                // command.
                HmiApplicationView.setBrowserReady(true);
            }
        });

        // Add the widget disposed listener
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Delegates to the private cleanup, which unregisters the popup executors and the
                // command receivers.
                HPFuelTestApplicationView.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Fires a command to display the results screen.
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the results screen
     * @return true if the results screen was able to be displayed, false if the
     *         high pressure fuel test application was not available
     */
    public static synchronized boolean displayResultsScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        if (instance != null) {
            // Show the screen on the UI thread
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        HPFuelTestApplicationView view = HPFuelTestApplicationView.instance;
                        if (view == null) {
                            return;
                        }
                        // The count is incremented on the UI thread when the screen is actually
                        // shown, not when the request is made, so it counts only requests whose
                        // runnable ran.
                        count++;
                        view.showResultsScreen(screen, arguments);
                    }
                });
            }
            // The return value reports only that the singleton existed at call time; it is still
            // true when no display was available and nothing was scheduled.
            ret = true;
        }
        return ret;
    }

    /**
     * Fires a command to display the countdown screen.
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the countdown screen
     * @return true if the countdown screen was able to be displayed, false if the
     *         high pressure fuel test application was not available
     */
    public static synchronized boolean displayCountdownScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        if (instance != null) {
            // Show the screen on the UI thread
            final Display display = Display.getDefault();
            if (display != null)
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        HPFuelTestApplicationView view = HPFuelTestApplicationView.instance;
                        if (view != null) {
                            view.showCountdownScreen(screen, arguments);
                        }
                    }
                });
            ret = true;
        }
        return ret;
    }

    /**
     * Fires a command to display the routine parameters screen.
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the routine parameter screen
     * @return true if the routine parameter screen was able to be displayed, false
     *         if the high pressure fuel test application was not available
     */
    public static synchronized boolean displayRoutineParamScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        if (instance != null) {
            // Show the screen on the UI thread
            final Display display = Display.getDefault();
            if (display != null)
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        HPFuelTestApplicationView view = HPFuelTestApplicationView.instance;
                        if (view != null) {
                            view.showRoutineParamScreen(screen, arguments);
                        }
                    }
                });
            ret = true;
        }
        return ret;
    }

    /**
     * Get a specific argument from an array.
     * 
     * @param name      Name of the argument category to be identified from the
     *                  array
     * @param arguments Array of all available arguments
     * @return The specific argument
     */
    private Argument getArgument(final String name, final Argument[] arguments) {
        Argument foundArg = null;
        for (final Argument arg : arguments) {
            // There is no break, so when several arguments share a category the last one wins; the
            // array and every category must be non-null, and no match returns null.
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Set the current angular view URI.
     * 
     * @param viewName the name of the angular view to be loaded in the web
     *                 application
     */
    private void setAngularViewUri(String viewName) {
        // if baseAppUri has not been set yet, use the initial app page
        if (baseAppUri == null) {
            // The base page is assigned lazily on the first call and is not reassigned anywhere in
            // this class.
            baseAppUri = "apps/highpressurefueltest/hpft-initial.html";
        }

        String appUrl = baseAppUri;

        // if the view is empty load the default view, else load the supplied view
        if (!viewName.isEmpty()) {
            // For example, "countdown" gives
            // "apps/highpressurefueltest/hpft-initial.html#!/countdown", while an empty name loads
            // the bare initial page; viewName must not be null.
            appUrl = baseAppUri + "#!/" + viewName;
        }

        final URI tabUri = Installation.getLocalServerWebAppsUri(appUrl);
        LOG.info(tabUri.toString());

        tabView.setUri(tabUri);
    }

    /**
     * This method is automatically executed when the countdown screen is about to
     * be displayed to the user. This displays properly formatted data to the GUI
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the countdown screen
     */
    protected void showCountdownScreen(final Screen screen, final Argument[] arguments) {
        // reset all the tab data
        resetViews();
        LOG.info("Showing countdown screen.");

        // Any earlier countdown screen still tracked is closed before the new one is recorded, so
        // at most the newest countdown screen stays open.
        closeScreen("HPFuelTestCountdown");
        screens.add(screen);

        // get the data to display
        int countdownDuration = 0;
        // Get the countdown time from arguments
        Argument hpftCountTimeArg = getArgument(ScreenArgumentEnum.HPFT_COUNTDOWN_TIME.name(), arguments);
        // check if the count-time argument is available
        if (hpftCountTimeArg != null) {
            // The argument's inner value must be an Integer; any other type throws
            // ClassCastException at this cast.
            countdownDuration = (Integer) hpftCountTimeArg.getValue().getValue();
        }

        // A countdown of 5 makes this application exclusive
        HmiApplication hmiApplication = getHmiApplication();
        // This check runs before the default below is applied, so a missing or non-positive
        // countdown, which becomes 10, never makes the application exclusive; only exactly 5 does.
        if (countdownDuration == 5) {
            hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
        }
        if (hmiApplication instanceof HPFTHmiWebApplication) {
            HPFTHmiWebApplication hpftHmiApplication = (HPFTHmiWebApplication) hmiApplication;

            // Zero or negative values, including the 0 left when the argument is absent, become
            // 10; for example, a missing HPFT_COUNTDOWN_TIME argument gives a duration of 10.
            if (countdownDuration <= 0)
                countdownDuration = 10;

            hpftHmiApplication.setCountdownDuration(countdownDuration);
        }

        // load countdown default view
        this.setAngularViewUri("countdown");
    }

    /**
     * This method is automatically executed when the routine param screen is about
     * to be displayed to the user. This displays properly formatted data to the
     * GUI
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the routine params screen
     */
    protected void showRoutineParamScreen(final Screen screen, final Argument[] arguments) {
        // reset all the tab data
        resetViews();
        LOG.info("Showing Routine Param screen.");

        screens.add(screen);

        // get the data to display
        RoutineParamData routineParamData = null;

        // Get the routine param data from arguments
        Argument hpftroutineParamArg = getArgument(ScreenArgumentEnum.HPFT_ROUTINE_PARAM.name(), arguments);

        // check if the routine param argument is available
        if (hpftroutineParamArg != null) {
            // The argument's inner value must be a RoutineParamData; any other type throws
            // ClassCastException at this cast.
            routineParamData = (RoutineParamData) hpftroutineParamArg.getValue().getValue();
        }

        // update the data
        HmiApplication hmiApplication = getHmiApplication();
        if (hmiApplication instanceof HPFTHmiWebApplication) {
            HPFTHmiWebApplication hpftHmiApplication = (HPFTHmiWebApplication) hmiApplication;

            if (routineParamData != null) {
                hpftHmiApplication.setRoutineParamData(routineParamData);
            } else {
                LOG.error("Argument Routine Param Data have not been supplied to the screen!");
            }
        }

        // load routine param overview html page
        final URI tabUri = Installation
                .getLocalServerWebAppsUri("apps/highpressurefueltest/routineparam/hpft-routineparam.html");
        LOG.info(tabUri.toString());
        // This page is loaded directly rather than as a hash view of baseAppUri, so it is a
        // separate page from the initial application.
        tabView.setUri(tabUri);
    }

    /**
     * This method is automatically executed when the results screen is about to be
     * displayed to the user. This displays properly formatted data to the GUI
     * 
     * @param screen    IO Service {@link Screen} for this dialog
     * @param arguments Arguments associated with the results screen
     */
    protected void showResultsScreen(final Screen screen, final Argument[] arguments) {
        // The start time is taken before any screen handling so setTime receives the moment the
        // results screen began, not when the page load was requested.
        long start = System.currentTimeMillis();

        LOG.info("Showing results screen.");

        screens.add(screen);

        // close Counter with this screen
        closeScreen("HPFuelTestCountdown");

        // get the data to display
        HPFTestData hpftTestData = null;

        // Get the test results from arguments
        Argument hpftTestDataArg = getArgument(ScreenArgumentEnum.HPFT_TEST_RESULTS.name(), arguments);
        // check if the test results argument is available
        if (hpftTestDataArg != null) {
            hpftTestData = (HPFTestData) hpftTestDataArg.getValue().getValue();
        }

        // update the data

        HmiApplication hmiApplication = getHmiApplication();
        // Exclusivity is dropped on every results screen, whether or not test data was supplied;
        // this undoes the makeAppExclusive call made for a countdown of 5.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        if (hmiApplication instanceof HPFTHmiWebApplication) {
            HPFTHmiWebApplication hpftHmiApplication = (HPFTHmiWebApplication) hmiApplication;

            if (hpftTestData != null) {
                // The injector data list must be non-null here; its size is both logged and
                // written to the author log.
                LOG.info("HPFT_TEST_RESULTS Contains " + hpftTestData.getInjectorData().size() + " cylinder entries.");
                AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                        "HPFT_TEST_RESULTS Contains " + hpftTestData.getInjectorData().size() + " cylinder entries.");
                hpftHmiApplication.setHPFTResults(hpftTestData);
            } else {
                LOG.error("Argument HPFT_TEST_RESULTS has not been supplied to the screen!");
            }
        }

        // This cast is unconditional, unlike the instanceof check above, so the results screen
        // requires the application to be an HPFTHmiWebApplication.
        HPFTHmiWebApplication hpft = (HPFTHmiWebApplication) getHmiApplication();
        hpft.setTime(start);

        // load results html page
        this.setAngularViewUri("results");
    }

    /**
     * Returns the number of times the injectors were run. This number continues to
     * accumulate until the singleton is removed.
     * 
     * @return the number of times the injectors were run
     */
    public Integer getInjectorRunTimes() {
        // The count is static, so it is shared by every view instance and is boxed on return.
        return count;
    }

    /**
     * Loops through all the tracked screens and closes them.
     */
    public void closeScreens() {
        // Iterates over a copy so the loop is unaffected if the tracked list changes while close
        // commands are being issued.
        final List<Screen> openScreens = new ArrayList<>(screens);
        for (final Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Uses the command invoker to send a command to close the specified screen.
     * 
     * @param targetScreen the screen to be closed
     */
    public void closeScreen(final Screen targetScreen) {
        // Every exception is caught and logged, including one caused by a missing invoker, so a
        // failed close never propagates to the caller.
        try {
            LOG.info("Close screen: " + targetScreen);
            final CloseScreen screenCommand = new CloseScreen(targetScreen);
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            invoker.invoke(screenCommand);
        } catch (final Exception e) {
            // Catch it up so we don't bring down the HMI.
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Closes the tracked screen with the given name.
     * 
     * @param targetScreenName the name of the screen to be closed
     */
    private void closeScreen(final String targetScreenName) {
        Screen targetScreen = null;

        // check array for matching names
        for (final Screen screen : screens) {
            // get the name from the object and compare
            final String screenName = screen.getName();
            // The first tracked screen with a matching name is closed; screen names must be
            // non-null, and an untracked name closes nothing.
            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
                break;
            }
        }

        // close the screen if one was found
        if (targetScreen != null) {
            closeScreen(targetScreen);
            screens.remove(targetScreen);
        }
    }

    /**
     * Set the various command receivers that are used in this view.
     */
    private void registerCommandReceiver() {
        // Each receiver fetches the invoker separately; when it is null that receiver is simply
        // not registered.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            LOG.info("Registering receiver BeginCountdownCommandReceiver...");
            commandInvoker.registerReceiver(BeginCountdownCommandReceiver.class, new BeginCountdownCommandReceiver() {
                @Override
                public void beginCountdown() {
                    LOG.info("Begin Countdown invoked.");

                    startCountdown();
                }
            });
        } else {
            LOG.error("Failed to create command invoker.");
        }

        // End the countdown if there is an error
        final CommandInvoker stopCommandInvoker = CommandHelper.getCommandInvoker();
        if (stopCommandInvoker != null) {
            LOG.info("Registering receiver StopCountdownOnFailureCommandReceiver...");
            stopCommandInvoker.registerReceiver(StopCountdownOnFailureCommandReceiver.class,
                    new StopCountdownOnFailureCommandReceiver() {
                        @Override
                        public void stopCountdown() {
                            LOG.info("Stop Countdown on failure invoked.");
                            HmiApplication hmiApplication = getHmiApplication();
                            AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                                    "Stop Count down called");
                            // Exclusivity is released before the browser failure handler runs, so
                            // other applications are no longer blocked while the page resets.
                            hmiApplication.getHmiApplicationManager().removeAppExclusive();

                            stopCountdownOnFailure();
                        }
                    });
        }

        // Start the test (from the beginning) if there is a problem during countdown
        final CommandInvoker restartCommandInvoker = CommandHelper.getCommandInvoker();
        if (restartCommandInvoker != null) {
            LOG.info("Registering receiver StopCountdownOnFailureCommandReceiver...");
            restartCommandInvoker.registerReceiver(RestartTestOnFailureCommandReceiver.class,
                    new RestartTestOnFailureCommandReceiver() {
                        @Override
                        public void restartTest() {
                            LOG.info("Stop Countdown on failure invoked.");
                            HmiApplication hmiApplication = getHmiApplication();
                            AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(), "Restart test called.");
                            // As with the stop receiver, exclusivity is released before the
                            // browser restart handler is called.
                            hmiApplication.getHmiApplicationManager().removeAppExclusive();
                            restartTestOnFailure();
                        }
                    });
        } else {
            LOG.error("Failed to create command invoker.");
        }
    }

    /**
     * This event method is fired when the application is closed, and any last
     * minute cleanup is done
     * 
     * @param e DisposeEvent
     */
    private void widgetDisposed(DisposeEvent e) {

        // unregister the popup executors
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.popupHookupHmiExecutor);
        // Both executors added in the constructor are removed here so the shared manager keeps no
        // reference to a disposed view.
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.stpopupHookupHmiExecutor);

        // unregister the command receivers
        unregisterCommandReceiver();
    }

    /**
     * Unregister the command receivers that are used in this view.
     */
    private void unregisterCommandReceiver() {
        // Each deregistration fetches the invoker again and is skipped when it is null, mirroring
        // the registration above.
        LOG.info("UnRegister BeginCountdownCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(BeginCountdownCommandReceiver.class);
        }
        LOG.info("UnRegister StopCountdownOnFailureCommandReceiver...");
        commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(StopCountdownOnFailureCommandReceiver.class);
        }
        LOG.info("UnRegister RestartTestOnFailureCommandReceiver...");
        commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(RestartTestOnFailureCommandReceiver.class);
        }
    }

    /**
     * Create a singleton instance of high pressure fuel test application view.
     * 
     * @param parent         the parent Composite
     * @param hmiApplication - HMIApplication we are associating with this
     *                       user-interface element
     * @return the singleton instance of high pressure fuel test application view
     */
    public static synchronized HPFuelTestApplicationView createSingleton(final Composite parent,
            final HmiApplication hmiApplication) {
        // Only the first call builds the view; later calls return the existing instance and ignore
        // their parent and application arguments.
        if (instance == null) {
            LOG.info("Creating HPFT application view singleton...");
            instance = new HPFuelTestApplicationView(parent, hmiApplication);
        }
        return instance;
    }

    /**
     * Removes the HPFT application view singleton and resets the run count.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            // The run count is reset only here; disposing the view leaves it unchanged, so it
            // keeps accumulating until the singleton is removed.
            count = 0;
            instance = null;
        }
    }

    /**
     * Get the singleton instance of high pressure fuel test application view.
     * 
     * @return the singleton instance of high pressure fuel test application view
     */
    public static synchronized HPFuelTestApplicationView getSingleton() {
        return instance;
    }

    /**
     * This method is automatically executed when a command from the javascript is
     * sent to indicate that the countdown has completed
     * 
     */
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public void countdownComplete() {
        LOG.info("HPFT: BACK IN COUNTDOWN COMPLETE");
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "HPFT: BACK IN COUNTDOWN COMPLETE");

        CountdownCompleteCommand command = new CountdownCompleteCommand();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                // The command runs asynchronously; execution errors arrive through the callback
                // and are only logged, and a CommandInvokerException thrown while submitting is
                // logged the same way.
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // nothing to do on success
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("CountdownCompleteCommand failed", e);
                    }

                });
            } catch (CommandInvokerException e) {
                LOG.error("CountdownCompleteCommand failed", e);
            }
        }

    }

    /**
     * This method is automatically executed when a command from the javascript is
     * sent to stop the countdown
     * 
     */
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public void stopCountdown() {
        // The page is reset to its initial view before the stop command is sent, so the user
        // returns to the start page.
        LOG.info("HPFT: BACK IN Stop the Countdown");

        // reset the views of the website to initial for when the user comes back
        this.setAngularViewUri("");

        StopCountdownCommand command = new StopCountdownCommand();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // nothing to do on success
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("StopCountdownCommand failed", e);
                    }

                });
            } catch (CommandInvokerException e) {
                LOG.error("StopCountdownCommand failed", e);
            }
        }

    }

    /**
     * This method is automatically executed when the retest button is fired from
     * the results screen
     */
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public void retest() {
        LOG.info("HPFT: BACK IN RETEST");
        // The ready flag is cleared before the page is reloaded, so the worker thread waits for
        // the ready event of the newly loaded page rather than seeing a flag left over from the
        // previous one.
        setBrowserReady(false);

        // reset the views of the website as we are not going to the countdown
        // just yet
        this.setAngularViewUri("");

        // The wait for the browser runs on its own HmiThread so the calling thread returns
        // immediately after the page reload is requested.
        final HmiThread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                retestThreadProc();
            }
        });
        t.start();
    }

    /**
     * This button fires when the execute button from the text box on the run dialog
     * sends the static injector codes and last run arguments
     * 
     * @param arguments The arguments to be sent with the routine param command
     */
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public void executeHPFT(final Object arguments) {
        LOG.info("HPFT: EXECUTE HPFT");
        // The payload is converted to a string on the calling thread, so arguments must be
        // non-null and is captured before the worker thread starts.
        final String routineParamOverrideArguments = arguments.toString();
        setBrowserReady(false);

        // reset the views of the website for when the next screen arrives
        this.setAngularViewUri("");

        // wait for the browser on a separate thread before sending the command
        final HmiThread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                routineParamThreadProc(routineParamOverrideArguments);
            }
        });
        t.start();
    }

    /**
     * Threads the execution of the re-test button, waiting until the browser is
     * ready before executing
     */
    private void retestThreadProc() {
        // stop execution until the browser is ready
        while (!isBrowserReady()) {
            // There is no timeout; the thread keeps yielding until the browser reports ready, so
            // no command is sent before the page is loaded.
            Thread.yield();
        }

        RetestCommand command = new RetestCommand();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // nothing to do on success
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
     * Threads the execution of Overwrite Routine Param button, waiting until the
     * browser is ready before executing
     * 
     * @param routineParamOverrideArguments the override arguments to be sent with
     *                                      the routine param command
     */
    private void routineParamThreadProc(final String routineParamOverrideArguments) {
        // stop execution until the browser is ready
        while (!isBrowserReady()) {
            // Same wait as the retest path: the routine param command is sent only once the
            // reloaded page has reported ready.
            Thread.yield();
        }

        // invoke the routine param command
        RoutineParamCommand command = new RoutineParamCommand(routineParamOverrideArguments);

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // nothing to do on success
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("RoutineParamCommand failed", e);
                    }

                });
            } catch (CommandInvokerException e) {
                LOG.error("RoutineParamCommand failed", e);
            }
        }
    }

    /**
     * This method is automatically executed when the exit button is fired from the
     * results screen and sends the exit command
     */
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public void exitHighPressureFuelTest() {
        LOG.info("HPFT: BACK IN EXIT TEST");
        ExitCommand command = new ExitCommand();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // nothing to do on success
                    }

                    @Override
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
     * Executes the function through Javascript code.
     * 
     * @param jsCode - The Code to execute
     */
    public void executeBrowserFunction(final String jsCode) {
        // Without a browser nothing is run; with one, syncExec blocks the caller until the script
        // has run on the UI thread.
        if (tabView.getBrowser() != null) {
            // Run the code synchronously on the UI thread
            Display display = Display.getDefault();
            if (display != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("Executing: \"" + jsCode + "\"");

                        // The disposed check comes first so execute is never called on a disposed
                        // browser; a false return from execute is logged as a failed call.
                        if (tabView.getBrowser().isDisposed() || !tabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED ***");
                        }
                    }
                });
            }
        }
    }

    /**
     * Request the sw app to set the browser back to its initial state
     */
    public void resetViews() {
        // The name must match a global function defined by the loaded web page; if it is absent,
        // execute returns false and the failure is logged.
        final String jsCode = "__fdtHPFTResetHandler()";

        executeBrowserFunction(jsCode);
    }

    /**
     * Request sw app to start test, swapping to countdown views
     */
    public void startCountdown() {
        final String jsCode = "__fdtHPFTBeginCountdownHandler()";

        executeBrowserFunction(jsCode);
    }

    /**
     * Request sw app to stop the test on failure
     */
    public void stopCountdownOnFailure() {
        final String jsCode = "__fdtHPFTStopCountdownFailureHandler()";

        // The reset runs after the failure handler so the page always ends on its initial view.
        executeBrowserFunction(jsCode);

        // Insure we go back to the main page
        resetViews();
    }

    /**
     * Request sw app to restart the test on failure
     */
    public void restartTestOnFailure() {
        final String jsCode = "__fdtHPFTRestartTestFailureHandler()";

        executeBrowserFunction(jsCode);
    }

    /**
     * Intentionally empty; this view has a single tab, so there is nothing to switch.
     */
    @Override
    public void tabSelected(final TabSelectionEvent e) {
        // implemented if this application is a tabbed application
    }

    /**
     * Setter for Raw Data to be aligned with data displayed to user also as a
     * string
     * 
     * @param data the raw data string
     */
    public void setRawData(String data) {
        // The value is only stored and returned; nothing else in this class reads it.
        this.rawData = data;
    }

    /**
     * Getter for Raw Data to be aligned with data displayed to user also as a
     * string
     * 
     * @return the raw data string
     */
    public String getRawData() {
        return rawData;
    }

}
