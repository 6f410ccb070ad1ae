/*
 * Each test starts a fresh Felix framework, installs a DefaultServiceManager over it on the
 * process-wide ServiceManagerFactory, and starts the UI plugin; tearDown undoes all three and
 * restores the previous manager. A test writes a small OTX document to a temp file and registers
 * three things: a ResourceService that returns that file for any key, a notifier whose application
 * listener records events and counts a latch down on APPLICATION_STOPPED, and a screen provider
 * that records or signals opened screens. It then starts a ModuleNeutralApplication through
 * DefaultApplicationService. The end of the run is awaited on latches limited to 5 seconds, and
 * only then are the screens, the events and the running applications checked.
 */
package com.melbevan.otx.services.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.otx.resource.ResourceService;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.application.notification.ApplicationNotification;
import com.melbevan.otx.services.manager.DefaultServiceManager;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.ui.ScreenProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Starting an OTX application runs the procedure of its downloaded document: each screen opens
 * in the screen provider and the procedure goes on once the user has closed it; at the end the
 * application no longer runs and its listeners hear that it finished (or, aborted, that it was).
 */
public class OtxProcedureRunTest {

    private Felix felix;
    private BundleContext context;
    private final UIPlugin plugin = new UIPlugin();
    /**
     * The manager the factory held before this test, or null if it had none; tearDown puts it
     * back.
     */
    private ServiceManager previousServiceManager;

