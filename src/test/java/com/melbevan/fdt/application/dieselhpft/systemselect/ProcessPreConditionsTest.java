/*
 * Builds a DieselHpftImpl whose comms proxy hands out one physical PCM controller. That controller
 * is backed by a simulated vehicle file and an MDX read from a server-data JSON. SystemSelect
 * derives the PCM's signals and ProcessPreConditions checks them against the controller. One test
 * makes the first controller request throw, to show the constructor passes the comms failure on.
 * Another reads a DID raw from the same controller. The vehicle-data system property is
 * process-wide and is set before any controller is made.
 */
package com.melbevan.fdt.application.dieselhpft.systemselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.controller.impl.PhysicalModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.dieselhpft.TempTestData;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * Diesel HPFT on the diesel truck of stubs/vehicle-data/diesel-vehicle.json (engine idling, in
 * park, brake and A/C off), its PCM defined by the server data's MDX: the offboard preconditions
 * are met from the PCM's readings, and the offboard temperature check reads the pedal DID too.
 */
public class ProcessPreConditionsTest {

    /**
     * The controller is kept in a field so the comms proxy and the raw-read test work on the same
     * instance.
     */
    private ModuleController pcm;

    /**
     * The overridden showTempScreen sets this, showing whether the temperature check stopped at
     * its screen.
     */
    private boolean tempScreenShown;

    private DieselHpftImpl toolOnTheDieselPcm() throws Exception {
        // The property is set before the connection service and controller are created, and is not
        // cleared afterwards.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/diesel-vehicle.json");
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        // One connection service is registered for both the device-connection and the VCI
        // interface.
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        // The MDX is held as a text value inside the JSON and parsed into a DOM for the resolver.
        String mdxText = new ObjectMapper().readTree(new File("stubs/server-data/example-backend.json"))
                .path("/resources/MDX/MDX_PCM_EXAMPLE").asText();
        MdxResolver mdx = DefaultNodeInfoService.xmlResolver(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(mdxText.getBytes(StandardCharsets.UTF_8))));
        // The resolver returns the same MDX for whatever node is asked for; the controller is made
        // for node 0x7E0, matching the Module used below.
        pcm = new PhysicalModuleController(null, null, new DefaultNodeInfoService(invoker, node -> mdx), 0x7E0);
        DieselHpftImpl hpft = new DieselHpftImpl() {
            @Override
            public void showTempScreen(TempTestData hpTestData) {
                tempScreenShown = true;
            }
        };
        // Only createModuleController is answered; every other Comms call yields null.
        hpft.setCommsService((Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(), new Class<?>[] {Comms.class},
                (p, m, a) -> "createModuleController".equals(m.getName()) ? pcm : null));
        hpft.setDieselProgram("transit");
        return hpft;
    }

    @Test
    public void theIdlingTruckMeetsTheOffboardPreconditions() throws Exception {
        DieselHpftImpl hpft = toolOnTheDieselPcm();
        SystemSelect systemSelect = new SystemSelect(hpft);
        ProcessPreConditions preConditions = new ProcessPreConditions(hpft, "offboard",
                systemSelect.setSignals(new Module(0x7E0, "PCM")));
        assertTrue(preConditions.validate("precondition"));
        // the offboard temperature check reads ECT, FRT and the pedal mode (0x091B); without the
        // temperatures converted it shows its screen and waits
        preConditions.intializeTempDidLists("offboard", systemSelect.setSignals(new Module(0x7E0, "PCM")));
        assertFalse(preConditions.validate("temp"));
        assertTrue(tempScreenShown);
    }

    @Test
    public void aPcmControllerNotYetAvailableFailsTheSetUpAsACommsFailure() throws Exception {
        DieselHpftImpl hpft = toolOnTheDieselPcm();
        // This is a one-shot flag: only the first createModuleController call throws and later
        // calls get the controller. The expected throw therefore shows the exception is passed on
        // without the controller being requested again.
        boolean[] refused = {false};
        hpft.setCommsService((Comms) Proxy.newProxyInstance(Comms.class.getClassLoader(), new Class<?>[] {Comms.class},
                (p, m, a) -> {
                    if ("createModuleController".equals(m.getName()) && !refused[0]) {
                        refused[0] = true;
                        throw new FdtCommsException("channel not open yet");
                    }
                    return "createModuleController".equals(m.getName()) ? pcm : null;
                }));
        List<Signal> signals = new SystemSelect(hpft).setSignals(new Module(0x7E0, "PCM"));
        // the set-up is given up, as createSession does for any comms failure, rather than kept
        // without a controller for the precondition reads
        assertThrows(FdtCommsException.class, () -> new ProcessPreConditions(hpft, "offboard", signals));
    }

    @Test
    public void theRpmSettleCheckFindsTheEngineSpeedInTheRawAnswer() throws Exception {
        // This is called only to create the pcm controller that the read below uses.
        toolOnTheDieselPcm();
        // CAN id (4 bytes), 62 F4 0C, then the engine speed: 0x0AF0 quarter rpm
        assertArrayEquals(new byte[] {0x0A, (byte) 0xF0},
                pcm.readDidByIdentifier(0xF40C).get(0).getRawData().getArray(7, 2));
    }
}
