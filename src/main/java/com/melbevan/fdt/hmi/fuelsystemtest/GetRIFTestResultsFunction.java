/*
 * Serves the RIF test results to the browser page under the JavaScript name __fdtRIFResults. Each
 * call writes an author log entry through the view's application bundle and fetches the injector
 * data from the view. It then serializes that data as pretty-printed JSON, logs the JSON at info
 * level and returns it to the script as a string.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that returns the RIF test results to the HMI.
 * 
 */

public class GetRIFTestResultsFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(GetRIFTestResultsFunction.class);    
    private static final String JS_FUNCTION_NAME = "__fdtRIFResults";
    private final FuelSystemTestApplicationView ftFuelTestApplicationView;    


    public GetRIFTestResultsFunction(Browser browser, 
    		FuelSystemTestApplicationView ftFuelTestApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.ftFuelTestApplicationView = ftFuelTestApplicationView;
    }
    
    /*
     * Returns the current results of the RIF test.
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Getting test results.");
	// The view must already be linked to its HMI application (createView does this through
	// setHmiApplication), because this chain dereferences getHmiApplication().
	AuthorLogUtil.createAuthorLogInfo(ftFuelTestApplicationView.getHmiApplication().getBundleApplication(),
		"Getting RIF test results.");
        // Stays null unless serialization completes, and null is what the script receives on
        // failure.
        String jsonString = null;    	
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            InjectorData testResultsData = null;    		
	    testResultsData = ftFuelTestApplicationView.getInjectorData();    			    		
	    // A null injector result is written as the JSON literal null rather than raising an error.
	    mapper.writeValue(jg, testResultsData);
            jsonString = sw.toString();
            LOG.info(jsonString);
	} catch (IOException e) {
	    LOG.error("{} failed", JS_FUNCTION_NAME, e);
	}
        return jsonString;
    }
}
