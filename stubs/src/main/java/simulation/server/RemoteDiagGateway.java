/*
 * STAND-IN for the remote-diagnostics gateway of the dealer back end, the server that relays the
 * diagnostic commands of a tool to a vehicle diagnosed remotely and keeps each command's status
 * and response by batch. That server commands other machines and can't be had, so this plain
 * stand-in relays each command of a batch at once to the simulated vehicle of this machine (the
 * vehicle data file named by the system property fdt.vehicle.data, as for the program) and keeps
 * the vehicle's answer as the command's finished response, in hex; a command no module answers
 * ends in ERROR. BackendServer hands it the requests under /rd/commands, so the program reaches it
 * through FORD_FDSP_LOCATION. Every value the program shows is computed by its own code.
 */
package simulation.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import simulation.vehicle.SimulatedVehicle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

/**
 * Answers a POST of a batch of commands to /rd/commands and a GET of /rd/commands/BATCH_ID with
 * the statuses of that batch's commands.
 */
public class RemoteDiagGateway {

    /** The path of the commands; a batch's statuses are under it, by batch id. */
    public static final String PATH = "/rd/commands";

    private final ObjectMapper mapper = new ObjectMapper();

    private final Map<String, ArrayNode> batches = new HashMap<>();

    private SimulatedVehicle vehicle;

    /**
     * @return the answer to the request, or null when the path is not the gateway's
     * @throws IOException when the vehicle data file can't be read
     */
    public synchronized byte[] handle(String method, String path, byte[] body) throws IOException {
        if ("POST".equals(method) && path.equals(PATH)) {
            JsonNode request = mapper.readTree(body);
            ArrayNode statuses = mapper.createArrayNode();
            for (JsonNode command : request.path("diagCommands")) {
                statuses.add(run(command));
            }
            batches.put(request.path("batchRequestId").asText(), statuses);
            return "{}".getBytes("UTF-8");
        }
        if ("GET".equals(method) && path.startsWith(PATH + "/")) {
            ArrayNode statuses = batches.get(path.substring(PATH.length() + 1));
            return statuses == null ? null : mapper.writeValueAsBytes(statuses);
        }
        return null;
    }

    /** Sends the command to its module of the vehicle and gives its status. */
    private ObjectNode run(JsonNode command) throws IOException {
        ObjectNode status = mapper.createObjectNode();
        status.put("commandId", command.path("commandId").asText());
        long now = System.currentTimeMillis();
        status.put("createTime", now);
        status.put("updateTime", now);
        int address = Integer.parseInt(command.path("nodeAddress").asText(), 16);
        byte[] answer = getVehicle().request(address,
                DatatypeConverter.parseHexBinary(command.path("request").asText())).get(address);
        if (answer == null) {
            status.put("status", "ERROR");
            status.put("statusMessage", "No answer from module " + command.path("nodeAddress").asText());
        } else {
            status.put("status", "FINISHED");
            status.put("response", DatatypeConverter.printHexBinary(answer));
        }
        return status;
    }

    private SimulatedVehicle getVehicle() throws IOException {
        if (vehicle == null) {
            String dataFile = System.getProperty("fdt.vehicle.data");
            if (dataFile == null) {
                throw new IOException("No vehicle data file: set the system property fdt.vehicle.data");
            }
            vehicle = new SimulatedVehicle(new File(dataFile));
        }
        return vehicle;
    }
}
