/*
 * Runs the network test for the selected vehicle and writes its result into the shared
 * VehicleData. First it gets module definitions as JSON, from the vehicle model service or built
 * from the vehicle's known modules. It then reads each module's DIDs with UDS ReadDataByIdentifier
 * and updates the VirtualNetwork singleton as it goes. Next it reads DTCs only from modules that
 * answered. Last, it replaces the vehicle's topology, current DID list and EVIS DTC list. Progress
 * notifications go out in a fixed order, a volatile flag lets another thread stop the module loop,
 * and events are stored under one session date kept per VIN.
 */
package com.melbevan.otx.services.vehicle.dflt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.VehicleFeatures.FeatureKey;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.notifications.ProgressNotification;
import com.melbevan.otx.services.notifier.notifications.VehicleModelWriteNotification;
import com.melbevan.otx.services.session.DefaultSessionService;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.vehicle.ExternalToolStatus;
import com.melbevan.otx.services.vehicle.ExternalToolType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.exception.VehicleIDServiceException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.VehicleIDStatus;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.Did;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.did.DidType;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.Node;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl.ResponseState;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.topology.node.TesterAccessInterface;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vehicle identification over the vehicle connection: reads the DIDs and DTCs of every module the
 * vehicle model service lists for the selected vehicle (the network test), builds the vehicle's
 * topology from the answers, reports each stage through progress notifications and records the
 * test with the session. An external diagnostic program is found through the system property
 * "fdt.externaltool.TYPE" naming its executable.
 */
public class VehicleIdentificationService implements VehicleIDService {

    private static final Logger LOG = LoggerFactory.getLogger(VehicleIdentificationService.class);

    private static final String PROGRESS_KEY = "vehicleid.progress";

    private static final String APPLICATION_ID = "VehicleID";

    /**
     * UDS ReadDataByIdentifier: a positive answer starts with 0x22 + 0x40 = 0x62, and a negative
     * one with 0x7F, the request SID and the NRC byte.
     */
    private static final int READ_DID = 0x22;

    private static final int POSITIVE_OFFSET = 0x40;

    private static final int NEGATIVE_RESPONSE = 0x7F;

    /**
     * Indexed by the top two bits of a DTC's first byte: 0 gives P, 1 gives C, 2 gives B and 3
     * gives U.
     */
    private static final String[] DTC_LETTERS = { "P", "C", "B", "U" };

    private final DefaultVehicleService vehicleService;

    private final VehicleModelClient vehicleModel;

    private final CommandInvoker commandInvoker;

    private final Notifier notifier;

    /** When each vehicle's session began in this run of the program. */
    private final Map<String, Date> sessionDates = new ConcurrentHashMap<>();

    /**
     * Volatile so that a cancel from another thread is seen by the running loop; only the
     * module-reading loop checks it, between modules, so a module already being read finishes
     * first.
     */
    private volatile boolean cancelRequested;

    public VehicleIdentificationService(DefaultVehicleService vehicleService, VehicleModelClient vehicleModel,
            CommandInvoker commandInvoker, Notifier notifier) {
        this.vehicleService = vehicleService;
        this.vehicleModel = vehicleModel;
        this.commandInvoker = commandInvoker;
        this.notifier = notifier;
    }

