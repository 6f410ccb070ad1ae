/*
 * Serializes the application's combined mode 6 test results to indented JSON with Jackson and
 * returns the text. The arguments are never read.
 */
package com.melbevan.fdt.hmi.mode6.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.fdt.hmi.mode6.GetTestResultsFunction;
import com.melbevan.fdt.hmi.mode6.Mode6HmiWebApplication;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTestResultsFunctionImpl {
  /**
   * Logs under the GetTestResultsFunction category rather than this class.
   */
  private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
  private static final String JS_FUNCTION_NAME = "__fdtMode6GetTestResults";
  private Mode6HmiWebApplication mode6HmiWebApplication;

  public GetTestResultsFunctionImpl(
          Mode6HmiWebApplication mode6HmiWebApplication) {

    this.mode6HmiWebApplication = mode6HmiWebApplication;
  }

  public Object function(Object[] arguments) {
    LOG.debug("Getting test resultsImpl6.");

    String jsonString = null;

    final ObjectMapper mapper = new ObjectMapper();
    final JsonFactory jf = new JsonFactory();


    try {
      StringWriter sw = new StringWriter();
      JsonGenerator jg = jf.createGenerator(sw);
      // Pretty printing is set on the generator, so the output spans indented lines.
      jg.useDefaultPrettyPrinter();
      CombinedMode6TestData testResultsData = null;
      testResultsData = mode6HmiWebApplication.getMode6Results();

      // If getMode6Results returns null, the text written is the JSON literal null.
      mapper.writeValue(jg, testResultsData);

      jsonString = sw.toString();

    } catch (IOException e) {
      // On an IOException jsonString stays null, so the caller gets null instead of JSON.
      LOG.error("{} failed", JS_FUNCTION_NAME, e);
    }

    return jsonString;
  }
}
