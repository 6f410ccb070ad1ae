package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.iocontrol.TransmissionClutchLeakTest10r60IOControl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * 10R60 clutch circuit leak test through its own code: a clutch's pressure commanded by IO control
 * in the extended session after security access, then handed back to the PCM.
 */
public class TransmissionClutch10r60IOControlTest {

    private final Module pcm = new Module(0x7E0, "PCM");

    /** Calls of the PCM's controllers, in order. */
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Test
    public void theClutchIsCommandedThenReturnedToThePcm() throws Exception {
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2526938").buildComplexToolApplication(), false, null);
        DidController did = proxy(DidController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + Arrays.toString(a));
            return null;
        });
        ModuleController controller = proxy(ModuleController.class, (p, m, a) -> {
            calls.add(m.getName() + " " + (a[0] instanceof Integer ? Integer.toHexString((Integer) a[0]) : a[0]));
            return "createDidController".equals(m.getName()) ? did : null;
        });
        TransmissionClutchTest10r60Impl tool = new TransmissionClutchTest10r60Impl();
        tool.setComplexToolApplication(new TransmissionClutch10r60Test());
        tool.setCommsService(proxy(Comms.class, (p, m, a) -> controller));
        tool.getSingleRateNodeAdds().add(pcm.getNodeAddress());
        tool.setSelectedModules(new ArrayList<>(Collections.singletonList(pcm)));
        TransmissionClutchLeakTest10r60IOControl ioControl = tool.getTransmissionClutchLeakTestIOControl();
        Signal ssc = new Signal(0, 0x1E55, "SSC_AMP", 0, 15, "GGDS", pcm, null, "SSC", null);

        assertEquals(0, ioControl.enterCommandedModeRealComms(Collections.singletonList(ssc),
                new ProcessTransmissionClutch10r60Signals(null, null, tool, null), true));
        assertTrue(ioControl.sendExitCommand(ssc, false));
        assertEquals(Arrays.asList("createDidController 1e55", "enterDiagnosticSession EXTENDED",
                "requestSecurityAccess LEVEL_3", "shortTermAdjustment [[03,FC], []]", "returnControlToECU [[]]",
                "enterDiagnosticSession DEFAULT"), calls);
    }
}