    @Override
    public void performVehicleIDProcess(String vin, boolean fullNetworkTest) {
        VehicleData data = vehicleService.getVehicleData();
        // The VIN comparison ignores case, and a null VehicleData means no vehicle is selected at
        // all.
        if (data == null || !vin.equalsIgnoreCase(vehicleService.getCurrentVin())) {
            throw new FdrsRuntimeException("Vehicle " + vin + " is not the selected vehicle");
        }
        // Reset at the start of each run so an earlier cancel does not stop this one.
        cancelRequested = false;
        // The first run for a VIN fixes the session date; later runs for that VIN in the same
        // program reuse it, so their events share one session.
        Date sessionDate = sessionDates.computeIfAbsent(vin, v -> new Date());
        storeEvent(vin, "VEHICLE", sessionDate, "");
        progress(VehicleIDStatus.SELECT_VIN);
        progress(VehicleIDStatus.NETWORK_TEST_START);
        LOG.info("{} network test of {}", fullNetworkTest ? "Full" : "Quick", vin);
        List<JsonNode> modules = moduleDefinitions(vin, data);
        // May be null; every request then returns null, so each module ends as NO_RESPONSE with no
        // DTCs, yet the run still completes and writes its topology.
        VehicleConnection connection = openConnection();

        progress(VehicleIDStatus.NETWORK_TEST_READ_MODULES_START);
        Set<NodeResponse> nodeResponses = new LinkedHashSet<>();
        int counter = 0;
        for (JsonNode module : modules) {
            if (cancelRequested) {
                progress(VehicleIDStatus.VEHICLE_ID_CANCELLED);
                // Returning here leaves the VehicleData from the previous run untouched, and no
                // END notifications are sent.
                return;
            }
            NodeResponse response = readModule(connection, module);
            // A LinkedHashSet keeps read order, which is also the order DTCs are read in below.
            nodeResponses.add(response);
            VehicleNetwork network = VirtualNetworkHelper.getNetworkProtocol(response);
            // The module is marked present when it answered at all, either positively or with an
            // NRC.
            VirtualNetwork.getInstance().updateModule(response.getNode().getAddress(), network,
                    response.getResponseStatus().getResponseState() != ResponseState.NO_RESPONSE);
            VirtualNetwork.getInstance().getModule(response.getNode().getAddress(), network)
                    .setName(module.path("acronym").asText(response.getNode().getName()));
            notifier.pushNotification(PushNotificationType.VEHICLE_MODEL_WRITE,
                    new VehicleModelWriteNotification(response.getNode().getName(), ++counter, modules.size()));
        }
        progress(VehicleIDStatus.NETWORK_TEST_READ_MODULES_END);

        progress(VehicleIDStatus.NETWORK_TEST_READ_DTC_START);
        DTCList dtcs = new DTCList();
        for (NodeResponse response : nodeResponses) {
            // A module that sent only negative answers still counts as answering here and is asked
            // for DTCs.
            if (response.getResponseStatus().getResponseState() != ResponseState.NO_RESPONSE) {
                dtcs.getDTCs().addAll(readDtcs(connection, response.getNode()));
            }
        }
        progress(VehicleIDStatus.NETWORK_TEST_READ_DTC_END);

        progress(VehicleIDStatus.NETWORK_TEST_SUBMIT_VEHICLE_MODEL_START);
        data.getVehicle().setTopology(new VehicleTopology(nodeResponses, new ArrayList<>()));
        // Clearing first replaces the previous run's responses instead of appending to them.
        data.getVehicleReadCurrentDidList().clear();
        data.getVehicleReadCurrentDidList().addAll(nodeResponses);
        EvisData evisData = new EvisData();
        evisData.setDTCList(dtcs);
        data.setEvisData(evisData);
        // Content looks like "12 modules read, 5 DTCs".
        storeEvent(vin, DefaultSessionService.NETWORK_TEST_EVENT, sessionDate,
                counter + " modules read, " + dtcs.getDTCs().size() + " DTCs");
        progress(VehicleIDStatus.NETWORK_TEST_SUBMIT_VEHICLE_MODEL_END);
        progress(VehicleIDStatus.NETWORK_TEST_END);
        progress(VehicleIDStatus.GET_SOFTWARE_START);
        progress(VehicleIDStatus.GET_SOFTWARE_END);
    }

    /**
     * The template's model, year and engine become the selected vehicle's features before its
     * modules are read.
     */
    @Override
    public void performManualVehicleIDProcess(VehicleTemplate template) throws VehicleIDServiceException {
        VehicleData data = vehicleService.getVehicleData();
        if (data == null) {
            throw new VehicleIDServiceException("No vehicle selected to identify as " + template.getModel());
        }
        Map<FeatureKey, String> primary = new EnumMap<>(FeatureKey.class);
        primary.put(FeatureKey.VEHICLE_LINE, template.getModel());
        // The engine feature is set only when the template has a second description.
        if (template.getDescription2() != null) {
            primary.put(FeatureKey.ENGINE, template.getDescription2());
        }
        // The first argument is the slot that VehicleModelClient.resolve fills with the model
        // year; here description1 fills it, and the new features hold only the keys put above.
        data.getVehicle().setFeatures(new VehicleFeatures(template.getDescription1(), null, primary,
                new HashSet<String>()));
        // Runs as a full network test against whatever VIN is currently selected.
        performVehicleIDProcess(vehicleService.getCurrentVin(), true);
    }

