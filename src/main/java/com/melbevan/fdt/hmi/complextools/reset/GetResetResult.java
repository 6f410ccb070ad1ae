/*
 * Exposes a JavaScript function that returns, as pretty-printed JSON text, the owning
 * application's passed or failed resets. The page chooses which by passing a boolean-like string.
 */
package com.melbevan.fdt.hmi.complextools.reset;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function to get the result for the executed resets
 */
public class GetResetResult
extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(GetResetResult.class);
    private static final String JS_FUNCTION_NAME = "__fdtGetResetResult";
    private ResetHmiApplication resetHmiApplication = null;

    /**
     * @param browser Browser instance
     * @param resetHmiApplication owning reset application
     */
    public GetResetResult(final Browser browser, ResetHmiApplication resetHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.resetHmiApplication = resetHmiApplication;
    }

    @Override
    public Object function(final Object[] arguments) {
        boolean isPassedOrFailed = true;
        String passedOrFailedText = (String) arguments[0];
        LOG.debug("In GetResetResult : {}", passedOrFailedText);
        try {
            // parseBoolean yields true only for "true" in any letter case; "false", null or other
            // text such as "passed" all give false.
            isPassedOrFailed = Boolean.parseBoolean(passedOrFailedText);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Writing through a generator with the default pretty printer produces indented JSON
            // rather than one compact line.
            mapper.writeValue(jg, this.resetHmiApplication.getPassedOrFailedResetFunction(isPassedOrFailed));
            jsonString = sw.toString();
            LOG.trace(jsonString);
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        // The page receives null when serialization failed, after the error has been logged.
        return jsonString;
    }

}
