package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.impl.HealthGetJVBevBattHealthResultsFunctionImpl;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevBattHealthHmiApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialises all array data from the application into a pretty-printed JSON string for the page.
 */
public class HealthGetJVV837BevBattHealthResultsFunctionImpl {

    /**
     * Log Module.
     */
    private static final transient Logger LOG = LoggerFactory
            .getLogger(HealthGetJVBevBattHealthResultsFunctionImpl.class);

    /**
     * The function name with which the Browser Function is accessed in
     * JavaScript.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetJVBevBattHealthResults";
    /**
     * Master enabling class for JVBev Batt Health Hmi Application.
     */
    private JVV837BevBattHealthHmiApplication jvBevBattHealthHmiApplication;

    /**
     * Constructor for GetJV Bev Batt Health Results .
     * 
     * @param hmiWebApplication
     *            web application to display
     **/
    public HealthGetJVV837BevBattHealthResultsFunctionImpl(
            JVV837BevBattHealthHmiApplication hmiWebApplication) {
        this.jvBevBattHealthHmiApplication = hmiWebApplication;

    }

    /**
     * Function method that gets the JV Bev Batt Health Results and
     * puts into
     * JSON data and returns to HTML
     * 
     * @param arguments
     *            array of objects that contain function arguments
     * @return a JSON String containing all data grids
     */
    public Object function(Object[] arguments) {
        LOG.info("Getting JV Bev Batt Health for Array Data.");
        String jsonString = null;
        // A new mapper and factory are built on every call; nothing is shared between calls.
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();

            JVV837BevAllArrays jvBevBattHealthResultsData = null;

            // The data is fetched at call time, so each call reflects the application's current
            // state.
            jvBevBattHealthResultsData = jvBevBattHealthHmiApplication
                    .getAllArrayData();

            mapper.writeValue(jg, jvBevBattHealthResultsData);

            jsonString = sw.toString();
        } catch (IOException e) {
            // On an I/O failure the error is logged and the page receives null instead of JSON.
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        return jsonString;
    }

}