    @Override
    public void cancelVehicleIDProcess() {
        // Only sets the flag; the running test stops at its next module boundary.
        cancelRequested = true;
    }

    /** A remote vehicle is selected without reading modules from here. */
    @Override
    public void selectRemoteVehicle(String vin) {
        vehicleService.selectVehicle(vin);
    }

    @Override
    public List<VehicleTemplate> retrieveVehicleTemplates() throws VehicleServiceException {
        try {
            return vehicleModel.templates();
        } catch (FdrsRuntimeException e) {
            throw new VehicleServiceException("Vehicle templates not available", e);
        }
    }

    /** True when the vehicle model service marks the vehicle as FVA; false when it cannot tell. */
    @Override
    public boolean isFVAVehiclePopupRequired(String vin) {
        try {
            // asBoolean(false) also gives false when "fva" is missing or not a boolean.
            return vehicleModel.describe(vin).path("fva").asBoolean(false);
        } catch (FdrsRuntimeException e) {
            LOG.debug("FVA flag of {} not known", vin, e);
            return false;
        }
    }

    @Override
    public boolean isExternalToolInstalled(ExternalToolType type) {
        File program = externalTool(type);
        // Installed means the system property is set and names a file the process may execute.
        return program != null && program.canExecute();
    }

    @Override
    public ExternalToolStatus launchExternalTool(ExternalToolType type) {
        if (!isExternalToolInstalled(type)) {
            // In this method the first ExternalToolStatus argument is true on each failure path
            // and false on the single success path.
            return new ExternalToolStatus(true, type + " is not installed");
        }
        try {
            // The program is started with no arguments and is not waited for.
            new ProcessBuilder(externalTool(type).getPath()).start();
            return new ExternalToolStatus(false, type + " started");
        } catch (IOException e) {
            LOG.error("{} not started", type, e);
            return new ExternalToolStatus(true, e.getMessage());
        }
    }

    private static File externalTool(ExternalToolType type) {
        // For a type whose name() is X, the property read is "fdt.externaltool.X"; an unset
        // property means no tool.
        String path = System.getProperty("fdt.externaltool." + type.name());
        return path == null ? null : new File(path);
    }

    /**
     * The modules to read: those the vehicle model service lists for the VIN, else the vehicle's
     * known modules read for their strategy DID on the high-speed CAN.
     */
    private List<JsonNode> moduleDefinitions(String vin, VehicleData data) {
        try {
            List<JsonNode> modules = new ArrayList<>();
            // path() on a missing "modules" yields a node with no elements, so an answer without
            // modules gives an empty list; the fallback below runs only when describe throws.
            vehicleModel.describe(vin).path("modules").forEach(modules::add);
            return modules;
        } catch (FdrsRuntimeException e) {
            LOG.warn("Module list of {} not available from the vehicle model service, reading the known modules", vin, e);
            List<JsonNode> modules = new ArrayList<>();
            for (Module module : data.getModules()) {
                // These entries carry no "network", "specification" or "dids", so readModule uses
                // HS_CAN, GDS and the F188 strategy DID for them.
                modules.add(JsonNodeFactory.instance.objectNode()
                        .put("address", Integer.toHexString(module.getNodeAddress()))
                        .put("acronym", module.getAcronym()).put("name", module.getAcronym()));
            }
            return modules;
        }
    }

