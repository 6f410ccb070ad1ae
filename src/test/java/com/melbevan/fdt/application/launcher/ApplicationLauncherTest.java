/*
 * Starts the whole program through Main.start, with the installation, user data and framework
 * storage directories pointed at fresh temporary folders. It then polls for an SWT display bound
 * to any live thread and searches that display's shell trees for a LoginScreen, running the search
 * on the display's own thread. Once the login screen is found, it checks that a crash log named
 * after the current process id exists in the installation folder. It then closes every shell and
 * waits for that file to disappear. The started framework is kept in a field so the after-method
 * can stop it even when an assertion fails.
 */
package com.melbevan.fdt.application.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.Main;
import com.melbevan.fdt.hmi.host.LoginScreen;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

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
 * The program's start: the framework runs every part's Activator, and the launcher's brings the
 * host window up, login screen and all, keeping a crash file while it runs and deleting it, still
 * empty, when the window closes. Needs a display (Xvfb).
 */
public class ApplicationLauncherTest {

    /**
     * One budget in milliseconds for both the framework's stop wait and the test's deadline; the
     * deadline is computed once and spans both polling loops.
     */
    private static final long WAIT_MS = 60000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned only when Main.start returns, so it stays null if setup failed before that.
     */
    private Felix framework;

    @After
    public void stopFramework() throws Exception {
        // stop() only requests the shutdown; waitForStop then blocks up to WAIT_MS until the
        // framework has actually stopped.
        if (framework != null) {
            framework.stop();
            framework.waitForStop(WAIT_MS);
        }
    }

    @Test
    public void theStartBringsTheHostWindowUpThroughTheLauncher() throws Exception {
        File installation = folder.newFolder();
        // The properties are set before Main.start so the program reads the temporary folders; the
        // installation folder is kept because the crash file is looked up in it later.
        System.setProperty(SystemPropertyType.INSTALLATION_DIRECTORY.getKey(), installation.getPath());
        System.setProperty(SystemPropertyType.USER_DATA_DIRECTORY.getKey(), folder.newFolder().getPath());
        System.setProperty(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        framework = Main.start();

        AtomicBoolean loginShown = new AtomicBoolean();
        long end = System.currentTimeMillis() + WAIT_MS;
        Display display = null;
        // The display is looked up again on every 200 ms pass because the launcher creates it on
        // its own thread some time after start returns.
        while (!loginShown.get() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            display = hostDisplay();
            if (display != null) {
                final Display host = display;
                // Widgets may only be touched on their display's thread, so the search runs
                // through syncExec, which blocks until it finishes; the AtomicBoolean carries the
                // result out because a lambda cannot assign a local.
                host.syncExec(() -> loginShown.set(find(host, LoginScreen.class) != null));
            }
        }
        assertNotNull("the launcher's display", display);
        assertTrue("login screen in the host window", loginShown.get());
        // For a process id of 4321 this is crash_4321.log in the installation folder.
        File crashFile = new File(installation, "crash_" + ProcessHandle.current().pid() + ".log");
        assertTrue("crash file while the program runs", crashFile.exists());

        final Display host = display;
        // Closing every shell on the UI thread ends the host window, which is what triggers the
        // removal of the still-empty crash file.
        host.syncExec(() -> {
            for (Shell shell : host.getShells()) {
                shell.close();
            }
        });
        // This loop uses whatever time the first loop left of the shared deadline.
        while (crashFile.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse("an empty crash file is deleted at the end", crashFile.exists());
    }

    /** The display the launcher runs the host window on, on its own thread. */
    private static Display hostDisplay() {
        // Every live thread is checked, and the first one with an undisposed display wins; null
        // means the launcher has not created its display yet.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Display display = Display.findDisplay(thread);
            if (display != null && !display.isDisposed()) {
                return display;
            }
        }
        return null;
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
        // A matching control that is not disposed is returned as it is; otherwise undisposed
        // composites are searched depth first, and the first match among their children is
        // returned.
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
