package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.iocontrol.TransmissionClutchLeakTestIOControl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 10R80 clutch circuit leak test through its own code: the clutch pressure commanded by IO control
 * after the extended session and security access, and the pass/fail rule of the line pressure
 * leakage against the thresholds drawn from the pre-ramp pressure.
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
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null);
        TransmissionClutchLeakTestImpl tool = new TransmissionClutchLeakTestImpl();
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
}
