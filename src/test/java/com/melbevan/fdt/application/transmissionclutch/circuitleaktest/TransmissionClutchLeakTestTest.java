package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.transmissionclutch.ClutchRecordings;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol.TransmissionClutchLeakTestIOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.otx.services.appstatus.DefaultApplicationStatusService;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * 10R80 clutch circuit leak test through its own code: the clutch pressure commanded by IO control
 * after the extended session and security access; the line pressure averaged from each clutch's
 * recording (probe readings before and while the clutch is commanded) and judged against the
 * thresholds drawn from the pre-ramp pressure.
 */
public class TransmissionClutchLeakTestTest {

    private static final int PCM = 0x7E0;

    /** Calls of the PCM's controllers, in order. */
    private final List<String> calls = new ArrayList<>();

    private boolean refuseSecurity;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The tool as its application runs it, once the toolbox has given it the application baton. */
    private static TransmissionClutchLeakTestImpl tool() throws Exception {
        return tool(new TransmissionClutchLeakTestImpl());
    }

    private static TransmissionClutchLeakTestImpl tool(TransmissionClutchLeakTestImpl tool) throws Exception {
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null);
        tool.setComplexToolApplication(new TransmissionClutchLeakTest());
        return tool;
    }

    private TransmissionClutchLeakTestImpl connected() throws Exception {
        DidController did = proxy(DidController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + Arrays.toString(a));
            return null;
        });
        ModuleController pcm = proxy(ModuleController.class, (p, m, a) -> {
            if ("createDidController".equals(m.getName())) {
                calls.add("did " + Integer.toHexString((Integer) a[0]));
                return did;
            }
            calls.add(m.getName() + " " + a[0]);
            if ("requestSecurityAccess".equals(m.getName()) && refuseSecurity) {
                throw new FdtCommsException("security access refused");
            }
            return null;
        });
        TransmissionClutchLeakTestImpl tool = tool();
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> pcm));
        tool.getSingleRateNodeAdds().add(PCM);
        return tool;
    }

    private int commandShiftSolenoidA(TransmissionClutchLeakTestImpl tool) {
        Signal ssa = new Signal(0, 0x1E53, "SSA_AMP", 0, 15, "GGDS", new Module(PCM, "PCM"), null, "SSA", null);
        return new TransmissionClutchLeakTestIOControl(tool, tool.getHelper()).enterCommandedModeRealComms(
                Collections.singletonList(ssa), new ProcessTransmissionClutch10r60Signals(null, null, tool, tool.getHelper()),
                true);
    }

    @Test
    public void theClutchIsCommandedInTheExtendedSessionOnceUnlocked() throws Exception {
        assertEquals(0, commandShiftSolenoidA(connected()));
        assertEquals(Arrays.asList("enterDiagnosticSession EXTENDED", "requestSecurityAccess LEVEL_3", "did 1e53",
                "shortTermAdjustment [[03,FC], []]"), calls);

        calls.clear();
        refuseSecurity = true;
        assertEquals(51, commandShiftSolenoidA(connected()));
        assertEquals(2, calls.size());
    }

    @Test
    public void aClutchPassesOnlyWhenItsAppliedPressureExceedsItsThreshold() throws Exception {
        TransmissionClutchLeakTestImpl tool = tool();
        Map<String, Double> averages = tool.getRecordingLoader().getAveragePressureMap();
        for (String solenoid : new String[] {"SSA", "SSB", "SSC"}) {
            averages.put("preRamp" + solenoid + "_AMPValue", 500.0);
        }
        // thresholds 0.70, 0.76 and 0.67 of the SSA pre-ramp average: 350, 380, 335
        averages.put("appliedSSA_AMPValue", 351.0);
        averages.put("appliedSSB_AMPValue", 380.0);
        averages.put("appliedSSC_AMPValue", 300.0);
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        assertEquals(Arrays.asList(1.0, 0.0, 0.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }

    @Test(timeout = 60_000)
    public void aClutchThatHoldsPressurePassesAndOneThatLeaksFails() throws Exception {
        TransmissionClutchLeakTestImpl tool = tool(new TransmissionClutchLeakTestImpl() {
            @Override
            public SignalProvider getSignalProvider() {
                return ClutchRecordings.SIGNALS;
            }

            @Override
            public Converter<?> getConverter(String signalId) {
                return ClutchRecordings.PVT.getSignalId().equals(signalId) ? ClutchRecordings.PSI
                        : ClutchRecordings.COMMANDED_STATE;
            }
        });
        // A and C hold their pressure once commanded, B leaks
        tool.getRecordingLoader().loadRecordingSignals(Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP"), "line_pressure_A_C",
                ClutchRecordings.recorded(new String[] {"A", "B", "C"}, new double[][] {{100, 95}, {100, 50}, {100, 95}}));
        Method calculation = TransmissionClutchLeakTestImpl.class.getDeclaredMethod("handleCalculation", String.class);
        calculation.setAccessible(true);
        calculation.invoke(tool, "line_pressure_A_C");
        Map<String, Double> result = tool.getOutputCalculationValue();
        assertEquals(Arrays.asList(1.0, 0.0, 1.0), Arrays.asList(result.get("SSA"), result.get("SSB"), result.get("SSC")));
    }

    /** The texts of the popup shown on the host, which the user then closes. */
    private static void closePopup(Display display, Shell host, List<String> shown) {
        for (Control control : host.getChildren()) {
            if (control instanceof BasePopup) {
                collectTexts((Composite) control, shown);
                control.dispose();
                return;
            }
        }
        display.timerExec(100, () -> closePopup(display, host, shown));
    }

    private static void collectTexts(Composite composite, List<String> texts) {
        for (Control control : composite.getChildren()) {
            if (control instanceof Label) {
                texts.add(((Label) control).getText());
            } else if (control instanceof Composite) {
                collectTexts((Composite) control, texts);
            }
        }
    }

    /** Needs a display (Xvfb). */
    @Test(timeout = 60_000)
    public void aVehicleLineThePcmDoesNotListStopsTheToolBeforeItsInstructions() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        List<String> screens = new ArrayList<>();
        TransmissionClutchLeakTestImpl tool = tool();
        tool.setComplexToolApplication(new TransmissionClutchLeakTest() {
            @Override
            public Screen openScreen(String name, Argument... arguments) {
                screens.add(name);
                Screen screen = new Screen(name);
                screen.setOpen(false);
                return screen;
            }
        });
        // the vehicle's PCM lists the vehicle lines the test is released for
        Module pcm = new Module(PCM, "PCM");
        pcm.setParameters(Arrays.asList(new Parameter("TRANS_CLUTCH_TST_VEH", null, "VLFG;VLTW;VLFD"),
                new Parameter("TRANS_CLUTCH_TST_MENU_VISIBILITY", null, "FALSE")));
        Vehicle vehicle = new Vehicle(new Vin("1FMXU2LA0PKA00001"));
        vehicle.setFeatures(new VehicleFeatures("2023", new Date(), Collections.singletonMap(
                VehicleFeatures.FeatureKey.VEHICLE_LINE, "VLZG"), Collections.emptySet()));
        VehicleData vehicleData = new VehicleData(vehicle);
        vehicleData.getModules().add(pcm);
        // the application status service, on the invoker the author log took when first used
        Field authorLogInvoker = AuthorLogUtil.class.getDeclaredField("cmdInvoker");
        authorLogInvoker.setAccessible(true);
        ((CommandInvoker) authorLogInvoker.get(null)).registerReceiver(ApplicationStatusService.class,
                new DefaultApplicationStatusService());
        CommandUtil.registerReceiver(VehicleService.class, proxy(VehicleService.class,
                (p, m, a) -> m.getReturnType() == VehicleData.class ? vehicleData : null));
        List<String> popup = new ArrayList<>();
        display.timerExec(100, () -> closePopup(display, host, popup));

        tool.startApp();
        // the supported vehicles are listed to the user, and the tool stops without its instructions
        String shown = String.join("\n", popup);
        assertTrue(shown, shown.contains("transmission.clutch.prerequisite") && shown.contains("2021-2022 F-150"));
        assertEquals(Collections.emptyList(),
                screens.stream().filter(name -> name.contains("Instruction")).collect(Collectors.toList()));
    }
}
