/*
 * Turns the application's countdown duration into a JSON string for the caller. function reads the
 * int from HPFTHmiWebApplication, writes it through a pretty-printing Jackson generator into a
 * StringWriter and returns the text. Because the value is a bare integer, the JSON is just its
 * digits, so a duration of 30 comes back as "30".
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.highpressurefueltest.GetCountdownDurationFunction;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of get countdown duration function
 *
 */
public class GetCountdownDurationFunctionImpl {

    private static final String JS_FUNCTION_NAME = "__fdtGetCountdownDuration";
    private static final Logger LOG = LoggerFactory.getLogger(GetCountdownDurationFunction.class);
    private final HPFTHmiWebApplication hpftHmiApplication;

    public GetCountdownDurationFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {

        LOG.debug("Getting test results.");
        // Stays null if creating the generator or writing the value throws an IOException, so the
        // caller receives null on failure; the error is logged under JS_FUNCTION_NAME.
        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            int countdownDuration = hpftHmiApplication.getCountdownDuration();
            mapper.writeValue(jg, countdownDuration);
            jsonString = sw.toString();
            LOG.info(jsonString);
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        return jsonString;
    }
}
