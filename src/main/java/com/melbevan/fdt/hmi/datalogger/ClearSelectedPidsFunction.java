/*
 * Holds a flag that Java code sets through clearPids and the page reads by calling the registered
 * function; it reads false until clearPids is first called.
 */
package com.melbevan.fdt.hmi.datalogger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class ClearSelectedPidsFunction extends BrowserFunction {
  private static final String JS_FUNCTION_NAME = "__fdtClearPids";
  private boolean clearPidList = false;

  public ClearSelectedPidsFunction(Browser browser) {
    super(browser, JS_FUNCTION_NAME);
  }

  public void clearPids(boolean clearPid) {
    clearPidList = clearPid;
  }

  @Override
  public Object function(Object[] args) {
    return clearPidList;
  }
}
