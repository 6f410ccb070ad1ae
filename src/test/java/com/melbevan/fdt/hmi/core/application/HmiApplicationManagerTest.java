/*
 * Starts applications through an HmiApplicationManager whose proxy listener builds each added
 * application's view on one shared shell, then records the application. The platform, the web
 * server, the display and that shell are set up once for the class. The SWT test checks the first
 * start, the reuse of the instance on a second start, and closing through the running count. The
 * web test pumps the display until the page title loads, then checks the browser's URL and that no
 * SWT application counts as running.
 */
package com.melbevan.fdt.hmi.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration.ApplicationType;
import com.melbevan.fdt.hmi.core.application.web.WebApplication;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationView;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HmiApplicationManager starts applications from their launch configuration. Needs a display (Xvfb).
 */
public class HmiApplicationManagerTest {

    private static Display display;
    private static Shell shell;

    @BeforeClass
    public static void start() throws Exception {
        // CorePlatform.start builds the framework only while its context is null, so the
        // startDisplay call below reuses the same platform.
        CorePlatform.start();
        // The server is started after the platform has set the installation and web apps port
        // properties.
        FDTWebServerFactory.getWebServer().start();
        display = CorePlatform.startDisplay();
        shell = new Shell(display);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server and the shell are released; the display is kept, as CorePlatform keeps it for
        // the whole run.
        FDTWebServerFactory.getWebServer().stop();
        shell.dispose();
    }

    @Test
    public void startsSwtApplicationByEntryClass() {
        List<HmiApplication> added = new ArrayList<HmiApplication>();
        HmiApplicationManager manager = managerWithViews(added);

        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationId("TEST_SWT_APP");
        configuration.setApplicationType(ApplicationType.SWT_APP);
        // The entry class is given by name and loaded through the manager's class loader, which is
        // this test's loader.
        configuration.setApplicationEntryClass(TestSwtApplication.class.getName());

        // The listener's applicationAdded call is what fills the added list, so a size of 1 shows
        // that exactly one application was added.
        assertTrue(manager.startApplication(configuration));
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof TestSwtApplication);
        // TestSwtApplication reports running from the flag that its onStart sets.
        assertTrue(manager.isSwtApplicationRunning());

        // A second start of a single-instance application reuses the running one.
        manager.startApplication(configuration);
        // The running count stays at 1, which shows that the second start did not add another
        // instance.
        assertEquals(1, manager.getAppRunningCount());

        // Closing the single instance brings the count back to 0.
        assertTrue(manager.closeApplication(added.get(0)));
        assertEquals(0, manager.getAppRunningCount());
    }

    @Test
    public void startsWebApplicationByUri() {
        List<HmiApplication> added = new ArrayList<HmiApplication>();
        HmiApplicationManager manager = managerWithViews(added);
        URI uri = Installation.getLocalServerWebAppsUri("apps/otx/otx.html");

        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationId("TEST_WEB_APP");
        configuration.setApplicationType(ApplicationType.WEB_APP);
        configuration.setApplicationUri(uri);

        assertTrue(manager.startApplication(configuration));
        assertEquals(1, added.size());
        assertSame(WebApplication.class, added.get(0).getClass());
        WebApplicationView view = (WebApplicationView) added.get(0).getHmiApplicationView();
        // This loop has its own 20 s deadline and, unlike runUntil, does not throw when time runs
        // out; the assertions below then report the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!"OTX".equals(view.getBrowser().evaluate("return document.title;"))
                && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals(uri.toString(), view.getBrowser().getUrl());
        assertEquals("OTX", view.getBrowser().evaluate("return document.title;"));
        // A web application alone does not count as a running SWT application.
        assertFalse(manager.isSwtApplicationRunning());
    }

    /**
     * A manager whose listener builds each added application's view, as the host's application manager view
     * does.
     */
    private static HmiApplicationManager managerWithViews(final List<HmiApplication> added) {
        HmiApplicationManager manager = new HmiApplicationManager(HmiApplicationManagerTest.class.getClassLoader());
        // The proxy implements the whole listener interface without a class. Every call returns
        // null except getPriority, which returns 0; a proxy that returns null from a method with a
        // primitive return type throws NullPointerException.
        manager.addApplicationManagerListener((HmiApplicationManagerListener) Proxy.newProxyInstance(
                HmiApplicationManagerTest.class.getClassLoader(), new Class<?>[] {HmiApplicationManagerListener.class},
                (proxy, method, args) -> {
                    if ("applicationAdded".equals(method.getName())) {
                        HmiApplication application = ((HmiApplicationManagerEvent) args[0]).getApplication();
                        // The view is built on the shared shell before the application is
                        // recorded, so tests can read its view at once.
                        application.setHmiApplicationView(application.createView(shell));
                        added.add(application);
                    }
                    return "getPriority".equals(method.getName()) ? 0 : null;
                }));
        return manager;
    }
}
