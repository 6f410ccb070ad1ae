/*
 * Starts a Felix framework per test, installs a fresh DefaultServiceManager on it and starts the
 * UI plug-in. A recording ScreenProvider stands in for the UI. A screen opened through the
 * plug-in's screen manager reaches that provider. Event sources run on a ParallelExecutor count
 * down a shared latch when the screen closes or when a variable handed to the screen changes.
 * Teardown stops the plug-in and framework and restores the service manager that was installed
 * before.
 */
package com.melbevan.etis.runtime.services.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.ParallelExecutor;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.event.source.MonitorChangeEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenClosedEventSource;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.manager.DefaultServiceManager;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.ui.ScreenProvider;
import com.melbevan.otx.services.ui.command.CloseScreen;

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
 * A procedure opens a screen through the UI plug-in, the active screen provider shows it, and the
 * procedure waits until the screen is closed or the screen writes a value back.
 */
public class ApplicationScreenManagerTest {

    private Felix felix;

    private BundleContext context;

    /**
     * One plug-in object per test instance. startFramework starts it and stopFramework stops it,
     * with the same context.
     */
    private final UIPlugin plugin = new UIPlugin();

    /** The service manager of a platform other tests of the run started, given back afterwards. */
    private ServiceManager previousServiceManager;

    /** Screen provider that records what it is asked to show. */
    private static class RecordingScreenProvider implements ScreenProvider {
        /**
         * Copy-on-write lists, so the test thread can read them while calls may arrive from other
         * threads.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        final List<Argument> arguments = new CopyOnWriteArrayList<>();

        @Override
        public String getId() {
            return "recording";
        }

        @Override
        public void openScreen(Screen screen, Argument... args) {
            // Entries such as "open Introduction", which the tests compare as a whole list.
            calls.add("open " + screen.getName());
            // Every argument is kept in order, so a test can take the one the screen was handed.
            for (Argument arg : args) {
                arguments.add(arg);
            }
        }

        @Override
        public void closeScreen(Screen screen) {
            calls.add("close " + screen.getName());
        }

        /**
         * The remaining provider calls are not used by these tests and do nothing.
         */
        @Override
        public void highlightScreen(Screen screen) {
        }

        @Override
        public void updateVariable(String screenId, String category, Object value) {
        }

        @Override
        public void listWrapperAddAll(String screenName, String screenID, String variableType, String variableName, String jsonCollection) {
        }
    }

    @Before
    public void startFramework() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // A fixed folder under the temp directory, cleaned when the framework first initializes,
        // so each test starts with an empty bundle cache.
        config.put(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + "/otx-ui-test-felix");
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        felix = new Felix(config);
        felix.start();
        context = felix.getBundleContext();
        try {
            // Saved before it is replaced, or null when none was set, so stopFramework can put it
            // back.
            previousServiceManager = ServiceManagerFactory.getInstance().getServiceManager();
        } catch (ServiceManagerNotFoundException e) {
            previousServiceManager = null;
        }
        ServiceManager serviceManager = new DefaultServiceManager(context);
        ServiceManagerFactory.getInstance().setServiceManager(serviceManager);
        // Started only after this framework's service manager is installed.
        plugin.start(context);
    }

    @After
    public void stopFramework() throws Exception {
        // Shuts down in reverse order: the plug-in first, then the framework, waiting up to 5000
        // ms for it to stop, then the earlier service manager is restored.
        plugin.stop(context);
        felix.stop();
        felix.waitForStop(5000);
        ServiceManagerFactory.getInstance().setServiceManager(previousServiceManager);
    }

    @Test
    public void screenOpensInProviderAndProcedureWaitsUntilClosed() throws Exception {
        RecordingScreenProvider provider = new RecordingScreenProvider();
        // Without a registered provider, openScreen fails, as the last test shows.
        ServiceManagerFactory.getInstance().getServiceManager().registerConfigurableService(ScreenProvider.class, provider, 2);

        Screen screen = UIPlugin.getDefault().getScreenManagerService().openScreen("Introduction");
        // The provider is called before openScreen returns, so the open is already recorded.
        assertEquals("[open Introduction]", provider.calls.toString());
        ScreenReference reference = new ScreenReference();
        reference.setValue(screen);

        CountDownLatch latch = new CountDownLatch(1);
        ParallelExecutor executor = new ParallelExecutor(1);
        // The event source watches the screen through the ScreenReference and counts the latch
        // down when the screen closes.
        executor.execute(new ScreenClosedEventSource(latch, null, reference));
        // A 200 ms wait with no release shows the procedure is still blocked while the screen is
        // open.
        assertFalse("the procedure must wait while the screen is open", latch.await(200, TimeUnit.MILLISECONDS));

        // A separate invoker on the same bundle context still reaches the provider.
        new DefaultCommandInvoker(context).invoke(new CloseScreen(screen));

        assertTrue(latch.await(2, TimeUnit.SECONDS));
        assertEquals("[open Introduction, close Introduction]", provider.calls.toString());
        // Stops the executor's task so it does not outlive the test.
        executor.shutdownNow();
    }

    @Test
    public void valueWrittenByScreenReleasesWaitingProcedure() throws Exception {
        RecordingScreenProvider provider = new RecordingScreenProvider();
        ServiceManagerFactory.getInstance().getServiceManager().registerConfigurableService(ScreenProvider.class, provider, 2);
        StringVariable userAction = new StringVariable("NO");
        Screen screen = UIPlugin.getDefault().getScreenManagerService().openScreen("LicenseManagerReturn",
                new OutboundArgument<>("USER_ACTION", userAction));
        ScreenReference reference = new ScreenReference();
        reference.setValue(screen);

        CountDownLatch latch = new CountDownLatch(1);
        ParallelExecutor executor = new ParallelExecutor(1);
        // Both sources count down the same one-count latch, so whichever fires first releases the
        // waiting procedure.
        executor.execute(new MonitorChangeEventSource(latch, null, userAction));
        executor.execute(new ScreenClosedEventSource(latch, null, reference));
        assertFalse(latch.await(200, TimeUnit.MILLISECONDS));

        @SuppressWarnings("unchecked")
        Argument<String> handedToScreen = provider.arguments.get(0);
        // The screen writes through the argument it was given, as a UI would.
        handedToScreen.getValue().setValue("YES");

        assertTrue(latch.await(2, TimeUnit.SECONDS));
        // The argument held the test's own variable, not another object, so the write is visible
        // to the procedure.
        assertSame(userAction, handedToScreen.getValue());
        assertEquals("YES", userAction.getValue());
        // The screen is still open, so the release came from the value change and not from a
        // close.
        assertTrue(screen.isOpen());
        executor.shutdownNow();
    }

    @Test(expected = ScreenNotAvailableException.class)
    public void screenWithoutProviderIsNotAvailable() throws Exception {
        // No ScreenProvider is registered in this test, so opening the screen fails.
        UIPlugin.getDefault().getScreenManagerService().openScreen("Introduction");
    }
}
