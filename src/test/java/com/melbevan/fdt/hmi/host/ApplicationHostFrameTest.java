package com.melbevan.fdt.hmi.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.Main;
import com.melbevan.fdt.hmi.core.FdtConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.felix.framework.Felix;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;

/**
 * The host window as the launcher runs it: create() shows the splash screen, starts the local web
 * server, and then brings up the login screen. Needs a display (xvfb-run).
 */
public class ApplicationHostFrameTest {

    private static final long WAIT_MS = 30000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Felix framework;
    private ApplicationHostFrame frame;

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            frame.close();
            Display display = Display.getDefault();
            while (display.readAndDispatch()) {
                // drain the close
            }
        }
        if (framework != null) {
            framework.stop();
            framework.waitForStop(WAIT_MS);
        }
    }

    @Test
    public void createShowsTheSplashStartsTheWebServerAndThenTheLoginScreen() throws Exception {
        System.setProperty(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        System.setProperty("USER_DATA_DIRECTORY", folder.newFolder().getPath());
        framework = Main.start();
        Thread.sleep(1000);

        frame = new ApplicationHostFrame();
        frame.create();
        Display display = Display.getDefault();
        SplashScreen splash = find(display, SplashScreen.class);
        assertNotNull("splash screen after create()", splash);

        LoginScreen login = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (login == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
            login = find(display, LoginScreen.class);
        }
        assertNotNull("login screen after the splash", login);
        assertTrue("splash closed before the login screen", splash.isDisposed());
        assertFalse(login.isDisposed());

        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + FdtConfiguration.getWebappsPort() + "/").openConnection();
        assertTrue("local web server answers", connection.getResponseCode() > 0);
    }

    private static <T extends Control> T find(Display display, Class<T> type) {
        for (Shell shell : display.getShells()) {
            T found = find(shell, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Control> T find(Control control, Class<T> type) {
        if (type.isInstance(control) && !control.isDisposed()) {
            return type.cast(control);
        }
        if (control instanceof Composite && !control.isDisposed()) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
