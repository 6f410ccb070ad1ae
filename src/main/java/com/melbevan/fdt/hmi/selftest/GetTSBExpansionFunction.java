/*
 * Reports the TSB expansion preference to the page as a boolean. The shared
 * ApplicationPreferencesHelper instance is fetched once in the constructor. Each call queries the
 * flag from that helper again rather than caching it.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetTSBExpansionFunction extends BrowserFunction {
  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtTSBExpansionFlag";

  /**
   * Logger object for this class
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(GetTSBExpansionFunction.class);

  private ApplicationPreferencesHelper appPrefHelper;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetTSBExpansionFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    appPrefHelper = ApplicationPreferencesHelper.getInstance();
  }

  /**
   * Returns the application preference TSB Expansion flag
   */
  @Override
  public Object function(Object[] psource) {
    boolean fdtTSBExpansionFlag = appPrefHelper.isTSBExpansion();
    LOG.debug("Value of TSB flag : {}", fdtTSBExpansionFlag);
    // The primitive is boxed to Boolean, which the browser receives as a JavaScript boolean.
    return fdtTSBExpansionFlag;
  }
}
