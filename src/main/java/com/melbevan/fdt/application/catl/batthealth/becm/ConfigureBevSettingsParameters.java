package com.melbevan.fdt.application.catl.batthealth.becm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses config parameters from the JSON files, which have them organised contained by Vehicle Model, and matches them
 * appropriately. JSON Parse is used to do this.
 */
public class ConfigureBevSettingsParameters {

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsParameters.class);

    /**
     * The configParams map variable stores all paramName and paramValue pair from the JSON file. It shall be used to
     * both print the value and get the required value of paramName whenever required.
     */
    private final Map<String, String> configParams = new HashMap<>();
    /**
     * Used in relaying active organization to the user.
     */
    private String battRange = "Standard";
    /**
     * The value used to select which JSON to parse.
     */
    private String vehicleLine;

    /**
     * These are lookup keys into configParams. The values themselves come from the JSON file.
     */
    private String bECMMaxCellVoltage = "BECM_Bat_MaxCellVoltage_CATL";
    private String bECMMinCellVoltage = "BECM_Bat_MinCellVoltage_CATL";
    private String bECMDisplayModuleStandard = "BECM_Batt_DisplayModule_Standard_CATL";
    private String bECMDisplayCellStandard = "BECM_Batt_DisplayCell_Standard_CATL";
    private String bECMDisplayTierStandard = "BECM_Batt_DisplayTier_Standard_CATL";
    private String bECMModulesPerRowStandard = "BECM_Batt_Modules_PerRow_Standard_CATL";
    private String bECMThermToModuleStandard = "BECM_Batt_ThermToModule_Standard_CATL";
    private String bECMThermNumStandard = "BECM_Batt_ThermNum_Standard_CATL";
    private int columns;
    /**
     * Both counters grow with each retrieveOrganization call and are never reset, so that method
     * should run only once per instance.
     */
    private int numOfCells = 0;
    private int totalNumOfModules = 0;
    private LinkedHashMap<Integer, Integer> tierLocation = new LinkedHashMap<>();
    // set the default values
    private double maxCell = 4.999;
    private double minCell = 1.0;

    private CatlBevMainProcedureImpl catlBevMainProcedure;
    private CatlBattHealthImpl catlBattHealthImpl;
    // general usage
    private String[] splitModuleOrder = null;
    private String[] splitCellOrder = null;
    private String[] splitTierOrder = null;
    // used for thermistor organization
    private String[] splitThermToModuleOrder = null;
    private String[] splitThermNumberOrder = null;

    /**
     * Constructor with param.
     *
     * @param catlBevMainProcedure Used for Complex Tools popup error messages if the JSON file could not be parsed.
     * @param vehicleLine The value used to select which JSON to parse.
     * @param impl instance of CatlBattHealthImpl is used for author logging.
     */
    public ConfigureBevSettingsParameters(CatlBevMainProcedureImpl catlBevMainProcedure, String vehicleLine,
            CatlBattHealthImpl impl) {
        this.catlBevMainProcedure = catlBevMainProcedure;
        this.vehicleLine = vehicleLine;
        this.catlBattHealthImpl = impl;
        // The file is parsed before logging, so the printed values reflect the JSON. An
        // unsupported vehicle line throws out of the constructor.
        parseConfigParametersMappingJson();
        printMMLValues();
    }

    /**
     * Parse the JSON file to get {@link #configParams}.
     */
    private void parseConfigParametersMappingJson() {
        String jsonFileName = getJSONFileName();
        ObjectMapper objectMapper = new ObjectMapper();
        ClassLoader classLoader = ConfigureBevSettingsParameters.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream(jsonFileName);
        if (inputStream != null) {
            try {
                JsonNode rootNode = objectMapper.readTree(inputStream);
                // findValues collects every "configParameters" field at any depth. Each one is
                // read as an array of objects holding paramName and paramValue.
                List<JsonNode> configParametersList = rootNode.findValues("configParameters");

                for (JsonNode configParam : configParametersList) {
                    for (JsonNode jsonNode : configParam) {
                        // A missing paramName or paramValue throws a NullPointerException here,
                        // which the IOException handler below does not catch.
                        String key = jsonNode.get("paramName")
                                .asText();
                        String value = jsonNode.get("paramValue")
                                .asText();
                        // If a name appears twice, the later entry replaces the earlier one.
                        configParams.put(key, value);
                    }
                }
            } catch (IOException e) {
                LOG.error("JSON Parsing Exception ", e);
                BattHealthUtility.dataParsingErrorPopup(catlBevMainProcedure.getComplexToolApp(),
                        catlBevMainProcedure.getApplication(), e, jsonFileName);
                // After a read error the map stays empty and the application is marked as stopped.
                catlBevMainProcedure.setAppStopped(true);
            } finally {
                try {
                    // The stream is non-null on this path because it was checked before the try.
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("Exception ", e);
                }
            }

        } else {
            // When the resource is missing, only this log is written. The map stays empty, so each
            // later retrieve call fails with "Config Param Missing From JSON File".
            LOG.info("File Not Found!");
        }
    }

    /**
     * If more configuration JSON files are provided, add the files names here.
     *
     * @return JSON file name as per vehicle line.
     */
    private String getJSONFileName() {
        // if more configuration json files are provided, then add them to the switch below
        switch (vehicleLine) {
            // "727" maps to CX727.json and "702" maps to P702.json. Any other line throws, and a
            // null vehicleLine throws a NullPointerException at the switch.
            case "727":
                return "CX727.json";
            case "702":
                return "P702.json";
            default:
                throw new IllegalArgumentException("vehicle line is not supported " + vehicleLine);
        }
    }

    /**
     * Returns the selected parameter from the selected JSON file in a String[].
     *
     * @param configParameter Config parameter value to split
     * @return vinExtSplit the Config Parameter value in String[] form
     */
    private String[] stringArrayConfigParam(String configParameter) {

        // A null value throws a NullPointerException here. Callers catch it and rethrow it as a
        // missing-parameter Exception.
        String[] vinExtSplit = configParameter.split(",");
        LOG.info("The value of Config parameter is: " + configParameter);

        return vinExtSplit;
    }

    /**
     * Return the key value in map. The key value is the pair of module and cell.
     *
     * @return key the pair of module and cell
     * @throws Exception "Config Param Missing From JSON File" if a required parameter is missing
     */
    // return the key value in map. The key value is the pair of module and cell
    public LinkedHashMap<Integer, Integer> retrieveOrganization() throws Exception {
        LinkedHashMap<Integer, Integer> mapModuleCell = new LinkedHashMap<>();

        // Gets the values based upon Batt Range and Module placement
        getRetrieveOrganizationValue();

        // The module, cell and tier lists are matched by index, and the module list sets the
        // length. A shorter cell or tier list throws ArrayIndexOutOfBoundsException. For example,
        // modules "1,2" with cells "12,12" give {1=12, 2=12}, 24 cells and 2 modules.
        for (int i = 0; i < splitModuleOrder.length; i++) {
            // Puts relative information into a LinkedHashMap
            mapModuleCell.put(Integer.parseInt(splitModuleOrder[i]), Integer.valueOf(splitCellOrder[i]));
            // A repeated module number keeps only one map entry, but its cells and the module
            // count are still added again.
            numOfCells = numOfCells + Integer.parseInt(splitCellOrder[i]);
            totalNumOfModules += 1;
            tierLocation.put(Integer.parseInt(splitModuleOrder[i]), Integer.valueOf(splitTierOrder[i]));
        }

        LOG.info("Number of Modules: " + totalNumOfModules);
        AuthorLogUtil.createAuthorLogInfo(catlBattHealthImpl.getApplication(),
                "Number of Modules:" + totalNumOfModules);
        return mapModuleCell;
    }

    /**
     * Gets the value from the JSON File of the configuration of which organization to use.
     *
     * @throws Exception "Config Param Missing From JSON File" if a required parameter is missing
     */
    private void getRetrieveOrganizationValue() throws Exception {
        String organizationParam = "";
        try {
            // Each key is set before it is read, so the exception names the parameter that was
            // missing. The name is appended with no separator. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            organizationParam = bECMDisplayModuleStandard;
            splitModuleOrder = stringArrayConfigParam(configParams.get(bECMDisplayModuleStandard));
            organizationParam = bECMDisplayCellStandard;
            splitCellOrder = stringArrayConfigParam(configParams.get(bECMDisplayCellStandard));
            // get the split tier order
            organizationParam = bECMDisplayTierStandard;
            splitTierOrder = stringArrayConfigParam(configParams.get(bECMDisplayTierStandard));
            // get the min and max
            organizationParam = bECMMaxCellVoltage;
            // Double.parseDouble(null) throws a NullPointerException, so a missing min or max is
            // reported the same way as a missing list.
            maxCell = Double.parseDouble(configParams.get(bECMMaxCellVoltage));
            organizationParam = bECMMinCellVoltage;
            minCell = Double.parseDouble(configParams.get(bECMMinCellVoltage));
        } catch (NullPointerException e) {
            LOG.error("Config Param Missing From JSON File", e);
            throw new Exception("Config Param Missing From JSON File" + organizationParam);
        }
    }

    /**
     * Gets the thermistor value from JSON and splits them into the appropriate strings and creates a map relating each
     * module to its three thermistor numbers.
     *
     * @return maps The LHM relating the (Int)Module number to its (Int)Thermistor numbers
     * @throws Exception "Config Param Missing From JSON File" if a required parameter is missing
     */
    // transfers the module and thermistor list to a map
    public LinkedHashMap<Integer, List<Integer>> retrieveThermistorOrganization() throws Exception {
        // gets the information as to which module corresponds to which thermistor
        getRetrieveThermistorOrganizationValue();
        // gets the info to a list
        List<String> module = Arrays.asList(splitThermToModuleOrder);
        List<String> number = Arrays.asList(splitThermNumberOrder);

        // create our map
        LinkedHashMap<Integer, List<Integer>> maps = new LinkedHashMap<>();

        // iterator
        Iterator<String> moduleIterator = module.iterator();
        Iterator<String> numberIterator = number.iterator();

        // Each module takes the next three thermistor numbers. For example, modules "1,2" with
        // numbers "1,2,3,4,5,6" give {1=[1,2,3], 2=[4,5,6]}. If the count of numbers is not a
        // multiple of three, next() throws NoSuchElementException.
        while (moduleIterator.hasNext() && numberIterator.hasNext()) {
            // three thermistor numbers per module
            List<Integer> thermList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                thermList.add(Integer.valueOf(numberIterator.next()));
            }
            // A repeated module number replaces its earlier thermistor list.
            maps.put(Integer.valueOf(moduleIterator.next()), thermList);
        }

        // return the filled in map
        return maps;
    }

    /**
     * Parse JSON file to get selected organisation setup thermistor values.
     * @throws Exception "Config Param Missing From JSON File" if a required parameter is missing
     */
    private void getRetrieveThermistorOrganizationValue() throws Exception {

        String configParamThermistor = "";
        // get the appropriate setup values
        try {
            configParamThermistor = bECMThermToModuleStandard;
            splitThermToModuleOrder = stringArrayConfigParam(configParams.get(bECMThermToModuleStandard));
            configParamThermistor = bECMThermNumStandard;
            splitThermNumberOrder = stringArrayConfigParam(configParams.get(bECMThermNumStandard));
        } catch (NullPointerException e) {
            LOG.error("Config Param Missing From JSON File", e);
            throw new Exception("Config Param Missing From JSON File" + configParamThermistor);
        }
    }

    /**
     * Debug method to log the config param values in BECM_Batt programming.
     */
    public void printMMLValues() {

        // Missing keys are logged as "null". This method only logs and never fails.
        LOG.info("BECM_Batt_ThermToModule_Standard_CATL: "
                + configParams.get("BECM_Batt_ThermToModule_Standard_CATL"));
        LOG.info("BECM_Batt_ThermNum_Standard_CATL: " + configParams.get("BECM_Batt_ThermNum_Standard_CATL"));
        LOG.info("BECM_Bat_MaxCellVoltage_CATL: " + configParams.get("BECM_Bat_MaxCellVoltage_CATL"));
        LOG.info("BECM_Bat_MinCellVoltage_CATL: " + configParams.get("BECM_Bat_MinCellVoltage_CATL"));
        LOG.info("BECM_Batt_DisplayCell_Standard_CATL: " + configParams.get("BECM_Batt_DisplayCell_Standard_CATL"));
        LOG.info(
                "BECM_Batt_DisplayModule_Standard_CATL: " + configParams.get("BECM_Batt_DisplayModule_Standard_CATL"));
        LOG.info("BECM_Batt_DisplayTier_Standard_CATL: " + configParams.get("BECM_Batt_DisplayTier_Standard_CATL"));
        LOG.info("BECM_Batt_Modules_PerRow_Standard_CATL: "
                + configParams.get("BECM_Batt_Modules_PerRow_Standard_CATL"));
        LOG.info("BECM_Batt_NumCells_Standard_CATL: " + configParams.get("BECM_Batt_NumCells_Standard_CATL"));
    }

    /**
     * Read in from the JSON file and determine the number of rows and the number of columns if 5C or 6C...etc.
     *
     * @return int of how many rows are needed to be displayed
     * @throws Exception "Config Param Missing From JSON File" if the parameter is missing
     */
    public int retrieveNumOfRows() throws Exception {

        String configParamNoOfRows = "";
        try {

            // The value has the form "<rows>R_<cols>C". For example, "2R_5C" gives 2 rows and 5
            // columns.
            configParamNoOfRows = bECMModulesPerRowStandard;
            String rowsAndColumns = configParams.get(bECMModulesPerRowStandard);
            // we look for the C to determine how many columns are present
            columns = Integer.parseInt(rowsAndColumns.substring(rowsAndColumns.indexOf('_') + 1, rowsAndColumns.indexOf('C')));
            // the number of rows are to the left of the R
            return Integer.parseInt(rowsAndColumns.substring(0, rowsAndColumns.indexOf('R')));

        } catch (NullPointerException e) {
            LOG.info("Config Param Missing From JSON File", e);
            throw new Exception("Config Param Missing From JSON File" + configParamNoOfRows);
        }

    }

    /**
     * Returns how many columns are being displayed. This can be useful in relaying what type of battery
     * organization the vehicle uses.
     *
     * @return {@link #columns}
     */
    public int retrieveModulesPerRow() {
        // This stays 0 until retrieveNumOfRows has run successfully.
        return columns;
    }

    /**
     * Returns the current organizational setting in a string format for role of reporting.
     *
     * @return {@link #battRange}
     */
    public String getBattRange() {
        // Nothing in this class assigns battRange, so this returns "Standard".
        return battRange;
    }

    /**
     * An integer reporting how many cells are active on this battery. Based on when we determine the values for cells.
     *
     * @return {@link #numOfCells}
     */
    public int returnTotalNumOfCells() {
        // This is 0 until retrieveOrganization has run, and it grows with each further call.
        return numOfCells;
    }

    /**
     * Reports the number of modules present. Based on the module organization given to us. Different organisational setup has a
     * potential to create different number of modules.
     *
     * @return {@link #totalNumOfModules}
     */
    public int totalNumOfModules() {
        return totalNumOfModules;

    }

    /**
     * Returns the tier level of each module.
     *
     * @return {@link #tierLocation}
     */
    public LinkedHashMap<Integer, Integer> retrieveTierLevel() {
        // The map shares insertion order with the module map, and callers receive the live map,
        // not a copy.
        return tierLocation;
    }

    /**
     * Getter method of the maxCell.
     *
     * @return the maxCell
     */
    public double getMaxCell() {
        return maxCell;
    }

    /**
     * Getter method of the minCell.
     *
     * @return the minCell
     */
    public double getMinCell() {
        return minCell;
    }

}
