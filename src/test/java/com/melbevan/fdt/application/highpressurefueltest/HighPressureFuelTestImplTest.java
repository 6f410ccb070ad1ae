package com.melbevan.fdt.application.highpressurefueltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationFactory;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.ExitCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * High-pressure fuel test: the routine 0x406F parameters the user overrides on the parameter page
 * replace the module's values, and an override of 0 keeps the module's value; the results
 * screen's Exit ends the tool.
 */
public class HighPressureFuelTestImplTest {

    /** The tool with its countdown run left out, so that only the parameter step runs. */
    private static class ParameterStepOnly extends HighPressureFuelTestImpl {
        @Override
        public void executeHPFT() {
            // no vehicle run
        }
    }

    @After
    public void clearOverrideSwitch() {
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

        hpft.executeHPFTWithRoutineParamOverride("RIF_Upper_Pressure,300,RIF_Pulses_per_Inj,0");
        final Map<String, String> routine = new SystemSelect(hpft).buildRoutineParams();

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
        final Display display = CorePlatform.startDisplay();
        final BundleContext context = CorePlatform.start();
        for (BundleActivator activator : new BundleActivator[] { new UIPlugin(),
            new com.melbevan.fdt.hmi.services.Activator(), new Activator() }) {
            activator.start(context);
        }
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new AcquireApplicationBaton(new ApplicationBuilder("G1823201").buildComplexToolApplication(), false, null));
        HmiApplication application = HmiApplicationFactory.createApplication(new FdtApplicationLauncher()
                .findApplicationBootstrap("FDT_APPLICATION_HIGH_PRESSURE_FUEL_TEST_MAIN"));
        application.setHmiApplicationManager(new HmiApplicationManager(getClass().getClassLoader()));
        application.createView(new Shell(display));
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
        for (String name : new String[] { "first run", "retest" }) {
            Thread run = new Thread(() -> hpft.passResultstoHMI(results), name);
            run.start();
            runs.add(run);
            pump(display, 2000);
        }

        invoker.invoke(new ExitCommand());

        pump(display, 2000);
        for (Thread run : runs) {
            assertFalse(run.getName(), run.isAlive());
        }
        assertEquals(1, stops[0]);
    }

    private static void pump(Display display, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
