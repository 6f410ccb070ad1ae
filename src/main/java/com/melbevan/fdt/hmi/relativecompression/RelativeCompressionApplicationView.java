/*
 * Hosts one web-browser tab that moves through the relative compression pages by appending a route
 * fragment to a fixed local web-app page and reloading the tab. The static display methods can be
 * called from any thread. Each queues work on the SWT display thread, where the matching show
 * method records the Screen, closes the previous stage's screen, passes argument data to the
 * RCHmiWebApplication and navigates. Command receivers registered in the constructor let begin and
 * stop countdown commands run JavaScript handlers in the page and wait for them to finish. Actions
 * started from the browser (countdown complete, retest, exit) send commands asynchronously through
 * the CommandInvoker. The app is made exclusive when a countdown starts, the exclusivity is
 * released on results, stop, retest, exit and closeScreens, and disposal undoes the registrations.
 */
package com.melbevan.fdt.hmi.relativecompression;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.HmiThread;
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
import com.melbevan.fdt.hmi.relativecompression.commands.BeginCountdownCommandReceiver;
import com.melbevan.fdt.hmi.relativecompression.commands.CloseRCDisplayScreenCommandReceiver;
import com.melbevan.fdt.hmi.relativecompression.commands.CountdownCompleteCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.ExitCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.RetestCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.StopCountdownCommandReceiver;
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

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for the HMI. Houses a web browser that shows the relative compression
 * test instructions, precondition, countdown and results pages.
 */
