/*
 * Checks that showing relative compression results asks the screen manager to close the countdown
 * screen shown just before them, also on a second run. A stub ScreenManagerService is registered
 * with the shared command invoker and records every screen it is asked to close. The view is then
 * driven directly, twice. Teardown deregisters the stub and drops the view singleton so later
 * tests start clean.
 */
package com.melbevan.fdt.hmi.relativecompression;

import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Relative compression: the results of a retest close the countdown screen of that retest. Needs a
 * display (xvfb-run).
 */
public class RelativeCompressionScreensTest {

    private Shell shell;

    @After
    public void close() {
        // The invoker is shared across tests, so the stub must be deregistered or it would answer
        // later screen calls.
        CommandHelper.getCommandInvoker().deregisterReceiver(ScreenManagerService.class);
        RelativeCompressionApplicationView.removeSingleton();
        shell.dispose();
    }

    @Test
    public void theRetestResultsCloseTheRetestCountdown() throws Exception {
        Display display = CorePlatform.startDisplay();
        List<Screen> closed = new ArrayList<>();
        // The stub only records closeScreen calls. openScreen returns null, and the history is
        // always empty.
        CommandHelper.getCommandInvoker().registerReceiver(ScreenManagerService.class, new ScreenManagerService() {
            @Override
            public Screen openScreen(String screenName, Argument... args) {
                return null;
            }

            @Override
            public void closeScreen(Screen screen) {
                closed.add(screen);
            }

            @Override
            public void screenClosed(Screen screen) {
            }

            @Override
            public List<String> getScreenHistory() {
                return new ArrayList<>();
            }

            @Override
            public void clearScreenHistory() {
            }
        });
        shell = new Shell(display);
        RCHmiWebApplication application = new RCHmiWebApplication();
        // The application manager is given this test's class loader before the view is created.
        application.setHmiApplicationManager(new HmiApplicationManager(getClass().getClassLoader()));
        RelativeCompressionApplicationView view = (RelativeCompressionApplicationView) application.createView(shell);
        application.setHmiApplicationView(view);

        Screen retestCountdown = null;
        // Two runs: retestCountdown ends up holding the second countdown, which is the retest.
        for (int run = 0; run < 2; run++) {
            retestCountdown = new Screen("RelativeCompressionCountdown");
            view.showCountdownScreen(retestCountdown, new Argument[0]);
            view.showResultsScreen(new Screen("RelativeCompressionResults"), new Argument[0]);
        }

        // Only the retest's countdown is checked. A close of the first run's countdown alone would
        // not pass.
        assertTrue(closed.contains(retestCountdown));
    }
}
