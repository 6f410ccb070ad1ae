/*
 * Checks framework start-up. After Main.start, each listed platform service must be registered.
 * Each is polled for up to ten seconds, because Activators register only once the services they
 * wait for appear. A second test starts Felix with only the host Activator and checks that
 * UserActionService is still missing after two seconds. Each test uses a fresh storage folder from
 * the TemporaryFolder rule, and stopFramework stops whichever framework the test started.
 */
package com.melbevan.fdt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melbevan.fdt.hmi.core.units.service.UnitChangeService;
import com.melbevan.fdt.hmi.host.web.LoginScreenBinder;
import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.user.UserActionService;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.web.TransformSvgService;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The start: the framework runs the platform activator and every part's Activator, and an
 * Activator waits for the services it needs before it starts its work.
 */
public class MainTest {

    /**
     * Upper bound both for polling a service and for waiting on the framework to stop.
     */
    private static final long WAIT_MS = 10000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Felix framework;

    @After
    public void stopFramework() throws Exception {
        // Null when a test failed before creating a framework.
        if (framework != null) {
            framework.stop();
            framework.waitForStop(WAIT_MS);
        }
    }

    @Test
    public void everyActivatorInTheBuildRegistersItsServices() throws Exception {
        // A fresh folder for this test, given as a system property before Main.start builds the
        // framework.
        System.setProperty(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        framework = Main.start();
        BundleContext context = framework.getBundleContext();
        for (Class<?> service : new Class<?>[] {CommandInvoker.class, ServiceManager.class, Notifier.class,
                SystemInformation.class, UserService.class, WebAppResourceService.class, UnitChangeService.class,
                UserActionService.class, LoginScreenBinder.class, LicenseService.class, TransformSvgService.class}) {
            // The class name is the failure message, so the report names the missing service.
            assertNotNull(service.getName(), await(context, service));
        }
    }

    @Test
    public void anActivatorWhoseServicesNeverComeDoesNotStartItsWork() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath());
        // The host Activator is the only activator given, run from the system bundle.
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP,
                Collections.singletonList(new com.melbevan.fdt.hmi.host.Activator()));
        framework = new Felix(config);
        framework.start();
        // Fixed wait before checking that UserActionService has not appeared.
        Thread.sleep(2000);
        assertNull(framework.getBundleContext().getServiceReference(UserActionService.class.getName()));
    }

    private static Object await(BundleContext context, Class<?> service) throws InterruptedException {
        // Polls every 50 ms until the deadline. Returns the service object, or null when no
        // reference appeared within WAIT_MS.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            if (context.getServiceReference(service.getName()) != null) {
                return context.getService(context.getServiceReference(service.getName()));
            }
            Thread.sleep(50);
        }
        return null;
    }
}
