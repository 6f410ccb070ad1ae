package com.melbevan.fdt.hmi.core;

import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.otx.services.PlatformActivator;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.felix.framework.Felix;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Starts, once per test run, what the HMI core runs on as the program's start joins it: an OSGi
 * framework with the platform's activator (service manager, command invoker, platform services),
 * the web applications' activator, and this part's Activator, which hands the invoker to
 * {@link CommandHelper}. Settings point at a temporary installation.
 */
public final class CorePlatform {

    private static BundleContext context;

    private CorePlatform() {
    }

    /**
     * Starts the platform and the display, with the theme engine the views draw with, as the host frame does.
     * The display is kept for the whole test run.
     */
    public static synchronized Display startDisplay() throws Exception {
        start();
        Display display = Display.getDefault();
        ThemeEngine.getInstance(display, new Shell(display));
        return display;
    }

    public static synchronized BundleContext start() throws Exception {
        if (context == null) {
            File dir = Files.createTempDirectory("hmi-core").toFile();
            new File(dir, "config").mkdirs();
            System.setProperty(SystemPropertyType.INSTALLATION_DIRECTORY.getKey(), dir.getPath());
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(SystemPropertyType.HMI_WEBAPPS_PORT.getKey(), String.valueOf(socket.getLocalPort()));
            }
            System.setProperty(SystemPropertyType.USER_DATA_DIRECTORY.getKey(), new File(dir, "users").getPath());
            Map<String, String> config = new HashMap<String, String>();
            config.put(Constants.FRAMEWORK_STORAGE, new File(dir, "osgi").getPath());
            Felix felix = new Felix(config);
            felix.start();
            context = felix.getBundleContext();
            new PlatformActivator().start(context);
            new com.melbevan.fdt.hmi.webapps.Activator().start(context);
            new Activator().start(context);
            for (int i = 0; i < 100 && (CommandHelper.getCommandInvoker() == null
                    || context.getServiceReference(WebAppResourceService.class) == null); i++) {
                Thread.sleep(50);
            }
        }
        return context;
    }

    /**
     * The first web browser view under parent, or null while none is shown.
     */
    public static WebBrowserView findBrowserView(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof WebBrowserView) {
                return (WebBrowserView) child;
            }
            if (child instanceof Composite) {
                WebBrowserView found = findBrowserView((Composite) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the display's event loop until the condition holds; fails after 15 s.
     */
    public static void runUntil(Display display, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
