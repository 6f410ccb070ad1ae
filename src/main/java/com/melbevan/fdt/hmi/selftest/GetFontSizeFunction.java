package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.GetFontSizeImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GetFontSizeFunction is a JS function that gets the FontSize configured
 * for the module tool.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetFontSizeFunction extends BrowserFunction {

  private static final Logger LOG =
      LoggerFactory.getLogger(GetFontSizeFunction.class);
  private static final String JS_FUNCTION_NAME = "__fdtGetFontSize";

  private final GetFontSizeImpl getFontSizeImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetFontSizeFunction(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    // The name passed to super is the identifier page scripts call this function by, so renaming
    // JS_FUNCTION_NAME breaks every caller in the page.
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    getFontSizeImpl = new GetFontSizeImpl(selfTestHmiApplication);
  }

  /**
   * Method invoked from JavaScript
   */
  @Override
  @JsonIgnoreProperties(ignoreUnknown = true)
  public Object function(Object[] func_args) {

    // The JavaScript arguments go to GetFontSizeImpl unchanged, and its result is returned to the
    // page as is.
    return getFontSizeImpl.function(func_args);
  }
}
