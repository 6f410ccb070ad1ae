/*
 * Supplies the self test systems to the page as the string produced by GetSelfTestSystemsImpl,
 * which is built once from the self test application. Each call forwards the JavaScript arguments
 * to the helper, casts the result to String, logs it at trace level and returns it unchanged.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.fdt.hmi.selftestImpl.GetSelfTestSystemsImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelfTestSystems extends BrowserFunction {

  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetSelfTestSystems";

  /**
   * Logger object for this class
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(GetSelfTestSystems.class);

  private final GetSelfTestSystemsImpl getSelfTestSystemsImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetSelfTestSystems(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    getSelfTestSystemsImpl =
        new GetSelfTestSystemsImpl(selfTestHmiApplication);
  }

  @JsonIgnore
  @Override
  public Object function(Object[] source) {
    // A result of any type other than String throws ClassCastException before anything reaches the
    // page.
    String jsonSystems = (String) getSelfTestSystemsImpl.function(source);
    LOG.trace("******************** SYSTEMS : {}", jsonSystems);

    return jsonSystems;
  }
}
