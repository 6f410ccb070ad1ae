/*
 * Runs the PCM's module controller, its DID controllers and a comms helper against the vehicle
 * data file named by a system property and an MDX description parsed from disk. Each test gets a
 * new invoker, connection service, node info service and controller from setUp, so no controller
 * state carries from one test to the next. The controller and the helper share the same node info
 * service, and through it the same invoker. The tests cover a positive DID read, a freeze frame
 * PID read, refusals that surface as NegativeResponsesException with their codes, and an output
 * adjustment that one DID accepts and another refuses.
 */
package com.melbevan.fdt.comms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.controller.impl.PhysicalModuleController;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.impl.helper.DefaultCommsHelper;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.controllerbase.impl.ControllerBase;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.vci.VCIService;

/**
 * The comms module and DID controllers of the PCM (7E0) against the simulated VCI and the example
 * vehicle data file, the PCM described by src/test/resources/mdx/pcm.mdx.
 */
public class ModuleControllerTest {

    /**
     * Physical request address of the PCM; the tests expect every answer to come from 0x7E8, which
     * is 0x7E0 + 8.
     */
    private static final int PCM = 0x7E0;

    private ModuleController pcm;

    private CommandInvoker invoker;

    private DefaultNodeInfoService nodes;

    @Before
    public void setUp() throws Exception {
        // System properties are global to the JVM, so this path stays set for any later test in
        // the same run, not just this one.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        // The one connection object is registered under both interfaces, so calls made through
        // either service reach the same instance.
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        // The MDX file is parsed again for each test and wrapped in a resolver that the node
        // lookup below hands out.
        MdxResolver mdx = DefaultNodeInfoService.xmlResolver(
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/test/resources/mdx/pcm.mdx")));
        // The lambda ignores the node it is given, so every node address resolves against pcm.mdx.
        nodes = new DefaultNodeInfoService(invoker, node -> mdx);
        pcm = new PhysicalModuleController(null, null, nodes, PCM);
    }

    @Test
    public void securityLevelTwoIsFoundByItsId() {
        assertEquals(SecurityLevel.LEVEL_2, SecurityLevel.fromId("security_02"));
    }

    @Test
    public void readsADidFromTheModule() throws Exception {
        // A read returns a list of responses; the test expects the first one to come from 0x7E8
        // and to carry DID 0xDD01 encoded as bytes 01 02.
        List<KeyedDataResponse<Did, DidValue>> responses = pcm.readDidByIdentifier(0xDD01);
        KeyedDataResponse<Did, DidValue> response = responses.get(0);
        Did did = response.getDataKeys().iterator().next();
        assertEquals(0xDD01, did.getNumber());
        assertArrayEquals(new byte[] {1, 2}, response.getData(did).getEncodedValue().toByteArray());
        assertEquals(0x7E8, response.getAddress());
    }

    @Test
    public void readsAPidOfFreezeFrameZero() throws Exception {
        // The helper is built on the same nodes and invoker as the controller; it asks freeze
        // frame 0 for PID 0x0C and expects the encoded bytes 0F A0.
        KeyedDataResponse<Did, FreezeFrameValue> response =
            new DefaultCommsHelper(null, nodes, invoker).requestPowertrainFreezeFrameData((byte) 0, 0x0C).get(0);
        Did rpm = response.getDataKeys().iterator().next();
        assertArrayEquals(new byte[] {0x0F, (byte) 0xA0}, response.getData(rpm).getEncodedValue().toByteArray());
        assertEquals(0x7E8, response.getAddress());
    }

    @Test
    public void aRefusedReadReachesTheCallerWithItsCode() {
        // getNrcCodes turns the exception into its list of negative response codes; for 0xDD02 the
        // test expects exactly one code, 0x31.
        NegativeResponsesException refusal = assertThrows(NegativeResponsesException.class, () -> pcm.readDidByIdentifier(0xDD02));
        assertEquals(Collections.singletonList(0x31), ControllerBase.getNrcCodes(refusal));
    }

    @Test
    public void aRefusedReadThroughTheDidControllerReachesTheCaller() throws Exception {
        // Creating a controller for a refused DID does not throw; the refusal only surfaces when
        // the read is made.
        DidController refused = pcm.createDidController(0xDD02);
        assertThrows(NegativeResponsesException.class, refused::readDidByIdentifier);
    }

    @Test
    public void adjustsAnOutputThroughTheDidController() throws Exception {
        // For 0x4C11 the adjustment passes if no exception is thrown; the same call on 0x4C12 must
        // raise NegativeResponsesException.
        DidController output = pcm.createDidController(0x4C11);
        output.shortTermAdjustment(ByteCollection.createWrap(new byte[] {0x01}), ByteCollection.createWrap(new byte[] {(byte) 0xFF}));
        DidController unknown = pcm.createDidController(0x4C12);
        assertThrows(NegativeResponsesException.class,
            () -> unknown.shortTermAdjustment(ByteCollection.createWrap(new byte[] {0x01}), ByteCollection.createWrap(new byte[] {(byte) 0xFF})));
    }
}
