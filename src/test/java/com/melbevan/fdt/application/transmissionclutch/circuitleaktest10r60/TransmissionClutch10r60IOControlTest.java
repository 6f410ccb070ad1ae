/*
 * Exercises the 10R60 clutch leak test's IO control, its line-pressure calculation, the choice of
 * clutch variant and its hookup screen. Each test first starts the simulated session and gives the
 * application built from a procedure id the baton. The IO-control tests replace Comms,
 * ModuleController and DidController with dynamic proxies that either record each call into calls
 * as a string or just return null, so the order of diagnostic requests can be compared. The
 * calculation test feeds recorded signals through overridden provider and converter methods and
 * captures the per-clutch outputs. The hookup test repeats the 10R80 display scenario with the
 * 10R60 classes.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.transmissionclutch.ClutchRecordings;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.iocontrol.TransmissionClutchLeakTest10r60IOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.template.HookupPopupScreen;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * 10R60 clutch circuit leak test through its own code: a clutch's pressure commanded by IO control
 * in the extended session after security access, then handed back to the PCM; the line pressure
 * averaged from each clutch's recording and judged against its own pre-ramp pressure.
 */
public class TransmissionClutch10r60IOControlTest {

    /**
     * The only selected module; its node address 0x7E0 is also added to the single-rate node
     * addresses in each IO-control test.
     */
    private final Module pcm = new Module(0x7E0, "PCM");

    /** Calls of the PCM's controllers, in order. */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a JDK dynamic proxy that implements just the given interface and routes every method
     * call to the handler; the handler's return value becomes the call's result, so returning null
     * suits void methods.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /**
     * Uses the 10R60 procedure id, which theToolHoldingTheBatonChoosesTheClutchVariant shows
     * selects the 10R60 variant.
     */
    private static CommandInvoker connect() throws Exception {
        return connect("G2526938");
    }

