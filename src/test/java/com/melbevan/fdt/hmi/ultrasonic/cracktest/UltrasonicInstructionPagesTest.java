/*
 * Shows the ultrasonic instruction screen through the view's static displayScreen, waits for a
 * browser tab under the shell and for its continue button, clicks it through page script, and
 * waits until the tab's URI ends with the ultrasonic instructions page and an element with id
 * inspect exists. The test itself creates the display, shell and web server, and close removes the
 * view singleton, disposes the shell and stops the server.
 */
package com.melbevan.fdt.hmi.ultrasonic.cracktest;

import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;


import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Ultrasonic crack test: the instruction screen opens its page from the local web server in a tab,
 * and its Continue button moves the tab to the ultrasonic instructions. Needs a display (xvfb-run).
 */
public class UltrasonicInstructionPagesTest {

    private Display display;
    private Shell shell;
    private FDTWebServer server;

    @After
    public void close() throws Exception {
        UltrasonicApplicationView.removeSingleton();
        shell.dispose();
        server.stop();
    }

    @Test
    public void continueLeadsFromTheInstructionPageToTheUltrasonicPage() throws Exception {
        display = CorePlatform.startDisplay();
        server = FDTWebServerFactory.getWebServer();
        // Started before the screen is shown, since the tab loads its page from this server.
        server.start();
        shell = new Shell(display);
        UltrasonicHmiApplication application = new UltrasonicHmiApplication();
        application.setHmiApplicationView(application.createView(shell));

        assertTrue(UltrasonicApplicationView.displayScreen(new Screen("UltrasonicInstruction"), null,
                "UltrasonicInstruction"));
        // The tab appears asynchronously, so its lookup is polled before it is used.
        CorePlatform.runUntil(display, () -> CorePlatform.findBrowserView(shell) != null);
        WebBrowserView tab = CorePlatform.findBrowserView(shell);
        Browser browser = tab.getBrowser();
        // The button is polled for so the click below does not run before the page has loaded.
        CorePlatform.runUntil(display, () -> has(browser, "continue"));

        browser.execute("document.getElementById('continue').click();");
        // Both checks are needed: the URI shows the navigation happened, and the inspect element
        // shows the new page has loaded.
        CorePlatform.runUntil(display, () -> tab.getUriString().endsWith("apps/ultrasonic/ultrasonic-instructionScreen.html")
                && has(browser, "inspect"));
    }

    private static boolean has(Browser browser, String id) {
        try {
            return Boolean.TRUE.equals(browser.evaluate("return document.getElementById('" + id + "') != null;"));
        } catch (SWTException e) {
            return false;
        }
    }
}
