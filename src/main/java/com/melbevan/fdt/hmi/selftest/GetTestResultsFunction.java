package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.GetTestResultsFunctionImpl;
import com.melbevan.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GetTestResults Function is a JS function, called from Javascript to get
 * all the Test Results. The function will return a
 * GZip'd and Base64 encoded String.
 */
public class GetTestResultsFunction extends BrowserFunction {

  /**
   * Logger object for this class
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(GetTestResultsFunction.class);

  private static final String JS_FUNCTION_NAME = "__fdtSelfTestGetTestResults";
  private final GetTestResultsFunctionImpl getTestResultsFunctionImpl;

  private static final int DTCID_OFFSET = 4;
  private static final String DTCID_PREFIX = "dtc_";

  private static final int FTBID_OFFSET = 4;
  private static final String FTBID_PREFIX = "ftb_";
  private static final String FTBID_APPEND = "01";

  private static final int SNAPSHOT_INDEX_OFFSET = 1;

  public GetTestResultsFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    getTestResultsFunctionImpl =
        new GetTestResultsFunctionImpl(selfTestHmiApplication);
  }

  /**
   * Function
   * 
   * @return Test Results ... Base64 encoded value (must be decoded with Base64
   *         on the javascript side)
   */
  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] source) {
    String outputValue = null;
    String value = (String) getTestResultsFunctionImpl.function(source);
    // The impl result is dereferenced here, so a null result throws NullPointerException before
    // any compression.
    LOG.debug("Length of test result string: {}", value.length());
    // Results are gzipped as UTF-8 bytes and then Base64-encoded, so the page receives one text
    // string. The page must Base64-decode first and then gunzip.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream gzip;
    try {
      gzip = new GZIPOutputStream(out);
      gzip.write(value.getBytes(StandardCharsets.UTF_8));
      // close() must run before toByteArray(). It writes the remaining compressed data and the
      // gzip trailer, and without them the output is truncated.
      gzip.close();
      outputValue = new String(
          Base64.encode(out.toByteArray()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      LOG.error("error:{}", e);

    }
    // If compression throws, the error is logged and null is returned to the page instead of the
    // encoded string.
    return outputValue;
  }
}
