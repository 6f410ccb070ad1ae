package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.GetHidePassFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GetHidePassFunction is a JS function that gets a boolean which is true
 * if the "Display Passed On Demand" should be turned off and false otherwise.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetHidePassFunction extends BrowserFunction {

  private static final Logger LOG =
      LoggerFactory.getLogger(GetHidePassFunction.class);
  /**
   * This is the name page scripts call. It differs from the class name, so search the page for
   * this string rather than for the class.
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetHidePassResults";

  private final GetHidePassFunctionImpl getHidePassFunctionImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetHidePassFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    getHidePassFunctionImpl = new GetHidePassFunctionImpl(
        selfTestHmiApplication);
  }

  /**
   * Method invoked from JavaScript
   */
  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] func_args) {
    // Arguments and result pass straight through to GetHidePassFunctionImpl. This class does no
    // checking or conversion of its own.
    return getHidePassFunctionImpl.function(func_args);
  }
}
