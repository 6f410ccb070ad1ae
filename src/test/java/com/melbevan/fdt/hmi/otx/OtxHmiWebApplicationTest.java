/*
 * Runs the OTX web page in a real SWT Browser and drives OtxHmiManager against it. The page is
 * loaded and made ready before the application is registered as an executor. Each test then calls
 * the manager and reads the result back from the page's DOM with evaluate. Blocking dialog calls
 * run on a separate thread while the UI thread pumps events through CorePlatform.runUntil. Setup
 * and teardown also reset the manager's executor list and the view singleton, because both outlive
 * a single test.
 */
package com.melbevan.fdt.hmi.otx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.dialog.MessageType;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.otx.services.ui.ScreenArgumentsFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * OtxHmiManager hands the screens and dialogs it is asked for to the OTX web application, which
 * shows them in its page. Needs a display (xvfb-run).
 */
public class OtxHmiWebApplicationTest {

    private Display display;

    private Shell shell;

    private OtxHmiWebApplication application;

    private Browser browser;

    /**
     * Starts the platform and this part's Activator as the program joins them.
     */
    @BeforeClass
    public static void startPlatform() throws Exception {
        // The display is started before the platform, so SWT exists by the time the Activator's
        // services are set up.
        CorePlatform.startDisplay();
        BundleContext context = CorePlatform.start();
        new Activator().start(context);
        // The factory service may be registered asynchronously. This polls up to 100 times at 50
        // ms, about 5 s, and then goes on whether or not the service has appeared.
        for (int i = 0; i < 100 && context.getServiceReference(ScreenArgumentsFactory.class) == null; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Shows the OTX page in the application's view.
     */
    @Before
    public void showOtxPage() throws Exception {
        display = Display.getDefault();
        shell = new Shell(display);
        application = new OtxHmiWebApplication();
        application.setHmiApplicationView(application.createView(shell));
        application.otxHmiView.showOtxScreen();
        browser = application.otxHmiView.getBrowser();

        // The page is read from the classpath and injected with setText rather than loaded from a
        // URL. If the resource is missing, getResourceAsStream returns null and IOUtils fails
        // here.
        try (InputStream page = getClass().getResourceAsStream("/webcontent/apps/otx/otx.html")) {
            browser.setText(IOUtils.toString(page, StandardCharsets.UTF_8));
        }
        // Both global handler functions must exist before the manager is allowed to talk to the
        // page. Otherwise the first openScreen or dialog call could run before the page's script
        // is ready.
        CorePlatform.runUntil(display, () -> pageHas("__fdtOtxOpenScreenHandler") && pageHas("__fdtOtxDialogClosed"));
        // The application is registered last, once the page is ready. It is removed again in
        // closeShell so later tests do not reach a disposed browser.
        OtxHmiManager.getInstance().addOtxHmiExecutor(application);
    }

    @After
    public void closeShell() {
        OtxHmiManager.getInstance().removeOtxHmiExecutor(application);
        // The view is a singleton. Removing it lets the next test's createView build a fresh one
        // on its new shell.
        OtxHmiApplicationView.removeSingleton();
        shell.dispose();
    }

    @Test
    public void requestedScreenOpensInPageAndCloses() {
        Screen screen = new Screen("Introduction");
        OtxHmiManager.getInstance().openScreen(screen, new BidiArgument<>("USER_ACTION", new StringVariable("")));

        // The script returns the h2 text of the element with id "screen-" plus the screen's id, or
        // null once that element is gone. The same script serves as both the open check and the
        // close check.
        String script = "var d = document.getElementById('screen-" + screen.getId() + "'); return d ? d.querySelector('h2').textContent : null;";
        // No wait is needed before this check, so openScreen is expected to have put the element
        // into the page by the time it returns.
        assertEquals("Introduction", browser.evaluate(script));

        OtxHmiManager.getInstance().closeScreen(screen);
        // Closing may update the page later, so the test polls until the element is gone before
        // asserting.
        CorePlatform.runUntil(display, () -> browser.evaluate(script) == null);
        assertNull(browser.evaluate(script));
    }

    @Test
    public void inputDialogReturnsWhatUserEntered() {
        final AtomicReference<String> answer = new AtomicReference<>();
        // displayInputDialog blocks until the page answers, so it must run off the UI thread. The
        // UI thread keeps dispatching events in runUntil, letting the browser callback get
        // through.
        Thread procedure = new Thread(() -> answer.set(OtxHmiManager.getInstance().displayInputDialog("Title", "Message", "Enter", "x")));
        procedure.start();
        // Waits until the page shows the dialog element, so the input and button exist before the
        // script below fills and clicks them.
        CorePlatform.runUntil(display, () -> Boolean.TRUE.equals(browser.evaluate("return document.getElementById('dialog').style.display == 'block';")));

        // Fills the text field and clicks the first button in the dialog body, just as a user
        // would. The entered text should come back as the return value of the blocked call.
        browser.execute("document.getElementById('dialogInput').value = 'ABC123'; document.querySelector('#dialogBody button').click();");
        CorePlatform.runUntil(display, () -> !procedure.isAlive());
        assertEquals("ABC123", answer.get());
    }

    @Test
    public void dialogAnsweredAtOnceByPageReturnsAnswer() {
        // Replaces the page's confirm handler with one that closes the dialog with 1 straight
        // away. This tests an answer that arrives while the Java side is still in the middle of
        // opening the dialog.
        browser.execute("__fdtOtxDialogHandler.displayConfirmDialog = function (o) { closeDialog(1); };");
        final AtomicReference<Integer> answer = new AtomicReference<>();
        Thread procedure = new Thread(() -> answer.set(OtxHmiManager.getInstance().displayConfirmDialog("Title", "Message", MessageType.WARNING)));
        // A daemon thread cannot keep the JVM alive if the call never returns.
        procedure.setDaemon(true);
        procedure.start();

        CorePlatform.runUntil(display, () -> !procedure.isAlive());
        assertEquals(Integer.valueOf(1), answer.get());
    }

    private boolean pageHas(String function) {
        try {
            // typeof yields "function" only once the script defining the name has run. evaluate
            // throws SWTException while the page cannot run the script yet, and that counts as not
            // ready.
            return "function".equals(browser.evaluate("return typeof " + function + ";"));
        } catch (SWTException e) {
            return false;
        }
    }
}
