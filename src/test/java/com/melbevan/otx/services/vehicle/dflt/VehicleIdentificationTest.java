/*
 * Builds a command invoker with device connection, session, manifest, MDX, vehicle and vehicle ID
 * receivers. Vehicle data is pointed at a local file and the back-end location at a started
 * BackendServer, and the first installed VCI is connected. Tests then drive identification only
 * through invoker commands. They read results back with GetVehicleData, index the topology's DID
 * list by node address, and watch progress through notifier listeners. setUp gives each test its
 * own server, invoker and notifier, and tearDown stops the server.
 */
package com.melbevan.otx.services.vehicle.dflt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.vehicle.beans.VehicleFeatures.FeatureKey;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.NetworkInterfaceFactoryException;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.network.impl.NetworkInterfaceUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.manifest.ApplicationManifestService;
import com.melbevan.otx.services.application.manifest.DefaultApplicationManifestService;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.ReadVinFromVehicle;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.mdx.DefaultMdxService;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.ProgressNotification;
import com.melbevan.otx.services.notifier.notifications.VehicleModelWriteNotification;
import com.melbevan.otx.services.session.DefaultSessionService;
import com.melbevan.otx.services.session.SessionKey;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.command.GetSessionKeys;
import com.melbevan.otx.services.session.command.IsFullNetworkTestRequired;
import com.melbevan.otx.services.session.command.IsNetworkTestRequired;
import com.melbevan.otx.services.session.command.RetrieveEvents;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.soap.client.exception.InvalidVINException;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.command.CancelVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.command.PerformManualVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.PerformVehicleIDProcess;
import com.melbevan.otx.services.vehicle.command.RetrieveVehicleTemplates;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl.ResponseState;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import simulation.server.BackendServer;

/**
 * Vehicle identification against the simulated vehicle (stubs/vehicle-data/example-vehicle.json)
 * and the back-end stand-in serving stubs/server-data/example-backend.json, with the receivers
 * registered as the vehicle service's activator registers them.
 */
public class VehicleIdentificationTest {

    /**
     * The VIN the vehicle data serves. The typed-VIN test varies it by one character.
     */
    private static final String VIN = "1FMXU2LA0PKA00001";

    /**
     * Created and started in setUp and stopped in tearDown, so no test sees another's server.
     */
    private BackendServer backend;

    private CommandInvoker invoker;

    private DefaultNotifier notifier;

