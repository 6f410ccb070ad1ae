/*
 * Exposes to the page's JavaScript, under the name in JS_FUNCTION_NAME, whether the self test
 * application reports a run in progress. The constructor registers the function with the browser
 * and keeps the application reference. Each call reads the application's current flag and returns
 * it as JSON text built by BrowserHelper.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInProgressFunction extends BrowserFunction {

  private static final Logger LOG = LoggerFactory
      .getLogger(GetInProgressFunction.class);

  private SelfTestHmiApplication selfTestHmiApplication;
  private static final String JS_FUNCTION_NAME = "__fdtGetInProgress";

  public GetInProgressFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    // Output a message
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    this.selfTestHmiApplication = selfTestHmiApplication;
  }

  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] func_args) {
    LOG.debug("GetInProgressFunction");

    // Read fresh on every call, so the page sees the state at the moment it asks.
    Boolean inProgress = selfTestHmiApplication.isInProgress();

    return BrowserHelper.toJsonFormat(inProgress, JS_FUNCTION_NAME);
  }
}
