/*
 * Lets the page signal that mode 2 has completed. Each call forwards the event to the singleton
 * SelfTestApplicationView through mode2Complete and returns null, which the page receives as null.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode 2 Complete JS Function
 */
public class Mode2CompleteFunction extends BrowserFunction {
  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtMode2Complete";

  /**
   * Logger object for this class
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(Mode2CompleteFunction.class);

  public Mode2CompleteFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);

    // Output a message
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

  }

  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] source) {
    // The view is fetched through getSingleton on every call rather than stored, and the
    // JavaScript arguments are ignored.
    SelfTestApplicationView.getSingleton().mode2Complete();
    return null;
  }
}
