/*
 * Returns the application's countdown duration as JSON text: the int is read, logged at info level
 * and written by Jackson through a pretty-printing generator into a string writer. Because the
 * value is a single int, the output is a bare number, so a duration of 30 becomes the string 30.
 */
package com.melbevan.fdt.hmi.relativecompression.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.relativecompression.RCHmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCountdownDurationFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(GetCountdownDurationFunctionImpl.class);
    private final RCHmiWebApplication rCHmiApplication;
    /**
     * Label used only in the error log entry.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetCountdownDuration";
    public GetCountdownDurationFunctionImpl(RCHmiWebApplication rcHmiApplication) {
        rCHmiApplication = rcHmiApplication;
    }
    public Object function(final Object[] arguments) {
        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            int countdownDuration = rCHmiApplication.getCountdownDuration();
            LOG.info("Getting CountdownDuration time: " + countdownDuration);
            mapper.writeValue(jg, countdownDuration);
            jsonString = sw.toString();
        }
        catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        // On IOException the method has already logged the failure and returns null instead of
        // throwing.
        return jsonString;
    }
}
