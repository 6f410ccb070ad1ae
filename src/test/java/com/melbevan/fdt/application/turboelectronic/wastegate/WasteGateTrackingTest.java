/*
 * Starts a simulated backend and the OSGi platform once for the class, registers Comms, gives the
 * wastegate tracking application the baton and builds its HMI view in a visible shell. Each
 * tracking test writes a vehicle data file, connects the first VCI, and selects and identifies the
 * vehicle. It then runs the test on its own thread, with the hookup screen auto-continued, while
 * this thread dispatches display events until the result table shows rows. The key-state test
 * instead calls checkKOEO directly, with a key-state manager and an application stub that count
 * popups and stops.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationLauncher;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.impl.DefaultComms;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.impl.helper.ResourceHelper;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationFactory;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateApplicationView;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.session.command.IsFullNetworkTestRequired;
import com.melbevan.otx.services.vehicle.command.PerformVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import simulation.server.BackendServer;

/**
 * The wastegate tracking test through its own code, as the host starts it, against the simulated
 * vehicle: the PCM's pedal and wastegate position DIDs change over time as
 * stubs/vehicle-data/example-vehicle.json gives them (pedal pressed at 10 s, released at 16.5 s,
 * the wastegate at 33 % park opening with it and closing 0.5 s after release), read directly and by rapid-rate
 * streaming, with its live display opened through the HMI's screen routing. Needs a display (Xvfb).
 */
public class WasteGateTrackingTest {

    /**
     * Used both to select the vehicle and in the vehicle ID process in run.
     */
    private static final String VIN = "1FMXU2LA0PKA00001";

    private static BackendServer backend;

    private static Display display;

    private static Shell shell;

    /**
     * The backend's location is set as a system property before the platform and activators start.
     * CommandInvoker and NodeInfoService are looked up only after every activator has been
     * started.
     */
    @BeforeClass
    public static void startPlatform() throws Exception {
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        display = CorePlatform.startDisplay();
        BundleContext context = CorePlatform.start();
        // Starts each listed activator in turn against the single bundle context.
        for (org.osgi.framework.BundleActivator activator : new org.osgi.framework.BundleActivator[] {
            new com.melbevan.otx.services.deviceconnection.dflt.Activator(),
            new com.melbevan.otx.services.vehicle.dflt.Activator(), new com.melbevan.dsp.domain.application.services.Activator(),
            new com.melbevan.etis.runtime.services.ui.UIPlugin(), new com.melbevan.fdt.hmi.services.Activator(),
            new com.melbevan.fdt.application.turboelectronic.wastegate.Activator() }) {
            activator.start(context);
        }
        Thread.sleep(500);
        ServiceHelper.setBundleContext(context);
        CommandInvoker invoker = context.getService(context.getServiceReference(CommandInvoker.class));
        CommandHelper.initialize(invoker);
        // Comms is registered by hand, built from the invoker and the NodeInfoService, so the
        // tool's comms calls go through the default implementation.
        context.registerService(Comms.class, new DefaultComms(new DefaultCommsHelper(new ResourceHelper(invoker),
                context.getService(context.getServiceReference(NodeInfoService.class)), invoker)), new Hashtable<String, Object>());
        // Gives the wastegate procedure's application the baton before its view is created.
        invoker.invoke(new AcquireApplicationBaton(new ApplicationBuilder("G2534232").buildComplexToolApplication(), false, null));
        shell = new Shell(display);
        // the host frame's popup manager, which busy screens open through, and its window's layout
        BasePopup.setPopupManager(new PopupManager(shell, shell, null));
        shell.setLayout(new FillLayout());
        shell.setSize(1280, 800);
        shell.open();
        // Creates the wastegate tracking view inside the shell; run later searches this shell's
        // widget tree for result rows.
        HmiApplicationFactory.createApplication(new FdtApplicationLauncher()
                .findApplicationBootstrap("FDT_APPLICATION_TURBOELECTRONIC_WASTEGATE_TRACKING_TEST")).createView(shell);
    }

    /**
     * Only the backend is stopped here; the display, the shell and the platform are left as they
     * are.
     */
    @AfterClass
    public static void stop() {
        backend.stop();
    }

    /**
     * Four rows are expected, the first being the park check at 33.00 %, and each row must end in
     * ewg.pass. The row list is the failure message, so a mismatch shows what was displayed.
     */
    @Test
    public void aWastegateThatTracksThePedalPassesEveryCheck() throws Exception {
        List<String> rows = run(vehicle(null));
        assertEquals(rows.toString(), 4, rows.size());
        assertEquals("ewg.park.check.a:33.00% ewg.pass", rows.get(0));
        for (String row : rows) {
            assertTrue(row, row.endsWith(" ewg.pass"));
        }
    }

    /** A park position above EWG_MAX (35 %) fails the park check; the later phases do not run. */
    @Test
    public void aParkPositionAboveTheLimitFailsTheParkCheck() throws Exception {
        // Exactly these two rows: the failed park check and the failed overall result, so no later
        // check row may appear.
        assertEquals(Arrays.asList("ewg.park.check.a:40.00% ewg.fail", "ewg.test.result ewg.fail"), run(vehicle("0FA0")));
    }

