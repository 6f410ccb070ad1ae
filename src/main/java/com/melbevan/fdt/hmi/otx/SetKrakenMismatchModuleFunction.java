/*
 * Receives a JSON string from the page and stores it in whichever screen argument singleton is
 * active. The kind of the parsed node and the instances present pick the target in a fixed order:
 * text goes to the SU optimized path user action, an array to the software update output, and text
 * to the PMI user action only when no SU instance exists. Otherwise, if a mismatch instance
 * exists, the JSON is read as a list of objects and appended as Structures. Errors are logged and
 * the page still receives true.
 */
package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.datatype.Structure;
import com.melbevan.fdt.hmi.otx.arguments.KrakenPmiOptimizedPathScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.KrakenSNMismatchScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.KrakenSuOptimizedPathScreenArgument;
import com.melbevan.fdt.hmi.otx.arguments.SwUpdateScreenArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetKrakenMismatchModuleFunction
extends BrowserFunction {
	private static final String JS_FUNCTION_NAME = "__fdtSetKrakenMismatchModule";
	private static final Logger LOG = LoggerFactory.getLogger(SetKrakenMismatchModuleFunction.class);

	public SetKrakenMismatchModuleFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.info("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		try{
			// Only the first argument is read; a missing one throws and is logged below.
			String json = arguments[0].toString();
			//Convert received data back to Java Object
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(json);

			//Distinguish btw String and List<String> type
			if(jsonNode.isTextual() && (KrakenSuOptimizedPathScreenArgument.getInstance() != null)) {
				String userAction = jsonNode.asText();
				if(KrakenSuOptimizedPathScreenArgument.getInstance().getUserAction() != null) {
					KrakenSuOptimizedPathScreenArgument.getInstance().getUserAction().setValue(userAction);
				}
			} else if (jsonNode.isArray() && (SwUpdateScreenArgument.getInstance() != null)) {
				// The whole string is parsed a second time, now as a list of strings; a non-string
				// element makes readValue throw.
				final List<String> stringList = objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, String.class));
				final ListWrapper<String> swUpdateOutput = SwUpdateScreenArgument.getInstance().getSwUpdateOutput();
				if(swUpdateOutput != null) {
					// The output is replaced, not appended to.
					swUpdateOutput.clear();
					swUpdateOutput.addAll(stringList);
				}
			}
			else if (jsonNode.isTextual() && (KrakenPmiOptimizedPathScreenArgument.getInstance() != null)) {
				String userAction = jsonNode.asText();
				if(KrakenPmiOptimizedPathScreenArgument.getInstance().getUserAction() != null) {
					KrakenPmiOptimizedPathScreenArgument.getInstance().getUserAction().setValue(userAction);
				}
			}
			else if (KrakenSNMismatchScreenArgument.getInstance() != null) {
				// Reached for any node when no earlier branch matched and a mismatch instance
				// exists. The JSON must be an array of objects, otherwise readValue throws and the
				// error is logged.
				List<Map<String, Object>> result = objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, Map.class));
				List<Structure> structureList = new ArrayList<>();
				for(Map<String, Object> map: result) {
					convertValuesToStructure(map);
					// The same converted map is passed as both constructor arguments.
					structureList.add(new Structure(map, map));
				}
				// Appends to the existing mismatch output, unlike the software update branch,
				// which replaces its list.
				KrakenSNMismatchScreenArgument.getInstance().getMismatchOutput().addAll(new ListWrapper<>(structureList));
			} else {
				LOG.error("No active screen argument instance found");
			}
		} catch(Exception e) {
			LOG.error("Failed to parse JSON ",e);
		}

		// Always true, so the page cannot tell from the return value whether anything was stored.
		return true;
	}

	/**
	 * Recursively replaces nested objects with Structures built from their converted maps, and
	 * lists with ListWrapper; elements inside lists are not converted. Strings are put back as
	 * they are, and numbers, booleans and nulls stay as Jackson produced them. For example,
	 * {"a":{"b":["x"]}} leaves a as a Structure whose b is a ListWrapper of ["x"].
	 */
	private static void convertValuesToStructure(Map<String, Object> map) {
		for (Map.Entry<String, Object> entry :map.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof Map<?,?>) {
				Map<String, Object> m = (Map<String,Object>) value;
				convertValuesToStructure(m);
				Structure structure = new Structure(m, m);
				// Replacing the value of an existing key is allowed while iterating entrySet,
				// because the map's structure does not change.
				map.put(entry.getKey(), structure);
			} else if(value instanceof List<?>){
				map.put(entry.getKey(), new ListWrapper<>((List<?>) value));
			} else if(value instanceof String){
				map.put(entry.getKey(),value.toString());
			}
		}
	}
}
