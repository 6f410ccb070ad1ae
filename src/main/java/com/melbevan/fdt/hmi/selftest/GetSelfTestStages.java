/*
 * Registers a browser function under the name in JS_FUNCTION_NAME that returns the self test
 * stages to the page. Every call is passed, with its arguments, to a GetSelfTestStagesImpl built
 * from the self test application in the constructor, and the helper's result is returned as is.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftestImpl.GetSelfTestStagesImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelfTestStages extends BrowserFunction {

  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetSelfTestTypes";

  /**
   * Logger object for this class
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(GetSelfTestStages.class);

  private GetSelfTestStagesImpl getSelfTestStagesImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetSelfTestStages(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);

    // Output a message
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    // The helper is built once per function instance, after registration with the browser.
    getSelfTestStagesImpl = new GetSelfTestStagesImpl(selfTestHmiApplication);
  }

  @Override
  public Object function(Object[] source) {
    return getSelfTestStagesImpl.function(source);
  }
}
