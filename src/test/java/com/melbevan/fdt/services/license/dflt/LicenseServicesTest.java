/*
 * Starts an embedded Apache Felix framework once for the whole class. Two system-bundle activators
 * run in it: an inline one that plays the platform, registering a notifier, a settings service and
 * a command invoker with receivers for sign-in and license activation, and the package's
 * Activator, whose services the tests look up. The static context, invoker and subscription fields
 * are shared by every test. The inline activator assigns invoker and context during framework
 * start, and the token receiver reads subscription on every call, so a test steers the
 * subscription service by reassigning that field. Setup waits until the configurator service
 * exists before any test runs, and the framework is stopped after the last test.
 */
package com.melbevan.fdt.services.license.dflt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.fdt.services.license.LicenseServiceException;
import com.melbevan.fdt.services.license.activation.LicenseActivation;
import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.licensemanager.SubscriptionService;
import com.melbevan.fdt.services.licensemanager.command.ActivateLicense;
import com.melbevan.fdt.services.licensemanager.command.GetLicenseDetails;
import com.melbevan.fdt.services.licensemanager.command.PingLicenseServer;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.config.DefaultGlobalSettingsService;
import com.melbevan.otx.services.config.GlobalSettingsService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.user.UserType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * The license bundle started in the framework as the program starts it; no license is present and
 * the license server stand-in refuses every request.
 */
public class LicenseServicesTest {

    private static Felix framework;

    private static BundleContext context;

    /**
     * Assigned inside the inline activator's start, so it stays null until framework.start() has
     * run that activator.
     */
    private static CommandInvoker invoker;

    /**
     * Read by the token-management proxy on each getUserSubscription call; when it is null, that
     * call returns null.
     */
    private static Subscription subscription;

    @BeforeClass
    public static void startLicenseBundle() throws Exception {
        // A new temporary directory for each run holds both the framework cache and the license
        // manager configuration path.
        File storage = Files.createTempDirectory("felix").toFile();
        // Points license.manager.config at a file that does not exist yet in the new directory,
        // before the framework starts.
        System.setProperty("license.manager.config", new File(storage, "license-manager.json").getPath());
        BundleActivator platform = new BundleActivator() {
            @Override
            public void start(BundleContext bundleContext) {
                Notifier notifier = new DefaultNotifier();
                bundleContext.registerService(Notifier.class, notifier, new Hashtable<>());
                bundleContext.registerService(GlobalSettingsService.class, new DefaultGlobalSettingsService(notifier),
                        new Hashtable<>());
                // Unlike the invokers in the other tests, which are built with null, this one gets
                // the bundle context.
                invoker = new DefaultCommandInvoker(bundleContext);
                // the sign-in side answers with the subscription the test sets
                invoker.registerReceiver(TokenManagementService.class, Proxy.newProxyInstance(
                        TokenManagementService.class.getClassLoader(), new Class<?>[] {TokenManagementService.class},
                        (proxy, method, args) -> "getUserSubscription".equals(method.getName()) ? subscription : null));
                // This activation receiver supplies the same code that the first test submits.
                invoker.registerReceiver(LicenseActivation.class, new LicenseActivation() {
                    @Override
                    public String getActivationCode() {
                        return "AB12-CD34-EF56-GH78-IJ90";
                    }

                    @Override
                    public void sendLicenseActivationStatus(boolean b) {
                    }
                });
                // Registered as an OSGi service, where other bundles can look up this invoker
                // together with its receivers.
                bundleContext.registerService(CommandInvoker.class, invoker, new Hashtable<>());
                // The polling loop below dereferences context, so this activator must have run by
                // the time framework.start() returns.
                context = bundleContext;
            }

            @Override
            public void stop(BundleContext bundleContext) {
            }
        };
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.getPath());
        // The cache is cleaned only on first init, which in a newly created directory means every
        // run starts empty.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Both activators run as part of the system bundle, so no bundle jars are installed.
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, Arrays.asList(platform, new Activator()));
        framework = new Felix(config);
        framework.start();
        // the configurator is the last service the license bundle registers
        for (int i = 0; i < 100 && context.getServiceReference(LicenseManagerConfigurator.class) == null; i++) {
            // Polls at most 100 times, 100 ms apart, which is about 10 seconds in all, because the
            // configurator may appear only after start returns.
            Thread.sleep(100);
        }
        // Fails the whole class setup if the 10-second wait ran out without the configurator.
        assertNotNull("license bundle did not register its services", context.getServiceReference(LicenseManagerConfigurator.class));
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most 10000 ms for the framework to finish stopping.
        framework.waitForStop(10000);
    }

    @Test
    public void noLicenseIsHeldAndActivationIsRefused() throws Exception {
        // The empty state is checked both before and after the refused activation, so a refused
        // activation must leave no license behind.
        assertNoLicense();
        try {
            invoker.invoke(new ActivateLicense("AB12-CD34-EF56-GH78-IJ90"));
            fail("activation must be refused");
        } catch (LicenseManagerException e) {
            // The message is also the assertion text, so a failure of a different kind shows what
            // was actually said.
            assertTrue(e.getMessage(), e.getMessage().contains("refused"));
        }
        assertNoLicense();
        // invoke returns the command's own result, here a boolean.
        assertFalse(invoker.invoke(new PingLicenseServer()));
    }

    @Test(expected = LicenseServiceException.class)
    public void licenseServiceActivationIsRefused() throws Exception {
        // Goes through the LicenseService OSGi service rather than the invoker, and the refusal
        // must surface as LicenseServiceException.
        service(LicenseService.class).performLicenseActivation();
    }

    @Test
    public void offlineUseFollowsTheSubscription() {
        SubscriptionService subscriptions = service(SubscriptionService.class);
        // Epoch seconds; each case below moves one of the two leading timestamps one second into
        // the past.
        long now = System.currentTimeMillis() / 1000L;

        // With no subscription the proxy answers null, and offline use must be refused.
        subscription = null;
        assertFalse(subscriptions.isOfflineAllowed("user", UserType.DEALER));

        subscription = new Subscription("user", UserType.DEALER, now + 3600, now + 3600, now);
        // Both timestamps one hour ahead: offline use is allowed.
        assertTrue(subscriptions.isOfflineAllowed("user", UserType.DEALER));

        subscription = new Subscription("user", UserType.DEALER, now + 3600, now - 1, now);
        // Second timestamp at now - 1 while the first is still ahead: refused.
        assertFalse(subscriptions.isOfflineAllowed("user", UserType.DEALER));

        subscription = new Subscription("user", UserType.DEALER, now - 1, now + 3600, now);
        // First timestamp at now - 1 while the second is still ahead: also refused, so both must
        // lie in the future.
        assertFalse(subscriptions.isOfflineAllowed("user", UserType.DEALER));
    }

    /**
     * Expects GetLicenseDetails to fail with exactly this message; a returned result or any other
     * message fails the test.
     */
    private static void assertNoLicense() {
        try {
            invoker.invoke(new GetLicenseDetails());
            fail("no license may be held");
        } catch (LicenseManagerException e) {
            assertEquals("No license is held on this machine", e.getMessage());
        }
    }

    /**
     * Resolves a service of the given type through the shared context captured by the platform
     * activator.
     */
    private static <T> T service(Class<T> type) {
        ServiceReference<T> reference = context.getServiceReference(type);
        return context.getService(reference);
    }
}
