/*
 * Exposes a JavaScript function that returns the owning application's available resets as
 * pretty-printed JSON text for the page to render.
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
 * Browser function to get the list of resets that are to be displayed on the screen
 */
public class GetResetsList extends BrowserFunction {
	private static final Logger LOG = LoggerFactory
			.getLogger(GetResetsList.class);
	private static final String JS_FUNCTION_NAME = "__fdtGetResetsList";
	private ResetHmiApplication resetHmiApplication = null;

	public GetResetsList(final Browser browser,
			ResetHmiApplication resetHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.resetHmiApplication = resetHmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();

		try {
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			// Arguments from the page are ignored. getAvailableResets is called again on every
			// invocation and its result is serialized with indentation.
			mapper.writeValue(jg, this.resetHmiApplication.getAvailableResets());
			jsonString = sw.toString();
			LOG.trace(jsonString);
		} catch (IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}
		// Null goes back to the page if writing the JSON failed.
		return jsonString;
	}

}