    @Before
    public void setUp() throws Exception {
        // Set before the VCI connection at the end of setUp, which reads the vehicle from the file
        // this property names.
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        // Port 0 lets the server take any free port. The resulting address is only known once the
        // server has started.
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // Set after start because getLocation depends on the port chosen at start.
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        invoker = new DefaultCommandInvoker(null);
        notifier = new DefaultNotifier();
        // One DefaultDeviceConnectionService is registered for both DeviceConnectionService and
        // VCIService, so both kinds of command act on the same connection.
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, notifier);
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        invoker.registerReceiver(SessionService.class, new DefaultSessionService());
        invoker.registerReceiver(ApplicationManifestService.class, new DefaultApplicationManifestService());
        invoker.registerReceiver(MdxService.class, new DefaultMdxService(invoker));
        // One VehicleModelClient is passed to both the vehicle service and the identification
        // service.
        VehicleModelClient vehicleModel = new VehicleModelClient();
        DefaultVehicleService vehicles = new DefaultVehicleService(vehicleModel);
        invoker.registerReceiver(VehicleService.class, vehicles);
        // The identification service gets the vehicle service, the shared model, the invoker (to
        // issue commands to the other receivers) and the notifier.
        invoker.registerReceiver(VehicleIDService.class,
                new VehicleIdentificationService(vehicles, vehicleModel, invoker, notifier));
        // Connects the first installed device. If no device is listed, get(0) throws and every
        // test fails in setup.
        List<VCIDevice> devices = invoker.invoke(new GetInstalledVCIDevices());
        invoker.invoke(new ConnectToVci(devices.get(0), false));
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port, and the next test's setUp starts a new one.
        backend.stop();
    }

    @Test
    public void vinReadFromTheVehicleIdentifiesItAndListsItsModules() throws Exception {
        List<String> stages = new ArrayList<>();
        // Records each PROGRESS push's first parameter, the stage name, so the last stage reached
        // can be checked.
        notifier.registerPushNotificationListener(PushNotificationType.PROGRESS,
                (PushNotificationListener<ProgressNotification>) n -> stages.add(n.getParameters()[0]));

        // Reads the VIN through the connected VCI rather than using the constant, then selects it.
        // A network test is required before identification, and the full-test flag is taken from
        // IsFullNetworkTestRequired.
        String vin = invoker.invoke(new ReadVinFromVehicle(invoker.invoke(new GetVehicleConnection(VCIDevice.class, true))));
        invoker.invoke(new SelectVehicle(vin));
        assertTrue(invoker.invoke(new IsNetworkTestRequired(vin)));
        invoker.invoke(new PerformVehicleIDProcess(vin, invoker.invoke(new IsFullNetworkTestRequired(vin))));

        VehicleData data = invoker.invoke(new GetVehicleData());
        assertEquals(VIN, invoker.invoke(new GetCurrentVin()));
        assertEquals("2023", data.getVehicle().getFeatures().getModelYear());
        // the build date the leak tests check their precondition against
        assertEquals("2023-03-15", new SimpleDateFormat("yyyy-MM-dd").format(data.getVehicle().getFeatures().getBuildDate()));
        // Keyed by module address so each module can be checked by its diagnostic id.
        Map<Integer, NodeResponse> nodes = new HashMap<>();
        for (NodeResponse node : data.getVehicle().getTopology().getCurrentDidList()) {
            nodes.put(node.getNode().getAddress(), node);
        }
        assertEquals(4, nodes.size());
        // 0x726 answered positively, and its first DID response holds a part number string.
        assertEquals(ResponseState.POSITIVE, nodes.get(0x726).getResponseStatus().getResponseState());
        assertEquals("JX7E14A000", nodes.get(0x726).getDidResponses().iterator().next().getResponse().getResponseAsString());
        assertEquals(ResponseState.POSITIVE, nodes.get(0x7E0).getResponseStatus().getResponseState());
        // the VIN and the as-built configuration DD01
        assertEquals(2, nodes.get(0x7E0).getDidResponses().size());
        assertTrue(nodes.get(0x7E0).getDidResponses().stream()
                .anyMatch(response -> VIN.equals(response.getResponse().getResponseAsString())));
        // 0x760 is in the topology but gave no response.
        assertEquals(ResponseState.NO_RESPONSE, nodes.get(0x760).getResponseStatus().getResponseState());
        // the modules as the vehicle ID page lists them (__fdtGetAllModules)
        assertEquals("PCM", VirtualNetwork.getInstance().getModule(0x7E0, VehicleNetwork.HS).getName());
        assertFalse(VirtualNetwork.getInstance().getModule(0x760, VehicleNetwork.HS).isResponding());
        List<String> codes = new ArrayList<>();
        for (DTC dtc : data.getEvisData().getDTCList().getDTCs()) {
            codes.add(dtc.getNodeAddress() + ":" + dtc.getDTCId());
        }
        // DTCs come in this order, with the node address as lowercase hex without a prefix.
        assertEquals(List.of("7e0:P003A", "7e0:P0171", "7e0:P0300", "726:U0155"), codes);
        // The final progress stage shows the software read completed.
        assertEquals("GET_SOFTWARE_END", stages.get(stages.size() - 1));
        // After a completed identification, this VIN no longer requires a network test.
        assertFalse(invoker.invoke(new IsNetworkTestRequired(vin)));
    }

    @Test
    public void identifiedModulesCarryTheirMdxAndTheNetworkTheToolsReachThemOn() throws Exception {
        // Selects the VIN directly, skipping the VCI read, and asks for a full network test.
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new PerformVehicleIDProcess(VIN, true));

        Vehicle vehicle = ((VehicleData) invoker.invoke(new GetVehicleData())).getVehicle();
        Map<Integer, NodeResponse> nodes = new HashMap<>();
        for (NodeResponse node : vehicle.getTopology().getCurrentDidList()) {
            nodes.put(node.getNode().getAddress(), node);
        }
        // Each identified node carries its MDX reference, including the ABS that did not respond.
        assertEquals("MDX_PCM_EXAMPLE", nodes.get(0x7E0).getNode().getMdxRef());
        assertEquals("MDX_ABS_EXAMPLE", nodes.get(0x760).getNode().getMdxRef());
        // Resolves the PCM's network interface from the vehicle and an XPath that selects physical
        // address 0x7E0.
        NetworkInterface pcm = NetworkInterfaceUtils.resolveNetworkInterface(vehicle, new URI("file:/unread.mdx"),
                "//PHYSICAL_AND_LINK_LAYER[PHYSICAL_ADDRESS='0x7E0']");
        // The data rate, 500000, is an int, and the pins come as one comma-separated string.
        assertEquals(List.of("HS-CAN", "ISO15765", 500000, "J1962", "6,14"),
                List.of(pcm.getName(), pcm.getProtocol(), pcm.getDataRate(), pcm.getConnectorName(), pcm.getPins()));
        // the ABS did not answer, so the tools find no network of it
        assertThrows(NetworkInterfaceFactoryException.class, () -> NetworkInterfaceUtils.resolveNetworkInterface(vehicle,
                new URI("file:/unread.mdx"), "//PHYSICAL_AND_LINK_LAYER[PHYSICAL_ADDRESS='0x760']"));
    }

    @Test
    public void cancelStopsTheNetworkTestAfterTheModuleBeingRead() throws Exception {
        List<String> stages = new ArrayList<>();
        notifier.registerPushNotificationListener(PushNotificationType.PROGRESS,
                (PushNotificationListener<ProgressNotification>) n -> stages.add(n.getParameters()[0]));
        // Cancelling from inside the VEHICLE_MODEL_WRITE listener makes the cancel arrive while
        // identification is writing the vehicle model, in the middle of the network test.
        notifier.registerPushNotificationListener(PushNotificationType.VEHICLE_MODEL_WRITE,
                (PushNotificationListener<VehicleModelWriteNotification>) n -> cancel());
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new PerformVehicleIDProcess(VIN, true));
        // The last stage is VEHICLE_ID_CANCELLED, and the vehicle is left with no topology.
        assertEquals("VEHICLE_ID_CANCELLED", stages.get(stages.size() - 1));
        assertNull(((VehicleData) invoker.invoke(new GetVehicleData())).getVehicle().getTopology());
    }

    /**
     * A listener lambda cannot throw the checked VehicleIDServiceException. It is rethrown as an
     * AssertionError so a failed cancel fails the test.
     */
    private void cancel() {
        try {
            invoker.invoke(new CancelVehicleIDProcess());
        } catch (VehicleIDServiceException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aVehicleChosenByModelTakesTheTemplatesFeaturesAndIsRead() throws Exception {
        invoker.invoke(new SelectVehicle(VIN));
        // Takes the second template, whose engine feature is asserted below as 2.5L Hybrid.
        VehicleTemplate hybrid = invoker.invoke(new RetrieveVehicleTemplates()).get(1);
        // Identification from a template still reads the vehicle: the topology holds the same 4
        // nodes as the VIN-driven path.
        invoker.invoke(new PerformManualVehicleIDProcess(hybrid));

        VehicleData data = invoker.invoke(new GetVehicleData());
        assertEquals("2.5L Hybrid", data.getVehicle().getFeatures().getPrimaryFeatures().get(FeatureKey.ENGINE));
        assertEquals(4, data.getVehicle().getTopology().getCurrentDidList().size());
    }

    @Test
    public void typedVinIsRefusedWhenMalformedOrUnknown() {
        // The first VIN ends in the letter O, which VINs do not allow. The second is well formed
        // but unknown to the back end. Both are refused.
        assertThrows(InvalidVINException.class, () -> invoker.invoke(new SelectVehicle("1FMXU2LA0PKA0000O")));
        assertThrows(InvalidVINException.class, () -> invoker.invoke(new SelectVehicle("1FMXU2LA0PKA00002")));
        // Refused selections leave no current VIN.
        assertNull(invoker.invoke(new GetCurrentVin()));
    }

    @Test
    public void historyComesFromTheServerSessionsOfTheVehicle() throws Exception {
        // A null technician returns every server session for the VIN: two of them, newest first.
        List<SessionKey> sessions = invoker.invoke(new GetSessionKeys(VIN, null));
        assertEquals(2, sessions.size());
        assertTrue(sessions.get(0).getCreationDate().after(sessions.get(1).getCreationDate()));
        // Events of the older session, asked as tech1: a VEHICLE event followed by a NETWORK_TEST
        // event.
        List<Event> events = invoker.invoke(new RetrieveEvents(sessions.get(1), "tech1"));
        assertEquals(List.of("VEHICLE", "NETWORK_TEST"), List.of(events.get(0).getType(), events.get(1).getType()));
        // Filtering by tech2 leaves a single session.
        assertEquals(1, invoker.invoke(new GetSessionKeys(VIN, "tech2")).size());
        // With this server history, a full network test is not required for the VIN.
        assertFalse(invoker.invoke(new IsFullNetworkTestRequired(VIN)));
    }

}
