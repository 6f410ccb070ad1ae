/*
 * Exposes __fdtDSPMode6TestResults to the page and returns the DSP Mode 6 result map as a
 * pretty-printed JSON string. The map is the static one held by Mode6HmiWebApplication.
 */
package com.melbevan.fdt.hmi.mode6;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDSPMode6Result extends BrowserFunction {

	private static final transient Logger LOG = LoggerFactory.getLogger(GetDSPMode6Result.class);
	private static final String JS_FUNCTION_NAME = "__fdtDSPMode6TestResults";

	private Mode6HmiWebApplication mode6HmiWebApplication;

	public GetDSPMode6Result(Browser browser, Mode6HmiWebApplication mode6HmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.mode6HmiWebApplication=mode6HmiApplication;
	}

	@Override
	public Object function(Object[] arguments) {
		LOG.debug("Getting test resultsImpl6.");

		String jsonString = null;
		final ObjectMapper mapper = new ObjectMapper();
		final JsonFactory jf = new JsonFactory();
		try {
			final StringWriter sw = new StringWriter();
			final JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			final Map<String,String> testResultsData=Mode6HmiWebApplication.getDSPMode6Results();

			// A null map is written as the JSON literal null, and a map such as {"A":"1"} becomes
			// an indented JSON object.
			mapper.writeValue(jg, testResultsData);
			jsonString = sw.toString();

		} catch (final IOException e) {
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}
		// Stays null if serialization throws, so the page gets null back in that case.
		return jsonString;
	}
}
