/*
 * Tests the high-pressure fuel tool three ways: applying routine parameter overrides with the
 * vehicle run stubbed out, and two UI tests that need a display. The UI tests start the platform
 * once through startTool, drive the embedded browser with script, and keep pumping the SWT event
 * loop while worker threads run the tool. The hpft.mmlOverride system property switches overrides
 * on and is cleared after every test. The UI tests end the tool through ExitCommand or page
 * buttons and then check that the worker threads finish and that the application stops once.
 */
package com.melbevan.fdt.application.highpressurefueltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.fdt.application.PlaybackBench;
import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationFactory;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.ExitCommand;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * High-pressure fuel test: the routine 0x406F parameters the user overrides on the parameter page
 * replace the module's values, and an override of 0 keeps the module's value; the Exit of the
 * instruction and results screens ends the tool.
 */
public class HighPressureFuelTestImplTest {

    /**
     * Static, so the platform, bundles and playback bench start only on the first startTool call
     * in the JVM. Later calls only take the baton and build a new view.
     */
    private static boolean started;

    /** The tool with its countdown run left out, so that only the parameter step runs. */
    private static class ParameterStepOnly extends HighPressureFuelTestImpl {
        /**
         * Left empty so that executeHPFTWithRoutineParamOverride applies its overrides and then
         * returns without a vehicle run.
         */
        @Override
        public void executeHPFT() {
            // no vehicle run
        }
    }

    @After
    public void clearOverrideSwitch() {
        // Without this, the override switch would stay on for later tests in the same JVM.
        System.clearProperty("hpft.mmlOverride");
    }

    @Test
    public void overriddenParameterReplacesTheModuleValueUnlessZero() {
        System.setProperty("hpft.mmlOverride", "true");
        final ParameterStepOnly hpft = new ParameterStepOnly();
        final Module pcm = new Module(hpft.getModuleAddress(), "PCM");
        pcm.setParameters(Arrays.asList(new Parameter("RIF_Upper_Pressure", "int", "200"),
                new Parameter("RIF_Pulses_per_Inj", "int", "5")));
        hpft.setSelectedModules(new ArrayList<>(Arrays.asList(pcm)));

        // Alternating name and value pairs: 300 replaces 200, while 0 leaves the module's 5
        // unchanged.
        hpft.executeHPFTWithRoutineParamOverride("RIF_Upper_Pressure,300,RIF_Pulses_per_Inj,0");
        final Map<String, String> routine = new SystemSelect(hpft).buildRoutineParams();

        // 300 is 0x12C, and 5 is written as two hex digits, "05".
        assertEquals("12C", routine.get("Requested Fuel Rail Pressure at Start of Each Cylinder Test"));
        assertEquals("05", routine.get("Requested Number of Injector Pulses Per Cylinder"));
    }

    /**
     * After a Retest the first run still waits on its results screen while the retest shows its
     * own: Exit reaches the tool through the command invoker, stops it once and ends both waits.
     * Needs a display (Xvfb).
     */
    @Test
    public void exitAfterARetestStopsTheToolAndEndsBothRuns() throws Exception {
        final Display display = startTool().getDisplay();
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        // An array so that the anonymous subclass can increment the count.
        final int[] stops = new int[1];
        final HighPressureFuelTestImpl hpft = new HighPressureFuelTestImpl();
        hpft.setComplexToolApplication(new HighPressureFuelTest() {
            @Override
            public void stopApplication() {
                stops[0]++;
                hpft.stopApp();
            }
        });
        final HPFTestData results = new HPFTestData();
        results.setInjectorData(new ArrayList<>());
        final List<Thread> runs = new ArrayList<>();
        // Both threads call passResultstoHMI on the same tool and results, standing in for a first
        // run and its retest. The 2 s pump after each start lets its results screen show before
        // the next thread begins.
        for (String name : new String[] { "first run", "retest" }) {
            Thread run = new Thread(() -> hpft.passResultstoHMI(results), name);
            run.start();
            runs.add(run);
            pump(display, 2000);
        }

        // A single Exit must end both waiting runs.
        invoker.invoke(new ExitCommand());

        pump(display, 2000);
        for (Thread run : runs) {
            assertFalse(run.getName(), run.isAlive());
        }
        // Exactly one stop, although two runs were waiting.
        assertEquals(1, stops[0]);
    }

