/*
 * Builds an EvapImpl whose comms proxy hands out a physical PCM controller over a simulated
 * vehicle and a local MDX. It then drives EvapIOControl's short-term adjustment and return-control
 * on the outlet valve DID. The mask and value checked are static fields of EvapIOControl, so they
 * are read after each call and keep their contents between calls in the same JVM. A second test
 * asks for control of a DID the simulated PCM does not accept.
 */
package com.melbevan.fdt.application.evap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.controller.impl.PhysicalModuleController;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * EVAP toolbox: the canister outlet valve is opened and closed by I/O control of DID 0x0389 on the
 * simulated PCM (src/test/resources/vehicle/complex-tools-vehicle.json), bit 5 of the output word
 * only, as the toolbox does before it reads the atmospheric reference; a PCM that refuses the
 * control is reported as not controlled.
 */
public class EvapIOControlTest {

    /**
     * Each test gets a fresh tool and controller; the vehicle-data property it sets is
     * process-wide and stays set.
     */
    private static EvapImpl toolOnThePcm() throws Exception {
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/complex-tools-vehicle.json");
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        MdxResolver mdx = DefaultNodeInfoService.xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/test/resources/mdx/pcm.mdx")));
        // The resolver returns the one PCM MDX whatever node is asked for.
        ModuleController pcm = new PhysicalModuleController(null, null,
                new DefaultNodeInfoService(invoker, node -> mdx), EvapSignalsConstants.PCM_NODE_ADDRESS);
        Module module = new Module(EvapSignalsConstants.PCM_NODE_ADDRESS, "PCM");
        // the PCM's valve signals, as the toolbox loads them when it starts
        List<Signal> signals = Arrays.asList(
                new Signal(0, 0x0388, EvapSignalsConstants.ERV, 0, 7, "GGDS", module, null, "", null),
                new Signal(0, 0x038E, EvapSignalsConstants.CVV, 0, 7, "GGDS", module, null, "", null));
        EvapImpl evap = new EvapImpl() {
            @Override
            public List<Signal> getSignalList() {
                return signals;
            }
        };
        // Only createModuleController is answered; every other Comms call returns null.
        evap.setCommsService((Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(), new Class<?>[] {Comms.class},
                (p, m, a) -> "createModuleController".equals(m.getName()) ? pcm : null));
        return evap;
    }

    @Test
    public void theOutletValveBitIsCommandedAndReleased() throws Exception {
        EvapIOControl ioControl = new EvapIOControl(toolOnThePcm());
        // Here true opens the valve. The mask and value both come out as 0x20, which is 1 << 5 in
        // the first byte, so no other output bit is touched.
        assertTrue(ioControl.shortTermAdjustment(0x0389, true));
        assertEquals("[20,00,00,00]", EvapIOControl.COV_FINAL_MASK.toString());
        assertEquals("[20,00,00,00]", EvapIOControl.COV_FINAL_VALUE.toString());
        // Closing keeps the same mask but clears the value to all zero bytes.
        assertTrue(ioControl.shortTermAdjustment(0x0389, false));
        assertEquals("[00,00,00,00]", EvapIOControl.COV_FINAL_VALUE.toString());
        // Control of the DID is handed back to the PCM, which must accept it after both
        // adjustments.
        assertTrue(ioControl.returnControlToECU(0x0389));
    }

    @Test
    public void aRefusedControlIsReportedAsNotControlled() throws Exception {
        // A refused control makes the method return false rather than throw.
        assertFalse(new EvapIOControl(toolOnThePcm()).shortTermAdjustment(0x4C12, false));
    }
}
