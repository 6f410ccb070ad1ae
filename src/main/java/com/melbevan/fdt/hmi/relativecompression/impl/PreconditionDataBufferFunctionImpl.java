/*
 * Fetches the current precondition data from the application, serializes it with Jackson into a
 * pretty-printed JSON string and returns that string to the caller. A new mapper, factory and
 * writer are built on every call, so calls share no state. If the application returns null,
 * Jackson writes the JSON literal null. An IOException during serialization is logged with the
 * function name and the method returns null.
 */
package com.melbevan.fdt.hmi.relativecompression.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.relativecompression.PreconditionDataBufferFunction;
import com.melbevan.fdt.hmi.relativecompression.PreconditionTestData;
import com.melbevan.fdt.hmi.relativecompression.RCHmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreconditionDataBufferFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(PreconditionDataBufferFunction.class);
    /**
     * Label used only in the error log entry.
     */
    private static final String JS_FUNCTION_NAME = "__fdtRcDataBuffer";
    private final RCHmiWebApplication rcHmiWebApplication;

    public PreconditionDataBufferFunctionImpl(RCHmiWebApplication rcHmiApplication) {
        rcHmiWebApplication = rcHmiApplication;

    }
    public Object function(final Object[] arguments) {
        String jsonString = null; // initialize failure response
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            PreconditionTestData dataFrame = null; // initialize failure response

            dataFrame = rcHmiWebApplication.getCheckPrecondition();

            mapper.writeValue(jg, dataFrame);
            jsonString = sw.toString();
        }
        catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        // The caller gets either the JSON text or null on failure, so it must handle a null
        // result.
        return jsonString;
    }
}
