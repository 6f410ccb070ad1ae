/*
 * Exposes a JavaScript function that returns the current system data as a pretty-printed JSON
 * string, serialised by Jackson from the SystemDataProvider singleton's snapshot. If serialisation
 * raises an IOException, the error is logged and the script receives null instead of JSON.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.sysinfo.SystemDataProvider;
import com.melbevan.otx.services.system.SystemData;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoFunction extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory.getLogger(SystemInfoFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtSystemInfo";

	/**
	 * Constructor to register the JS function
	 * @param browser The application Browser
	 */
	public SystemInfoFunction(Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments) {
		// Read fresh on every call; nothing is cached, so each call reflects the provider's
		// current data.
		final SystemData systemData = SystemDataProvider.getInstance().getCurrent();
	    ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();
	    String systemDataStr = null;

        try
        {
            StringWriter jsonStr = new StringWriter();
            JsonGenerator jsonGen= jsonFactory.createGenerator(jsonStr);
            // Adds indentation and line breaks, so the returned JSON spans several lines.
            jsonGen.useDefaultPrettyPrinter();
            objectMapper.writeValue(jsonGen, systemData);
            systemDataStr = jsonStr.toString();
        }
        catch (IOException e)
        {
            // systemDataStr stays null here, and that null is what the script receives.
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }

        return systemDataStr;
	}

}