    @Before
    public void startFramework() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // A fixed folder under the temp directory, reused across runs; with clean-on-first-init it
        // is emptied when the framework first initialises.
        config.put(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + "/otx-run-test-felix");
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        felix = new Felix(config);
        felix.start();
        context = felix.getBundleContext();
        try {
            // getServiceManager throws when no manager is installed, so that case is recorded as
            // null.
            previousServiceManager = ServiceManagerFactory.getInstance().getServiceManager();
        } catch (ServiceManagerNotFoundException e) {
            previousServiceManager = null;
        }
        // Replaces the process-wide manager with one over this framework; it must be undone in
        // tearDown, or later tests would see a stopped framework.
        ServiceManagerFactory.getInstance().setServiceManager(new DefaultServiceManager(context));
        plugin.start(context);
    }

    @After
    public void stopFramework() throws Exception {
        // Stopped while the framework, and so its context, is still running.
        plugin.stop(context);
        felix.stop();
        felix.waitForStop(5000);
        // Also restores a null previous manager, leaving the factory as it was found.
        ServiceManagerFactory.getInstance().setServiceManager(previousServiceManager);
    }

    @Test
    public void procedureShowsItsScreensInTurnAndFinishes() throws Exception {
        File document = File.createTempFile("procedure", ".otx");
        document.deleteOnExit();
        // The first screen carries one argument and the second carries none, which is why the
        // expected entries end in 1 and 0.
        Files.write(document.toPath(), ("<otx name=\"T\"><procedure name=\"main\"><openScreen screen=\"Introduction\">"
                + "<argument name=\"FREE_FORM_TEXT_1\">Hello</argument></openScreen><openScreen screen=\"Text\"/>"
                + "</procedure></otx>").getBytes(StandardCharsets.UTF_8));
        // Every resource key resolves to this file, so whatever document the application asks for
        // is this procedure.
        context.registerService(ResourceService.class, key -> document.toURI(), null);
        Notifier notifier = new DefaultNotifier();
        context.registerService(Notifier.class, notifier, null);
        // Copy-on-write lists, because notifications and screen calls can arrive on threads other
        // than the test's.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        // Records the event type and the application state together, for example
        // "APPLICATION_STARTED REQUESTED_START".
        notifier.registerPushNotificationListener(PushNotificationType.APPLICATION,
                (PushNotificationListener<ApplicationNotification>) n -> {
                    events.add(n.getEventType() + " " + n.getApplicationState());
                    if (n.getEventType() == ApplicationNotification.EventType.APPLICATION_STOPPED) {
                        stopped.countDown();
                    }
                });
        List<String> shown = new CopyOnWriteArrayList<>();
        ServiceManagerFactory.getInstance().getServiceManager().registerConfigurableService(ScreenProvider.class,
                new ScreenProvider() {
                    @Override
                    public String getId() {
                        return "user";
                    }

                    @Override
                    public void openScreen(Screen screen, Argument... args) {
                        // Screen name plus argument count: Introduction opened with one argument
                        // is recorded as Introduction1.
                        shown.add(screen.getName() + args.length);
                        // The close comes from another thread after openScreen has returned, while
                        // the procedure waits on the open screen.
                        new Thread(() -> screen.setOpen(false)).start();
                    }

                    @Override
                    public void closeScreen(Screen screen) {
                    }

                    @Override
                    public void highlightScreen(Screen screen) {
                    }

                    @Override
                    public void updateVariable(String screenId, String category, Object value) {
                    }

                    @Override
                    public void listWrapperAddAll(String screenName, String screenID, String variableType,
                            String variableName, String jsonCollection) {
                    }
                }, 2);
        DefaultApplicationService service = new DefaultApplicationService(Client.GFDRS);
        Application application = new ModuleNeutralApplication(new ApplicationBuilder("G2000001"));

        // The end of the run is detected through the APPLICATION_STOPPED latch, not by this call
        // returning.
        service.startApplication(application);

        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // Comparing the whole list checks the order and also that no screen was opened twice.
        assertEquals("[Introduction1, Text0]", shown.toString());
        // Exactly two notifications: the start, and a stop with state FINISHED.
        assertEquals("[APPLICATION_STARTED REQUESTED_START, APPLICATION_STOPPED FINISHED]", events.toString());
        // Checked after the stop notification, by which time the running list must already be
        // empty.
        assertTrue(service.getRunningApplications().isEmpty());
    }

    @Test
    public void abortingStopsTheProcedureWaitingOnItsScreen() throws Exception {
        File document = File.createTempFile("procedure", ".otx");
        document.deleteOnExit();
        Files.write(document.toPath(), ("<otx name=\"T\"><procedure name=\"main\"><openScreen screen=\"Text\"/>"
                + "</procedure></otx>").getBytes(StandardCharsets.UTF_8));
        context.registerService(ResourceService.class, key -> document.toURI(), null);
        Notifier notifier = new DefaultNotifier();
        context.registerService(Notifier.class, notifier, null);
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        notifier.registerPushNotificationListener(PushNotificationType.APPLICATION,
                (PushNotificationListener<ApplicationNotification>) n -> {
                    events.add(n.getEventType() + " " + n.getApplicationState());
                    if (n.getEventType() == ApplicationNotification.EventType.APPLICATION_STOPPED) {
                        stopped.countDown();
                    }
                });
        // This provider never closes the screen, so the procedure stays on it until the abort.
        CountDownLatch opened = new CountDownLatch(1);
        ServiceManagerFactory.getInstance().getServiceManager().registerConfigurableService(ScreenProvider.class,
                (ScreenProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {ScreenProvider.class}, (proxy, method, args) -> {
                            if ("openScreen".equals(method.getName())) {
                                opened.countDown();
                            }
                            // getId answers "user", as in the other test; every other method,
                            // openScreen included, returns null, which a void method ignores.
                            return "getId".equals(method.getName()) ? "user" : null;
                        }), 2);
        DefaultApplicationService service = new DefaultApplicationService(Client.GFDRS);
        Application application = new ModuleNeutralApplication(new ApplicationBuilder("G2000001"));
        service.startApplication(application);
        // Aborting only after the screen is open makes the abort reach a procedure that is waiting
        // on its screen.
        assertTrue(opened.await(5, TimeUnit.SECONDS));

        service.abortApplication(application, null);

        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // The stop must report ABORTED rather than FINISHED.
        assertEquals("[APPLICATION_STARTED REQUESTED_START, APPLICATION_STOPPED ABORTED]", events.toString());
    }
}