    /** A wastegate left at 50 % after release fails the release check, and with it the test. */
    @Test
    public void aWastegateNotBackAtParkFailsTheReleaseCheckAndTheTest() throws Exception {
        // Starts from the unchanged example vehicle and overrides the 065E entry keyed 18500 in
        // module 7E0. Only the overall result row is asserted, not the individual check rows.
        File vehicle = vehicle(null);
        ObjectMapper json = new ObjectMapper();
        ObjectNode root = (ObjectNode) json.readTree(vehicle);
        ((ObjectNode) root.path("modules").path("7E0").path("dids").path("065E")).put("18500", "1388");
        json.writeValue(vehicle, root);
        List<String> rows = run(vehicle);
        assertTrue(rows.toString(), rows.contains("ewg.test.result ewg.fail"));
        assertFalse(rows.toString(), rows.contains("ewg.test.result ewg.pass"));
    }

    /**
     * The engine still running: Continue on the key-state popup asks again; Exit there ends the
     * check, which asks no more and stops the tool once.
     */
    @Test
    public void exitOnTheKeyStatePopupAfterContinueEndsTheCheck() {
        // Index 0 counts key-state popups, and index 1 counts stopApplication calls.
        final int[] popupsAndStops = new int[2];
        TurboElectronicWasteGateTrackingImpl test = new TurboElectronicWasteGateTrackingImpl() {
            // Always reports the engine running. showKeyStatePopup returns true only on its first
            // call, standing for Continue, and false afterwards, standing for Exit.
            private final KeyStateManager engineRunning = new KeyStateManager(this) {
                @Override
                public String getCurrentIgnitionState() {
                    return "ENGINE_RUNNING";
                }

                @Override
                public boolean showKeyStatePopup(String keyPosition) {
                    return ++popupsAndStops[0] == 1;
                }
            };

            @Override
            public KeyStateManager getKsmService() {
                return engineRunning;
            }
        };
        test.setComplexToolApplication(new TurboElectronicWasteGateTrackingTest() {
            @Override
            public void stopApplication() {
                popupsAndStops[1]++;
            }
        });
        // Expected [2, 1]: Continue leads to a second popup, and Exit there ends the check with
        // one stop and no third popup.
        test.checkKOEO();
        assertEquals("[2, 1]", Arrays.toString(popupsAndStops));
    }

    /** The example vehicle (engine off, key on), with the wastegate's park position when given. */
    private static File vehicle(String parkPosition) throws Exception {
        // Writes a new temporary copy on each call, so the stub file itself is never changed. When
        // a park position is given, it replaces the entry keyed 0 of DID 065E in module 7E0.
        ObjectMapper json = new ObjectMapper();
        ObjectNode root = (ObjectNode) json.readTree(new File("stubs/vehicle-data/example-vehicle.json"));
        ObjectNode dids = (ObjectNode) root.path("modules").path("7E0").path("dids");
        if (parkPosition != null) {
            ((ObjectNode) dids.path("065E")).put("0", parkPosition);
        }
        File file = File.createTempFile("wastegate-vehicle", ".json");
        json.writeValue(file, root);
        return file;
    }

    /** Runs the test on the vehicle, as the user continuing its instruction screen; the result rows shown. */
    private static List<String> run(File vehicle) throws Exception {
        // Points the simulated vehicle at this run's file before the VCI is connected and the
        // vehicle is selected and identified.
        System.setProperty("fdt.vehicle.data", vehicle.getPath());
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new PerformVehicleIDProcess(VIN, invoker.invoke(new IsFullNetworkTestRequired(VIN))));
        // Closes any live display left by an earlier run on the shared singleton view, so its rows
        // are not read as this run's.
        TurboElectronicWasteGateApplicationView.getSingleton().closeLiveDisplayScreen();
        TurboElectronicWasteGateTrackingImpl test = new TurboElectronicWasteGateTrackingImpl();
        // Only GeneralHookupScreen is intercepted, answered with CONTINUE on each USER_ACTION
        // argument and an already closed screen. Every other screen, such as the live display,
        // opens through the real routing.
        test.setComplexToolApplication(new TurboElectronicWasteGateTrackingTest() {
            @Override
            @SuppressWarnings("unchecked")
            public Screen openScreen(String name, Argument... arguments) throws ScreenNotAvailableException {
                if (!name.startsWith("GeneralHookupScreen")) {
                    return super.openScreen(name, arguments);
                }
                for (Argument<?> argument : arguments) {
                    if ("USER_ACTION".equals(argument.getCategory())) {
                        ((GuardedValue<String>) argument.getValue()).setValue("CONTINUE");
                    }
                }
                Screen screen = new Screen(name);
                screen.setOpen(false);
                return screen;
            }
        });
        test.initialize();
        // startApp runs on its own thread because this thread has to keep dispatching display
        // events for the view to update.
        Thread run = new Thread(test::startApp, "wastegate");
        run.start();
        List<String> rows = new ArrayList<>();
        // Polls the shell for up to 60 s, sleeping 10 ms whenever no event was waiting, and stops
        // at the first non-empty set of visible table rows. On timeout the list stays empty.
        for (long end = System.currentTimeMillis() + 60_000; rows.isEmpty() && System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
            rows = rows(shell);
        }
        // Sets the stop flag and stops the app whether or not rows appeared, before returning the
        // rows.
        test.setAppStop(true);
        test.stopApp();
        return rows;
    }

    /**
     * Walks the widget tree depth first, reading the first two columns of each row of every
     * visible Table as one space-joined string, for example "ewg.park.check.a:33.00% ewg.pass".
     * Other composites are searched recursively.
     */
    private static List<String> rows(Control control) {
        List<String> rows = new ArrayList<>();
        if (control instanceof Table && control.isVisible()) {
            for (TableItem item : ((Table) control).getItems()) {
                rows.add(item.getText(0) + " " + item.getText(1));
            }
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                rows.addAll(rows(child));
            }
        }
        return rows;
    }
}