    /** The platform as the toolbox leaves it once it has given the tool's application the baton. */
    private static CommandInvoker connect(String procUid) throws Exception {
        // Each call starts a new simulated session with its own ApplicationService; the variant
        // test relies on the latest call deciding which application holds the baton.
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder(procUid).buildComplexToolApplication(), false, null);
        return invoker;
    }

    @Test
    public void theClutchIsCommandedThenReturnedToThePcm() throws Exception {
        connect();
        // Records each DID call as its name followed by Arrays.toString of its arguments, which
        // yields entries such as the expected "shortTermAdjustment [[03,FC], []]".
        DidController did = proxy(DidController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + Arrays.toString(a));
            return null;
        });
        // Records the method name and its first argument, printed in lower-case hex when that
        // argument is an Integer, so 0x1E55 gives "createDidController 1e55". createDidController
        // returns the recording DID proxy, and every other method returns null.
        ModuleController controller = proxy(ModuleController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + (a[0] instanceof Integer ? Integer.toHexString((Integer) a[0]) : a[0]));
            return "createDidController".equals(m.getName()) ? did : null;
        });
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl();
        tool.setComplexToolApplication(new TransmissionClutch10r60Test());
        // Every Comms method returns the same module controller, whichever module is asked for.
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> controller));
        tool.getSingleRateNodeAdds().add(pcm.getNodeAddress());
        tool.setSelectedModules(new ArrayList<>(Collections.singletonList(pcm)));
        TransmissionClutchLeakTest10r60IOControl ioControl = tool.getTransmissionClutchLeakTestIOControl();
        // A clutch signal on DID 0x1E55, the DID the controller is expected to be created for.
        Signal ssc = new Signal(0, 0x1E55, "SSC_AMP", 0, 15, "GGDS", pcm, null, "SSC", null);

        // The passing command returns 0, while the failure tests below get 100.
        assertEquals(0, ioControl.enterCommandedModeRealComms(Collections.singletonList(ssc),
                new ProcessTransmissionClutch10r60Signals(null, null, tool, null), true));
        assertTrue(ioControl.sendExitCommand(ssc, false));
        // The whole sequence must match in order: DID controller, extended session, level 3
        // security access, the short-term adjustment, return of control to the ECU, then the
        // default session. Any reordered, missing or extra request fails the test.
        assertEquals(Arrays.asList("createDidController 1e55", "enterDiagnosticSession EXTENDED",
                "requestSecurityAccess LEVEL_3", "shortTermAdjustment [[03,FC], []]", "returnControlToECU [[]]",
                "enterDiagnosticSession DEFAULT"), calls);
    }

    /** A PCM that does not take tester present leaves the clutch uncommanded, and the command is reported failed. */
    @Test
    public void aClutchIsReportedFailedWhenTesterPresentCannotStart() throws Exception {
        connect();
        DidController did = proxy(DidController.class, (p, m, a) -> null);
        ModuleController controller = proxy(ModuleController.class,
                (p, m, a) -> "createDidController".equals(m.getName()) ? did : null);
        // Only startTesterPresent is overridden, so tester present is the one failing step; the
        // proxies accept every other request.
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl() {
            @Override
            public void startTesterPresent() throws FdtCommsException {
                throw new FdtCommsException("tester present refused");
            }
        };
        tool.setComplexToolApplication(new TransmissionClutch10r60Test());
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> controller));
        tool.getSingleRateNodeAdds().add(pcm.getNodeAddress());
        tool.setSelectedModules(new ArrayList<>(Collections.singletonList(pcm)));
        TransmissionClutchLeakTest10r60IOControl ioControl = tool.getTransmissionClutchLeakTestIOControl();
        Signal ssc = new Signal(0, 0x1E55, "SSC_AMP", 0, 15, "GGDS", pcm, null, "SSC", null);

        // The returned 100 is also stored as the DID value of the first IO-control result, paired
        // with FAIL.
        assertEquals(100, ioControl.enterCommandedModeRealComms(Collections.singletonList(ssc),
                new ProcessTransmissionClutch10r60Signals(null, null, tool, null), true));
        assertEquals("100 FAIL", ioControl.getIOControlVHResultType().get(0).getDidValue() + " "
                + ioControl.getIOControlVHResultType().get(0).getResult());
    }

    /** A run that commands no clutch, as no sample has come yet, returns no code of the failed run before it. */
    @Test
    public void aRunThatCommandsNoClutchReturnsNoEarlierFailure() throws Exception {
        connect();
        DidController did = proxy(DidController.class, (p, m, a) -> null);
        ModuleController controller = proxy(ModuleController.class,
                (p, m, a) -> "createDidController".equals(m.getName()) ? did : null);
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl() {
            @Override
            public void startTesterPresent() throws FdtCommsException {
                throw new FdtCommsException("tester present refused");
            }
        };
        tool.setComplexToolApplication(new TransmissionClutch10r60Test());
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> controller));
        tool.getSingleRateNodeAdds().add(pcm.getNodeAddress());
        tool.setSelectedModules(new ArrayList<>(Collections.singletonList(pcm)));
        TransmissionClutchLeakTest10r60IOControl ioControl = tool.getTransmissionClutchLeakTestIOControl();
        List<Signal> ssc = Collections.singletonList(new Signal(0, 0x1E55, "SSC_AMP", 0, 15, "GGDS", pcm, null, "SSC", null));
        ProcessTransmissionClutch10r60Signals samples = new ProcessTransmissionClutch10r60Signals(null, null, tool, null);

        // Both calls share one samples object and the same failing tool. The first call, with
        // true, fails with 100; the second, with false, must return 0, so the earlier failure code
        // is not carried into it.
        assertEquals(100, ioControl.enterCommandedModeRealComms(ssc, samples, true));
        assertEquals(0, ioControl.enterCommandedModeRealComms(ssc, samples, false));
    }

    /**
     * Bounded to 60 s, so a calculation that never finishes fails instead of hanging the build.
     */
    @Test(timeout = 60_000)
    public void aClutchThatLeaksBelowItsThresholdFails() throws Exception {
        connect();
        Map<String, Double> result = new HashMap<>();
        // Serves recorded data instead of live signals. Every signal comes from
        // ClutchRecordings.SIGNALS, the PVT signal is converted as PSI and every other signal as a
        // commanded state, and the calculated per-clutch results are copied into result.
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl() {
            @Override
            public SignalProvider getSignalProvider() {
                return ClutchRecordings.SIGNALS;
            }

            @Override
            public Converter<?> getConverter(String signalId) {
                return ClutchRecordings.PVT.getSignalId().equals(signalId) ? ClutchRecordings.PSI
                        : ClutchRecordings.COMMANDED_STATE;
            }

            @Override
            public void setOutputCalculationValue(Map<String, Double> outputCalculationValue) {
                result.putAll(outputCalculationValue);
            }
        };
        tool.setComplexToolApplication(new TransmissionClutch10r60Test());
        // thresholds 75, 85 and 80 % of each clutch's own pre-ramp: E loses 20 % once commanded
        tool.getRecordingLoader().loadRecordingSignals(Arrays.asList("SSD_AMP", "SSE_AMP", "SSF_AMP"), "line_pressure_D_F",
                ClutchRecordings.recorded(new String[] {"D", "E", "F"}, new double[][] {{100, 95}, {120, 96}, {80, 70}}));
        // handleCalculation is not public, so it is reached by reflection; an exception thrown
        // inside it surfaces as InvocationTargetException.
        Method calculation = TransmissionClutchTest10r60Impl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_D_F");
        // 1.0 marks a pass and 0.0 a fail. D keeps 95 of 100 (95 %, above its 75 % threshold), E
        // keeps 96 of 120 (80 %, below its 85 %) and F keeps 70 of 80 (87.5 %, above its 80 %).
        assertEquals(Arrays.asList(1.0, 0.0, 1.0), Arrays.asList(result.get("SSD"), result.get("SSE"), result.get("SSF")));
    }

    @Test
    public void theToolHoldingTheBatonChoosesTheClutchVariant() throws Exception {
        // The strategy follows whichever procedure id most recently took the baton: G2471112 gives
        // 10R80, and G2526938 gives 10R60 with the 10R60 tool type.
        connect("G2471112");
        assertEquals("10R80", DetermineTransmissionClutchExecStrategy.getStrategy().getVariant());
        connect("G2526938");
        assertEquals("10R60", DetermineTransmissionClutchExecStrategy.getStrategy().getVariant());
        assertEquals(ToolType.TRANSMISSION_CLUTCH_10R60, DetermineTransmissionClutchExecStrategy.getStrategy().getToolType());
    }

    /**
     * The user continues from a hookup screen with the VCM M plugged in as the VCI but its
     * measurement module not answering, and closes the error shown: the tool does not go on.
     * Needs a display (Xvfb).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void continuingWithoutAMeasurementConnectionStopsTheTool() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        // Same setup as the 10R80 hookup test, except that the baton goes to the 10R60 procedure
        // id before the VCMM device is connected.
        CommandInvoker invoker = connect();
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).stream()
                .filter(device -> device.getName().contains("VCMM")).findFirst().get(), false));
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl();
        // Answers each USER_ACTION argument with CONTINUE and returns a screen already marked
        // closed, so the hookup flow proceeds without a real screen.
        tool.setComplexToolApplication(new TransmissionClutch10r60Test() {
            @Override
            public Screen openScreen(String name, Argument... arguments) {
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
        // the measurement module does not answer
        System.clearProperty("fdt.vehicle.data");

        // Starts true, so a thread that throws before assigning a result also fails the assertion.
        boolean[] continued = {true};
        Thread user = new Thread(() -> continued[0] = new HookupPopupScreen(tool).showGeneralHookupScreen("G2513431"));
        user.start();
        // the user closes each error shown
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Control control : host.getChildren()) {
                    if (control instanceof SimplePopup) {
                        control.dispose();
                    }
                }
                if (user.isAlive()) {
                    display.timerExec(100, this);
                }
            }
        });
        // Dispatches display events, which the popup-closing timer needs in order to fire, until
        // the user thread finishes.
        CorePlatform.runUntil(display, () -> !user.isAlive());
        assertFalse(continued[0]);
    }
}
