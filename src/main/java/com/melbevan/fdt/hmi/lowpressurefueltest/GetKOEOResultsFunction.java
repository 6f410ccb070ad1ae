/*
 * Exposes a JavaScript function named __fdtKOEOResults in the given browser, which returns the
 * view's current KOEO result as pretty-printed JSON text. Each call reads getKoeoCurrentResults
 * afresh, and any arguments from the page are ignored.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetKOEOResultsFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GetKOEOResultsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtKOEOResults";

	private final LPFuelTestApplicationView lpFuelTestApplicationView;
	
	public GetKOEOResultsFunction(final Browser browser, final LPFuelTestApplicationView lpFuelTestApplicationView) {
		super(browser, JS_FUNCTION_NAME);
		
		this.lpFuelTestApplicationView = lpFuelTestApplicationView;
	}

	@Override
	public Object function(Object[] args) {
		
		FuelPressureLeakdownResult resultValues = lpFuelTestApplicationView.getKoeoCurrentResults();
		
		String jsonString = null;
		
		// create Jackson ObjectMapper
	    ObjectMapper mapper = new ObjectMapper();
	    JsonFactory jf = new JsonFactory();
	    
	    try {
	    	
	    	StringWriter sw = new StringWriter();
	    	JsonGenerator jg = jf.createGenerator(sw);
	    	
	    	jg.useDefaultPrettyPrinter();
	    	// The mapper flushes the generator after writing by default, which is why the
	    	// StringWriter already holds the whole text on the next line; a null result becomes
	    	// the text null.
	    	mapper.writeValue(jg, resultValues);
	    	
	    	jsonString = sw.toString();

	    } catch (IOException e) {
	    	// On a write failure the error is logged and null goes back to JavaScript instead of a
	    	// string.
	    	LOG.error("{} failed", JS_FUNCTION_NAME, e);
	    }
		
		return jsonString;
	}
}
