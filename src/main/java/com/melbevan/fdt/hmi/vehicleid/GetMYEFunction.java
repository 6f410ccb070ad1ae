/*
 * Gives the page a JavaScript function for stepwise vehicle selection over a three-level table of
 * model, description1 and description2 values. The table is built once from
 * RetrieveVehicleTemplates when the class is initialised, and every call then reads it. The number
 * of arguments chooses the level, and the matching set is serialised to pretty-printed JSON.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.vehicle.command.RetrieveVehicleTemplates;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the md1d2 data: model -> description1 -> set of description2.
 * You can get md1d2 by passing no arguments, by passing the model, or by passing the model and description1
 * 
 *
 */
class GetMYEFunction extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(GetMYEFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtGetMYEFunction";
	/**
	 * Shared by all instances and filled only by the static initialiser, so later changes to the
	 * templates are not picked up.
	 */
	private static Map<String, Map<String, Set<String>>> md1d2 = null;	// String Model, Description1, Description2(s)
	
	public GetMYEFunction(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	static {
		md1d2 = new HashMap<String, Map<String, Set<String>>>();
		
		List<VehicleTemplate> vehicles = null;
		try {
			// With no invoker, or after a VehicleServiceException, the table stays empty and every
			// later query returns an empty JSON array.
			if (CommandHelper.getCommandInvoker() != null) {
				vehicles = CommandHelper.getCommandInvoker().invoke(new RetrieveVehicleTemplates());
			}
			else {
				LOG.error("No command invoker available to retrieve vehicle details");
				vehicles = Collections.emptyList();
			}
		}
		catch (VehicleServiceException e) {
			LOG.error("Error retrieving vehicle details", e);
			vehicles = Collections.emptyList();
		}
		
		for (VehicleTemplate vehicle : vehicles) {	
			String model = vehicle.getModel();
			String desc1 = vehicle.getDescription1();
			String desc2 = vehicle.getDescription2();
	
			// Missing levels are created on first use; e.g. templates (M, A, X), (M, A, empty) and
			// (M, B, Y) give M → {A → [X], B → [Y]}.
			Map<String, Set<String>> d1d2 = md1d2.get(model);	// Get the d1d2 table for this model
			if (d1d2 == null) {
				d1d2 = new HashMap<String, Set<String>>();
				md1d2.put(model,  d1d2);
			}
			Set<String> d2 = d1d2.get(desc1);			// Look up the set of d2's for this d1
			if (d2 == null) {
				// A TreeSet keeps description2 values sorted and free of duplicates.
				d2 = new TreeSet<String>();
				d1d2.put(desc1,  d2);
			}
			// A description1 whose templates all lack description2 still appears, mapped to an
			// empty set.
			if (StringUtils.isNotEmpty(desc2)) {		// Add d2, if present
				d2.add(desc2);
			}
		}
	}
	
	@Override
	public Object function(Object[] arguments) {
		// No arguments gives the models, one gives the description1 values of a model, and two
		// give the description2 values; three or more give an empty string.
		if (arguments.length == 0) {	// No arguments -> Return models
			Set<String> models = getModels();
			return toJson(models);
		}
		else if (arguments.length == 1) {
			String model = (String)arguments[0];
			Set<String> desc1s = getDesc1(model);
			return toJson(desc1s);
		}
		else if (arguments.length == 2) {
			String model = (String)arguments[0];
			String desc1 = (String)arguments[1];
			Set<String> desc2s = getDesc2(model,  desc1);
			return toJson(desc2s);
		}
		else {
			return "";
		}
	}
	
	private String toJson(Object vehicleData) {
		final ObjectMapper mapper = new ObjectMapper();
		final JsonFactory jf = new JsonFactory();
		
		try {
			final StringWriter sw = new StringWriter();
			final JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			mapper.writeValue(jg, vehicleData);
			return sw.toString();
		}
		catch (IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
			// This empty string cannot be told apart from the too-many-arguments result.
			return "";
		}
	}
	
	// Returns set of models.
	private Set<String> getModels() {
		// Models come from a hash map, so their order is not sorted.
		return md1d2.keySet();
	}

	// Given a model, returns a sorted set of description1.
	private Set<String> getDesc1(String model) {
		Map<String, Set<String>> d1d2 = md1d2.get(model);
		if (d1d2 != null) {
			List<String> sortedKeys=new ArrayList<String>(d1d2.keySet());
			// Description1 keys are copied and sorted because their map is a hash map; the
			// LinkedHashSet keeps that sorted order when serialised.
			Collections.sort(sortedKeys);
			return new LinkedHashSet<String>(sortedKeys);
		}
		return Collections.emptySet();
	}
	
	// Given a model and description1, returns a set of description2's.
	private Set<String> getDesc2(String model, String desc1) {
		Map<String, Set<String>> d1d2 = md1d2.get(model);
		if (d1d2 != null) {
			Set<String> d2 = d1d2.get(desc1);
			if (d2 != null) {
				return d2;
			}
		}
		// An unknown model or description1 gives an empty set, serialised as an empty array.
		return Collections.emptySet();
	}
}
