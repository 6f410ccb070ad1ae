/*
 * Lets the web page ask the data logger view to close its open tabs by calling a registered
 * JavaScript function. The call is passed on only when the application's current view is the data
 * logger view, and any other view is left alone.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseExistingTabsFunction extends BrowserFunction {
  private static final String JS_FUNCTION_NAME = "__fdtCloseExistingTabs";
  private static final transient Logger LOG = LoggerFactory
      .getLogger(CloseExistingTabsFunction.class);
  private DataLoggerHmiApplication dataloggerHmiApplication;
  public CloseExistingTabsFunction(Browser pBrowser, DataLoggerHmiApplication pDataloggerHmiApplication) {
    super(pBrowser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    dataloggerHmiApplication = pDataloggerHmiApplication;
  }

  @Override
  public Object function(Object[] arguments) {
    HmiApplicationView hmiApplicationView = dataloggerHmiApplication.getHmiApplicationView();
    if (hmiApplicationView instanceof DataLoggerApplicationView) {
      ((DataLoggerApplicationView) hmiApplicationView).closeExistingTabs();
    }
    // Runs whether or not any tabs were closed, and the page gets back an empty string.
    LOG.info("Closing the existing tabs");
    return "";
  }
}
