/*
 * Serializes the application's current HVAllArrays object into pretty-printed JSON text with
 * Jackson and returns it as a String. The arguments array is ignored. An IOException during
 * writing is logged under the script function name and yields null instead of propagating.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighVoltageBattHealthProgrammingHmiApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthGetTestResultsFunctionImpl {

	private static final transient Logger LOG = LoggerFactory.getLogger(HVHealthGetTestResultsFunctionImpl.class);
	/**
	 * Used only to label the error log entry.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtGetHVTestResults";
	private HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication;

	public HVHealthGetTestResultsFunctionImpl(
			HighVoltageBattHealthProgrammingHmiApplication hmiWebApplication) {
		this.highVoltageBattHealthProgrammingHmiApplication = hmiWebApplication;
	}

	public Object function(Object[] arguments) {
		LOG.info("Getting HV Batt Health for Array Data.");		
		String jsonString = null;
		
		ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();	        
        try
        {        	
            StringWriter sw = new StringWriter();
            // The generator writes into the StringWriter, so the JSON is gathered in memory rather
            // than sent to a stream.
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
                             
            HVAllArrays testResultsData = null;            
            testResultsData = highVoltageBattHealthProgrammingHmiApplication.getHvAllArrays();            
            mapper.writeValue(jg, testResultsData);                       
            // Read only after writeValue has run, so the writer holds the full serialized object.
            jsonString = sw.toString();            
        }
        catch(IOException e)
        {        	
            LOG.error("{} failed", JS_FUNCTION_NAME, e);            
        }        		
		
        // Null when serialization failed, so callers must handle that case.
        return jsonString;
	}
}
