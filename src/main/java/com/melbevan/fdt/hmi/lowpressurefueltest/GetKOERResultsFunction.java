/*
 * Exposes __fdtKOERResults in the given browser: the page passes a signal id and receives the
 * view's current KOER result for that signal as pretty-printed JSON text, read afresh on each
 * call.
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

public class GetKOERResultsFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GetKOERResultsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtKOERResults";

	private final LPFuelTestApplicationView lpFuelTestApplicationView;
	
	public GetKOERResultsFunction(final Browser browser, final LPFuelTestApplicationView lpFuelTestApplicationView) {
		super(browser, JS_FUNCTION_NAME);
		
		this.lpFuelTestApplicationView = lpFuelTestApplicationView;
	}

	@Override
	public Object function(Object[] args) {
		
		// The first argument must be a string; a call with no arguments throws
		// ArrayIndexOutOfBoundsException and any other type throws ClassCastException, both before
		// anything is serialized.
		String signalId = (String) args[0];

		FuelPressureLeakdownResult resultValues = lpFuelTestApplicationView.getKoerCurrentResults(signalId);
		
		String jsonString = null;
		
		// create Jackson ObjectMapper
	    ObjectMapper mapper = new ObjectMapper();
	    JsonFactory jf = new JsonFactory();
	    
	    try {
	    	
	    	StringWriter sw = new StringWriter();
	    	JsonGenerator jg = jf.createGenerator(sw);
	    	
	    	jg.useDefaultPrettyPrinter();
	    	// The default flush after writeValue fills the StringWriter, and a null result is
	    	// written as the text null.
	    	mapper.writeValue(jg, resultValues);
	    	
	    	jsonString = sw.toString();

	    } catch (IOException e) {

	    	// After logging, null is returned to JavaScript in place of the JSON text.
	    	LOG.error("{} failed", JS_FUNCTION_NAME, e);
	    }
		
		return jsonString;
	}
}
