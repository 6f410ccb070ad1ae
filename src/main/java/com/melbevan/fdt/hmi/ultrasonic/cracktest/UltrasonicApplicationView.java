/*
 * Manages the single ultrasonic crack test view, a tabbed SWT view that shows the instruction
 * screen as a web page in its own tab. Callers create the singleton with createSingleton, then
 * request screens through the static displayScreen, which passes the work to the display thread.
 * showInstructionScreen opens the tab, attaches the browser functions that let the page call back
 * into Java, and loads the first page. ultrasonicInstructionScreen swaps that tab's page, and
 * closeInstructionScreen removes the tab and drops the browser functions. Screens shown are
 * recorded in screens so that closeScreens can send each one a ScreenClosed command.
 */
package com.melbevan.fdt.hmi.ultrasonic.cracktest;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltrasonicApplicationView extends TabbedSwtApplicationView {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(UltrasonicApplicationView.class);

    /**
     * Shared by createSingleton, removeSingleton, getSingleton and displayScreen, which are all
     * synchronized on the class, so these reads and writes of the field do not race with each
     * other.
     */
    private static UltrasonicApplicationView instance = null;

    /**
     * Every screen passed to showInstructionScreen is appended here, and closeScreens reads this
     * list.
     */
    private ArrayList<Screen> screens = new ArrayList<>();

    private WebApplicationTabPaneView instructionScreenTabView;

    private UltrasonicBrowserFunction ultrasonicBrowserFunction;

    /**
     * Private so that the only way to get a view is through createSingleton.
     */
    private UltrasonicApplicationView(Composite parent) {
        super(parent, null);
    }

    /**
     * Create the SWT object associated with this Ultrasonic HMI application
     *
     * @param parent
     *            Parent SWT object to associate with UltraSonic application
     *            object
     * @return Returns the Ultrasonic application view singleton.
     */
    public static synchronized UltrasonicApplicationView createSingleton(Composite parent) {

        // A second call returns the existing view and ignores the new parent.
        if (instance == null) {
            LOG.info("Creating Ultrasonic Crack Test application view singleton...");
            instance = new UltrasonicApplicationView(parent);
        }

        return instance;
    }

    /**
     * Remove the reference to the SWT object associated with this HMI
     * application
     */
    protected static synchronized void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    public static synchronized UltrasonicApplicationView getSingleton() {
        return instance;
    }

    /**
     * Close a screen
     */
    private void closeScreen(Screen targetScreen) {
        // Invoke the ScreenClosed command.
        try {
            // Failures are logged and not rethrown, so closeScreens still goes on to the remaining
            // screens.
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    protected void closeScreens() {
        // Loops over a copy, so a change to screens while the commands run cannot disturb the
        // iteration.
        List<Screen> openScreens = new ArrayList<>(screens);

        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Shows the requested screen asynchronously on the display thread.
     *
     * @return true if the view exists and the request was queued
     */
    public static synchronized boolean displayScreen(final Screen screen,
            final Argument[] arguments, final String screenTitle) {
        boolean ret = false;

        // With no view, nothing is queued and the method returns false.
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // asyncExec returns at once, so the screen appears later on the display thread,
                // after this method has returned.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The singleton is read again when the task runs, because removeSingleton
                        // may have cleared it after the task was queued.
                        UltrasonicApplicationView view = UltrasonicApplicationView.instance;
                        // Only the title "UltrasonicInstruction" shows anything; any other title
                        // is dropped silently, although the method still returned true.
                        if (screenTitle.equals("UltrasonicInstruction") && view != null) {
                            view.showInstructionScreen(screen);
                        }
                    }
                });
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Display the Instruction screen in a web tab.
     *
     * @param screen
     */

    private void showInstructionScreen(Screen screen) {
        LOG.info("Showing Instruction screen.");
        // Added to screens even when the same screen is shown twice, so closeScreens would close
        // it twice.
        screens.add(screen);
        instructionScreenTabView = addWebApplicationTabView(
                "ULTRASONIC_INSTRU_TAB",
                Translator.getMessage("ultra.screen.instruction"),
                null, true);

        // The browser function is built only once and reused for later tabs until
        // closeInstructionScreen sets it to null. Because of this, the screen it holds is the one
        // from the first call after a close.
        if (ultrasonicBrowserFunction == null) {
            ultrasonicBrowserFunction = new UltrasonicBrowserFunction(
                    null, (UltrasonicHmiApplication) getHmiApplication(),
                    screen, null);
        }

        instructionScreenTabView
                .registerCustomBrowserFunctions(ultrasonicBrowserFunction);

        // The dispose listener uses final copies because closeInstructionScreen sets both fields
        // to null, and the listener must still deregister the objects that were actually
        // registered on this tab.
        final WebApplicationTabPaneView tabView = instructionScreenTabView;
        final UltrasonicBrowserFunction browserFunction = ultrasonicBrowserFunction;
        instructionScreenTabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                tabView
                        .deregisterCustomBrowserFunction(browserFunction);
            }
        });

        // The path is resolved against the local server's web apps URI, so the tab loads a page
        // served locally.
        String appUri = "apps/ultrasonic/instructionScreen.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(
                appUri);
        instructionScreenTabView.setUri(tabUri);
        instructionScreenTabView.layout(true);
    }

    /**
     * Switch the instruction tab to the ultrasonic instruction page
     */
    public void ultrasonicInstructionScreen() {
        // Requires an open instruction tab: instructionScreenTabView is set only by
        // showInstructionScreen and is null again after closeInstructionScreen.
        String appUri = "apps/ultrasonic/ultrasonic-instructionScreen.html";
        URI tabUri = Installation.getLocalServerWebAppsUri(
                appUri);
        instructionScreenTabView.setUri(tabUri);
        instructionScreenTabView.layout(true);
    }

    /**
     * Close the UltraSonic Instruction Screen
     */
    public void closeInstructionScreen() {
        // Runs on the display thread and waits for it to finish, so the tab is gone before this
        // method returns.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info("Close instruction screen.");
                if (instructionScreenTabView != null) {
                    TabItem resultTabItem = tabBar.findTab(instructionScreenTabView);
                    if (resultTabItem != null) {
                        tabBar.removeTab(resultTabItem, false);
                    }

                    // Clearing this field makes the next showInstructionScreen build a new browser
                    // function for its screen.
                    setUltrasonicBrowserFunc(null);
                    instructionScreenTabView = null;
                }
            }
        });
    }

    public void setUltrasonicBrowserFunc(UltrasonicBrowserFunction ultrasonicBrowserFunction) {
        this.ultrasonicBrowserFunction = ultrasonicBrowserFunction;
    }
}