    /** The open vehicle connection; null when no VCI is connected, and then no module answers. */
    private VehicleConnection openConnection() {
        try {
            return commandInvoker.invoke(new GetVehicleConnection(DeviceConnection.class, true));
        } catch (VehicleConnectionException | FdrsRuntimeException e) {
            LOG.warn("No vehicle connection for the network test", e);
            return null;
        }
    }

    private NodeResponse readModule(VehicleConnection connection, JsonNode module) {
        // The address is hex text, e.g. "7E0" becomes 2016; a missing or non-hex address throws
        // NumberFormatException, which ends the whole run.
        int address = Integer.parseInt(module.path("address").asText(), 16);
        // valueOf throws on a network name the enum lacks; a missing one defaults to HS_CAN.
        NetworkType network = NetworkType.valueOf(module.path("network").asText("HS_CAN"));
        Node node = new Node(address, module.path("name").asText(module.path("acronym").asText()),
                Collections.singleton(network), SpecificationCategory.valueOf(module.path("specification").asText("GDS")),
                new Date());
        node.setMdxRef(mdxReference(address));
        node.setPhysicalNetworkName(network.name());
        Set<DidResponse> didResponses = new LinkedHashSet<>();
        ResponseState state = ResponseState.NO_RESPONSE;
        String negativeCode = null;
        JsonNode dids = module.path("dids");
        List<JsonNode> toRead = new ArrayList<>();
        dids.forEach(toRead::add);
        // A module with no DIDs listed is still probed with F188, so it can be marked as
        // answering.
        if (toRead.isEmpty()) {
            toRead.add(JsonNodeFactory.instance.objectNode().put("did", "F188")
                    .put("type", DidType.STRATEGY.name()));
        }
        for (JsonNode did : toRead) {
            int id = Integer.parseInt(did.path("did").asText(), 16);
            // DID F188 becomes the request 22 F1 88, with the DID split into high and low bytes.
            byte[] answer = request(connection, address, new byte[] { READ_DID, (byte) (id >> 8), (byte) id });
            // An unanswered DID is skipped; if none answer, the state stays NO_RESPONSE.
            if (answer == null) {
                continue;
            }
            // A positive answer echoes the service and two DID bytes, e.g. 62 F1 88 followed by
            // the value, which is why the value starts at index 3.
            if ((answer[0] & 0xFF) == READ_DID + POSITIVE_OFFSET && answer.length >= 3) {
                state = ResponseState.POSITIVE;
                byte[] value = Arrays.copyOfRange(answer, 3, answer.length);
                didResponses.add(new DidResponse(
                        new Did(did.path("did").asText().toUpperCase(), DidType.valueOf(did.path("type").asText("SINGLE_VALUE"))),
                        new DidResponseMessage(text(value))));
            } else if ((answer[0] & 0xFF) == NEGATIVE_RESPONSE && answer.length >= 3) {
                // Any positive DID makes the module POSITIVE, and a later NRC cannot undo that.
                // The code kept is the last NRC seen before the first positive, so NRC 31 on one
                // DID then a positive on the next leaves state POSITIVE with code "31".
                if (state != ResponseState.POSITIVE) {
                    state = ResponseState.NRC;
                    negativeCode = String.format("%02X", answer[2] & 0xFF);
                }
            }
        }
        NodeResponse response = new NodeResponse(node, didResponses, new NodeResponseStatusImpl(state, negativeCode));
        response.setTesterAccessInterface(testerAccessInterfaces(module, network));
        return response;
    }

    /** The uid of the module's MDX as the MDX service maps it; null when the module has none. */
    private String mdxReference(int address) {
        try {
            // Any failure, checked or runtime, yields null instead of stopping the module read.
            return commandInvoker.invoke(new GetMdxReference(address, null));
        } catch (MdxServiceException | RuntimeException e) {
            LOG.debug("No MDX of module {}", Integer.toHexString(address), e);
            return null;
        }
    }

