/*
 * Gives the page's JavaScript access to the collected permanent DTCs through a function registered
 * on the browser. The constructor registers the name, then builds a GetPermanentDtcsFunctionImpl
 * around the self test application. Every call hands the JavaScript arguments to that helper
 * unchanged and returns whatever it produces, so the format of the result is decided there.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.GetPermanentDtcsFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GetPermanentDtcsFunction is a JS function called from Javascript to get
 * the collected Permanent Dtcs.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetPermanentDtcsFunction extends BrowserFunction {

  private static final Logger LOG =
      LoggerFactory.getLogger(GetPermanentDtcsFunction.class);
  private static final String JS_FUNCTION_NAME = "__fdtGetPermanentDtcs";

  private final GetPermanentDtcsFunctionImpl getPermanentDtcsFunctionImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetPermanentDtcsFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    getPermanentDtcsFunctionImpl =
        new GetPermanentDtcsFunctionImpl(selfTestHmiApplication);
  }

  /**
   * Method invoked from JavaScript
   */
  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] source) {
    // No checks or conversion happen here; argument count and types are left to the helper.
    return getPermanentDtcsFunctionImpl.function(source);
  }
}
