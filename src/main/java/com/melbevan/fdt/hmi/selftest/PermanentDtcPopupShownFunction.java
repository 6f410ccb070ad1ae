package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.PermanentDtcPopupShownFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PermanentDtcPopupShownFunction is a JS function called from Javascript
 * when the Permanent Dtc popup is shown.
 */
public class PermanentDtcPopupShownFunction extends BrowserFunction {

  private static final Logger LOG =
      LoggerFactory.getLogger(PermanentDtcPopupShownFunction.class);
  /**
   * Page scripts call this name when the permanent DTC popup is shown. It must match the name used
   * in the page.
   */
  private static final String JS_FUNCTION_NAME = "__fdtPermanentDtcsPopupShown";

  private final PermanentDtcPopupShownFunctionImpl permanentDtcPopupShownFunctionImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public PermanentDtcPopupShownFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    permanentDtcPopupShownFunctionImpl =
        new PermanentDtcPopupShownFunctionImpl(selfTestHmiApplication);
  }

  /**
   * Method invoked from JavaScript
   */
  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] source) {
    // Arguments and result pass unchanged to PermanentDtcPopupShownFunctionImpl. This class adds
    // no checking of its own.
    return permanentDtcPopupShownFunctionImpl.function(source);
  }
}