public class RelativeCompressionApplicationView extends TabbedSwtApplicationView
        implements CloseRCDisplayScreenCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(RelativeCompressionApplicationView.class);

    /**
     * The single relative compression application view instance.
     */
    private static RelativeCompressionApplicationView instance = null;

    /**
     * Set only in the constructor, and only when the HmiApplication is an RCHmiWebApplication;
     * otherwise it stays null, which is why the tab dispose listener checks it before
     * deregistering.
     */
    private RCBrowserFunctions rcBrowserFunctions;

    /**
     * List to keep track of the screens we have shown.
     */
    private final ArrayList<Screen> screens = new ArrayList<>();

    /**
     * Both popup executors are added to the shared HookupHmiManager in the constructor and removed
     * in widgetDisposed. The second one also supplies applicationId.
     */
    private final DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private final DefaultSwtPopUpHookupExecutor popupHookupHmiExecutorTwo;
    private final EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;

    /**
     * Compared with Screen.getName() by closeScreen(String) to find the most recently recorded
     * countdown or precondition screen.
     */
    private static final String COUNTDOWN_SCREEN = "RelativeCompressionCountdown";
    private static final String PRECONDITION_SCREEN = "RelativeCompressionPrecondition";

    private final WebApplicationTabPaneView tabView;
    /**
     * Read from the second popup executor. With the suffix "-RelativeCompressionInstructions"
     * appended, it forms the key the tab dispose listener uses to find and remove the instructions
     * hookup executor.
     */
    private String applicationId;

    /**
     * Incremented only when a results screen arrives with non-null test data, and returned by
     * getCylinderRunTimes. Nothing in this class resets it, so it keeps counting across retests
     * for the life of the instance.
     */
    private Integer count = 0;

    /**
     * The method that creates the singleton instance of
     * RelativeCompressionApplicationView.
     *
     * @param parent Any SWT UI object.
     * @param hmiApplication Associated HmiApplication instance.
     * @return The created RelativeCompressionApplicationView singleton.
     */
    public static synchronized RelativeCompressionApplicationView createSingleton(
            Composite parent, HmiApplication hmiApplication) {
        // The first call builds the view. Later calls return that same view and ignore their
        // parent and hmiApplication arguments.
        if (instance == null) {
            instance = new RelativeCompressionApplicationView(parent, hmiApplication);
        }

        return instance;
    }

    /**
     * Clears only the static reference and leaves the widget alone. Afterwards the display methods
     * return false, and any runnable already queued finds a null instance and does nothing.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Constructor. Adds the web application tab and registers the browser
     * functions and command receivers.
     *
     * @param parent The parent composite for this view.
     * @param hmiApplication Associated HmiApplication instance.
     */
    private RelativeCompressionApplicationView(Composite parent, HmiApplication hmiApplication) {
        super(parent, null);

        List<String> helpItems = new ArrayList<>();
        helpItems.add("help_videos_resource");
        helpItems.add("relativecompression");
        setupContextHelpButton(helpItems);

        // Tab selections are delivered to tabSelected, which has an empty body.
        tabBar.addTabSelectionListener(this);

        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("RelativeCompressionPopup", Translator.getMessage("relativecompression.title"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);

        popupHookupHmiExecutorTwo = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutorTwo);

        // Read after the second executor has been built, because the tab dispose listener below
        // captures this value.
        applicationId = popupHookupHmiExecutorTwo.getApplicationId();

        // The single web tab. Every later page change goes through setAngularViewUri, which resets
        // this tab's URI.
        tabView = addWebApplicationTabView("RelativeCompressionInstructions",
                Translator.getMessage("relativecompression.title"), null, true);

        // The RC browser functions need the concrete RCHmiWebApplication. For any other
        // application type no RC functions are registered and the field stays null.
        if ((rcBrowserFunctions == null) && (hmiApplication instanceof RCHmiWebApplication)) {
            rcBrowserFunctions = new RCBrowserFunctions((RCHmiWebApplication) hmiApplication);
            tabView.registerCustomBrowserFunctions(rcBrowserFunctions);
        }

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        tabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        // Cleanup when the tab is disposed. It removes the instructions executor if the manager
        // has one under the applicationId key, then deregisters the browser-function objects
        // registered above.
        tabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                HookupHmiExecutor rcInstructions = HookupHmiManager.getInstance().getHookupHmiExecutor(applicationId + "-RelativeCompressionInstructions");
                if (rcInstructions != null) {
                    HookupHmiManager.getInstance().removeHookupHmiExecutor(rcInstructions);
                }

                if (rcBrowserFunctions != null) {
                    tabView.deregisterCustomBrowserFunction(rcBrowserFunctions);
                }
                tabView.deregisterCustomBrowserFunction(embeddedWebHookupBrowserFunctions);
            }
        });

        tabView.layout(true);

        // Loads the base page with no route fragment as the starting content.
        setAngularViewUri("");

        // Registered only after tabView is assigned, because startCountdown and stopCountdown read
        // tabView when these receivers fire.
        registerCommandReceiver();

        // Each time page content is ready, notifies the RC application and sets the shared
        // browser-ready flag. The threads started by retest and closeRCDisplayScreen poll that
        // flag.
        tabView.addWebBrowserViewListener(new WebBrowserViewListener() {
            @Override
            public void browserContentReady(WebBrowserViewEvent e) {
                ((RCHmiWebApplication) hmiApplication).browserReady();
                LOG.info("The web browser is now ready");
                HmiApplicationView.setBrowserReady(true);
            }
        });

        // Disposing the whole view removes both popup executors and the three command receivers
        // through the private widgetDisposed.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                RelativeCompressionApplicationView.this.widgetDisposed(e);
            }
        });

    }

    /**
     * Registers this view for close-display-screen commands, plus two anonymous adapters that
     * forward begin and stop countdown commands to startCountdown and stopCountdown. If no invoker
     * is available it only logs an error, so none of these commands will reach the view.
     */
    private void registerCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.registerReceiver(CloseRCDisplayScreenCommandReceiver.class, this);
            commandInvoker.registerReceiver(BeginCountdownCommandReceiver.class,
                    new BeginCountdownCommandReceiver() {
                        @Override
                        public void beginCountdown() {
                            startCountdown();
                        }
                    });

            commandInvoker.registerReceiver(StopCountdownCommandReceiver.class,
                    new StopCountdownCommandReceiver() {
                        @Override
                        public void stopCountdown() {
                            RelativeCompressionApplicationView.this.stopCountdown();
                        }
                    });
        } else {
            LOG.error("Failed to create command invoker.");
        }
    }

    /**
     * Reverses the registrations the constructor made: the two popup executors and the command
     * receivers.
     */
    private void widgetDisposed(DisposeEvent e) {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutorTwo);
        unregisterCommandReceiver();
    }

    /**
     * Mirrors registerCommandReceiver for the same three receiver classes, and does nothing if no
     * invoker is available.
     */
    private void unregisterCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(CloseRCDisplayScreenCommandReceiver.class);
            commandInvoker.deregisterReceiver(BeginCountdownCommandReceiver.class);
            commandInvoker.deregisterReceiver(StopCountdownCommandReceiver.class);
        }
    }

    /**
     * Method called to show the results screen.
     *
     * @param screen The screen instance.
     * @param arguments Any relevant arguments for the screen.
     * @return True if the view instance exists, otherwise false.
     */
    public static synchronized boolean displayResultsScreen(final Screen screen,
            final Argument[] arguments) {
        //
        // If we don't have an instance then something has gone wrong in the
        // initialization so just return false.
        //
        boolean ret = false;
        // Returns true as soon as an instance exists, even if no display was found and nothing was
        // queued. The screen itself is shown later on the display thread.
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // asyncExec means the caller does not wait. The runnable reads the static instance
                // again when it runs, so a removeSingleton in the meantime makes it skip.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        RelativeCompressionApplicationView view = RelativeCompressionApplicationView.instance;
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
     * Method called to show a countdown screen for a cylinder under test.
     *
     * @param screen The screen instance.
     * @param arguments Any relevant arguments for the screen.
     * @return True if the view instance exists, otherwise false.
     */
    public static synchronized boolean displayCountdownScreen(final Screen screen,
            final Argument[] arguments) {
        boolean ret = false;
        // Same pattern as displayResultsScreen. Unlike displayPreconditionScreen, it does not
        // check whether the view or the display has been disposed.
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        RelativeCompressionApplicationView view = RelativeCompressionApplicationView.instance;
                        if (view != null) {
                            view.showCountdownScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Method to extract the named argument from the list of arguments.
     *
     * @param name The category of the argument to find.
     * @param arguments The arguments to search.
     * @return The last matching argument, or null if none matches.
     */
    private Argument getArgument(String name, Argument[] arguments) {
        // Scans the whole array and keeps overwriting, so with duplicate categories the last wins.
        // For example, [A, RC_COUNTDOWN_TIME=5, RC_COUNTDOWN_TIME=8] returns the argument holding
        // 8. A null array or a null category throws a NullPointerException.
        Argument foundArg = null;

        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }

        return foundArg;
    }

    /**
     * Store and display the relative compression countdown screen.
     *
     * @param screen Concrete instance of the countdown screen.
     * @param arguments Any arguments to pass to the countdown screen.
     */
    protected void showCountdownScreen(Screen screen, Argument[] arguments) {
        //
        // Keep track of the current set of screens shown by this application.
        //
        screens.add(screen);

        // Closes the most recently recorded precondition screen before moving to the countdown. If
        // none has been recorded, nothing is closed.
        closeExistingPreconditionScreen();

        final HmiApplication hmiApplication = getHmiApplication();
        // Exclusivity stays in force until removeExclusive is called by results, stop, retest,
        // exit or closeScreens.
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);

        // Starts at 0 and is replaced only by the argument's value, which is cast to Integer. In
        // the RC branch, a missing, zero or negative value becomes 10; for example, -3 gives 10
        // and 25 stays 25.
        int countdownDuration = 0;
        Argument rcCountTimeArg = getArgument("RC_COUNTDOWN_TIME", arguments);
        if (rcCountTimeArg != null) {
            countdownDuration = (Integer) rcCountTimeArg.getValue().getValue();
        }

        if (hmiApplication instanceof RCHmiWebApplication) {
            RCHmiWebApplication rcHmiApplication = ((RCHmiWebApplication) hmiApplication);

            if (countdownDuration <= 0) {
                countdownDuration = 10;
            }

            rcHmiApplication.setCountdownDuration(countdownDuration);
        }

        // Reloads the tab on the countdown route. The RC application has already been given the
        // duration, before the page loads.
        setAngularViewUri("#!/countdown");
    }

    /**
     * Store and display the relative compression results screen.
     *
     * @param screen Concrete instance of the results screen.
     * @param arguments Any arguments to pass to the results screen.
     */
    protected void showResultsScreen(Screen screen, Argument[] arguments) {
        final HmiApplication hmiApplication = getHmiApplication();

        // Releases the exclusivity that the countdown took before the results are shown.
        removeExclusive();

        //
        // Keep track of the current set of screens shown by this application.
        //
        screens.add(screen);

        // Closes the most recently recorded countdown screen, now that results replace it.
        closeExistingCountDownScreen();

        //
        // Get the relative compression test data from the screen arguments.
        //
        RCTestData rcTestData = null;

        Argument rcTestDataArg = getArgument("RC_TEST_RESULTS", arguments);
        if (rcTestDataArg != null) {
            // The argument's guarded value is unwrapped and cast to RCTestData. A value of another
            // type throws ClassCastException here.
            rcTestData = (RCTestData) rcTestDataArg.getValue().getValue();
        }

        if (hmiApplication instanceof RCHmiWebApplication) {
            RCHmiWebApplication rcHmiApplication = ((RCHmiWebApplication) hmiApplication);

            if (rcTestData != null) {
                // Counts only results that carry data. For example, three results screens where
                // one lacks RC_TEST_RESULTS leave count at 2.
                count++;
                rcHmiApplication.setRCResults(rcTestData);
            } else {
                String msg = "Argument RC_TEST_RESULTS has not been supplied to the screen!";
                LOG.error(msg);
            }
        }

        // The results route is loaded even when no data was supplied; in that case only an error
        // is logged.
        setAngularViewUri("#!/results");
    }

    public Integer getCylinderRunTimes() {
        return count;
    }
    
    public void closeScreens() {
        removeExclusive();

        // Iterates over a copy of the list. The screens list is never emptied, so calling this
        // again sends CloseScreen again for every screen ever recorded.
        List<Screen> openScreens = new ArrayList<>(screens);

        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    private void closeExistingCountDownScreen() {
        closeScreen(COUNTDOWN_SCREEN);
    }

    private void closeExistingPreconditionScreen() {
        closeScreen(PRECONDITION_SCREEN);
    }

    /**
     * Close the given screen.
     *
     * @param targetScreen The screen to close.
     */
    public void closeScreen(Screen targetScreen) {
        // Any failure is logged rather than propagated, including the NullPointerException that
        // occurs when no command invoker is available.
        try {
            CloseScreen closeScreen = new CloseScreen(targetScreen);
            CommandHelper.getCommandInvoker().invoke(closeScreen);
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Example: with recorded screens [countdown A, results, countdown B], a request for
     * COUNTDOWN_SCREEN closes B. A screen whose getName() returns null throws a
     * NullPointerException here.
     */
    private void closeScreen(String targetScreenName) {
        Screen targetScreen = null;
        // The last screen added with this name, the one now shown, is the one closed. Entries are
        // never removed from screens in this class.
        for (Screen screen : screens) {
            String screenName = screen.getName();

            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
            }
        }

        if (targetScreen != null) {
            closeScreen(targetScreen);
        }
    }

    /**
     * Method to notify HMI app that countdown is complete
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void countdownComplete() {
        // Fire-and-forget. The success callback is empty, and both synchronous
        // CommandInvokerException and asynchronous errors are only logged. With no invoker the
        // command is silently not sent.
        final CountdownCompleteCommand countDownCompletedCommand = new CountdownCompleteCommand();

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(countDownCompletedCommand, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("CountdownCompleteCommand failed",  e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("CountdownCompleteCommand failed", e);
            }
        }

    }

    /**
     * Retest the relative compression application.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void retest() {
        // Order matters. Exclusivity is released, and the ready flag is cleared before the base
        // page is reloaded, so the waiting thread sees the new page's ready event rather than a
        // stale true.
        LOG.info("Retest called from result screen");

        removeExclusive();
        setBrowserReady(false);

        setAngularViewUri("");

        // The wait runs on a separate HmiThread, so retest returns as soon as the page reload has
        // been requested.
        HmiThread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                retestThreadProc();
            }
        }, "RC_Retest_Thread");
        t.start();
    }

    private void retestThreadProc() {
        //
        // Wait until we know the browser is ready.
        //

        while (!isBrowserReady()) {
            // Spins with yield and has no timeout. The thread stays here until browserContentReady
            // sets the flag.
            Thread.yield();
        }

        // Sent only after the reloaded page has reported ready, so the retest starts against fresh
        // page content.
        final RetestCommand retestCommand = new RetestCommand();

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(retestCommand, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("RetestCommand failed",  e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("RetestCommand failed", e);
            }
        }
    }

    /**
     * Request from the associated browser to exit the relative compression test.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void exitRelativeCompression() {
        // Releases exclusivity before sending ExitCommand asynchronously; errors are only logged,
        // as in countdownComplete.
        LOG.info("RC: Exiting TEST");

        removeExclusive();

        final ExitCommand exitCommand = new ExitCommand();

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(exitCommand, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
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

    public void stopCountdown() {
        // Releases exclusivity first, then uses syncExec, so the caller blocks until the page
        // handler has run on the display thread. If the display is missing or disposed, only the
        // release happens.
        removeExclusive();

        Display display = Display.getDefault();

        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    // Calls a handler that the loaded page must define. Browser.execute returns
                    // false when the script fails; exceptions, for example from a disposed
                    // browser, are logged.
                    Browser browser = tabView.getBrowser();
                    //
                    // compute JavaScript expression to execute
                    //
                    String jsCode = null;
                    jsCode = String.format("__fdtRCStopCountdownHandler()");

                    String jsCodeToExec = jsCode;
                    try {
                        if (!browser.execute(jsCodeToExec)) {
                            LOG.error("***  ***");
                        }

                    } catch (Exception e) {
                        LOG.error("Failed to execute code in the browser", e);
                    }

                }
            });
        }
    }

    public void startCountdown() {
        final HmiApplication hmiApplication = getHmiApplication();
        // Takes exclusivity before starting the page countdown. It is released later by
        // stopCountdown, showResultsScreen or the other removeExclusive callers.
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);

        Display display = Display.getDefault();

        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    // Same pattern as stopCountdown: the page's begin handler runs synchronously
                    // on the display thread, and failures are only logged.
                    Browser browser = tabView.getBrowser();
                    //
                    // compute JavaScript expression to execute
                    //
                    String jsCode = null;
                    jsCode = String.format("__fdtRCBeginCountdownHandler()");

                    String jsCodeToExec = jsCode;
                    try {
                        if (!browser.execute(jsCodeToExec)) {
                            LOG.error("***  ***");
                        }

                    } catch (Exception e) {
                        LOG.error("Failed to execute code in the browser", e);
                    }

                }
            });
        }
    }

    @Override
    public void tabSelected(TabSelectionEvent e) {

    }

    /**
     * Get the stored singleton instance of the relative compression application view.
     *
     * @return The stored singleton. Null if instance has not been created.
     */
    public static synchronized RelativeCompressionApplicationView getSingleton() {
        // Unsynchronized callers could see a stale value, so this accessor shares the class lock
        // with createSingleton and removeSingleton.
        return instance;
    }

    /**
     * Method to close the selected RC display screen.
     *
     * @param targetScreen The screen to be closed.
     * @param screenName The name of the screen to be closed.
     */
    @Override
    public void closeRCDisplayScreen(Screen targetScreen, String screenName) {
        // Clears the ready flag before the reload below. Only the countdown screen name causes a
        // close; any other name only resets the page to the base URI.
        setBrowserReady(false);
        if (screenName.equals(COUNTDOWN_SCREEN)) {
            closeExistingCountDownScreen();
        }

        setAngularViewUri("");

        // This thread only polls until the reloaded page reports ready, logging on each pass, and
        // then ends without sending any command.
        HmiThread tCount = new HmiThread(new Runnable() {
            @Override
            public void run() {
                LOG.info("Going to here");
                while (!isBrowserReady()) {
                    LOG.info("waiting for browser");
                    Thread.yield();
                }
            }
        }, "RC_retry_countdown");
        tCount.start();
    }

    public static synchronized boolean displayPreconditionScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        // Stricter than the other two display methods: it also refuses when the view or the
        // display has been disposed, returning false in the first case.
        if ((instance != null) && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        RelativeCompressionApplicationView view = RelativeCompressionApplicationView.instance;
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
     * Store and display the relative compression precondition screen.
     *
     * @param screen Concrete instance of the precondition screen.
     * @param arguments Any arguments to pass to the precondition screen.
     */
    protected void showPreconditionScreen(Screen screen, Argument[] arguments) {
        //
        // Keep track of the current set of screens shown by this application.
        //
        screens.add(screen);
        // Keeps the GuardedValue wrapper itself and hands it to the RC application unwrapped,
        // unlike the countdown and results arguments, which are read through
        // getValue().getValue().
        GuardedValue<PreconditionTestData> rcTestData = null;
        Argument rcPreconditionArg = getArgument("RC_PRECONDITION", arguments);
        if (rcPreconditionArg != null) {
            rcTestData = rcPreconditionArg.getValue();
        }
        final HmiApplication hmiApplication = getHmiApplication();

        if (hmiApplication instanceof RCHmiWebApplication) {
            RCHmiWebApplication rcHmiApplication = ((RCHmiWebApplication) hmiApplication);

            if (rcTestData != null) {
                rcHmiApplication.setCheckPrecondition(rcTestData);
            } else {
                String msg = "Argument RC_PRECONDITION has not been supplied to the screen!";
                LOG.error(msg);
            }
        }
        // The precondition route is loaded even when RC_PRECONDITION is missing; in that case only
        // an error is logged.
        setAngularViewUri("#!/precondition");
    }

    /**
     * Calls the manager's removeAppExclusive without passing this application. It is used by
     * results, stopCountdown, retest, exit and closeScreens.
     */
    public void removeExclusive() {
        final HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
    }

    private void setAngularViewUri(String location) {
        // Every navigation builds a full URI and resets the tab. For example, "#!/countdown" gives
        // "apps/relcomp/relative-compression-initial.html#!/countdown", which Installation
        // resolves against the local web-apps server.
        final String BASE_APP_URI = "apps/relcomp/relative-compression-initial.html";
        String baseAppUri = BASE_APP_URI + location;
        URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(tabUri.toString());
        tabView.setUri(tabUri);
    }
}
