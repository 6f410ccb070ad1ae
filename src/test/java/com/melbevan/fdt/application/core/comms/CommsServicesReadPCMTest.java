/*
 * Checks the PCM reads a tool inherits from CommsServicesReadPCM, with the comms service and
 * module controller built as dynamic proxies over the pcm map. Each test fills pcm with the bytes
 * a DID should answer, then calls tool(), whose Comms proxy hands back one shared controller for
 * the PCM address. That controller looks the DID up in the map on every read, so entries added
 * after tool() still count. A DID missing from the map makes the read throw
 * NegativeResponsesException, and the last two tests check how the tool caches controllers per
 * network and across disconnectDSP.
 */
package com.melbevan.fdt.application.core.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A tool reads the PCM through CommsServicesReadPCM, as the tools' implementations do.
 */
public class CommsServicesReadPCMTest {

    /** A tool implementation as the tools extend the base. */
    private static final class Tool extends CommsServicesReadPCM {
    }

    /** DID answers of the PCM by DID number; a missing DID gets a negative response. */
    private final Map<Integer, byte[]> pcm = new HashMap<>();

    /**
     * Builds a JDK dynamic proxy for one interface, loaded by that interface's class loader; the
     * unchecked cast holds because the proxy implements only that type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(final Class<T> type, final java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private Tool tool() {
        // Only readDidByIdentifier is answered; any other controller call fails the test with
        // UnsupportedOperationException.
        final ModuleController controller = proxy(ModuleController.class, (p, method, args) -> {
            if (!"readDidByIdentifier".equals(method.getName())) {
                throw new UnsupportedOperationException(method.getName());
            }
            // The DIDs come as an Integer varargs array and only the first is answered, so each
            // read is expected to ask for a single DID.
            final int number = ((Integer[]) args[0])[0];
            // The map is read at call time, not when tool() runs, which lets
            // ignitionAndPowerPackStates change an answer on an already built tool.
            final byte[] answer = pcm.get(number);
            if (answer == null) {
                throw new NegativeResponsesException("refused",
                        Collections.singletonList(new NegativeResponse(0x22, 0x31)));
            }
            // getNumber answers the requested number and other methods answer null; the DidValue
            // proxy wraps the stored bytes whatever method is called.
            final Did did = proxy(Did.class, (d, m, a) -> "getNumber".equals(m.getName()) ? number : null);
            final DidValue value = proxy(DidValue.class,
                    (d, m, a) -> new ByteCollection(answer, answer.length));
            // getDataKeys lists the one DID and every other method returns the value.
            final KeyedDataResponse<Did, DidValue> response = proxy(KeyedDataResponse.class,
                    (r, m, a) -> "getDataKeys".equals(m.getName()) ? Collections.singleton(did) : value);
            return Collections.singletonList(response);
        });
        final Comms comms = proxy(Comms.class, (p, method, args) -> {
            // Fails unless every controller request is for the PCM's node address.
            assertEquals(CommsServicesReadPCM.PCM_NODE_ADDRESS, args[0]);
            return controller;
        });
        final Tool tool = new Tool();
        tool.setCommsService(comms);
        return tool;
    }

    @Test
    public void engineSpeedIsReadFromThePcmDid() {
        // Read as one big-endian number the bytes are 0x0BB8, that is 3000, and the expected speed
        // is a quarter of it, 750.
        pcm.put(CommsServicesReadPCM.RPM_DID, new byte[] {0x0B, (byte) 0xB8});
        assertEquals(750, tool().getRPMKSM());
    }

    @Test
    public void refusedReadsGiveTheirMarkers() {
        final Tool tool = tool();
        assertEquals(CommsServicesReadPCM.RPM_NEGATIVE_RESPONSE, tool.getRPMKSM());
        assertEquals(IgnitionState.OTA_NEGATIVE_RESPONSE, tool.readIgnitionPid(0));
        // The power-pack read reports a refusal as -1, not as a named marker.
        assertEquals(-1, tool.readPowerPackDID());
    }

    @Test
    public void ignitionAndPowerPackStates() {
        pcm.put(CommsServicesReadPCM.IGNITION_DID, new byte[] {0});
        pcm.put(CommsServicesReadPCM.POWER_PACK_DID, new byte[] {3});
        final Tool tool = tool();
        assertEquals(IgnitionState.OFF, tool.readIgnitionPid(0));
        assertEquals(3, tool.readPowerPackDID());
        // Same tool, new answer: because the controller consults the map on each read, 4 now reads
        // as ON where 0 read as OFF.
        pcm.put(CommsServicesReadPCM.IGNITION_DID, new byte[] {4});
        assertEquals(IgnitionState.ON, tool.readIgnitionPid(0));
    }

    @Test
    public void disconnectingTheVehicleCommsDropsTheControllersOnTheClosedConnection() throws Exception {
        pcm.put(CommsServicesReadPCM.IGNITION_DID, new byte[] {4});
        final Tool tool = tool();
        // This read puts a PCM controller in the tool's map, so the emptiness check after the
        // disconnect is not true from the start.
        tool.readIgnitionPid(0);
        final ServiceReference<?> reference = proxy(ServiceReference.class, (p, m, a) -> null);
        final ServiceProcessor processor = proxy(ServiceProcessor.class, (p, m, a) -> null);
        // getServiceReference returns the reference proxy and every other context call returns the
        // processor proxy, whose methods all return null.
        ServiceHelper.setBundleContext(proxy(BundleContext.class, (p, m, a) ->
                "getServiceReference".equals(m.getName()) ? reference : processor));
        tool.disconnectDSP();
        assertTrue(tool.getModuleControllerMap().isEmpty());
    }

    /** A module the tool reached on the default network is then read on its own network (data logger). */
    @Test
    public void aModuleAskedForOnItsNetworkGetsThatNetworksController() throws Exception {
        // Controllers are keyed "default" for a one-argument request or by network name, and
        // computeIfAbsent returns the same instance for a repeated key, so the identity checks
        // show which request was made.
        final Map<String, ModuleController> made = new HashMap<>();
        final Tool tool = new Tool();
        tool.setCommsService(proxy(Comms.class, (p, method, args) -> made.computeIfAbsent(
                args.length == 1 ? "default" : String.valueOf(args[1]),
                network -> proxy(ModuleController.class, (c, m, a) -> null))));
        final ModuleController onDefault = tool.getModuleController(0x726);

        final ModuleController onHs2 = tool.getModuleController(0x726, NetworkType.HS2);

        // The HS2 request must reach Comms with that network, while the default-network controller
        // stays cached for the plain request.
        assertTrue(onHs2 == made.get("HS2"));
        assertTrue(onDefault == tool.getModuleController(0x726));
    }
}
