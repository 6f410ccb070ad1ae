package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function implementation that gathers the list of systems for the self test
 * application.
 *
 **/
public class GetSelfTestSystemsImpl {

	/** The logger. */
	private final static Logger LOG = LoggerFactory.getLogger(GetSelfTestSystemsImpl.class);

	private SelfTestHmiApplication selfTestHmiApplication;

	/** The Modules and Systems */
	private final ModulesAndSystems modulesSystems;

	/**
	 * Instantiates a new Get self test systems implementation.
	 *
	 * @param selfTestHmiApplication
	 *            the self test application
	 */
	public GetSelfTestSystemsImpl(SelfTestHmiApplication selfTestHmiApplication) {
		this.selfTestHmiApplication = selfTestHmiApplication;
		// Built once per instance from the bundle application; supplies the per-module test IDs
		// used in parseSystemsAsJson.
		modulesSystems = new ModulesAndSystems(selfTestHmiApplication.getBundleApplication());
	}

	/**
	 * This function is called when a list of systems is requested from the front end.
	 * 
	 * @param arguments
	 *            arguments passed from client side web application
	 * @return self test tool systems as gzipped, Base64 encoded JSON
	 */
	@JsonIgnore
	public Object function(Object[] arguments) {
		LOG.debug("Getting self test system list.");
		// Returned as is if an IOException occurs: null when serialization fails, or the plain
		// uncompressed JSON when compression fails after it was built.
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();

		try {
			List<SelfTestSelection> selfTestSelections = parseSystemsAsJson(selfTestHmiApplication.getSelfTestSystems());
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			mapper.writeValue(jg, selfTestSelections);
			jsonString = sw.toString();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			// Try-with-resources closes the GZIP stream before toByteArray is read, which writes
			// the gzip trailer; reading the bytes inside the block would give incomplete data.
			try (GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream)) {
				// Encoded as UTF-8, so the client must gunzip and then decode the bytes as UTF-8.
				gzipStream.write(jsonString.getBytes(StandardCharsets.UTF_8));
			}

			// Base64 turns the compressed bytes into a string the front end can receive.
			jsonString = Base64.getEncoder().encodeToString(byteStream.toByteArray());
		} catch (final IOException e) {
			LOG.error("{} failed", "GetSelfTestSystemsImpl ", e);
		}

		return jsonString;
	}

	/**
	 * This function extracts the systems information and stores it in SelfTestSelection objects.
	 * 
	 * @param systemsList
	 *            the systems list
	 * @return selfTestSelections
	 */
	public List<SelfTestSelection> parseSystemsAsJson(List<com.melbevan.otx.services.vehicle.model.System> systemsList) {
		List<SelfTestSelection> selfTestSelections = new ArrayList<SelfTestSelection>();

		boolean collapsedVal = false;

		// The tool's moidref selects which module groups of each system and group belong to this
		// tool.
		String complexToolUID = selfTestHmiApplication.getBundleApplication().getMoidref();

		for (com.melbevan.otx.services.vehicle.model.System system : systemsList) {
			List<ModuleGroup> systemModGroups = system.getModuleGroups(complexToolUID);

			SelfTestSelection selection = new SelfTestSelection();
			selection.setSystemTitle(system.getTitle());
			selection.setCollapsedVal(false);

			// Setting only groups of module group.
			List<Group> systemGroupsList = system.getGroups();
			selection.setGroups(systemGroupsList);
			for (Group group : systemGroupsList) {
				List<ModuleGroup> groupModuleGroups = group.getModuleGroups(complexToolUID);
				selection.setSystemGroups(complexToolUID, group, groupModuleGroups);
			}

			for (ModuleGroup moduleGroup : systemModGroups) {
				List<Module> modulesList = moduleGroup.getModules();
				for (Module module : modulesList) {
					String testId = modulesSystems.getValidModuleTestIds(module);
					selection.getTestIDModule().put(module.getAcronym(), testId);
					// Modifies the Module objects of the system in place, so the module groups set
					// below carry this network type when serialized.
					module.setNetworkType(getNetworkType(module));
				}
			}

			selection.setModuleGroups(systemModGroups);

			selfTestSelections.add(selection);
		}
		return selfTestSelections;
	}

	/**
	 * Looks up the network type by node address in the self test module list. The first match with
	 * a non-null network type wins, and null is returned when none match.
	 */
	private NetworkType getNetworkType(Module module) {
		List<Module> modulesList = selfTestHmiApplication.getSelfTestModules();
		return modulesList.stream()
				.filter(m -> m.getNodeAddress() == module.getNodeAddress() && m.getNetworkType() != null)
				.map(Module::getNetworkType).findFirst().orElse(null);
	}
}
