/*
 * Supplies the routine parameters as JSON. function takes the RoutineParamData object from
 * HPFTHmiWebApplication, serializes it with Jackson into pretty-printed text, logs that text and
 * returns it. It also logs the time elapsed between the application's getTime value and the moment
 * serialization finished.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.RoutineParamData;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRoutineParamFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetRoutineParamFunctionImpl.class);
    private static final String JS_FUNCTION_NAME = "__fdtHPFTGetRoutineParam";
    private final HPFTHmiWebApplication hpftHmiWebApplication;

    public GetRoutineParamFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        hpftHmiWebApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("Getting routine params.");
        // Returned as null when any IOException occurs during generation, and in that case the
        // timing lines are skipped as well.
        String jsonString = null;
        // Taken before serialization, so the logged duration covers both fetching and writing the
        // parameters; a start of 1000 with a current time of 1045 logs 45ms.
        long start = hpftHmiWebApplication.getTime();
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            RoutineParamData routineParamData = hpftHmiWebApplication.getRoutineParamData();
            mapper.writeValue(jg, routineParamData);
            jsonString = sw.toString();
            LOG.info(jsonString);

            LOG.info("+++++From inside HMI...");
            LOG.info("+++++Time taken for Results screen to display: " + (System.currentTimeMillis() - start) + "ms +++++");
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        return jsonString;
    }
}
