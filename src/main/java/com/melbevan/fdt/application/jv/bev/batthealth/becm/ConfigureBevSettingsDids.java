/*
 * Loads two integer maps, one of cell voltage DIDs and one of thermistor DIDs, from the
 * JV_DIDS.json classpath resource when constructed. Each of the two top-level objects has decimal
 * string keys and hex string values, which parseJSONToMap turns into Integer pairs. The getters
 * return whatever parsing produced; after an IOException both maps stay null.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>ConfigureBevSettingsDids</code> class is used to get the DIDs from a JSON file.
 */
public class ConfigureBevSettingsDids {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsDids.class);
    private Map<Integer, Integer> cellVoltageDidMap;
    private Map<Integer, Integer> thermistorToDidMap;

    public ConfigureBevSettingsDids() {
        parseDIDsFromJSON();
    }

    private void parseDIDsFromJSON() {

        ObjectMapper mapper = new ObjectMapper();
        // The resource is looked up through ConfigureBevSettingsParameters's class loader.
        ClassLoader loader = ConfigureBevSettingsParameters.class.getClassLoader();
        InputStream inputStream = loader.getResourceAsStream("JV_DIDS.json");

        try {
            // Read JSON and get the content of each map individually
            JsonNode rootNode = mapper.readTree(inputStream);
            // A missing member gives null here, which parseJSONToMap turns into an empty map.
            JsonNode voltageMap = rootNode.get("cellVoltageDidMap");
            JsonNode thermistorMap = rootNode.get("thermistorToDidMap");

            cellVoltageDidMap = parseJSONToMap(voltageMap);
            thermistorToDidMap = parseJSONToMap(thermistorMap);

        } catch (IOException e) {
            LOG.error("Exception ", e);
        }
    }

    private Map<Integer, Integer> parseJSONToMap(JsonNode jsonNode) {

        Map<Integer, Integer> map = new HashMap<>();
        // Anything other than a JSON object gives an empty map. A non-numeric key or value throws
        // NumberFormatException, which is not an IOException and so leaves the constructor.
        if (jsonNode != null && jsonNode.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> iterator = jsonNode.fields();

            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                int key = Integer.parseInt(entry.getKey());
                int value = convertStringHex(entry);
                // For example: {"1": "0x1F1D"} in JSON will be returned as {1 : 7965} in MAP
                map.put(key, value);
            }

        }
        return map;
    }

    /* Method to convert hex string to int i.e. 0x1F1D -> 7965 */
    private int convertStringHex(Map.Entry<String, JsonNode> entry) {

        // Only a lowercase "0x" prefix is removed; values without it are still read as hex, so
        // "10" becomes 16.
        String hexString = entry.getValue().asText();

        if (hexString.startsWith("0x")) {
            hexString = hexString.substring(2); // Remove the "0x" prefix
        }

        return Integer.parseInt(hexString, 16);
    }

    public Map<Integer, Integer> getCellVoltageDidMap() {
        return cellVoltageDidMap;
    }

    public Map<Integer, Integer> getThermistorToDidMap() {
        return thermistorToDidMap;
    }
}
