/*
 * Answers the page's __fdtGetDataLoggerSystems call with the data logger systems. Each call
 * rebuilds dataloggerSelections with one entry per system, holding its title, a collapsed flag,
 * its groups and the module groups scoped to the bundle application's moidref. That list is
 * returned as pretty-printed JSON, gzipped and Base64-encoded. A failure during serialization is
 * logged and null is returned.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function that retrieves DataLogger Systems and returns a JSON String.
 * 
 */
public class GetDataLoggerSystems extends BrowserFunction {

    /**
     * Name assigned to this function when it is injected into the browser.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetDataLoggerSystems";

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetDataLoggerSystems.class);
    private DataLoggerHmiApplication dataLoggerHmiApplication;
    /**
     * Rebuilt on every call by parseSystemsAsJson and then serialized; it holds one entry per
     * system.
     */
    private List<DataLoggerSelection> dataloggerSelections = new ArrayList<DataLoggerSelection>();

    /**
     * @param browser
     *            the Browser which is to hold this browser function.
     * @param dataloggerHmiApplication
     *            the bundle application to retrieve the systems.
     */
    public GetDataLoggerSystems(Browser browser, DataLoggerHmiApplication dataloggerHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.dataLoggerHmiApplication = dataloggerHmiApplication;
    }

    @Override
    @JsonIgnore
    public Object function(final Object[] arguments) {
        LOG.info("Getting datalogger system list.");
    	String jsonString = null;
		String outputValue = null;
		GZIPOutputStream gzip;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			final StringWriter sw = new StringWriter();
			final JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();

			parseSystemsAsJson(dataLoggerHmiApplication.getDataLoggerSystems());

			mapper.writeValue(jg, dataloggerSelections);
			// Explicit flush so the StringWriter holds all generated text before it is read.
			jg.flush();
			jsonString = sw.toString();
			// Closing the gzip stream writes its trailer, so the bytes read next form a complete
			// stream; the result is Base64 text the page must decode and gunzip.
			gzip = new GZIPOutputStream(out);
			gzip.write(jsonString.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			outputValue = new String(Base64.encode(out.toByteArray()), StandardCharsets.UTF_8);

			LOG.trace(jsonString);
		} catch (final IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}

		return outputValue;
    }

    /**
     * Parses the retrieved systems into JSON.
     * @param systemsList
     *            the list of systems to be parsed into JSON.
     */
    public void parseSystemsAsJson(List<com.melbevan.otx.services.vehicle.model.System> systemsList) {
    	this.dataloggerSelections.clear();
    	// Never changed, so every system starts with collapsed set to false.
    	boolean collapsedVal=false;
    	// The bundle application's moidref scopes which module groups are returned, at both system
    	// and group level.
    	String complexToolUID = dataLoggerHmiApplication.getBundleApplication().getMoidref();
        for (com.melbevan.otx.services.vehicle.model.System system : systemsList) {
            List<ModuleGroup> systemModGroups = system.getModuleGroups(complexToolUID);
        	DataLoggerSelection selection = new DataLoggerSelection();
        	selection.setSystemTitle(system.getTitle());
        	selection.setCollapsedVal(collapsedVal);
        	List<Group> systemGroupsList = system.getGroups();
        	selection.setGroups(systemGroupsList);
            // Each group is registered on the selection together with its own module groups for
            // the same moidref.
            for (Group group : systemGroupsList) {
                List<ModuleGroup> groupModuleGroups = group.getModuleGroups(complexToolUID);
                selection.setSystemGroups(complexToolUID,group,groupModuleGroups);
            }
            // System-level module groups are set after the group loop; a system with no groups
            // still gets this call.
            selection.setModuleGroups(systemModGroups);
    		dataloggerSelections.add(selection);
        }
    }
    
}
