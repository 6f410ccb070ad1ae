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
 * Class that returns the KOER test results to the HMI
 * 
 *
 */
public class GetKOERFTResultsFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(GetKOERFTResultsFunction.class);
    
    /** 
     * Function name used in JavaScript. 
     */
    private static final String JS_FUNCTION_NAME = "__fdtKOERResults";


    private final FuelSystemTestApplicationView fuelSystemTestApplicationView;
    /*
     * Constructor
     * 
     * @param browser the browser on which the function is used
     * @param fuelSystemTestApplicationView the applications view (same view which the class belongs to)
     */
    public GetKOERFTResultsFunction(Browser browser, FuelSystemTestApplicationView fuelSystemTestApplicationView) {
        super(browser, JS_FUNCTION_NAME); 
        this.fuelSystemTestApplicationView = fuelSystemTestApplicationView;
    }
    
    
    /*
     * Returns the current results of the KOER test
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // Requires a string signal id as the first argument. No arguments throws
        // ArrayIndexOutOfBoundsException, and a non-string throws ClassCastException.
        String signalId = (String)arguments[0];
        // Results are fetched for any id, but only written for FRP.
        FuelPressureLeakdownResult resultValues = fuelSystemTestApplicationView.getKoerCurrentResults(signalId);
	String jsonString = null;
    	
	ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        try {
    		StringWriter sw = new StringWriter();
    		JsonGenerator jg = jf.createGenerator(sw);
    		jg.useDefaultPrettyPrinter();
    		// FRP is matched ignoring case. For other ids nothing is written, so the page gets an
    		// empty string, not null. A null id throws here.
    		if(signalId.equalsIgnoreCase("FRP")) mapper.writeValue(jg, resultValues);
    		jsonString = sw.toString();		
    	} catch (IOException e) {
	    LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
	// Null only when serialization throws.
	return jsonString;
    }

}
