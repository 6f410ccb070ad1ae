/*
 * Converts the application's current CombinedNetworkTestData to indented JSON with Jackson and
 * returns it as a string to the calling script. The incoming arguments are ignored.
 */
package com.melbevan.fdt.hmi.network.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.network.CombinedNetworkTestData;
import com.melbevan.fdt.hmi.network.GetTestResultsFunction;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTestResultsFunctionImpl 
{
	/**
	 * The logger is keyed to GetTestResultsFunction, so log lines from here appear under that
	 * class's name.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtNetworkGetTestResults";
	private NetworkHmiWebApplication networkHmiWebApplication;

	public GetTestResultsFunctionImpl(NetworkHmiWebApplication networkHmiWebApplication) 
	{
		this.networkHmiWebApplication=networkHmiWebApplication;
	}

	public Object function(Object[] arguments) 
	{
		// This stays null if serialization throws an IOException, so the caller then gets null
		// instead of JSON.
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();

		try
		{
			StringWriter sw = new StringWriter();
			JsonGenerator jg = jf.createGenerator(sw);
			// Only adds indentation and line breaks; the JSON content is the same without it.
			jg.useDefaultPrettyPrinter();
			CombinedNetworkTestData testResultsData  = null;
			testResultsData = this.networkHmiWebApplication.getNetworkResults();
			// If getNetworkResults returns null, Jackson writes the JSON literal null.
			mapper.writeValue(jg, testResultsData);

			jsonString = sw.toString();
			// The whole JSON document is logged on each call.
			LOG.info(jsonString);

		}
		catch (IOException e)
		{
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}
		return jsonString;
	}

}
