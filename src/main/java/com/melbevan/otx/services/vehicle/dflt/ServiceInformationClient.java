package com.melbevan.otx.services.vehicle.dflt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.model.CVMetaData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the service information of the dealer back end (FORD_FDSP_LOCATION): the service
 * articles ("/service-bulletins"), the connected vehicle events of a VIN
 * ("/connected-vehicle/VIN", its latest at ".../latest", what the service knows of it at
 * ".../metadata"), its over-the-air update events ("/ota/VIN"), and where the self test sends
 * snapshot buffers and engineering data.
 */
public class ServiceInformationClient {

    private static final TypeReference<JsonNode> JSON = new TypeReference<JsonNode>() {
    };

    private final BackendClient client = new BackendClient();

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The articles of each DTC: those listing its SAE code (DTCTransform). DTCs without articles
     * are left out.
     */
    public Map<DTC, List<Article>> getServiceBulletins(List<DTC> dtcs) {
        List<Article> articles = new ArrayList<>();
        for (JsonNode node : client.get("/service-bulletins", JSON)) {
            List<String> codes = new ArrayList<>();
            node.path("dtcs").forEach(code -> codes.add(code.asText()));
            articles.add(new Article(node.path("articleID").asText(), node.path("title").asText(), codes,
                    node.path("type").asText()));
        }
        Map<DTC, List<Article>> result = new LinkedHashMap<>();
        for (DTC dtc : dtcs) {
            List<Article> matching = new ArrayList<>();
            for (Article article : articles) {
                for (String code : article.getDtcs()) {
                    if (code.equalsIgnoreCase(dtc.getDTCTransform())) {
                        matching.add(article);
                        break;
                    }
                }
            }
            if (!matching.isEmpty()) {
                result.put(dtc, matching);
            }
        }
        return result;
    }

    public CVMetaData getCVMetadata(String vin) {
        return client.get("/connected-vehicle/" + vin + "/metadata", new TypeReference<CVMetaData>() {
        });
    }

    /** The connected vehicle events of the VIN as JSON. */
    public String getConnectedVehicleData(String vin) {
        return text("/connected-vehicle/" + vin);
    }

    /** The latest connected vehicle data of the VIN as JSON. */
    public String getLatestConnectedVehicleData(String vin) {
        return text("/connected-vehicle/" + vin + "/latest");
    }

    /** The over-the-air update events of the VIN as JSON. */
    public String getOTAVehicleData(String vin) {
        return text("/ota/" + vin);
    }

    /** Sends what a snapshot held that the DID definitions could not read. */
    public void dumpSnapshotBuffer(String vin, String nodeAddress, String saeCode, String bufferDump,
            String protocol) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("vin", vin);
        body.put("nodeAddress", nodeAddress);
        body.put("dtc", saeCode);
        body.put("bufferDump", bufferDump);
        body.put("protocol", protocol);
        client.post("/snapshot-buffers", body);
    }

    /** Sends one value a tool read to the engineering data of the vehicle. */
    public void writeEngineeringData(Map<String, String> value) {
        client.post("/engineering-data", value);
    }

    private String text(String path) {
        try {
            return mapper.writeValueAsString(client.get(path, JSON));
        } catch (JsonProcessingException e) {
            throw new ClientException("Answer of " + path + " unreadable", e);
        }
    }
}
