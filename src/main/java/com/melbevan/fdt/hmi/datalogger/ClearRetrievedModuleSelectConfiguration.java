/*
 * Lets the embedded web page discard the retrieved module selection. The page calls the registered
 * JavaScript function, which looks up the application's current view and asks it to clear that
 * configuration only when it is the data logger view.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearRetrievedModuleSelectConfiguration extends BrowserFunction {
  /**
   * Global name under which the page can call this function once the Browser has registered it.
   */
  private static final String JS_FUNCTION_NAME = "__fdtClearRetrievedModuleConfiguration";
  private static final transient Logger LOG = LoggerFactory
      .getLogger(ClearRetrievedModuleSelectConfiguration.class);
  private DataLoggerHmiApplication dataloggerHmiApplication;
  public ClearRetrievedModuleSelectConfiguration(
      Browser pBrowser, DataLoggerHmiApplication pDataloggerHmiApplication) {
    super(pBrowser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    dataloggerHmiApplication = pDataloggerHmiApplication;
  }

  @Override
  public Object function(Object[] arguments) {
    HmiApplicationView hmiApplicationView = dataloggerHmiApplication.getHmiApplicationView();
    if (hmiApplicationView instanceof DataLoggerApplicationView) {
      ((DataLoggerApplicationView) hmiApplicationView).clearRetrievedModuleSelectConfig();
    }
    // Logged even when the current view is another type and nothing was cleared; the page always
    // receives an empty string.
    LOG.info("cleared the existing configuration.");
    return "";
  }
}
