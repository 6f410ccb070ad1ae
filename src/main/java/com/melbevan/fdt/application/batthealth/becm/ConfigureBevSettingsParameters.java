/*
 * Loads battery layout settings from a classpath JSON resource chosen by vehicle line, picks a
 * battery range suffix, and turns comma-separated parameter values into module, cell, tier,
 * thermistor and row/column maps for the caller. The constructor must run first: it fills
 * configParams, sets the P702 5P flag from the VIN, and fixes battRange either directly from the
 * vehicle line or from a cell count compared against the configured counts. The retrieve methods
 * then build keys as a prefix plus battRange and parse the values. retrieveOrganization and
 * retrieveNumOfRows also store totals, tiers, voltage limits, degradation and columns in fields,
 * so those getters return their defaults until the matching retrieve method has run.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one vehicle's parsed configuration together with values derived from it; the instance is
 * stateful, and battRange can still change after construction through batteryMinorFeatureCode.
 */
public class ConfigureBevSettingsParameters {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsParameters.class);

    /**
     * Maps each paramName from the JSON to its paramValue text; when a name appears twice, the
     * later entry overwrites the earlier one.
     */
    private final Map<String, String> configParams = new HashMap<>();

    /**
     * Suffix appended to range-specific keys, such as "Extended", "Standard" or "90", or whatever
     * the fake-connection decoder returns.
     */
    private String battRange;
    private String vehicleLine;

    /**
     * Whole key names whose values are integer cell counts, compared in vinDecodeRevised to decide
     * the range.
     */
    private String bECMNumCellsStandard = "BECM_Batt_NumCells_Standard";
    private String bECMNumCellsExtended = "BECM_Batt_NumCells_Extended";

    private String bECMNumCells90 = "BECM_Batt_NumCells_90";

    /**
     * Prefixes ending in "_" are completed with battRange, e.g. "BECM_Batt_DisplayModule_" +
     * "Extended".
     */
    private String bECMDisplayModule = "BECM_Batt_DisplayModule_";
    private String bECMDisplayCell = "BECM_Batt_DisplayCell_";

    private String bECM5pHvPackDisplayCell = "BECM_Batt_5P_HVPack_DisplayCell_";

    private String bECMDisplayTier = "BECM_Batt_DisplayTier_";
    private String bECMDegradation = "BECM_Batt_Degradation_";
    /**
     * The voltage limit keys are shared by all ranges and take no battRange suffix.
     */
    private String bECMMaxCellVoltage = "BECM_Batt_MaxCellVoltage";
    private String bECMMinCellVoltage = "BECM_Batt_MinCellVoltage";
    private String bECMThermToModule = "BECM_Batt_ThermToModule_";
    private String bECMThermNum = "BECM_Batt_ThermNum_";
    private String bECM5pHvThermToModule = "BECM_Batt_5P_HVPack_ThermToModule_";
    private String bECM5pHvPackThermNum = "BECM_Batt_5P_HVPack_ThermNum_";
    private String bECMUpperThermToModule = "BECM_Batt_UpperThermToModule_";
    private String bECMUpperThermNum = "BECM_Batt_UpperThermNum_";
    private String bECMModulesPerRow = "BECM_Batt_ModulesPerRow_";

    /**
     * Set only as a side effect of retrieveNumOfRows; it stays 0 before that call.
     */
    private int columns;
    /**
     * Both counters only grow, adding to their current values on each retrieveOrganization call.
     */
    private int numOfCells = 0;
    private int totalNumOfModules = 0;
    /**
     * Module number to tier number, kept in the order modules appear in the config list.
     */
    private LinkedHashMap<Integer, Integer> tierLocation = new LinkedHashMap<>();
    /**
     * Defaults that retrieveOrganization replaces with parsed values.
     */
    private double maxCell = 4.999;
    private double minCell = 1.0;
    private double degradation = 100;

    /**
     * "normal" asks bevImpl for the cell count and "prev" reads it from the text output; any other
     * value yields a count of 0.
     */
    private String mode;
    private BevMainProcedureImpl bevImpl;
    private BattHealthImpl impl;

    private static final String V710 = "710";
    private static final String V710_ER = "710_ER";
    private static final String V363 = "363";
    private static final String V363_ER = "363_ER";
    private static final String V769 = "769";
    private static final String P702 = "702";

    /**
     * True only for vehicle line "702" with 'U' or 'u' as the eighth VIN character; it switches
     * cell and thermistor keys to their 5P HV pack variants.
     */
    private boolean isP702With90Cell5pHVPack = false;

    /**
     * The fields are assigned before parsing because getJSONFileName reads vehicleLine and the
     * error paths use impl. The JSON must be loaded before the range is chosen, because
     * vinDecodeRevised reads counts from configParams.
     */
    public ConfigureBevSettingsParameters(String vin, BevMainProcedureImpl bevImpl, String mode, String vehicleLine, BattHealthImpl impl)
            throws Exception {
        this.mode = mode;
        this.bevImpl = bevImpl;
        this.vehicleLine = vehicleLine;
        this.impl = impl;
        ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl);
        parseConfigParametersMappingJson();
        checkVinForP702With5pHVPack(vin, vehicleLine);
        // The ER lines map straight to Extended, and 710, 363 and 769 to Standard; the 727
        // variants and 702 fall through to decoding.
        if (vehicleLine.equals(V363_ER) || vehicleLine.equals(V710_ER)) {
            battRange = "Extended";
        } else if (vehicleLine.equals(V710) || vehicleLine.equals(V363) || vehicleLine.equals(V769)) {
            battRange = "Standard";
        }else {
		// When Common.checkFakeConnection() is true, the range comes from
		// ConfigureBevSettingsMML.vinDecode rather than from the cell-count comparison.
		if (Common.checkFakeConnection()) {
			battRange = configMML.vinDecode(vin);
		} else {
			battRange = vinDecodeRevised();
		}
      }
    }

    private void checkVinForP702With5pHVPack(String vin, String vehicleLine){
        if (vehicleLine.equals(P702) && (vin.substring(7,8).equalsIgnoreCase("U"))){
            isP702With90Cell5pHVPack = true;
        }else {
            isP702With90Cell5pHVPack = false;
        }
    }

    /**
     * Failures are reported through a log entry and popup, not thrown, so a missing or broken file
     * leaves configParams empty or partial. Later lookups then fail with "Config Param Missing
     * From JSON File".
     */
    private void parseConfigParametersMappingJson() {
        // Called outside the try block, so the IllegalArgumentException for an unsupported vehicle
        // line escapes the constructor.
        String jsonFileName = getJSONFileName();

        ObjectMapper objectMapper = new ObjectMapper();
        ClassLoader classLoader = ConfigureBevSettingsParameters.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream(jsonFileName);
        if (inputStream != null) {
            try {
                JsonNode rootNode = objectMapper.readTree(inputStream);
                // findValues collects every field named configParameters at any depth of the tree,
                // so entries from several such nodes all land in one map.
                List<JsonNode> configParametersList = rootNode.findValues("configParameters");
                for (JsonNode configParam : configParametersList) {
                    for (JsonNode jsonNode : configParam) {
                        // Each entry needs paramName and paramValue; if either is absent, get
                        // returns null, and the resulting NullPointerException is caught below
                        // after earlier entries have already been stored.
                        String key = jsonNode.get("paramName").asText();
                        String value = jsonNode.get("paramValue").asText();

                        configParams.put(key, value);
                        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                                "Config Param:" + key + " is successfully read from JSON file");
                    }
                }
            } catch (Exception e) {
                LOG.error("JSON Parsing Exception ", e);
                BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e, jsonFileName);
            } finally {
                // Closing in finally releases the stream on both the success and the parse-failure
                // paths.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("Exception ", e);
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Json Parser error while closing Json file " + jsonFileName);
                    BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e, jsonFileName);
                }
            }
        } else {
            LOG.info("File Not Found!");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Json File Not Found " + jsonFileName);
            BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(),
                    new Exception("Json File Not Found"), jsonFileName);
        }
    }

    /**
     * Maps each supported vehicle line code to its resource name. For any other code it logs the
     * problem, records a DATA_FATAL_ERROR with HIGH severity, shows a failure popup and throws.
     */
    private String getJSONFileName() {
        String jsonFileName;
        switch (vehicleLine) {
            case "727":
                jsonFileName = "CX727.json";
                break;
            case "727_MR":
                jsonFileName = "CX727_MR.json";
                break;
            case "727_CH":
                jsonFileName = "CX727_CH.json";
                break;
            case "702":
                jsonFileName = "P702.json";
                break;
            case "363":
                jsonFileName = "V363.json";
                break;
            case "710":
                jsonFileName = "V710.json";
                break;
            case "363_ER":
                jsonFileName = "V363_ER.json";
                break;
            case "710_ER":
                jsonFileName = "V710_ER.json";
                break;
            case "769":
                jsonFileName = "V769.json";
                break;
            default:
                IllegalArgumentException e = new IllegalArgumentException("Vehicle line is not supported for " +
                        vehicleLine);
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Vehicle line is not supported for " +
                        vehicleLine);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.VEHICLE_LINE);
                BattHealthUtility.dataFailurePopup(impl.getComplexToolApplication(), "VehicleLine", vehicleLine);
                throw e;
        }
        return jsonFileName;
    }

    /**
     * The Standard and Extended counts are required and the 90 count is optional. configParam
     * tracks the key currently being read, so the thrown message names the key that failed;
     * Integer.parseInt(null) for a missing key throws NumberFormatException, which is caught here.
     */
    private String vinDecodeRevised() throws Exception {
        // VIN code decoder

        int numCellsStd = 0;
        int numCellsExt = 0;
        int numCells90 = 0;
        boolean support90Cells = false;
        String configParam = "";

        try {
            configParam = bECMNumCellsStandard;
            numCellsStd = Integer.parseInt(configParams.get(configParam));
            configParam = bECMNumCellsExtended;
            numCellsExt = Integer.parseInt(configParams.get(configParam));
            configParam = bECMNumCells90;
            if (configParams.containsKey(configParam)) {
                String value = configParams.get(configParam);
                // An empty 90 value counts as not supported, so only non-empty values enable the
                // 90-cell comparison.
                if(value != null && !value.isEmpty()) {
                    numCells90 = Integer.parseInt(configParams.get(configParam));
                    support90Cells = true;
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new Exception("Config Param Missing From JSON File: " + configParam);
        }

        int numCellsSupported = getNumberOfCellSupported(numCellsStd, numCellsExt, support90Cells, numCells90);

        // Extended is tested first, so if the Extended and 90 counts are equal the result is
        // Extended. Example: std=10, ext=12, supported=12 gives Extended; supported=0 after a
        // failed read gives Standard.
        if (numCellsSupported == numCellsExt) {
            battRange = "Extended";
        } else if (numCellsSupported == numCells90 && support90Cells) {
            battRange = "90";
        } else {
            battRange = "Standard";
        }

        LOG.info("battCapacity:" + battRange);

        return battRange;
    }

    /**
     * Returns the vehicle's cell count. In "normal" mode it uses the four-argument bevImpl
     * overload only when a 90 count is configured; in "prev" mode it reads the count from the text
     * output.
     */
    private int getNumberOfCellSupported(int numCellsStd, int numCellsExt, boolean support90Cells, int numCells90) {
        int numCellsSupported =0;
        if (mode.equals("normal")) {
            LOG.info("support90Cells :" + support90Cells);
            if(support90Cells){
                numCellsSupported = bevImpl.numOfCellsSupported(numCellsStd, numCellsExt, support90Cells, numCells90);
            }
            else {
                numCellsSupported = bevImpl.numOfCellsSupported(numCellsStd, numCellsExt);
            }
        } else if (mode.equals("prev")) {
            ReadWriteTxtOutputFile readTxtFile = bevImpl.getReadWriteOutput();
            try {
                numCellsSupported = readTxtFile.findNumCellsFromTxtFile();
            } catch (IOException e) {
                LOG.error("Unable to read from TXT file", e);
            }
        }

        return numCellsSupported;
    }

    /**
     * Values are not trimmed, so "1, 2" yields " 2", which later Integer parsing rejects. A null
     * value throws NullPointerException at split, before logging, and callers turn that into their
     * "Config Param Missing" exception.
     */
    private String[] stringArrayConfigParam(String configParameter) {
        String[] vinExtSplit = configParameter.split(",");
        LOG.info("The value of Config parameter is: " + configParameter);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "The value of Config parameter is:" + configParameter);
        return vinExtSplit;
    }

    /**
     * The module, cell and tier lists are parallel: index i pairs module i with its cell count and
     * its tier. Example: modules "1,2", cells "12,12" and tiers "1,2" give {1=12, 2=12}, add 24 to
     * numOfCells and 2 to totalNumOfModules, and give tierLocation {1=1, 2=2}.
     */
    public LinkedHashMap<Integer, Integer> retrieveOrganization() throws Exception {
        LinkedHashMap<Integer, Integer> mapModuleCell = new LinkedHashMap<>();

        String[] splitModuleOrder = null;
        String[] splitCellOrder = null;
        String[] splitTierOrder = null;
        String organizationParam = "";

        try {
            organizationParam = bECMDisplayModule + battRange;
            splitModuleOrder = stringArrayConfigParam(configParams.get(organizationParam));
            // Only the cell list has a 5P variant; the module and tier keys are the same for the
            // flagged P702 pack.
            if (isP702With90Cell5pHVPack) {
                organizationParam = bECM5pHvPackDisplayCell + battRange;
                splitCellOrder = stringArrayConfigParam(configParams.get(organizationParam));
            } else {
                organizationParam = bECMDisplayCell + battRange;
                splitCellOrder = stringArrayConfigParam(configParams.get(organizationParam));
            }
            organizationParam = bECMDisplayTier + battRange;
            splitTierOrder = stringArrayConfigParam(configParams.get(organizationParam));
            organizationParam = bECMDegradation + battRange;
            // Fields are assigned in order, so a missing later key leaves degradation or maxCell
            // already updated before the exception. Only NullPointerException is translated; a
            // malformed number propagates as NumberFormatException.
            degradation = Double.parseDouble(configParams.get(organizationParam));
            organizationParam = bECMMaxCellVoltage;
            maxCell = Double.parseDouble(configParams.get(organizationParam));
            organizationParam = bECMMinCellVoltage;
            minCell = Double.parseDouble(configParams.get(organizationParam));
        } catch (NullPointerException e) {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new Exception("Config Param Missing From JSON File: " + organizationParam);
        }

        // A cell or tier list shorter than the module list throws ArrayIndexOutOfBoundsException,
        // and a repeated module number overwrites its map entry while still adding to both
        // counters.
        for (int i = 0; i < splitModuleOrder.length; i++) {
            mapModuleCell.put(Integer.parseInt(splitModuleOrder[i]), Integer.valueOf(splitCellOrder[i]));
            numOfCells += Integer.parseInt(splitCellOrder[i]);
            totalNumOfModules++;
            tierLocation.put(Integer.parseInt(splitModuleOrder[i]), Integer.valueOf(splitTierOrder[i]));
        }
        LOG.info("Number of Modules: " + totalNumOfModules);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Number of Modules:" + totalNumOfModules);
        return mapModuleCell;
    }

    public LinkedHashMap<Integer, List<Integer>> retrieveThermistorOrganization() throws Exception {
        String[] splitThermToModuleOrder = null;
        String[] splitThermNumberOrder = null;
        String configParamThermistor = "";
        try {
            if (isP702With90Cell5pHVPack) {
                configParamThermistor = bECM5pHvThermToModule + battRange;
                splitThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
                configParamThermistor = bECM5pHvPackThermNum + battRange;
                splitThermNumberOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
            } else {
                configParamThermistor = bECMThermToModule + battRange;
                splitThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
                configParamThermistor = bECMThermNum + battRange;
                splitThermNumberOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
            }
        } catch (NullPointerException e) {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new Exception("Config Param Missing From JSON File: " + configParamThermistor);
        }
        LinkedHashMap<Integer, List<Integer>> maps = new LinkedHashMap<>();

        if (vehicleLine.equals(V710) || vehicleLine.equals(V710_ER) || vehicleLine.equals(V769)) {
            retrieveThermistorOrganization(maps, splitThermToModuleOrder, splitThermNumberOrder);
        } else {
            retrieveThermistorOrganizationGeneric(maps, splitThermToModuleOrder, splitThermNumberOrder);
        }

        return maps;
    }

    /**
     * Each pass of the chosen pattern walks all module positions and consumes numbers from the
     * shared iterator. The loop repeats while numbers remain, and a later pass replaces entries
     * for the same modules. If the numbers run out mid-pass, next() throws NoSuchElementException.
     */
    private void retrieveThermistorOrganization(LinkedHashMap<Integer, List<Integer>> maps,
            String[] splitThermToModuleOrder, String[] splitThermNumberOrder) {
        List<String> number = Arrays.asList(splitThermNumberOrder);
        Iterator<String> numberIterator = number.iterator();
        while (numberIterator.hasNext()) {
            if (vehicleLine.equals(V710)) {
                retrieveThermistorOrganizationV710(numberIterator, maps, splitThermToModuleOrder);
            } else if (vehicleLine.equals(V710_ER)) {
                retrieveThermistorOrganizationV710Extended(numberIterator, maps, splitThermToModuleOrder);
            } else if (vehicleLine.equals(V769)) {
                retrieveThermistorOrganizationV769(numberIterator, maps, splitThermToModuleOrder);
            }
        }
    }

    /**
     * Position 1 takes two thermistors and every other position takes one, so one pass uses
     * length+1 numbers. Example: modules "1,2,3" and numbers "5,6,7,8" give {1=[5], 2=[6,7],
     * 3=[8]}.
     */
    private void retrieveThermistorOrganizationV710(Iterator<String> numberIterator,
            LinkedHashMap<Integer, List<Integer>> maps, String[] splitThermToModuleOrder) {

        for (int i = 0; i < splitThermToModuleOrder.length; i++) {
            List<Integer> thermList = new ArrayList<>();
            if (i == 1) {
                addThermsInModuleMap(thermList, numberIterator, splitThermToModuleOrder, i, maps);

            } else {
                thermList.add(Integer.valueOf(numberIterator.next()));
                maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);
            }
        }
    }

    /**
     * The first and last positions take one thermistor and the middle ones take two, so n modules
     * use 2n-2 numbers. Example: modules "1,2,3" and numbers "4,5,6,7" give {1=[4], 2=[5,6],
     * 3=[7]}.
     */
    private void retrieveThermistorOrganizationV710Extended(Iterator<String> numberIterator,
            LinkedHashMap<Integer, List<Integer>> maps, String[] splitThermToModuleOrder) {
        for (int i = 0; i < splitThermToModuleOrder.length; i++) {
            List<Integer> thermList = new ArrayList<>();
            if (i == 0 || i == (splitThermToModuleOrder.length - 1)) {
                thermList.add(Integer.valueOf(numberIterator.next()));
                maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);

            } else {
                addThermsInModuleMap(thermList, numberIterator, splitThermToModuleOrder, i, maps);
            }
        }
    }

    /**
     * Positions 0 and 4 take one thermistor and all others take two. Example: five modules use
     * 1+2+2+2+1 = 8 numbers.
     */
    private void retrieveThermistorOrganizationV769(Iterator<String> numberIterator,
            LinkedHashMap<Integer, List<Integer>> maps, String[] splitThermToModuleOrder) {
        for (int i = 0; i < splitThermToModuleOrder.length; i++) {
            List<Integer> thermList = new ArrayList<>();
            if (i == 0 || i == 4) {
                thermList.add(Integer.valueOf(numberIterator.next()));
                maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);

            } else {
                addThermsInModuleMap(thermList, numberIterator, splitThermToModuleOrder, i, maps);
            }
        }
    }

    /**
     * Consumes exactly two numbers in order and puts the list under the module at index i,
     * replacing any earlier list for that module.
     */
    private void addThermsInModuleMap(List<Integer> thermList, Iterator<String> numberIterator,
            String[] splitThermToModuleOrder, int i, LinkedHashMap<Integer, List<Integer>> maps) {
        for (int j = 0; j < 2; j++) {
            thermList.add(Integer.valueOf(numberIterator.next()));
        }
        maps.put(Integer.parseInt(splitThermToModuleOrder[i]), thermList);
    }

    /**
     * Appends each thermistor to its module's list, keeping the config order. Example: modules
     * "1,1,2" and numbers "3,4,5" give {1=[3,4], 2=[5]}; extra numbers are ignored, and a shorter
     * number list throws ArrayIndexOutOfBoundsException.
     */
    private void retrieveThermistorOrganizationGeneric(LinkedHashMap<Integer, List<Integer>> maps,
            String[] splitThermToModuleOrder, String[] splitThermNumberOrder) {

        for (int i = 0; i < splitThermToModuleOrder.length; i++) {

            Integer module = Integer.valueOf(splitThermToModuleOrder[i]);
            Integer thermistor = Integer.valueOf(splitThermNumberOrder[i]);

            if (!maps.containsKey(module)) {
                List<Integer> thermList = new ArrayList<>();
                thermList.add(thermistor);
                maps.put(module, thermList);

            } else {
                maps.get(module).add(thermistor);
            }

        }

    }

    /**
     * Returns an empty map when no upper thermistor key exists for the current range, and also
     * whenever the P702 5P flag is set. Otherwise each module gets one thermistor, and a repeated
     * module keeps the last one listed.
     */
    public LinkedHashMap<Integer, Integer> retrieveUpperThermistorOrganization() throws Exception {
        LinkedHashMap<Integer, Integer> maps = new LinkedHashMap<>();

        if (configParams.get(bECMUpperThermToModule + battRange) == null) {
            LOG.info("No Upper Thermistor");
            return maps;
        }

        String[] splitUThermToModuleOrder = null;
        String[] splitUThermNumberOrder = null;
        String configParamUpperThermistor = "";
        if (!isP702With90Cell5pHVPack) {
            try {
                configParamUpperThermistor = bECMUpperThermToModule + battRange;
                splitUThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamUpperThermistor));
                configParamUpperThermistor = bECMUpperThermNum + battRange;
                splitUThermNumberOrder = stringArrayConfigParam(configParams.get(configParamUpperThermistor));
            } catch (NullPointerException e) {
                LOG.error("Unable to get config param from configParams Map", e);
                throw new Exception("Config Param Missing From JSON File: " + configParamUpperThermistor);
            }

            for (int i = 0; i < splitUThermToModuleOrder.length; i++) {
                maps.put(Integer.valueOf(splitUThermToModuleOrder[i]), Integer.valueOf(splitUThermNumberOrder[i]));
            }
            LOG.info("Upper Thermistor: " + maps.toString());
        }
        return maps;
    }

    /**
     * Logs the Standard and Extended values whatever battRange is; absent keys print as "null".
     */
    public void printMMLValues() {
        LOG.info(
                "BECM_Batt_ModulesPerRow_Standard: " + configParams.get(bECMModulesPerRow + "Standard"));
        LOG.info(
                "BECM_Batt_DisplayModule_Standard: " + configParams.get(bECMDisplayModule + "Standard"));
        LOG.info(
                " BECM_Batt_DisplayCell_Standard: " + configParams.get(bECMDisplayCell + "Standard"));
        LOG.info(
                "BECM_Batt_DisplayTier_Standard: " + configParams.get(bECMDisplayTier + "Standard"));
        LOG.info(
                "BECM_Batt_ThermToModule_Standard: " + configParams.get(bECMThermToModule + "Standard"));
        LOG.info(
                "BECM_Batt_ThermNum_Standard: " + configParams.get(bECMThermNum + "Standard"));
        LOG.info(
                "BECM_Batt_Degradation_Standard: " + configParams.get(bECMDegradation + "Standard"));

        LOG.info(
                "BECM_Batt_ModulesPerRow_Extended: " + configParams.get(bECMModulesPerRow + "Extended"));
        LOG.info(
                "BECM_Batt_DisplayModule_Extended: " + configParams.get(bECMDisplayModule + "Extended"));
        LOG.info(
                " BECM_Batt_DisplayCell_Extended: " + configParams.get(bECMDisplayCell + "Extended"));
        LOG.info(
                "BECM_Batt_DisplayTier_Extended: " + configParams.get(bECMDisplayTier + "Extended"));
        LOG.info(
                "BECM_Batt_ThermToModule_Extended: " + configParams.get(bECMThermToModule + "Extended"));
        LOG.info(
                "BECM_Batt_ThermNum_Extended: " + configParams.get(bECMThermNum + "Extended"));
        LOG.info(
                "BECM_Batt_Degradation_Extended: " + configParams.get(bECMDegradation + "Extended"));

    }

    /**
     * Overrides battRange from the current vehicle's minor features. HTHAD is checked after HTHAE,
     * so Extended wins when both are present, and battRange is unchanged when neither is. It
     * affects only retrieve calls made after it.
     */
    public void batteryMinorFeatureCode() {
        VehicleData vehData = GetCurrentVehicle.getVehicleData();
        Set<String> minorFeatures = vehData.getVehicle().getFeatures().getMinorFeatures();

        /*
         * check for minor feature vin to see if battery range extended or standard
         * then assign approriate Minor feature
         */
        if (minorFeatures.contains("HTHAE")) {
            battRange = "Standard";
        }
        if (minorFeatures.contains("HTHAD")) {
            battRange = "Extended";

        }

    }

    // Function to retrieve values from config param from JSON
    public int retrieveNumOfRows() throws Exception {
        // Must run before retrieveModulesPerRow, since columns is set only here.
        String configParamNoOfRows = "";
        try {
            configParamNoOfRows = bECMModulesPerRow + battRange;
            String rowsAndColumns = configParams.get(configParamNoOfRows);
            // The value has the form "<rows>R_<cols>C". For example, "2R_5C" gives 2 rows and sets
            // columns to 5, taken from between the first '_' and the first 'C'. A missing key
            // makes rowsAndColumns null, and the resulting NullPointerException becomes the "Config Param
            // Missing" exception.
            columns = Integer.parseInt(rowsAndColumns.substring(rowsAndColumns.indexOf('_') + 1, rowsAndColumns.indexOf('C')));
            // Rows are the digits before the first 'R', so "2R_5C" returns 2. A value without 'R'
            // or 'C' throws StringIndexOutOfBoundsException, which is not translated into the
            // missing-parameter exception.
            return Integer.parseInt(rowsAndColumns.substring(0, rowsAndColumns.indexOf('R')));
        } catch (NullPointerException e) {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new Exception("Config Param Missing From JSON File: " + configParamNoOfRows);
        }
    }

    /**
     * Returns the column count stored by the last retrieveNumOfRows call, or 0 if it has not run.
     */
    public int retrieveModulesPerRow() {
        return columns;
    }

    public String getBattRange() {
        return battRange;
    }

    /**
     * Sum of the cell counts added by retrieveOrganization calls.
     */
    public int returnTotalNumOfCells() {

        return numOfCells;
    }

    public int totalNumOfModules() {
        return totalNumOfModules;
    }

    /**
     * Returns the field's own map, so changes made by the caller show up in this object.
     */
    public LinkedHashMap<Integer, Integer> retrieveTierLevel() {

        return tierLocation;
    }

    /**
     * Holds 4.999 and 1.0 respectively until retrieveOrganization parses the configured limits.
     */
    public double getMaxCell() {
        return maxCell;
    }

    public double getMinCell() {
        return minCell;
    }

    public double getDegradation() {
        return degradation;
    }

}
