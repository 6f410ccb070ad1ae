/*
 * Serialises the battery health results for all arrays into a pretty-printed JSON string. The data
 * comes from the application passed to the constructor. Apart from that application reference, the
 * class keeps no state between calls to function.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArrays;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlBattHealthHmiApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Application Function that returns all the CATL battery health array data as JSON
 *
 */
public class HealthGetCatlBattHealthResultsFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthGetCatlBattHealthResultsFunctionImpl.class);
    /**
     * Used here only to label the error log entry.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetCatlBattHealthResults";
    private CatlBattHealthHmiApplication catlBattHealthHmiApplication;

    public HealthGetCatlBattHealthResultsFunctionImpl(CatlBattHealthHmiApplication hmiWebApplication) {
        this.catlBattHealthHmiApplication = hmiWebApplication;
    }


	/**
	 * Ignores its arguments. When writing fails with an IOException, the error is logged and the
	 * method returns null, so callers must handle a null result.
	 */
	public Object function(Object[] arguments) {
		
        LOG.info("Getting Catl Batt Health for Array Data.");

        String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		try {
			StringWriter sw= new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			
			CatlAllArrays catlBattHealthResultsData = null;
			// Fetched on every call, so the JSON reflects the data held at that moment.
			catlBattHealthResultsData = catlBattHealthHmiApplication.getAllArrayData();
			mapper.writeValue(jg,catlBattHealthResultsData);
			jsonString = sw.toString();
			
		} catch (IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}
        return jsonString;
        
	 }

}
