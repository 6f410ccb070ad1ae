/*
 * Tells the page how many DTCs to display, taken from the DISPLAY_DTC_COUNT system property and
 * returned as a string. Only the first module in the self test application's module list is
 * inspected, so a mixed list is judged by its first entry alone. A null or empty list skips the
 * check and returns the property unchanged.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelfTestResultsDtcDisplayCount extends BrowserFunction {

  /**
   * Logger object for this class
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(GetSelfTestResultsDtcDisplayCount.class);

  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME =
      "__fdtGetSelfTestResultsDtcDisplayCountST";

  /**
   * The SelfTestHmiApplication
   */
  private SelfTestHmiApplication selfTestHmiApplication;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetSelfTestResultsDtcDisplayCount(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);

    // Output a message
    LOG.info("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    this.selfTestHmiApplication = selfTestHmiApplication;
  }

  @Override
  public Object function(Object[] source) {
    LOG.info("Getting dtc display count");
    String count = SystemProperties.getProperty(
        SystemPropertyType.DISPLAY_DTC_COUNT);

    // For VW modules an unlimited count ("0") is capped at 100 Dtcs.
    if (selfTestHmiApplication.getSelfTestModules() != null
        && !selfTestHmiApplication.getSelfTestModules().isEmpty()
        && selfTestHmiApplication.getSelfTestModules().get(0)
            .getSpec().contains("VW") && count.equals("0")) {
      // Example: with the property at "0" and a first module whose spec contains VW, this returns
      // "100". With the property at "50" and the same module, "50" is returned. The early return
      // also skips the log line below.
      return "100";
    }
    LOG.info("dtc display count is {}", count);
    return count;
  }
}
