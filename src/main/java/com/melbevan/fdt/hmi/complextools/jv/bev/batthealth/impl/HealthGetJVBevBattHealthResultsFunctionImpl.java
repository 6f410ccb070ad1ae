/*
 * Turns the battery health array data held by the application into a pretty-printed JSON string
 * for a call from a browser page. The constructor stores the application. Each call to function
 * reads getAllArrayData, writes it through a Jackson generator into a StringWriter, and returns
 * the text. If writing throws IOException, the error is logged and null is returned.
 */
package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevBattHealthHmiApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthGetJVBevBattHealthResultsFunctionImpl {
	private static final transient Logger LOG = LoggerFactory.getLogger(HealthGetJVBevBattHealthResultsFunctionImpl.class);

    /**
     * Used here only to name the function in the error log.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetJVBevBattHealthResults";
    private JVBevBattHealthHmiApplication jvBevBattHealthHmiApplication;

    public HealthGetJVBevBattHealthResultsFunctionImpl(JVBevBattHealthHmiApplication hmiWebApplication) {
    	jvBevBattHealthHmiApplication = hmiWebApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("Getting JV Bev Batt Health for Array Data.");

		// Stays null when serialization throws, so the caller gets null instead of an exception.
		String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            // Makes the output indented, multi-line JSON instead of a single line.
            jg.useDefaultPrettyPrinter();

			JVBevAllArrays jvBevBattHealthResultsData = null;
            jvBevBattHealthResultsData = jvBevBattHealthHmiApplication.getAllArrayData();
            mapper.writeValue(jg, jvBevBattHealthResultsData);
            jsonString = sw.toString();
        } catch (IOException e) {
        	LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return jsonString;
    }
}
