/*
 * Answers the page's __fdtGetDataLoggerModules call with the data logger module list. Each call
 * rebuilds dataloggerSelections from the application's modules, keeping acronym, title and data
 * issue for each one. The list is serialized as pretty-printed JSON, its UTF-8 bytes are gzipped
 * and the result is returned Base64-encoded. After that the tracked ToolLaunch operation of
 * RunToolRunner is marked as succeeded.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function that creates JSON from a BundleApplication of DataLogger.<br>
 * @see BrowserFunction
 *
 */
public class GetDataLoggerModules extends BrowserFunction
{

	/**
	 * Name assigned to this function when it is injected into the browser.
	 */
    private static final String JS_FUNCTION_NAME = "__fdtGetDataLoggerModules";

    private static final transient Logger LOG = LoggerFactory.getLogger(GetDataLoggerModules.class);
    
	private DataLoggerHmiApplication dataloggerHmiApplication; 
	/**
	 * Reused across calls and rebuilt by parseModulesAndTestsAsJson before each serialization.
	 */
	private List<DataLoggerSelection> dataloggerSelections = new ArrayList<DataLoggerSelection>();
	private final ModulesAndSystems modulesSystems;
	
    /**
     * The constructor.<br>
     * @param browser
     *            - with which the BrowserFunction will register.
     */
    public GetDataLoggerModules(Browser browser, DataLoggerHmiApplication dataloggerHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.trace("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        
        this.dataloggerHmiApplication = dataloggerHmiApplication;
        
        this.modulesSystems = new ModulesAndSystems(dataloggerHmiApplication.getBundleApplication());
        
    }
   
    @Override
    public Object function(final Object[] arguments)
    {
       LOG.trace("Getting Datalogger module list.");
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

           // Must run before writeValue, which serializes the field this call fills rather than a
           // returned list.
           parseModulesAndTestsAsJson(dataloggerHmiApplication.getDataLoggerModules());

           mapper.writeValue(jg, dataloggerSelections);
           jsonString = sw.toString(); 
           // The gzip stream is closed before toByteArray so its trailer is written; the page must
           // Base64-decode and gunzip the value to get the JSON.
           gzip = new GZIPOutputStream(out);
           gzip.write(jsonString.getBytes(StandardCharsets.UTF_8));
           gzip.close();
           outputValue = new String(Base64.encode(out.toByteArray()), StandardCharsets.UTF_8);

           LOG.trace(jsonString);
         }
         catch (final IOException e)
         {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
         }

        // Reached after the try block whether or not it threw, so the tool launch is reported as
        // succeeded either way.
        Operation op = OperationManager.retrieveTrackedOperation(RunToolRunner.class.getName(), "ToolLaunch");
        op.succeed();
 
       // Null if serialization or compression threw.
       return outputValue;   
    }
    
    /**
     * Parses the modules and tests as json.
     */
	public void parseModulesAndTestsAsJson(List<Module> moduleList) {
		// Cleared first so repeated calls don't append to the previous list; two modules yield two
		// entries, in input order.
		dataloggerSelections.clear();
		for (Iterator<Module> iterator = moduleList.iterator(); iterator.hasNext();) {
			Module module = iterator.next();
			DataLoggerSelection selection = new DataLoggerSelection();
			selection.setModuleAcronym(module.getAcronym());
			selection.setModuleName(module.getTitle());
			selection.setDataIssue(module.getDataIssue());
			dataloggerSelections.add(selection);
		}
	}
}
