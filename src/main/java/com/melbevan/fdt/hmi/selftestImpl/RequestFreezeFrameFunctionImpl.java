/*
 * Turns a JSON string from the front end into a SortModuleTestData and hands it to the self test
 * view to request freeze frame DTCs. Nothing happens when the current view is not a
 * SelfTestApplicationView, and the method returns null on every path, so callers get no result
 * back.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The function class RequestFreezeFrameFunctionImpl.
 */
public class RequestFreezeFrameFunctionImpl {

  /** The constant log. */
  private static final Logger LOG = LoggerFactory.getLogger(RequestFreezeFrameFunctionImpl.class);

  /** The self test application. */
  private SelfTestHmiApplication selfTestHmiWebApplication;

  /**
   * Instantiates a new Request freeze frame function implementation.
   * 
   * @param selfTestHmiWebApplication
   *          the self test application
   */
  public RequestFreezeFrameFunctionImpl(SelfTestHmiApplication selfTestHmiWebApplication) {
    this.selfTestHmiWebApplication = selfTestHmiWebApplication;
  }

  /**
   * This method is responsible for requesting freeze frame Dtcs.
   * 
   * @param arguments
   *          arguments
   * @return null
   */
  @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
  public Object function(Object[] arguments) {
    // The first argument must be a String holding JSON; any other type throws ClassCastException
    // here, before the try block is reached.
    final String argument = (String) arguments[0];
    LOG.debug(" Request Freeze Frame Dtcs ");

    try {
      final HmiApplicationView hmiApplicationView = selfTestHmiWebApplication.getHmiApplicationView();
      if (hmiApplicationView instanceof SelfTestApplicationView) {
        final ObjectMapper mapper = new ObjectMapper();
        // Unknown properties in the JSON are ignored rather than rejected, so extra fields sent by
        // the page do not stop the request.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        final SortModuleTestData sortModuleTestData = mapper.readValue(argument, SortModuleTestData.class);
        ((SelfTestApplicationView) hmiApplicationView).requestFreezeFrame(sortModuleTestData);
      }
    } catch (final IOException e) {
      // A parse failure is only logged, so the freeze frame request is skipped without any sign to
      // the caller.
      LOG.error("Exception occured while requesting Freeze Frame Dtcs : {}", e);
    }
    return null;
  }
}
