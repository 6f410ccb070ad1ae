/*
 * Tells the page whether the ThreeD plot flag is set, taking it from a JVM system property on
 * every call.
 */
package com.melbevan.fdt.hmi.selftest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetThreeDPlotEnabledFunction extends BrowserFunction {

  /**
   * The Logger for this class
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(GetThreeDPlotEnabledFunction.class);

  private static final String JS_FUNCTION_NAME = "__fdtGetThreeDPlotEnabledFlag";

  private SelfTestHmiApplication selftestHmiApplication;

  public GetThreeDPlotEnabledFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    selftestHmiApplication = selfTestHmiApplication;
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
  }

  @Override
  public Object function(final Object[] source) {
    // A missing property defaults to "false". Boolean.parseBoolean treats only "true", ignoring
    // case, as true, so values such as "yes" or "1" yield false.
    return Boolean
        .parseBoolean(System.getProperty("cv.display.ThreeD.Plot", "false"));
  }
}
