package com.melbevan.fdt.hmi.fuelsystemtest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that returns the KOEO test results
 *
 */
public class GetKOEOResultsFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(GetKOEOResultsFunction.class);
    
    /** 
     * Function name used in JavaScript. 
     */
    private static final String JS_FUNCTION_NAME = "__fdtKOEOResults";


    private final FuelSystemTestApplicationView fuelTestApplicationView;
    /*
     * Constructor
     * 
     * @param browser the browser on which the function is used
     * @param fuelTestApplicationView the applications view (same view which the class belongs to)
     */
    public GetKOEOResultsFunction(Browser browser, FuelSystemTestApplicationView fuelTestApplicationView) {
        super(browser, JS_FUNCTION_NAME); 
        this.fuelTestApplicationView = fuelTestApplicationView;
    }
    
    
    /**
     * Returns the current results of the KOEO test in json format
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // A null result is written by Jackson as the JSON text null, so the page receives the
        // string "null" rather than JavaScript null.
        FuelPressureLeakdownResult resultValues = fuelTestApplicationView.getKoeoCurrentResults();
	String jsonString = null;
    	
        // A new mapper and factory are built on each call, so no serializer state is shared
        // between calls.
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        try {
    		StringWriter sw = new StringWriter();
    		JsonGenerator jg = jf.createGenerator(sw);
    		jg.useDefaultPrettyPrinter();
    		mapper.writeValue(jg, resultValues);
    		jsonString = sw.toString();		
    	} catch (IOException e) {
	    LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
       
        // Null only when serialization throws; otherwise this is pretty-printed JSON.
        return jsonString;
    }

}
