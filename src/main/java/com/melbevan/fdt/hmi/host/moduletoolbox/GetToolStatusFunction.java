/*
 * Exposes a JavaScript function that looks up a tool by the process uid passed as its first
 * argument. It serializes the tool's status with Jackson and returns it with all double quotes
 * stripped. Serialization errors are logged and give null.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javascript function to return status of tool.
 */
public class GetToolStatusFunction extends BrowserFunction {

    /** Intance of logger for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(GetToolStatusFunction.class);

    /** JS Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtgetToolStatus";

    /**
     * @param browser
     */
    public GetToolStatusFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {

        String processUid = (String) arguments[0];
        // A tool must be found for this uid, because getToolStatus is later called on it without a
        // null check.
        Tool tool = ToolboxUtils.getToolfromProcUid(processUid);
        String json = null;
        LOG.debug("Getting status of tool. " + processUid);
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();
            Tool.ToolStatus toolstatus = tool.getToolStatus();
            mapper.writeValue(generator, toolstatus);
            json = writer.toString();
            LOG.debug(json);
        } catch (JsonGenerationException e) {
            // All three handlers just log and leave json null; the first two exceptions are
            // IOException subtypes.
            LOG.error("Failed", e);
        } catch (JsonMappingException e) {
            LOG.error("Failed", e);
        } catch (IOException e) {
            LOG.error("Failed", e);
        }
        //delete doubleqoutes
        if (json != null) {
            // Removing every double quote turns a serialized string value such as "X" into the
            // bare X. Quotes inside any object output are removed as well.
            json = json.replace("\"", "");
        }
        return json;
    }
}
