/*
 * Exposes a JavaScript function that returns the toolbox's tool list, as supplied by
 * ToolboxUtils.getTools, serialized to pretty-printed JSON with Jackson. The tools are read fresh
 * on every call, and nothing is cached in this class.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Supplies no vehicle toolbox function to the front end.
 */
public class GetNoVehicleToolboxDataFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(
            GetNoVehicleToolboxDataFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtGetNoVehicleToolboxData";

    /**
     * Constructor.
     * @param browser
     */
    public GetNoVehicleToolboxDataFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // Stays null if serialization fails, so the page receives null rather than partial JSON.
        String json = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();
            // Any element type is accepted here; Jackson serializes each element from its own
            // properties.
            List<?> tools = ToolboxUtils.getTools();
            mapper.writeValue(generator, tools);
            json = writer.toString();
            LOG.trace(json);
        } catch (IOException e) {
            LOG.error(JS_FUNCTION_NAME + " failed", e);
        }
        return json;
    }
}