    /**
     * How the tester reaches the module on its network, as the vehicle model describes the module:
     * "protocol", "dataRate" (kbit/s), "dlc" and "pins"; none when it gives no data rate.
     */
    private static List<TesterAccessInterface> testerAccessInterfaces(JsonNode module, NetworkType network) {
        List<TesterAccessInterface> interfaces = new ArrayList<>();
        // Without "dataRate" the list stays empty; pins are read as integers in the order given.
        if (module.has("dataRate")) {
            Set<Integer> pins = new LinkedHashSet<>();
            module.path("pins").forEach(pin -> pins.add(pin.asInt()));
            interfaces.add(new TesterAccessInterface(network, module.path("protocol").asText(null),
                    module.path("dataRate").asDouble(), module.path("dlc").asText(null), pins));
        }
        return interfaces;
    }

    /** The module's confirmed and pending DTCs (UDS 19 02 FF), each as its code and status. */
    private List<DTC> readDtcs(VehicleConnection connection, Node node) {
        List<DTC> dtcs = new ArrayList<>();
        // Asks for DTCs by status mask FF; a positive answer starts 59 02 and a mask byte,
        // followed by 4-byte records.
        byte[] answer = request(connection, node.getAddress(), new byte[] { 0x19, 0x02, (byte) 0xFF });
        // A negative answer, a missing answer and no connection all give an empty list.
        if (answer == null || (answer[0] & 0xFF) != 0x59) {
            return dtcs;
        }
        // Each record is three DTC bytes and a status byte; a trailing partial record is ignored.
        for (int i = 3; i + 3 < answer.length; i += 4) {
            int high = answer[i] & 0xFF;
            // Bytes 01 23 give high = 0x01, so letter index 0 is P, the next digit is (0x01 >> 4)
            // & 3 = 0, and the rest is "1" and "23", giving P0123; a first byte of 0xC1 would
            // start with U0.
            String code = DTC_LETTERS[high >> 6] + ((high >> 4) & 0x3) + String.format("%X%02X", high & 0xF, answer[i + 1] & 0xFF);
            // The third DTC byte and the status byte are passed as two-digit upper-case hex, e.g.
            // 45 and 08.
            dtcs.add(new DTC(node.getAddressAsString(), code, String.format("%02X", answer[i + 2] & 0xFF),
                    String.format("%02X", answer[i + 3] & 0xFF)));
        }
        return dtcs;
    }

    /** The module's answer; null when it does not answer or there is no connection. */
    private static byte[] request(VehicleConnection connection, int address, byte[] request) {
        if (connection == null) {
            return null;
        }
        try {
            // The answers are keyed by module address; a module missing from that map gives null.
            return connection.sendRequest(address, request).get(address);
        } catch (VehicleConnectionException e) {
            LOG.warn("Module {} not read", Integer.toHexString(address), e);
            return null;
        }
    }

    /** Printable ASCII as text, anything else as upper-case hex. */
    private static String text(byte[] value) {
        // An empty value counts as not printable and goes to the hex branch.
        boolean printable = value.length > 0;
        for (byte b : value) {
            // Printable means 0x20 to 0x7E, so "ABC " becomes "ABC" after trimming, while bytes 01
            // FF become "01FF".
            printable &= b >= 0x20 && b < 0x7F;
        }
        if (printable) {
            return new String(value, StandardCharsets.US_ASCII).trim();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private void progress(VehicleIDStatus status) {
        // Each status is sent by its enum name under the single progress key.
        notifier.pushNotification(PushNotificationType.PROGRESS, new ProgressNotification(PROGRESS_KEY, status.name()));
    }

    private void storeEvent(String vin, String type, Date sessionDate, String content) {
        Event event = new Event();
        event.setVin(vin);
        // The user is the operating-system account name from the JVM property.
        event.setUser(System.getProperty("user.name"));
        event.setType(type);
        event.setApplicationId(APPLICATION_ID);
        event.setSessionDate(sessionDate);
        event.setContent(content);
        try {
            GregorianCalendar now = new GregorianCalendar();
            // The timestamp is the current time, separate from the session date that groups the
            // run.
            event.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(now));
            commandInvoker.invoke(new StoreEvent(event));
        } catch (SessionException | DatatypeConfigurationException | FdrsRuntimeException e) {
            LOG.warn("{} event of {} not recorded", type, vin, e);
        }
    }
}
