/*
 * Lets the page ask whether the application runs in offline mode, answering each call with the
 * result of Common.checkOfflineMode.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.Common;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Is Offline Mode function for the application
 */
public class IsOfflineModeFunction extends BrowserFunction {
  /**
   * Logger
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(IsOfflineModeFunction.class);
  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtCoreIsOfflineMode";

  /**
   * Unlike the other self test functions, this constructor takes only the browser, since the
   * function needs no application state.
   */
  public IsOfflineModeFunction(Browser browser) {
    super(browser, JS_FUNCTION_NAME);

    // Output a message
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
  }

  @Override
  public Object function(Object[] source) {
    return Common.checkOfflineMode();
  }
}
