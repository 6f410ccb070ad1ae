/*
 * Loads the battery pack layout for one vehicle line from a JSON resource on the classpath and
 * turns it into module, cell, tier, thermistor and row layouts, plus cell voltage limits. The
 * constructor fills the shared configParams map, then reads one DID from the vehicle to set
 * batteryPackTypeFlag. Each retrieve method uses that flag to choose between the Extended and
 * Standard keys for the line. retrieveOrganization fills the cell and module counts, the tier map
 * and the voltage limits, and retrieveNumOfRows sets columns, so the matching getters return their
 * defaults until those calls run. A missing key reaches the caller as a JSONParserException that
 * names the key.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.application.jv.bev.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureBevSettingsParameters
{

    private static final Logger LOG = LoggerFactory.getLogger(ConfigureBevSettingsParameters.class);
    /**
     * Maps each paramName to its paramValue text; a name that appears twice in the JSON keeps the
     * value read last.
     */
    private final Map<String, String> configParams = new HashMap<>();
    private String battRange = "Standard";
    /**
     * Set only by retrieveNumOfRows; stays 0 until that method has run.
     */
    private int columns;
    /**
     * Each prefix below is joined with vehicleLine to form a lookup key, e.g.
     * "BECM_Batt_DisplayModule_Extended_" + "740".
     */
    private String bECMBattDisplayModuleExtended = "BECM_Batt_DisplayModule_Extended_";
    private String bECMBattDisplayCellExtended = "BECM_Batt_DisplayCell_Extended_";
    private String bECMBattDisplayTierExtended = "BECM_Batt_DisplayTier_Extended_";
    private String bECMBattDisplayModuleStandard = "BECM_Batt_DisplayModule_Standard_";
    private String bECMBattDisplayCellStandard = "BECM_Batt_DisplayCell_Standard_";
    private String bECMBattDisplayTierStandard = "BECM_Batt_DisplayTier_Standard_";
    private String bECMBattThermToModuleExtended = "BECM_Batt_ThermToModule_Extended_";
    private String bECMBattThermNumExtended = "BECM_Batt_ThermNum_Extended_";
    private String bECMBattThermToModuleStandard = "BECM_Batt_ThermToModule_Standard_";
    private String bECMBattThermNumStandard = "BECM_Batt_ThermNum_Standard_";
    private String bECMBattModulesPerRowExtended = "BECM_Batt_Modules_PerRow_Extended_";
    private String bECMBattModulesPerRowStandard = "BECM_Batt_Modules_PerRow_Standard_";
    private String bECMBattMaxCellVoltage = "BECM_Bat_MaxCellVoltage_";
    private String bECMBattMinCellVoltage = "BECM_Bat_MinCellVoltage_";
    /**
     * Running totals added to on every retrieveOrganization call and never reset, so calling it
     * twice doubles them.
     */
    private int numOfCells = 0;
    private int totalNumOfModules = 0;
    /**
     * Module number to tier number, filled in the same loop as the cell map.
     */
    private LinkedHashMap<Integer, Integer> tierLocation = new LinkedHashMap<>();
    /**
     * Defaults that retrieveOrganization replaces with the configured limits.
     */
    private double maxCell = 4.999;
    private double minCell = 1.000;
    private JVBevMainProcedureImpl jvBevMainProcedure;
    /**
     * "12_modules" selects the Extended keys; any other value, including the initial empty string,
     * selects the Standard keys.
     */
    private String batteryPackTypeFlag = "";
    private String vehicleLine = "";
    /**
     * Passed to readDid as the DID and node addresses whose response decides the pack type.
     */
    private static final int THERM_DID_ADDRESS = 29739;
    private static final int BECMA_NODE_ADDRESS = 402391163;

    private JVBevBattHealthImpl impl;

    private NewCommsInteraction newCommsInteraction;

    /**
     * Skips parsing and detection, so the map stays empty, the flag selects Standard keys, and any
     * retrieve method that reads a voltage or layout key finds nothing.
     */
    public ConfigureBevSettingsParameters()
    {

    }

    /**
     * impl and newCommsInteraction must be assigned before the calls below, because parsing logs
     * through impl and detection reads through newCommsInteraction.
     */
    public ConfigureBevSettingsParameters(final JVBevMainProcedureImpl jvBevMainProcedure, final JVBevBattHealthImpl impl, final String vehicleLine, final NewCommsInteraction newCommsInteraction) throws NoResponseException, JSONParserException
    {


        this.jvBevMainProcedure = jvBevMainProcedure;
        this.impl = impl;
        this.vehicleLine = vehicleLine;
        this.newCommsInteraction = newCommsInteraction;
        // Runs first so printMMLValues has values to log; an unsupported vehicle line throws
        // IllegalArgumentException from here, after its popup.
        parseConfigParametersMappingJson();

        detectBatteryPackType();
        printMMLValues();
    }

    /**
     * Only whether readDid succeeds matters; the value read is only logged. NoResponseException is
     * not caught and leaves the constructor.
     */
    private void detectBatteryPackType() throws NoResponseException
        {
            try
            {
                final double thermVal = newCommsInteraction.readDid(BECMA_NODE_ADDRESS, THERM_DID_ADDRESS);
                LOG.info("Therm responded positively with {}, this is a 12 module pack battery", thermVal);
                batteryPackTypeFlag = "12_modules";
            }
            catch (NegativeResponsesException | VehicleCommsException | NumberFormatException thermExc)
            {
                // Only a negative response marks the 8 module pack; the other caught exceptions
                // leave the flag as it was.
                if(thermExc instanceof NegativeResponsesException)
                {
                    LOG.info("Therm responded negatively, this is a 8 module pack battery");
                    batteryPackTypeFlag = "8_modules";

                }
                else
                {
                    // The flag stays empty here, so later lookups fall back to the Standard keys.
                    LOG.error("get DID value failed", thermExc);
                }
            }
        }

    /*This method is used for parsing the configParameters from json file*/
    private void parseConfigParametersMappingJson() throws JSONParserException
    {

        final String jsonFileName = getJSONFileName();
        final ObjectMapper objectMapper = new ObjectMapper();

        JsonNode rootNode;
        final ClassLoader classLoader = ConfigureBevSettingsParameters.class.getClassLoader();

        final InputStream inputStream = classLoader.getResourceAsStream(jsonFileName);

        if (inputStream != null)
        {
            try
            {
                rootNode = objectMapper.readTree(inputStream); // JSON Parsed
                // findValues collects every field named configParameters at any depth, and each
                // one is iterated as a list of objects holding paramName and paramValue.
                final List<JsonNode> configParametersList = rootNode.findValues("configParameters");
                for (final JsonNode configParam : configParametersList)
                {
                    for (final JsonNode jsonNode : configParam)
                    {
                        // An entry without paramName or paramValue makes get return null and
                        // asText throw, which the catch below handles; entries already stored stay
                        // in the map.
                        final String key = jsonNode.get("paramName").asText(); // paramName in Json
                        final String value = jsonNode.get("paramValue").asText();// paramValue in Json
                        configParams.put(key, value);
                        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),"Config Param:" + key + " is successfully read from JSON file");
                    }
                }
            }
            catch (final Exception e) // JSON Parser Errors
            {
                // Parse errors are shown to the user but not rethrown, so construction goes on
                // with whatever entries were read.
                LOG.error("JSON Parsing Exception ", e);
                BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e, jsonFileName);
            }
            finally
            {
                try
                {
                    // Runs whether parsing succeeded or not, so the resource stream is released in
                    // both cases.
                    inputStream.close();
                }
                catch (IOException e)
                {
                    LOG.error("Exception ", e);
                }
                catch (Exception e)
                {
                    LOG.error("Exception ", e);
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Json Parser error while closing Json file " + jsonFileName);
                    BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e, jsonFileName);
                }
            }
        }
        else
        {
            // Only a resource that cannot be found throws; a file that fails to parse is reported
            // through the popup above instead.
            throw new JSONParserException("JSON File Not Found : " + jsonFileName);
        }
    }

    /**
     * Retrieves the JSON file for the vehicle line
     * @return
     */
    public String getJSONFileName()
    {
        String jsonFileName = null;
        // Only "740" and "761" are mapped; any other line logs, stores a fatal data error, shows a
        // popup and throws. A null vehicleLine makes the switch throw NullPointerException.
        switch (vehicleLine)
        {
        case "740":
            jsonFileName = "CX740.json";
            break;

        case "761":
            jsonFileName = "V761.json";
            break;


        default: // vehicle line is not supported
            final IllegalArgumentException e = new IllegalArgumentException("Vehicle line is not supported for " + vehicleLine);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),"Vehicle line is not supported for " + vehicleLine);
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.VEHICLE_LINE);
            BattHealthUtility.dataFailurePopup(impl.getComplexToolApplication(), "VehicleLine", vehicleLine);
            throw e;
        }
        return jsonFileName;
    }

    /**
     * Splits a comma separated config parameter from the json file into a string array
     * @param configParameter
     * @return
     */
    private String[] stringArrayConfigParam(final String configParameter)
    {
        // A null parameter throws NullPointerException here, which the callers turn into
        // JSONParserException; split also drops trailing empty fields, so "1,2," gives two
        // entries.
        final String[] vinExtSplit = configParameter.split(",");
        LOG.info("The value of Config parameter is: " + configParameter);
        return vinExtSplit;
    }

    /**
     * Retrieve the organization of battery modules and cells in each module and return a hashmap that maps how many cells
     * are within a module based on the module position within the pack.
     * @return
     */
    public LinkedHashMap<Integer, Integer> retrieveOrganization() throws JSONParserException
    {

        final LinkedHashMap<Integer, Integer> mapModuleCell = new LinkedHashMap<>();
        String[] splitModuleOrder = null;
        String[] splitCellOrder = null;
        String[] splitTierOrder = null;
        String organizationParam = "";
        try
        {
            // Each lookup sets organizationParam before using it, so the exception message names
            // the key that was missing.
            if (batteryPackTypeFlag.equalsIgnoreCase("12_modules"))
            {
                organizationParam = bECMBattDisplayModuleExtended + vehicleLine;
                splitModuleOrder = stringArrayConfigParam(configParams.get(organizationParam));
                organizationParam = bECMBattDisplayCellExtended + vehicleLine;
                splitCellOrder = stringArrayConfigParam(configParams.get(organizationParam));
                organizationParam = bECMBattDisplayTierExtended + vehicleLine;
                splitTierOrder = stringArrayConfigParam(configParams.get(organizationParam));
            }
            else
            {
                organizationParam = bECMBattDisplayModuleStandard + vehicleLine;
                splitModuleOrder = stringArrayConfigParam(configParams.get(organizationParam));
                organizationParam = bECMBattDisplayCellStandard + vehicleLine;
                splitCellOrder = stringArrayConfigParam(configParams.get(organizationParam));
                organizationParam = bECMBattDisplayTierStandard + vehicleLine;
                splitTierOrder = stringArrayConfigParam(configParams.get(organizationParam));
            }
            // Double.parseDouble(null) throws NullPointerException, so a missing voltage limit is
            // reported through the same catch.
            organizationParam = bECMBattMaxCellVoltage + vehicleLine;
            maxCell = Double.parseDouble(configParams.get(organizationParam));
            organizationParam = bECMBattMinCellVoltage + vehicleLine;
            minCell = Double.parseDouble(configParams.get(organizationParam));
        }
        catch (NullPointerException e)
        {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new JSONParserException("Config Param Missing From JSON File: " + organizationParam);
        }

        // The three lists are read by the same index, so the cell and tier lists must hold at
        // least as many entries as the module list. Example: modules "1,2,3", cells "12,12,10",
        // tiers "1,1,2" give {1=12, 2=12, 3=10}, numOfCells 34, three modules and tiers {1=1, 2=1,
        // 3=2}.
        for (int i = 0; i < splitModuleOrder.length; i++)
        {
            mapModuleCell.put(Integer.parseInt(splitModuleOrder[i]), Integer.parseInt(splitCellOrder[i]));
            // The count is added even when a module number repeats, although the map keeps only
            // the last cell count for that module.
            numOfCells += Integer.parseInt(splitCellOrder[i]);
            totalNumOfModules += 1;
            tierLocation.put(Integer.parseInt(splitModuleOrder[i]), Integer.parseInt(splitTierOrder[i]));
        }

        LOG.info("Number of Modules: " + totalNumOfModules);
        return mapModuleCell;
    }

    /**
     * Retrieve the Communication information of battery the thermistor module distribution within pack and the order
     * @return
     */
    public LinkedHashMap<Integer, List<Integer>> retrieveThermistorOrganization() throws JSONParserException
    {

        String[] splitThermToModuleOrder = null;
        String[] splitThermNumberOrder = null;
        String configParamThermistor = "";

        try
        {
            if (batteryPackTypeFlag.equalsIgnoreCase("12_modules"))
            {
                configParamThermistor = bECMBattThermToModuleExtended + vehicleLine;
                splitThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
                configParamThermistor = bECMBattThermNumExtended + vehicleLine;
                splitThermNumberOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
            }
            else // 8 modules
            {
                configParamThermistor = bECMBattThermToModuleStandard + vehicleLine;
                splitThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
                configParamThermistor = bECMBattThermNumStandard + vehicleLine;
                splitThermNumberOrder = stringArrayConfigParam(configParams.get(configParamThermistor));
            }
        }
        catch (NullPointerException e)
        {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new JSONParserException("Config Param Missing From JSON File: " + configParamThermistor);
        }

        final List<String> module = Arrays.asList(splitThermToModuleOrder);
        final List<String> number = Arrays.asList(splitThermNumberOrder);

        final LinkedHashMap<Integer, List<Integer>> maps = new LinkedHashMap<>();
        final Iterator<String> moduleIterator = module.iterator();
        final Iterator<String> numberIterator = number.iterator();
        // Each module entry takes two thermistor numbers. Modules "1,2" with numbers "5,6,7,8"
        // give {1=[5,6], 2=[7,8]}; with "5,6,7" the second pass reads 7, then next() throws
        // NoSuchElementException.
        while (moduleIterator.hasNext() && numberIterator.hasNext())
        {
            final List<Integer> thermList = new ArrayList<>();
            for (int i = 0; i < 2; i++)
            {
                thermList.add(Integer.valueOf(numberIterator.next()));
            }
            maps.put(Integer.valueOf(moduleIterator.next()), thermList);
        }
        return maps;
    }

    /**
     * Logs information of the configuration parameter BECM Values from json file
     */
    public void printMMLValues()
        {

            // Logs all fourteen keys for the line whether or not they are present; a missing key
            // prints as null.
            LOG.info("BECM_Batt_ThermToModule_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_ThermToModule_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_ThermToModule_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_ThermToModule_Extended_" + vehicleLine));
            LOG.info("BECM_Batt_ThermNum_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_ThermNum_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_ThermNum_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_ThermNum_Extended_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayCell_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayCell_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayCell_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayCell_Extended_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayModule_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayModule_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayModule_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayModule_Extended_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayTier_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayTier_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_DisplayTier_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_DisplayTier_Extended_" + vehicleLine));
            LOG.info("BECM_Batt_Modules_PerRow_Standard_" + vehicleLine + ":" + configParams.get("BECM_Batt_Modules_PerRow_Standard_" + vehicleLine));
            LOG.info("BECM_Batt_Modules_PerRow_Extended_" + vehicleLine + ":" + configParams.get("BECM_Batt_Modules_PerRow_Extended_" + vehicleLine));
            LOG.info("BECM_Bat_MaxCellVoltage_" + vehicleLine + ":" + configParams.get("BECM_Bat_MaxCellVoltage_" + vehicleLine));
            LOG.info("BECM_Bat_MinCellVoltage_" + vehicleLine + ":" + configParams.get("BECM_Bat_MinCellVoltage_" + vehicleLine));
        }

    /**
     * Reads the modules per row layout (rows before 'R', columns between '_' and 'C') and stores the columns
     * @return the number of rows
     */
    public int retrieveNumOfRows() throws JSONParserException
    {
        String rowsAndColumns = "";
        String configParamNoOfRows = "";
        try
        {
            // Same Extended or Standard choice as the other retrieve methods, keyed on
            // batteryPackTypeFlag.
            if (batteryPackTypeFlag.equalsIgnoreCase("12_modules"))
            {
                configParamNoOfRows = bECMBattModulesPerRowExtended + vehicleLine;
                rowsAndColumns = configParams.get(configParamNoOfRows);

            }
            else
            {
                configParamNoOfRows = bECMBattModulesPerRowStandard + vehicleLine;
                rowsAndColumns = configParams.get(configParamNoOfRows);
            }
        }
        catch (NullPointerException e)
        {
            LOG.error("Unable to get config param from configParams Map", e);
            throw new JSONParserException("Config Param Missing From JSON File: " + configParamNoOfRows);
        }

        // Expects the form rows, 'R', '_', columns, 'C'. For "3R_4C" the column text runs from
        // just after '_' up to 'C', giving 4.
        columns = Integer.parseInt(rowsAndColumns.substring(rowsAndColumns.indexOf('_') + 1, rowsAndColumns.indexOf('C')));
        // For "3R_4C" the rows are the text before 'R', giving 3; a value without 'R' makes the
        // end index -1 and substring throws StringIndexOutOfBoundsException.
        return Integer.parseInt(rowsAndColumns.substring(0, rowsAndColumns.indexOf('R')));
    }

    /**
     * @return the number of modules per row
     */
    public int retrieveModulesPerRow()
    {
        // Valid only after retrieveNumOfRows has parsed the layout; before that it returns 0.
        return columns;
    }

    /**
     * @return the total Number of Cells
     */
    public int returnTotalNumOfCells()
    {
        return numOfCells;
    }

    /**
     * @return the total Number of Module
     */
    public int totalNumOfModules()
    {
        return totalNumOfModules;
    }

    /**
     * @return tierlevel linkedhashmap based on "Batt_Dispaly Tier" MML values
     */
    public LinkedHashMap<Integer, Integer> retrieveTierLevel()
    {
        // Returns the field itself, so changes made by the caller show up here and any later
        // retrieveOrganization call adds to what the caller holds.
        return tierLocation;
    }

    public double getMaxCell()
    {
        // Returns 4.999 until retrieveOrganization has read the configured limit; getMinCell
        // likewise returns 1.000 until then.
        return maxCell;
    }

    public double getMinCell()
    {
        return minCell;
    }

}
