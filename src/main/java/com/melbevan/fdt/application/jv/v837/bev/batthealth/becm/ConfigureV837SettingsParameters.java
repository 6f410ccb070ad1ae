/*
 * Loads the V837 battery configuration from a JSON resource on the classpath into a flat
 * name-to-value map at construction. It then turns selected entries into layout data on demand:
 * cell counts per module, tier levels, thermistor pairs per module, row and column counts, and
 * cell voltage limits. Every retrieve method reads only that map, so construction must succeed
 * first. retrieveOrganization and retrieveNumOfRows also store results in fields (cell and module
 * totals, tiers, voltage limits, column count). The plain getters return those fields, so they
 * give defaults until the matching retrieve call has run.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth.becm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.JVV837BattHealthImpl;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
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

public class ConfigureV837SettingsParameters {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigureV837SettingsParameters.class);
	/**
	 * Holds every paramName/paramValue pair read from the JSON; a name that appears twice keeps
	 * the last value read.
	 */
	private final Map<String, String> configParams = new HashMap<String, String>();

	private String range = "Standard";

	private int numCol = 0;// this means we are in default state or not selected

	private String bECMBattDisplayModuleStandard = "BECM_Batt_DisplayModule_Standard_837";
	private String bECMBattDisplayCellStandard = "BECM_Batt_DisplayCell_Standard_837";
	private String bECMBattDisplayTierStandard = "BECM_Batt_DisplayTier_Standard_837";
	private String bECMBattThermToModuleStandard = "BECM_Batt_ThermToModule_Standard_837";
	private String bECMBattThermNumStandard = "BECM_Batt_ThermNum_Standard_837";
	private String bECMBattModulesPerRowStandard = "BECM_Batt_Modules_PerRow_Standard_837";

	// Config Params for Max and Min Cell Voltage
	private String bECMBattMaxCellVoltage = "BECM_Bat_MaxCellVoltage_837";
	private String bECMBattMinCellVoltage = "BECM_Bat_MinCellVoltage_837";

	private JVV837MainProcedureImpl mainProcedure;

	private int numOfCells = 0;
	private int totalNumOfModules = 0;
	/**
	 * Module number to tier, filled by retrieveOrganization in the order the modules appear in the
	 * config list.
	 */
	private LinkedHashMap<Integer, Integer> tierLocation = new LinkedHashMap<Integer, Integer>();
	/**
	 * These defaults stay in place until retrieveOrganization replaces them with the limits from
	 * the JSON.
	 */
	private double maxCell = 4.999;
	private double minCell = 1.000;
	private static final int THERM_DID_ADDRESS = 57584;// 0xE0F0
	private static final int BECM_NODE_ADDRESS = 2015;
	private String batteryPackTypeFlag = "";

	private JVV837BattHealthImpl impl;
	private NewCommsInteraction newCommsInteraction;

	public ConfigureV837SettingsParameters() {
	}

	/**
	 * A missing JSON resource aborts construction with JSONParserException. A read or parse
	 * failure only logs and shows a popup, leaving configParams with whatever was stored before
	 * the failure.
	 */
	public ConfigureV837SettingsParameters(JVV837MainProcedureImpl mainProcedure, JVV837BattHealthImpl impl,
			NewCommsInteraction newCommsInteraction) throws NoResponseException, JSONParserException {
		this.mainProcedure = mainProcedure;
		this.impl = impl;
		this.newCommsInteraction = newCommsInteraction;
		parseConfigParametersMappingJson();
		printMMLValues();
	}

	private void parseConfigParametersMappingJson() throws JSONParserException {
		String jsonFileName = getJSONFileName();
		ObjectMapper objectMapper = new ObjectMapper();
		ClassLoader classLoader = ConfigureV837SettingsParameters.class.getClassLoader();
		// The class loader resolves the name from the classpath root and returns null when no such
		// resource exists.
		InputStream inputStream = classLoader.getResourceAsStream(jsonFileName);
		if (inputStream != null) {
			try {
				// Use the JACKSON mapper to read the treeModel
				JsonNode rootNode = objectMapper.readTree(inputStream);
				// This is a list of JSON Nodes ie. the curly brackets that
				// split them up
				List<JsonNode> configParametersList = rootNode.findValues("configParameters");
				// findValues collects every field named configParameters at any depth. Each one is
				// walked as an array of objects carrying paramName and paramValue.
				for (JsonNode configParam : configParametersList) {
					for (JsonNode jsonNode : configParam) {
						// get returns null for an absent field, so an entry lacking paramName or
						// paramValue throws here. Control then lands in the catch below, and the
						// remaining entries are skipped.
						String key = jsonNode.get("paramName").asText();
						String value = jsonNode.get("paramValue").asText();
						configParams.put(key, value);
						AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
								"Config Param:" + key + " is successfully read from JSON file");
					}
				}
			} catch (Exception e1) {
				LOG.error("JSON Parsing Exception ", e1);
				BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e1,
						jsonFileName);
			} finally {
				// Closing runs on both the success and the failure path of the parse.
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.error("Exception ", e);
				} catch (Exception e) {
					LOG.error("Exception ", e);
					AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
							"Json Parser error while closing Json file " + jsonFileName);
					BattHealthUtility.dataParsingErrorPopup(impl.getComplexToolApplication(), impl.getApplication(), e,
							jsonFileName);
				}
			}
		} else {
			throw new JSONParserException("JSON File Not Found : " + jsonFileName);
		}
	}

	public String getJSONFileName() {
		return "V837.json";
	}

	/**
	 * Splits on commas without trimming, so entries must be bare integers for the parseInt calls
	 * that follow. A null value throws NullPointerException, which callers report as a missing
	 * param.
	 */
	private String[] stringArrayConfigParam(String configParameter) {
		String[] vinExtSplit = configParameter.split(",");
		LOG.info("The value of Config parameter is: " + configParameter);
		return vinExtSplit;
	}

	public LinkedHashMap<Integer, Integer> retrieveOrganization() throws JSONParserException {
		LinkedHashMap<Integer, Integer> mapModuleCell = new LinkedHashMap<Integer, Integer>();
		String[] splitModuleOrder = null;
		String[] splitCellOrder = null;
		String[] splitTierOrder = null;
		String organizationParam = "";
		// organizationParam is updated before each lookup so the exception names the key that was
		// absent. Double.parseDouble(null) also throws NullPointerException, so a missing voltage
		// limit is reported the same way.
		try {
			organizationParam = bECMBattDisplayModuleStandard;
			splitModuleOrder = stringArrayConfigParam(configParams.get(organizationParam)); // Module
			organizationParam = bECMBattDisplayCellStandard;
			splitCellOrder = stringArrayConfigParam(configParams.get(organizationParam)); // Cell
			organizationParam = bECMBattDisplayTierStandard;
			splitTierOrder = stringArrayConfigParam(configParams.get(organizationParam)); // Tier
			organizationParam = bECMBattMaxCellVoltage;
			maxCell = Double.parseDouble(configParams.get(organizationParam));
			organizationParam = bECMBattMinCellVoltage;
			minCell = Double.parseDouble(configParams.get(organizationParam));
		} catch (NullPointerException e) {
			LOG.error("Unable to get config param from configParams Map", e);
			throw new JSONParserException("Config Param Missing From JSON File: " + organizationParam);
		}
		// Walks the module list in order, so the cell and tier lists must hold at least as many
		// entries. Example: modules "1,2", cells "12,10" and tiers "1,2" give map {1=12, 2=10} and
		// tiers {1=1, 2=2}, and add 22 to numOfCells and 2 to totalNumOfModules. The totals are
		// added into the fields rather than reset.
		for (int i = 0; i < splitModuleOrder.length; i++) {
			mapModuleCell.put(Integer.parseInt(splitModuleOrder[i]), Integer.parseInt(splitCellOrder[i]));
			numOfCells += Integer.parseInt(splitCellOrder[i]);
			totalNumOfModules++;
			tierLocation.put(Integer.parseInt(splitModuleOrder[i]), Integer.parseInt(splitTierOrder[i]));
		}
		LOG.info("Number of Modules: " + totalNumOfModules);
		return mapModuleCell;
	}

	public LinkedHashMap<Integer, List<Integer>> retrieveThermistorOrganization() throws JSONParserException {
		String[] splitThermToModuleOrder = null;
		String[] splitThermNumberOrder = null;
		String configParamThermistor = "";
		try {
			configParamThermistor = bECMBattThermToModuleStandard;
			splitThermToModuleOrder = stringArrayConfigParam(configParams.get(configParamThermistor)); // ThermToModule
			configParamThermistor = bECMBattThermNumStandard;
			splitThermNumberOrder = stringArrayConfigParam(configParams.get(configParamThermistor)); // ThermNumber
		} catch (NullPointerException e) {
			LOG.error("Unable to get config param from configParams Map", e);
			throw new JSONParserException("Config Param Missing From JSON File: " + configParamThermistor);
		}

		List<String> module = Arrays.asList(splitThermToModuleOrder);
		List<String> number = Arrays.asList(splitThermNumberOrder);
		LinkedHashMap<Integer, List<Integer>> maps = new LinkedHashMap<Integer, List<Integer>>();
		Iterator<String> moduleIterator = module.iterator();
		Iterator<String> numberIterator = number.iterator();
		// Each module takes the next two thermistor numbers. Example: modules "1,2" and numbers
		// "5,6,7,8" give {1=[5,6], 2=[7,8]}. The inner loop calls next twice without checking
		// hasNext, so the number list needs two entries per module.
		while (moduleIterator.hasNext() && numberIterator.hasNext()) {
			List<Integer> thermList = new ArrayList<Integer>();
			for (int i = 0; i < 2; i++) {
				thermList.add(Integer.valueOf(numberIterator.next()));
			}
			maps.put(Integer.valueOf(moduleIterator.next()), thermList);
		}
		return maps;
	}

	/**
	 * Logs the raw values of the eight layout and voltage keys for diagnosis; an absent key prints
	 * as null.
	 */
	public void printMMLValues() {
		LOG.info("BECM_Batt_ThermToModule_Standard_:" + configParams.get("BECM_Batt_ThermToModule_Standard_837"));
		LOG.info("BECM_Batt_ThermNum_Standard_:" + configParams.get("BECM_Batt_ThermNum_Standard_837"));
		LOG.info("BECM_Batt_DisplayCell_Standard_:" + configParams.get("BECM_Batt_DisplayCell_Standard_837"));
		LOG.info("BECM_Batt_DisplayModule_Standard_:" + configParams.get("BECM_Batt_DisplayModule_Standard_837"));
		LOG.info("BECM_Batt_DisplayTier_Standard_:" + configParams.get("BECM_Batt_DisplayTier_Standard_837"));
		LOG.info("BECM_Batt_Modules_PerRow_Standard_:" + configParams.get("BECM_Batt_Modules_PerRow_Standard_837"));
		LOG.info("BECM_Bat_MaxCellVoltage_:" + configParams.get("BECM_Bat_MaxCellVoltage_837"));
		LOG.info("BECM_Bat_MinCellVoltage_:" + configParams.get("BECM_Bat_MinCellVoltage_837"));
	}
	/**
	 * Also sets numCol as a side effect, and retrieveModulesPerRow returns that value.
	 */
	public int retrieveNumOfRows() throws JSONParserException {
		String rowsAndColumns = "";
		String configParamNoOfRows = "";
		try {
			configParamNoOfRows = bECMBattModulesPerRowStandard;
			// A missing key yields null here, and the indexOf calls below then throw
			// NullPointerException, reported as a missing param. Example: "4R_3C" sets numCol to 3
			// and returns 4.
			rowsAndColumns = configParams.get(configParamNoOfRows);
			// Rows are the digits before 'R' (82), columns the digits between '_' (95) and 'C' (67)
			this.numCol = Integer.parseInt(rowsAndColumns.substring(rowsAndColumns.indexOf(95) + 1, rowsAndColumns.indexOf(67)));
			return Integer.parseInt(rowsAndColumns.substring(0, rowsAndColumns.indexOf(82)));
		} catch (NullPointerException e) {
			LOG.error("Unable to get config param from configParams Map", e);
			throw new JSONParserException("Config Param Missing From JSON File: " + configParamNoOfRows);
		}
	}
	/**
	 * Returns 0 until retrieveNumOfRows has parsed the column count.
	 */
	public int retrieveModulesPerRow() { return this.numCol; }

	/**
	 * Returns 0 before the first retrieveOrganization call; each call adds to the total.
	 */
	public int returnTotalNumOfCells() {
		return numOfCells;
	}

	public int totalNumOfModules() {
		return totalNumOfModules;
	}

	public LinkedHashMap<Integer, Integer> retrieveTierLevel() {
		return tierLocation;
	}

	public double getMaxCell() {
		return maxCell;
	}

	public double getMinCell() {
		return minCell;
	}

}
