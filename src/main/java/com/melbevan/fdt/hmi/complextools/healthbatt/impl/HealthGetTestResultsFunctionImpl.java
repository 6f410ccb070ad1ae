package com.melbevan.fdt.hmi.complextools.healthbatt.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthHmiApplication;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class which provides function to retrieve the array data of the
 * application as JSON.
 */
public class HealthGetTestResultsFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthGetTestResultsFunctionImpl.class);

    private static final String     JS_FUNCTION_NAME    = "__fdtGetTestResults";

    private HealthHmiApplication healthHmiWebApplication;

    /**
     * Constructor for Get Test Results function
     * 
     * @param hmiWebApplication
     *        - application providing the array data
     */
    public HealthGetTestResultsFunctionImpl(HealthHmiApplication hmiWebApplication){
        this.healthHmiWebApplication   = hmiWebApplication;
    }

    /**
     * Serializes the array data of the application to JSON.
     * 
     * @param arguments
     *        - Array arguments
     * 
     * @return the array data as JSON, or null if serialization failed
     */
    public Object function(Object[] arguments){

        LOG.info("Getting Batt Health for Array Data.");
        // Stays null when writing fails, and that null is what the caller gets back.
        String jsonString = null;

        ObjectMapper mapper = new ObjectMapper();

        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();

            JsonGenerator jg = jf.createGenerator(sw);

            // Produces indented output rather than a single line.
            jg.useDefaultPrettyPrinter();
            AllArrays  testResultsData = null;
            testResultsData = healthHmiWebApplication.getAllArrayData();
            // With the 4092 negative-response flag set, the translated message replaces the
            // checksum on the object returned by getAllArrayData before it is serialized.
            if(testResultsData.getIs4092NegativeResponse()){
                testResultsData.setChecksum(Translator.getMessage("becm.4092.neg.response"));
            }
            // writeValue flushes the generator by default, so the writer holds the complete JSON
            // once it returns.
            mapper.writeValue(jg, testResultsData);
            jsonString = sw.toString();

        }
        catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return jsonString;

    }

}
