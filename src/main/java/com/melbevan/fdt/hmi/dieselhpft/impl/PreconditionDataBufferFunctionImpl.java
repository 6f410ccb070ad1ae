/*
 * Serializes the application's current precondition test data to a pretty-printed JSON string for
 * the page to read. Each call builds a new mapper and generator, writes the one object through
 * them, and returns the text, or null when writing fails.
 */
package com.melbevan.fdt.hmi.dieselhpft.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionDataBufferFunction;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionTestData;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Getting PreconditionTestData from data buffer and stream to html
 */
public class PreconditionDataBufferFunctionImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(PreconditionDataBufferFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtPreDataBuffer";
    private HpftDieselHmiWebApplication hpDieselHmiWebApplication;

    public PreconditionDataBufferFunctionImpl(HpftDieselHmiWebApplication hpDieselHmiApplication) {
        hpDieselHmiWebApplication = hpDieselHmiApplication;
    }

    public Object function(Object[] arguments) {
        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {

            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();

            PreconditionTestData dataFrame = null;
            dataFrame = hpDieselHmiWebApplication.getPrecondition();
            // A null precondition is still written, as the JSON literal null, rather than skipped.
            mapper.writeValue(jg, dataFrame);
            jsonString = sw.toString();
        } catch (IOException e) {
            LOG.error("{} failed Pre ", JS_FUNCTION_NAME, e);
        }

        // Stays null only if an IOException was caught above, so callers must treat null as a
        // failed read.
        return jsonString;
    }
}
