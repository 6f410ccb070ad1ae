package com.melbevan.otx.services.vehicle.dflt;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.melbevan.etis.vehicle.beans.PhysicalVehicle;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.etis.vehicle.beans.VehicleFeatures.FeatureKey;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.soap.client.exception.InvalidVINException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.FileNotFoundException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Client of the vehicle model service of the dealer back end (FORD_FDSP_LOCATION): what a VIN
 * decodes to (features and the modules to read, at "/vehicles/VIN"), and the vehicles that can be
 * chosen by model ("/vehicles/templates").
 */
public class VehicleModelClient {

    /** 17 characters, digits and capitals without I, O and Q. */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private static final TypeReference<JsonNode> JSON = new TypeReference<JsonNode>() {
    };

    private final BackendClient client = new BackendClient();

    /**
     * Refuses a VIN that cannot be one: not 17 characters, or holding a character a VIN never has.
     */
    public static void checkVin(String vin) {
        if (vin == null || !VIN_PATTERN.matcher(vin).matches()) {
            throw new InvalidVINException("\"" + vin + "\" is not a VIN");
        }
    }

    /**
     * The vehicle data the VIN decodes to.
     *
     * @throws InvalidVINException when the VIN is malformed or the vehicle model service does not
     *         know it
     * @throws ClientException when the service cannot be asked
     */
    public VehicleData resolve(String vin) {
        JsonNode model = describe(vin);
        Map<FeatureKey, String> primary = new EnumMap<>(FeatureKey.class);
        putFeature(primary, FeatureKey.VEHICLE_LINE, model.path("vehicleLine"));
        putFeature(primary, FeatureKey.BODY_STYLE, model.path("bodyStyle"));
        putFeature(primary, FeatureKey.ENGINE, model.path("engine"));
        putFeature(primary, FeatureKey.TRANSMISSION, model.path("transmission"));
        Vehicle vehicle = new PhysicalVehicle(new Vin(vin, model.path("vehicleLine").asText(null)));
        Date buildDate = model.hasNonNull("buildDate") ? Date.from(LocalDate.parse(model.path("buildDate").asText())
                .atStartOfDay(ZoneId.systemDefault()).toInstant()) : null;
        vehicle.setFeatures(new VehicleFeatures(model.path("modelYear").asText(null), buildDate, primary,
                new HashSet<String>()));
        VehicleData data = new VehicleData(vehicle);
        data.setLegacyVehicleSupported(model.path("legacyVehicle").asBoolean(false));
        data.setSyncLegacySupported(model.path("syncLegacy").asBoolean(false));
        for (JsonNode module : model.path("modules")) {
            Module described = new Module(Integer.parseInt(module.path("address").asText(), 16),
                    module.path("acronym").asText(""));
            described.setTitle(module.path("name").asText(null));
            described.setSpec(module.path("specification").asText(null));
            if (module.hasNonNull("network")) {
                described.setNetworkType(NetworkType.valueOf(module.path("network").asText()));
            }
            List<Parameter> parameters = new ArrayList<>();
            module.path("parameters").fields().forEachRemaining(
                    parameter -> parameters.add(new Parameter(parameter.getKey(), null, parameter.getValue().asText())));
            described.setParameters(parameters);
            List<ModuleApplication> otxs = new ArrayList<>();
            module.path("applications").forEach(procUid -> otxs.add(
                    new ModuleApplication(new ApplicationBuilder(procUid.asText(), procUid.asText(), procUid.asText()))));
            described.setOTXs(otxs);
            data.getModules().add(described);
        }
        return data;
    }

    /**
     * What the vehicle model service holds for the VIN: features, build date (yyyy-MM-dd), FVA flag,
     * and each module's address, acronym, name, network, specification, DIDs and master list (MML)
     * parameters.
     */
    public JsonNode describe(String vin) {
        checkVin(vin);
        try {
            return client.get("/vehicles/" + vin, JSON);
        } catch (ClientException e) {
            if (e.getCause() instanceof FileNotFoundException) {
                throw new InvalidVINException("The vehicle model service does not know " + vin, e);
            }
            throw e;
        }
    }

    /** The vehicles that can be chosen by model, with their descriptions. */
    public List<VehicleTemplate> templates() {
        List<VehicleTemplate> templates = new ArrayList<>();
        for (JsonNode template : client.get("/vehicles/templates", JSON)) {
            templates.add(new VehicleTemplate(template.path("model").asText(),
                    template.path("description1").asText(), template.path("description2").asText()));
        }
        return templates;
    }

    /**
     * The applications the vehicle model service offers for the VIN ("/vehicles/VIN/applications"):
     * complex tools ("type" COMPLEX_TOOL) and module neutral OTX applications (any other type), each
     * with its ids, title, offline flag, module reference and data issue.
     */
    public List<Application> applications(String vin) {
        List<Application> applications = new ArrayList<>();
        for (JsonNode entry : client.get("/vehicles/" + vin + "/applications", JSON)) {
            ApplicationBuilder builder = new ApplicationBuilder(entry.path("procUid").asText(),
                    entry.path("uid").asText(null), entry.path("resourceUid").asText(null))
                    .setTitle(entry.path("title").asText(null)).setOffline(entry.path("offline").asBoolean());
            Application application = "COMPLEX_TOOL".equals(entry.path("type").asText())
                    ? builder.buildComplexToolApplication() : new ModuleNeutralApplication(builder);
            application.setMoidref(entry.path("moidref").asText(application.getProcUid()));
            application.setDataIssue(entry.path("dataIssue").asBoolean());
            if (entry.has("issueNodes")) {
                List<String> issueNodes = new ArrayList<>();
                entry.path("issueNodes").forEach(node -> issueNodes.add(node.asText()));
                application.setIssueNodes(issueNodes);
            }
            applications.add(application);
        }
        return applications;
    }

    private static void putFeature(Map<FeatureKey, String> features, FeatureKey key, JsonNode value) {
        if (value.isTextual()) {
            features.put(key, value.asText());
        }
    }

    /**
     * Sends the DID values of a tool's changed vehicle model to "/vehicles/VIN/submissions".
     *
     * @throws ClientException when the service cannot be reached or refuses them
     */
    public void submit(String vin, Map<String, Object> submission) {
        client.post("/vehicles/" + vin + "/submissions", submission);
    }
}
