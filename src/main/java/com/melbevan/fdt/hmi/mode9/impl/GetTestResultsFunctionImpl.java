package com.melbevan.fdt.hmi.mode9.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.mode9.CombinedMode9TestData;
import com.melbevan.fdt.hmi.mode9.GetTestResultsFunction;
import com.melbevan.fdt.hmi.mode9.Mode9HmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScript function. Gets the underlying test data object and serializes
 * it to JSON for use by the web application. 
 */
public class GetTestResultsFunctionImpl
{
    
    /**
     * Logger for consistent logging.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
    
    /**
     * The JavaScript function name. 
     */
    private static final String JS_FUNCTION_NAME = "__fdtMode9GetTestResults";
    
    /**
     * The web application
     */
    private Mode9HmiWebApplication mode9HmiWebApplication;
    
    /**
     * Construct the JavaScript function, passing the plugin for access.
     * 
     * @param mode9HmiWebApplication Plugin
     */
    public GetTestResultsFunctionImpl(final Mode9HmiWebApplication mode9HmiWebApplication)
    {
        this.mode9HmiWebApplication = mode9HmiWebApplication;
    }
    
    /**
     * Arguments passed from JavaScript are ignored; the result depends only on the web
     * application's current Mode9 results.
     */
    public Object function(final Object[] arguments)
    {
        LOG.debug("Getting test resultsImpl9.");
        // The author log entry is written before serialization, so it is recorded even when
        // serialization fails.
        AuthorLogUtil.createAuthorLogInfo(mode9HmiWebApplication.getBundleApplication(),
                "TestResults Impl19 for Mode9 ");	
       
        String jsonString = null;

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try
        {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            // The returned JSON is indented for readability rather than compact.
            jg.useDefaultPrettyPrinter();

            // Create an object set to return the data.
            CombinedMode9TestData testResultsData = null;
            
            // A null result is serialized as the JSON literal null, not skipped.
            testResultsData = mode9HmiWebApplication.getMode9Results();

            // Convert the object to a string representation.
            mapper.writeValue(jg, testResultsData);
            // The writer is read only after writeValue, which flushes the generator by default.
            jsonString = sw.toString();
        }
        catch (IOException e)
        {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        // The result is null if serialization failed, so callers must handle a missing string.
        return jsonString;
    }
    
}
