package com.melbevan.fdt.hmi.core.application.web;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Interface to retrieve custom browser functions and create / dispose them.
 */
public interface CustomBrowserFunctions {
  /**
   * Method to get @{code BrowserFunction}.
   *
   * @return {@link ArrayList<BrowserFunction>}
   */
  ArrayList<BrowserFunction> getBrowserFunctions();

  /**
   * Create @{code BrowserFunction}.
   */
  boolean createFunctions(Browser browser);

  /**
   * Dispose @{code BrowserFunction}.
   */
  void disposeFunctions();
}