    /**
     * The page's Exit on the run's second instruction screen ends the tool: the run returns
     * instead of showing its first instruction screen again. Needs a display (Xvfb).
     */
    @Test
    public void exitOnTheInstructionScreenEndsTheTool() throws Exception {
        // Serves the page that the view's browser loads; it is stopped in finally even if an
        // assertion fails.
        final FDTWebServer server = FDTWebServerFactory.getWebServer();
        server.start();
        final Shell shell = startTool();
        final HighPressureFuelTestImpl hpft = new HighPressureFuelTestImpl() {
            @Override
            public boolean cycleKeyState() {
                return true;
            }
        };
        hpft.setComplexToolApplication(new HighPressureFuelTest() {
            @Override
            public void stopApplication() {
                // no vehicle connection to close
            }
        });
        final Thread run = new Thread(hpft::startHighPressureFuelTest, "hpft");
        try {
            // Waits up to 15 s for the instruction hookup executor to be registered, pumping
            // events so that the view can load before the run starts.
            for (long end = System.currentTimeMillis() + 15000; HookupHmiManager.getInstance()
                    .getHookupHmiExecutor("HPFuelTestInstructions") == null && System.currentTimeMillis() < end;) {
                pump(shell.getDisplay(), 100);
            }
            run.start();
            // Continue leads to the second instruction screen, and Exit is clicked there.
            assertTrue(click(shell, "Continue"));
            assertTrue(click(shell, "Exit"));
            // Gives the run up to 10 s to return, pumping events meanwhile.
            for (long end = System.currentTimeMillis() + 10000; run.isAlive() && System.currentTimeMillis() < end;) {
                pump(shell.getDisplay(), 100);
            }
            final boolean ended = !run.isAlive();
            if (!ended) {
                // Clicks Cancel on whatever screen is showing before the assertion fails.
                click(shell, "Cancel");
            }
            assertTrue("the tool showed its instruction screen again", ended);
        } finally {
            server.stop();
        }
    }

    /** Clicks the instruction screen's button once it shows; false when none shows in 15 s. */
    private static boolean click(Shell shell, String button) throws InterruptedException {
        final Browser browser = browser(shell.getChildren());
        // The script returns false while the hookup element is absent or hidden, or has no button
        // whose text matches exactly; otherwise it clicks the first match.
        final String script = "var h = document.getElementById('hookup');"
                + "if (h == null || h.style.display == 'none') return false;"
                + "var b = Array.prototype.filter.call(h.getElementsByTagName('button'),"
                + " function (e) { return e.textContent == '" + button + "'; });"
                + "if (b.length == 0) return false; b[0].click(); return true;";
        // Retries every 100 ms for up to 15 s. After a successful click it pumps for 1 s so that
        // the page reacts before the next step.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
            if (Boolean.TRUE.equals(browser.evaluate(script))) {
                pump(shell.getDisplay(), 1000);
                return true;
            }
            pump(shell.getDisplay(), 100);
        }
        return false;
    }

    /**
     * Depth-first search through nested composites; returns the first Browser found, or null if
     * there is none.
     */
    private static Browser browser(Control[] controls) {
        for (Control control : controls) {
            if (control instanceof Browser) {
                return (Browser) control;
            }
            if (control instanceof Composite) {
                Browser found = browser(((Composite) control).getChildren());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The platform with its comms service and the tool's bundles, the tool holding the baton, and a
     * new view of the tool.
     */
    private Shell startTool() throws Exception {
        final Display display = CorePlatform.startDisplay();
        if (!started) {
            final BundleContext context = CorePlatform.start();
            // All three activators start with the same bundle context, in this order.
            for (BundleActivator activator : new BundleActivator[] { new UIPlugin(),
                new com.melbevan.fdt.hmi.services.Activator(), new Activator() }) {
                activator.start(context);
            }
            PlaybackBench.start();
            started = true;
        }
        // Taken on every call, so each test's tool holds the application baton.
        CommandHelper.getCommandInvoker().invoke(new AcquireApplicationBaton(
                new ApplicationBuilder("G1823201").buildComplexToolApplication(), false, null));
        HmiApplication application = HmiApplicationFactory.createApplication(new FdtApplicationLauncher()
                .findApplicationBootstrap("FDT_APPLICATION_HIGH_PRESSURE_FUEL_TEST_MAIN"));
        application.setHmiApplicationManager(new HmiApplicationManager(getClass().getClassLoader()));
        // Drops the previous test's view so that createView builds a new one.
        HPFuelTestApplicationView.removeSingleton();
        final Shell shell = new Shell(display);
        application.createView(shell);
        return shell;
    }

    /**
     * Runs the event loop for the given time and sleeps 10 ms whenever no event is waiting. It
     * must run on the display's thread.
     */
    private static void pump(Display display, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
